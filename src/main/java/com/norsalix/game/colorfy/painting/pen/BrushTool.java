/*
 * Brush pen: touches are converted to image cells and painted in the current colour through onTap,
 * with behaviour split by the sandbox A/B flag. In sandbox mode a tap either paints one cell or,
 * on a cell numbered with the current colour, fills its region through finishStroke, with a
 * double-click variant timed by firstTouch and a delayed message. Outside sandbox, taps and drags
 * paint directly and extendPath rasterizes the gaps between successive cells. lastX/lastY track
 * the previous painted cell across these paths, and dragging marks a move within the current
 * gesture. onCellChanged reacts to changes in the current colour's cells, and setFinished
 * refreshes the overlay and progress layers.
 */
package com.norsalix.game.colorfy.painting.pen;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;

import com.talsaria.util.DelayedRunner;
import com.ihs.commons.config.AppConfig;
import com.norsalix.game.colorfy.AppGate;
import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.activities.settings.SettingsStorage;
import com.norsalix.game.colorfy.data.PaintPaths;
import com.norsalix.game.colorfy.art.model.Rank;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.painting.DoubleCircleGuide;
import com.norsalix.game.colorfy.painting.PaintMode;
import com.norsalix.game.colorfy.painting.effect.Highlight;
import com.norsalix.game.colorfy.painting.tool.LineRasterizer;
import com.norsalix.game.colorfy.painting.tool.TouchPointResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BrushTool extends Pen implements ArtProvider.Listener {
    /**
     * -1 marks that there is no previous cell; extendPath skips gap filling while either value is
     * -1.
     */
    private int lastX = -1;
    private int lastY = -1;
    /**
     * Last cell passed to paintCell, used as the origin of the colour-complete highlight in
     * onCellChanged.
     */
    private int startX = 0;
    private int startY = 0;
    private int currentX = 0;
    private int currentY = 0;
    private boolean dragging = false;
    /**
     * Set from onCellChanged's completed flag and consumed by checkComplete on the next tap.
     */
    private boolean completePending = false;
    private Pen.ChangeListener colorListener;
    private Pen.CompleteListener callback;
    /**
     * While true, a double-click-mode tap on an already filled cell does not fill the region.
     */
    private boolean firstTouch = true;
    Handler.Callback callbackHandler = msg -> {
        if (msg.what == 1) {
            firstTouch = false;
        }

        return true;
    };
    private LineRasterizer rasterizer = new LineRasterizer();
    private DelayedRunner handler = new DelayedRunner(callbackHandler);

    public BrushTool() {
    }

    @Override
    public ModelKind getMode() {
        return ModelKind.Brush;
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        super.onTouchDown(event);
        this.handleTouchDown(event);
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        super.onTouchMove(event);
        this.handleTouchMove(event);
    }

    private void handleTouchDown(MotionEvent event) {
        // Cleared before the tap so the non-sandbox duplicate check below cannot match a cell from
        // an earlier gesture.
        this.lastX = -1;
        this.lastY = -1;
        int x = (int)Math.floor((event.getX() - this.getOffsetX()) / this.getScale());
        int y = (int)Math.floor((event.getY() - this.getOffsetY()) / this.getScale());
        this.currentX = x;
        this.currentY = y;
        if (this.painting.isTouchEnabled()) {
            Point point = TouchPointResolver.resolveTouchPoint(this, event, x, y);
            if (AbTestConfig.isSandBoxEnabled()) {
                if (AbTestConfig.isDoubleClickMode()) {
                    this.handleDoubleClick(point);
                } else {
                    this.handleSingleClick(point);
                }
            } else if (this.lastX != point.x || this.lastY != point.y) {
                this.paintAt(point.x, point.y);
                this.lastX = point.x;
                this.lastY = point.y;
            }
        }

        // Cleared again after the tap so the first move of the next drag starts a new path instead
        // of joining this cell through extendPath.
        this.lastX = -1;
        this.lastY = -1;
        // checkComplete runs before dragging is cleared, so it sees whether the previous gesture
        // was a drag. After a drag the pending colour-complete effect survives this tap; after a
        // plain tap it is cancelled.
        this.checkComplete();
        this.dragging = false;
    }

    private void handleTouchMove(MotionEvent event) {
        if (this.painting.isTouchEnabled()) {
            if (this.painting.getGuide().getState() == DoubleCircleGuide.PlayState.Running) {
                this.painting.getGuide().stop();
            }

            int x = (int)Math.floor((event.getX() - this.getOffsetX()) / this.getScale());
            int y = (int)Math.floor((event.getY() - this.getOffsetY()) / this.getScale());
            if (AbTestConfig.isSandBoxEnabled()) {
                // dragging is still false only on the first move after touch down, so these counts
                // are logged once per drag.
                if (!this.dragging) {
                    EventLogger.incrementSlideUse(this.getColorMap().getName());
                    if (PaintPaths.getInstance().getPlayCount() == 1) {
                        EventLogger.logFirstMagnifierAppear();
                    }
                }

                // On a cell numbered with the current colour, the move paints whenever it enters a
                // new cell. On any other cell it paints only if TouchPointResolver accepts the
                // touch as in range.
                if (this.getColorMap().getColorAt(x, y) == this.getCurrentColor()) {
                    if (x != this.lastX || y != this.lastY) {
                        this.paintAt(x, y);
                        this.lastX = x;
                        this.lastY = y;
                    }
                } else if (x != this.lastX || y != this.lastY) {
                    if (TouchPointResolver.isTouchInRange(this, event, x, y)) {
                        this.paintAt(x, y);
                        this.lastX = x;
                        this.lastY = y;
                    }
                }
            } else {
                // Outside sandbox every move event paints, even when the cell is unchanged, and
                // extendPath inside paintAt fills any cells skipped since lastX/lastY.
                this.paintAt(x, y);
                if (!this.dragging) {
                    this.applyEffect(new Highlight(new Point(x, y), this.getCurrentColor()), PaintMode.LongPress);
                }

                this.lastX = x;
                this.lastY = y;
            }

            if (AppGate.isLongPressEffectEnabled()) {
                this.applyLongPressEffect(x, y);
            }

            // Set after the first move so the first-move highlights and logs above do not repeat
            // within this gesture.
            this.dragging = true;
            DrawingActivity.setLongPressConfigured();
        }
    }

    private void handleSingleClick(Point point) {
        // A cell numbered with the current colour but not yet filled with it fills its whole
        // region; if it is already filled, the tap does nothing. Any other cell is painted with
        // the current colour as a single cell.
        if (this.getColorMap().getColorAt(point.x, point.y) == this.getCurrentColor()) {
            if (this.getColorMap().getFillColorAt(point.x, point.y) != this.getCurrentColor()) {
                this.finishStroke(point.x, point.y);
            }
        } else if (this.lastX != point.x || this.lastY != point.y) {
            this.paintAt(point.x, point.y);
            this.lastX = point.x;
            this.lastY = point.y;
        }

    }

    private void handleDoubleClick(Point point) {
        // The first branch paints a cell that is neither filled with the current colour nor in the
        // painting's filled cells. Otherwise the region is filled only when firstTouch is false.
        // That means no double-click-mode tap came within the last 300 ms, and it is never the
        // first such tap after creation, since firstTouch starts true.
        if (this.getColorMap().getFillColorAt(point.x, point.y) != this.getCurrentColor() && !this.painting.getFilledCells().contains(point.x, point.y)) {
            if (this.lastX != point.x || this.lastY != point.y) {
                this.paintAt(point.x, point.y);
                this.lastX = point.x;
                this.lastY = point.y;
                // Loss events are logged only for users the painting does not mark as old.
                if (!this.painting.isOldUser()) {
                    EventLogger.logNewUserLoss("8");
                }
            }
        } else if (!this.firstTouch) {
            if (!this.painting.isOldUser()) {
                EventLogger.logNewUserLoss("9");
            }

            this.finishStroke(point.x, point.y);
        }

        // firstTouch turns false again 300 ms after the last tap.
        this.firstTouch = true;
        // Removing the queued message first restarts the 300 ms window from this tap.
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessageDelayed(1, 300L);
    }

    private void applyLongPressEffect(int x, int y) {
        if (!this.dragging) {
            this.applyEffect(new Highlight(new Point(x, y), this.getCurrentColor()), PaintMode.LongPress);
        }

    }

    private void checkComplete() {
        // Cancels the colour-complete effect only when completion is pending and the last gesture
        // was not a drag, then clears the pending flag.
        if (this.completePending && !this.dragging) {
            this.cancelEffect(PaintMode.SingleColorComplete);
            this.completePending = false;
        }

    }

    @Override
    public void setChangeListener(Pen.ChangeListener listener) {
        this.colorListener = listener;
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
        // The complete listener is called on every setFinished, whether the value is true or
        // false, and the change listener then receives the current colour.
        if (this.callback != null) {
            this.callback.onComplete();
        }

        if (this.colorListener != null) {
            this.colorListener.onColorChanged(this.getCurrentColor());
        }

        // When finished, the layer overlay shows the colour's region as translucent grey. When
        // unfinished, the progress layer's blinking cells are stopped.
        if (this.getLayerOverlay() != null && finished) {
            this.getLayerOverlay().replaceCells(this.buildPathCells());
        }

        if (this.getProgressLayer() != null && !finished) {
            this.getProgressLayer().stopBlinking();
        }

    }

    @Override
    public void onCellChanged(int color, boolean completed) {
        if (color == this.getCurrentColor()) {
            this.setEditable(completed);
            if (AppGate.isCompleteEffectEnabled() && this.isFinished()) {
                // The highlight starts at the last cell painted through paintCell.
                this.applyEffect(new Highlight(new Point(this.startX, this.startY), color), PaintMode.SingleColorComplete);
            }

            this.completePending = completed;
            if (this.colorListener != null) {
                this.colorListener.onColorChanged(color);
            }

            // Vibration on completion: when settings are enabled, the user's vibration setting
            // decides; otherwise the remote flag decides, defaulting to true. Either way the
            // duration comes from config and defaults to 100.
            boolean vibrateByConfig = AppConfig.getBoolean(true, new String[]{"Application", "SandboxPlayMode", "completed_color_vibrate"});
            boolean settingsEnabled = SettingsStorage.getInstance().isSettingsEnabled();
            boolean vibrationEnabled = SettingsStorage.getInstance().isVibrationEnabled();
            if (settingsEnabled) {
                if (completed && vibrationEnabled) {
                    DisplayUtils.vibrate(AppConfig.getInt(100, new String[]{"Application", "SandboxPlayMode", "completed_color_vibrate_time"}));
                }
            } else if (completed && vibrateByConfig) {
                DisplayUtils.vibrate(AppConfig.getInt(100, new String[]{"Application", "SandboxPlayMode", "completed_color_vibrate_time"}));
            }

            if (AbTestConfig.isDoubleClickMode()) {
                EventLogger.logNewUserLoss("11");
            }
        }

    }

    @Override
    public void paintCell(int x, int y, int color) {
        this.startX = x;
        this.startY = y;
        // The particle highlight is shown only outside sandbox mode.
        if (!AbTestConfig.isSandBoxEnabled()) {
            this.applyEffect(new Highlight(new Point(x, y), color), PaintMode.Particle);
        }

        super.paintCell(x, y, color);
    }

    @Override
    public void applyEffect(Highlight highlight, PaintMode paintMode) {
        super.applyEffect(highlight, paintMode);
    }

    @Override
    public void cancelEffect(PaintMode paintMode) {
        super.cancelEffect(paintMode);
    }

    private ArrayList<Highlight> buildPathCells() {
        ArrayList<Highlight> cells = new ArrayList<>();
        // One highlight per grid point, in grey 136 with alpha 102 of 255, about 40 percent
        // opacity.
        Iterator<Point> iterator = Arrays.asList(this.getGrid().getPoints()).iterator();

        while(iterator.hasNext()) {
            Point point = iterator.next();
            cells.add(new Highlight(new Point(point.x, point.y), Color.argb(102, 136, 136, 136)));
        }

        return cells;
    }

    public void paintAt(int x, int y) {
        // Outside sandbox the gap from the previous cell is filled before this cell; in sandbox a
        // tap on a cell numbered with the current colour is counted. In both modes the cell is
        // then tapped with the current colour.
        if (!AbTestConfig.isSandBoxEnabled()) {
            this.extendPath(x, y);
        } else if (this.getColorMap().getColorAt(x, y) == this.getCurrentColor()) {
            EventLogger.incrementSlideAndClickGrid(this.getColorMap().getName());
        }

        this.onTap(x, y, this.getCurrentColor());
    }

    // Fills the cells skipped between the last painted cell and this one.
    private void extendPath(int x, int y) {
        if (this.lastX != -1 && this.lastY != -1) {
            // Gaps are filled when either axis jumps by more than one cell or the step is
            // diagonal. From (2,2) to (5,3) the x gap of 3 triggers rasterizing; (2,2) to (3,2) is
            // adjacent and needs nothing; (2,2) to (3,3) is diagonal and is rasterized.
            if (Math.abs(x - this.lastX) > 1 || Math.abs(y - this.lastY) > 1 || Math.abs(x - this.lastX) == 1 && Math.abs(y - this.lastY) == 1) {
                // Arguments go as both x values first, then both y values.
                List<Rank> points = this.rasterizer.rasterize(this.lastX, x, this.lastY, y);
                this.paintPathCells(points);
            }

        }
    }

    private void paintPathCells(List<Rank> points) {
        Iterator<Rank> iterator = points.iterator();

        while(iterator.hasNext()) {
            Rank point = iterator.next();
            // Each Rank carries the x in minRank and the y in maxRank.
            this.onTap(point.minRank, point.maxRank, this.getCurrentColor());
        }

    }

    private void finishStroke(int x, int y) {
        this.fillRegion(x, y);
        if (this.painting.isTapGuideShowing()) {
            PrefUtils.putBoolean("Show_Tap_Guide_Animation", false);
            if (AbTestConfig.isDoubleClickMode()) {
                EventLogger.logNewUserLoss("7");
            }
        }

        if (this.painting.getGuide().getState() == DoubleCircleGuide.PlayState.Running) {
            this.painting.getGuide().stop();
        }

        if (this.colorListener != null) {
            this.colorListener.onClear();
        }

    }
}
