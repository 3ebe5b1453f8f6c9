/*
 * Plays a video from a URI on a TextureView and exposes it to a MediaController. Playback needs
 * the URI from setVideoURI and the surface from onSurfaceTextureAvailable, which can arrive in
 * either order; each arrival calls openVideo, which waits until both exist, then builds a new
 * MediaPlayer and prepares it asynchronously. Until onPrepared sets prepared, start and seekTo
 * only record playRequested and pendingSeek, and onPrepared replays them. Losing the surface saves
 * the position and drops the player, so the next surface reopens the video and continues.
 */
package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Plays a video on a TextureView, so it can sit inside pager pages. The player opens once both the
 * URI and the surface are there; calls made before it is prepared are kept and applied then.
 */
public class TextureVideoView extends TextureView implements MediaController.MediaPlayerControl,
        TextureView.SurfaceTextureListener {

    private Uri uri;
    private Surface surface;
    private MediaPlayer player;
    /**
     * Guards every player call that needs a prepared player; releasePlayer resets it.
     */
    private boolean prepared;
    private boolean playRequested;
    /**
     * Milliseconds to seek to once prepared; 0 means play from the start, because onPrepared seeks
     * only when the value is above 0.
     */
    private int pendingSeek;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new video starts at its beginning instead of at the old video's position.
        pendingSeek = 0;
        openVideo();
    }

    public void setMediaController(MediaController controller) {
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
    }

    private void openVideo() {
        if (uri == null || surface == null) {
            return;
        }
        // Reopening, e.g. after a second setVideoURI, drops the previous player first so only one
        // player uses the surface.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeek > 0) {
                    mp.seekTo(pendingSeek);
                }
                if (playRequested) {
                    mp.start();
                }
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            player.setSurface(surface);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // A video that cannot be opened leaves the view blank.
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void stopPlayback() {
        if (prepared) {
            player.stop();
        }
        releasePlayer();
        playRequested = false;
    }

    /**
     * Frees the player and the surface; the view shows nothing until a new surface arrives.
     */
    public void release() {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void start() {
        playRequested = true;
        if (prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        playRequested = false;
        // The player is paused only while it is playing, but the request flag clears either way,
        // so a later onPrepared will not start playback.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        // -1 tells the controller that the length is not known yet.
        return prepared ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        // Before preparation this reports the position that will be sought, so a position saved
        // when the surface is lost carries over.
        return prepared ? player.getCurrentPosition() : pendingSeek;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) {
            player.seekTo(pos);
        } else {
            pendingSeek = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Keeps the place and the play request, so the video resumes when the page comes back.
        pendingSeek = getCurrentPosition();
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // True lets the TextureView release the SurfaceTexture itself; the Surface that wraps it
        // was already released above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
