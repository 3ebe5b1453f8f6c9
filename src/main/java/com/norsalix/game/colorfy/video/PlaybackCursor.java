package com.norsalix.game.colorfy.video;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.IOException;

/**
 * Steps through the frames of a GIF: the current frame, how long it shows, and the next one.
 */
public class PlaybackCursor {
    private final StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));

    /**
     * Reads the GIF and stands on its first frame. Throws when the data is not a readable GIF.
     */
    public void load(byte[] data) throws IOException {
        if (data == null || decoder.read(data) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("unreadable gif");
        }
        decoder.advance();
    }

    public int getDelayAt(int index) {
        return decoder.getDelay(index);
    }

    public Bitmap getFrameBitmap() {
        return decoder.getNextFrame();
    }

    public int getFrameDuration() {
        return decoder.getNextDelay();
    }

    public void advance() {
        decoder.advance();
    }

    public int getIndex() {
        return decoder.getCurrentFrameIndex();
    }

    public int getCount() {
        return decoder.getFrameCount();
    }
}
