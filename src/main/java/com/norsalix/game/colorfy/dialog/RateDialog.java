/*
 * Shows a localized rate prompt, marks it shown and logs it when prepared, and tells
 * dismissListener on every dismissal.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsaria.analytics.Analytics;
import com.talsaria.localization.Localization;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.AppStoreUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

/**
 * Rate prompt. Both buttons log a metric, set EventLogger.ignoreFlag and call dismiss(). Only
 * "yes" opens the store first.
 */
public class RateDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleText, contentText, yesButton, noButton;

    @Override
    protected void initSettings() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_rate;
    }

    @Override
    protected void initViews(View view) {
        titleText = view.findViewById(R.id.tv_title);
        titleText.setText(Localization.getInstance().getString("500123", "Do you like Daily Pixel?"));
        contentText = view.findViewById(R.id.tv_content);
        contentText.setText(Localization.getInstance().getString("500124", "If you like Daily Pixel, Please give \n us a 5 stars rate. Thanks so much!"));
        yesButton = view.findViewById(R.id.tv_yes);
        yesButton.setText(Localization.getInstance().getString("500125", "5 Stars"));
        noButton = view.findViewById(R.id.tv_no);
        noButton.setText(Localization.getInstance().getString("500004", "No, Thanks"));
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState, Bundle arguments) {
        // Runs in onPrepare, before views exist, so the flag and show metric are set even if the
        // dialog closes without a button tap.
        PrefUtils.putBoolean("key_show_rate_dialog", true);
        Analytics.logMetric("app_rate_page_show", 1.0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for any dismissal, so dismissListener hears about both button paths and any other
        // close.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two branches differ only in the flag given to ignoreFlag, the metric name and
            // whether the store opens.
            case R.id.tv_no:
                EventLogger.ignoreFlag(false);
                Analytics.logMetric("cancel_rate", 1.0);
                dismiss();
                break;
            case R.id.tv_yes:
                // The store is opened with getContext() before dismiss() runs.
                AppStoreUtils.openAppStore(getContext());
                EventLogger.ignoreFlag(true);
                Analytics.logMetric("5_start_rate", 1.0);
                dismiss();
                break;
        }
    }
}
