/*
 * Pen for the hint mode that holds a HintCounter. start() registers this pen as the counter's
 * listener, count changes are forwarded to progress listeners through notifyProgress, and finish()
 * unregisters. Every setFinished call, true or false, notifies the complete listener.
 */
package com.norsalix.game.colorfy.painting.pen;

import com.norsalix.game.colorfy.painting.tool.HintCounter;

public class HintTool extends Pen implements HintCounter.HintCountListener {
    private Pen.CompleteListener callback;
    private HintCounter hintController;

    public HintTool() {
    }

    @Override
    public ModelKind getMode() {
        return ModelKind.Hint;
    }

    /**
     * start() must run before finish(). The counter is created once, and the listener is set
     * again on every call.
     */
    public void start() {
        if (this.hintController == null) {
            this.hintController = new HintCounter();
        }

        this.hintController.setListener(this);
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

    public void finish() {
        this.hintController.unregister();
    }
}
