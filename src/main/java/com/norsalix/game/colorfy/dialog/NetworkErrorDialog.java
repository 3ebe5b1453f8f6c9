/*
 * Offers two buttons and passes the choice to a ResultCallback after closing itself.
 */
package com.norsalix.game.colorfy.dialog;

import android.os.Bundle;
import android.view.View;

import com.norsalix.art.coloring.color.by.number.R;

/**
 * Two-button prompt. Each button calls dismiss() and then reports to the listener: tv_no reports
 * true, tv_yes reports false.
 */
public class NetworkErrorDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Optional; when null the buttons still close the dialog but no one hears the choice.
     */
    private ResultCallback listener;

    @Override
    protected void onPrepare(Bundle savedInstanceState, Bundle arguments) {

    }

    @Override
    protected void initSettings() {

    }

    /**
     * Only the listener set at tap time is told, and passing null closes without reporting.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.network_error_dialog;
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.tv_no).setOnClickListener(this);
        view.findViewById(R.id.tv_yes).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // dismiss() runs before the callback, so the callback sees a dialog that is already
        // closing.
        if (v.getId() == R.id.tv_no) {
            dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        } else if (v.getId() == R.id.tv_yes) {
            dismiss();
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }
}
