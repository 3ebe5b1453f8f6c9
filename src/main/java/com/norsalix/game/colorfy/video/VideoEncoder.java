package com.norsalix.game.colorfy.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.ihs.commons.config.AppConfig;
import com.norsalix.game.colorfy.art.model.Rank;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes the replay RecordView shows to an H.264 mp4: the preview, then the painted cells in the
 * order they were painted over about 5 seconds, then for a finished animated picture its GIF
 * frames Video_Loop_Count + 1 times, then the finished picture.
 */
public class VideoEncoder {
    private static final String MIME = "video/avc";
    private static final int SIZE = 640;
    // one frame per two 20 ms replay steps
    private static final long FRAME_US = 40000;
    private static final long TIMEOUT_US = 10000;

    private PictureLevel item;
    private Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    private Canvas canvas = new Canvas(frame);
    private Paint paint = new Paint();
    private int[] pixels = new int[SIZE * SIZE];
    private MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;

    public VideoEncoder(PictureLevel item) {
        this.item = item;
        paint.setFilterBitmap(false);
    }

    /**
     * Returns false when no encoder is available or encoding fails.
     */
    public boolean encodeToFile(File file) {
        // findEncoderForFormat and getInputBuffer need API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // frames are planar YUV 4:2:0 in the input buffers
        MediaFormat format = MediaFormat.createVideoFormat(MIME, SIZE, SIZE);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        String name = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format);
        if (name == null) {
            return false;
        }
        try {
            codec = MediaCodec.createByCodecName(name);
        } catch (Exception e) {
            return false;
        }
        try {
            format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) (1000000 / FRAME_US));
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            long end = renderReplay();
            queueFrame(-1, end);
            return drain(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            release();
        }
    }

    /**
     * Queues every frame and returns the time after the last one.
     */
    private long renderReplay() throws Exception {
        ArtProvider picture = item.getPictureData();
        List<Rank> strokes = new ArrayList<>(picture.getCells());
        Bitmap preview = picture.getPreview();
        Bitmap painted = Bitmap.createBitmap(picture.getImageWidth(), picture.getImageHeight(), Bitmap.Config.ARGB_8888);
        // as RecordView: one stroke per 20 ms step, more per step when that would pass 5 s
        int perStep = strokes.size() * 20 > 5000 ? (int) Math.ceil(strokes.size() * 20.0 / 5000) : 1;
        long time = 0;
        drawLayers(preview, painted);
        queueFrame(0, time);
        for (int index = 0; index < strokes.size(); ) {
            for (int end = Math.min(strokes.size(), index + 2 * perStep); index < end; index++) {
                Rank cell = strokes.get(index);
                painted.setPixel(cell.minRank, cell.maxRank, cell.getCurrentRank());
            }
            time += FRAME_US;
            drawLayers(preview, painted);
            queueFrame(0, time);
        }
        // how long the last queued frame stays
        long shown = FRAME_US;

        if (item.isAnimated() && item.isFinished()) {
            int loops = AppConfig.getInt(5, new String[]{"Application", "AnimatedPictures", "Video_Loop_Count"});
            PlaybackCursor cursor = new PlaybackCursor();
            try {
                cursor.load(FileUtils.readBytes(item.getGifPath()));
            } catch (Exception e) {
                // no readable frames: the video ends on the strokes
                loops = -1;
            }
            for (int loop = 0; loop <= loops; loop++) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    time += shown;
                    drawLayers(cursor.getFrameBitmap(), null);
                    queueFrame(0, time);
                    shown = Math.max(FRAME_US, cursor.getFrameDuration() * 1000L);
                    cursor.advance();
                }
            }
            time += shown;
            drawLayers(preview, painted);
            queueFrame(0, time);
        }
        // the finished picture stays for a second
        time += 1000000;
        queueFrame(0, time);
        return time + FRAME_US;
    }

    private void drawLayers(Bitmap base, Bitmap cells) {
        canvas.drawColor(Color.WHITE);
        if (base != null) {
            float scale = (float) SIZE / Math.max(base.getWidth(), base.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((SIZE - base.getWidth() * scale) / 2, (SIZE - base.getHeight() * scale) / 2);
            canvas.drawBitmap(base, matrix, paint);
            if (cells != null) {
                canvas.drawBitmap(cells, matrix, paint);
            }
        }
        frame.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
    }

    /**
     * Hands the current frame to the encoder at the given time; flags -1 ends the stream.
     */
    private void queueFrame(int flags, long timeUs) throws Exception {
        int index;
        for (int tries = 0; (index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0; tries++) {
            drain(false);
            if (tries > 500) {
                throw new IllegalStateException("encoder takes no input");
            }
        }
        if (flags < 0) {
            codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int color = pixels[y * SIZE + x];
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                input.put(y * SIZE + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((x & 1) == 0 && (y & 1) == 0) {
                    // the U plane follows the Y plane, the V plane follows the U plane
                    int chroma = SIZE * SIZE + y / 2 * (SIZE / 2) + x / 2;
                    input.put(chroma, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    input.put(chroma + SIZE * SIZE / 4, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
        codec.queueInputBuffer(index, 0, SIZE * SIZE * 3 / 2, timeUs, 0);
        drain(false);
    }

    /**
     * Moves encoded output into the muxer. With untilEnd it waits for the end of the stream and
     * returns whether it came.
     */
    private boolean drain(boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // up to a second for the last buffers
                if (!untilEnd || ++idle > 100) {
                    return false;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && track >= 0) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return track >= 0;
                }
            }
        }
    }

    private void release() {
        try {
            codec.stop();
        } catch (Exception ignored) {
        }
        codec.release();
        if (muxer != null) {
            try {
                if (track >= 0) {
                    muxer.stop();
                }
            } catch (Exception ignored) {
            }
            muxer.release();
        }
    }
}
