package com.norsalix.game.colorfy.dialog;

import com.talsaria.util.DelayedRunner;

public abstract class BaseDialog extends com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment {
    protected DelayedRunner handler = new DelayedRunner();

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Called back once the dialog is done; setCallback wraps a Callback in a DismissListener.
     */
    public interface Callback {
        void onCallback();
    }

    protected DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setCallback(final Callback callback) {
        this.dismissListener = new DismissListener() {
            @Override
            public void onDismiss() {
                callback.onCallback();
            }
        };
    }

    // Notifies the listener, drops pending tasks and dismisses the dialog after a delay.
    protected void closeDialog() {
        if (dismissListener!= null) {
            // The listener fires at once, two seconds before the dialog goes. Each call notifies
            // it again.
            dismissListener.onDismiss();
        }
        // This must come before the post below, or the delayed close would be cleared as well.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2000L);
    }
}
