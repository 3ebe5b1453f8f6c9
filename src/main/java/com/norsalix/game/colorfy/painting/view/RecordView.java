/*
 * Replays how a picture was coloured, then may loop its animation, on a SurfaceView that draws
 * through onDraw. setPictureData must be called first: it looks up the picture, decides whether a
 * GIF loop may follow, and builds the renderer with the preview and an empty stroke layer scaled
 * to the screen width. startReplay posts drawStep, which every 20 ms adds a batch of cells to the
 * stroke layer and requests a redraw through message code 1. When all cells are drawn it either
 * notifies the listener or hands over to loopStep, which shows GIF frames for a configured number
 * of passes before notifying. All work runs on one DelayedRunner, so stopReplay and release cancel
 * it at once.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.art.model.PictureImpl;
import com.norsalix.game.colorfy.art.model.Rank;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.painting.CanvasRenderer;
import com.norsalix.game.colorfy.painting.layer.BitmapLayer;
import com.norsalix.game.colorfy.painting.layer.PixelCacheLayer;
import com.norsalix.game.colorfy.painting.effect.Highlight;
import com.norsalix.game.colorfy.video.PlaybackCursor;

import java.util.ArrayList;
import java.util.List;

public class RecordView extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String TAG = "RecordView";
    private PlaybackCursor frameTimer;
    private CanvasRenderer renderer;
    private PixelCacheLayer strokeBuffer;
    private com.talsaria.util.DelayedRunner handler;
    private BitmapLayer snapshot;
    private List<Rank> strokes = null;

    /**
     * Index of the next cell to add to the stroke layer.
     */
    private int strokeIndex = 0;
    private int strokesPerFrame = 1;
    private int loopCount = 0;
    /**
     * Pass limit read from the app config; loopStep compares loopCount against it.
     */
    private final int maxLoops = com.ihs.commons.config.AppConfig.getInt(5, new String[]{"Application", "AnimatedPictures", "Video_Loop_Count"});
    /**
     * True only for an animated, finished picture whose GIF loaded; otherwise the replay ends
     * after the strokes.
     */
    private boolean replayEnabled = false;
    private PictureLevel pictureData;
    private RecordCompleteListener completeListener;
    /**
     * Message code 1 is the redraw request; invalidate leads to onDraw, which renders the current
     * layers.
     */
    Handler.Callback handlerCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                invalidate();
            }
            return true;
        }
    };

    public RecordView(Context context)
    {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Cancels posted steps so none run after the surface is gone.
        stopReplay();
    }

    public void setPictureData(String path)
    {
        pictureData = PictureManager.getInstance().findItem(path);
        replayEnabled = pictureData.isAnimated() && pictureData.isFinished();
        setup((PictureImpl) pictureData.getPictureData());
    }

    private void setup(PictureImpl picture)
    {
        getHolder().addCallback(this);
        // The replay is drawn in onDraw, which a SurfaceView skips unless told otherwise.
        setWillNotDraw(false);
        int pictureWidth = picture.getImageWidth();
        int pictureHeight = picture.getImageHeight();
        // The scale fits the picture width to the screen width; for example a 540 px wide picture
        // on a 1080 px screen draws at 2.0.
        float scale = ((float) DisplayUtils.getScreenWidth()) / pictureWidth;
        strokes = picture.getCells();
        handler = new com.talsaria.util.DelayedRunner(handlerCallback);
        renderer = new CanvasRenderer();
        frameTimer = new PlaybackCursor();
        strokeBuffer = new PixelCacheLayer(new ArrayList<Highlight>(), pictureWidth, pictureHeight);
        snapshot = new BitmapLayer(picture.getPreview());
        renderer.setScale(scale);
        renderer.setTranslation(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        renderer.draw(canvas);
    }

    /**
     * Needs setPictureData to have run. It resets the counters and layers, so calling it again
     * restarts the replay. With no cells it returns after showing the preview and never calls the
     * listener.
     */
    public void startReplay()
    {
        loopCount = 0;
        strokeIndex = 0;
        strokeBuffer.clear();
        renderer.clearDrawables();
        renderer.addDrawable(snapshot);
        renderer.addDrawable(strokeBuffer);
        if (strokes.size() == 0)
        {
            return;
        }
        // Cap the replay at roughly 5 seconds by drawing several strokes per 20 ms step
        if (strokes.size() * 20 > 5000)
        {
            // For example, 300 cells give 300*20 = 6000 > 5000, so ceil(1.2) = 2 cells per step,
            // which is 150 steps or about 3 s. 250 cells give exactly 5000 and stay at 1 per step.
            strokesPerFrame = (int) Math.ceil(strokes.size() * 20.0 / 5000);
        } else
        {
            strokesPerFrame = 1;
        }
        if (replayEnabled)
        {
            try
            {
                frameTimer.load(FileUtils.readBytes(pictureData.getGifPath()));
            } catch (Exception e)
            {
                e.printStackTrace();
                // A GIF that can't be read turns looping off, so drawStep ends by notifying the
                // listener.
                replayEnabled = false;
            }
        }
        handler.post(drawStep);
    }

    public void stopReplay()
    {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * completeListener must be set before the last batch when looping is off, since it is called
     * without a null check.
     */
    private Runnable drawStep = new Runnable()
    {
        @Override
        public void run()
        {
            // The index check cuts the last batch short when fewer cells remain than
            // strokesPerFrame.
            for (int i = 0; i < strokesPerFrame && strokeIndex < strokes.size(); i++)
            {
                strokeBuffer.submit(new Highlight(new Point(strokes.get(strokeIndex).minRank, strokes.get(strokeIndex).maxRank), strokes.get(strokeIndex).getCurrentRank()));
                strokeIndex++;
            }
            handler.sendEmptyMessage(1);
            if (strokeIndex == strokes.size())
            {
                handler.removeCallbacks(this);
                if (replayEnabled)
                {
                    scheduleLoop();
                } else
                {
                    completeListener.onRecordComplete();
                }
            } else
            {
                handler.postDelayed(this, 20L);
            }
        }
    };

    private void scheduleLoop()
    {
        // The first GIF frame appears after the delay of frame 0.
        handler.postDelayed(loopStep, frameTimer.getDelayAt(0));
    }

    /**
     * Each run shows the current GIF frame as the only layer, reposts itself for that frame's
     * duration, then advances. Each arrival at the last frame counts a pass. The pass that finds
     * loopCount equal to maxLoops cancels the repost just queued, notifies the listener and shows
     * the finished stroke layer. With maxLoops 2, the passes at loopCount 0 and 1 continue and the
     * third pass stops.
     */
    private Runnable loopStep = new Runnable()
    {
        @Override
        public void run()
        {
            renderer.clearDrawables();
            renderer.addDrawable(new BitmapLayer(frameTimer.getFrameBitmap()));
            handler.sendEmptyMessage(1);
            handler.postDelayed(this, frameTimer.getFrameDuration());
            frameTimer.advance();

            if (frameTimer.getIndex() == frameTimer.getCount() - 1)
            {
                if (loopCount == maxLoops)
                {
                    handler.removeCallbacks(this);
                    completeListener.onRecordComplete();
                    renderer.clearDrawables();
                    renderer.addDrawable(strokeBuffer);
                    handler.sendEmptyMessage(1);
                }
                loopCount++;
            }
        }
    };

    public void setRecordCompleteListener(RecordCompleteListener listener)
    {
        this.completeListener = listener;
    }

    public void release()
    {
        // The runner is created only in setup, so this check lets release run before
        // setPictureData.
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface RecordCompleteListener
    {
        void onRecordComplete();
    }
}
