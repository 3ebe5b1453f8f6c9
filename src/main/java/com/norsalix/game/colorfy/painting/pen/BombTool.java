/*
 * Pen for the bomb tool: a tap is converted into a cell, and if bombs remain and that cell is not
 * done, every in-bounds cell at the loader's offsets around it is tapped with its own colour from
 * the colour map. One bomb is then spent and the use is logged. start() creates the BombCounter
 * and registers this pen as its listener, which forwards count changes to progress listeners.
 * explodeAt and finish use that counter, so start must run before touches arrive and before
 * finish. Every setFinished call, true or false, notifies the complete listener.
 */
package com.norsalix.game.colorfy.painting.pen;

import android.view.MotionEvent;

import com.talsaria.analytics.Analytics;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.painting.PropManager;
import com.norsalix.game.colorfy.painting.tool.BombCounter;
import com.norsalix.game.colorfy.painting.tool.BombLoader;

public class BombTool extends Pen implements BombCounter.BombCountListener {
    private Pen.CompleteListener callback;
    private OnProgressListener progressListener;
    /**
     * Created lazily by start() and null until then.
     */
    private BombCounter controller;
    private BombLoader bombLoader = new BombLoader();

    public BombTool() {
    }

    @Override
    public ModelKind getMode() {
        return ModelKind.Bomb;
    }

    public void start() {
        if (this.controller == null) {
            this.controller = new BombCounter();
        }

        this.controller.setListener(this);
    }

    @Override
    public void setCompleteListener(Pen.CompleteListener listener) {
        this.callback = listener;
    }

    @Override
    public boolean isFinished() {
        return super.isFinished();
    }

    @Override
    public void setFinished(boolean finished) {
        super.setFinished(finished);
        if (this.callback != null) {
            this.callback.onComplete();
        }

    }

    @Override
    public void setProgressListener(Pen.ProgressListener listener) {
        this.addProgressListener(listener);
    }

    @Override
    public void onCountChanged(int count) {
        this.notifyProgress(count);
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        super.onTouchDown(event);
        if (this.painting.isTouchEnabled()) {
            // Screen to cell: subtract the canvas offset, divide by scale, then floor. With x 250,
            // offset 50 and scale 20 this gives floor(200 / 20) = 10.
            this.explodeAt((int) Math.floor((event.getX() - this.getOffsetX()) / this.getScale()), (int) Math.floor((event.getY() - this.getOffsetY()) / this.getScale()));
        }

    }

    private void explodeAt(int x, int y) {
        // With no bombs left, or when the tapped cell is already done, nothing is painted, spent
        // or logged.
        if (this.controller.getBombCount() > 0) {
            if (this.isCellDone(x, y)) {
                return;
            }

            if (this.progressListener != null) {
                this.progressListener.onProgress(this.getScale());
            }

            int count = this.bombLoader.getBombs().size();

            // Offsets are stored as consecutive x, y pairs.
            for (int index = 0; index < count; index += 2) {
                int targetX = x + this.bombLoader.getBombs().get(index);
                int targetY = y + this.bombLoader.getBombs().get(index + 1);
                if (!this.isOutOfBounds(targetX, targetY)) {
                    // Each target is tapped with the colour the map holds for it, so the bomb
                    // paints cells in their own colours rather than the current pen colour.
                    this.onTap(targetX, targetY, this.getColorMap().getColorAt(targetX, targetY));
                }
            }

            // One bomb is spent per explosion, even when every offset falls outside the image.
            this.controller.useBomb();
            this.reportUsage();
        }

    }

    private boolean isOutOfBounds(int x, int y) {
        return x < 0 || x >= this.getColorMap().getImageWidth() || y < 0 || y >= this.getColorMap().getImageHeight();
    }

    public void finish() {
        this.controller.unregister();
    }

    private void reportUsage() {
        // The daily reset runs before the counters are incremented, so the first use on a new day
        // is counted after the reset.
        if (DisplayUtils.isNewDay("daily_props_count_update")) {
            PropManager.resetDailyProps();
        }

        PropManager.logEventWithParam("tooluse", "bomb_use", String.valueOf(PropManager.incrementBombUseCount()));
        PropManager.logEventWithParam("tooluse", "tool_use", "bomb_use_num");
        PropManager.logEventWithParam("tooluse", "tool_use_num", String.valueOf(PropManager.incrementPropUseCount()));
        PropManager.logMetric("bomb_use_number", 1.0D);
        Analytics.getInstance().logTopicEvent("YOUR_TOPIC_ID", "bomb_use_number", Analytics.AnalyticsScope.LifeTime);
    }

    public void setOnProgressListener(BombTool.OnProgressListener listener) {
        this.progressListener = listener;
    }

    public interface OnProgressListener {
        void onProgress(float scale);
    }
}
