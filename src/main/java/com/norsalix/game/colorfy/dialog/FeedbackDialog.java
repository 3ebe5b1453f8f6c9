/*
 * A star-rating prompt whose texts and action button follow the chosen rating. The button leads to
 * the app store for a full rating and to an email for anything lower. Every way out logs the same
 * Rate_page_shown event, with an Action of Return, WriteReview or Feedback, before dismissing.
 * onCreateDialog supplies a Dialog whose back press takes the same Return path as the close
 * button.
 */
package com.norsalix.game.colorfy.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.localization.Localization;
import com.ihs.app.analytics.EventTracker;
import com.ihs.app.framework.AppContext;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.Layout.FiveRatingBar;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.AppStoreUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackDialog extends com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment {
    private final String supportEmail = "support@feedback.example";
    private ImageView closeButton;
    private TextView titleText;
    private TextView hintText;
    private TextView reviewButton;
    private FiveRatingBar ratingBar;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_feedback_layout;
    }

    @Override
    protected void initState(Bundle savedInstanceState, Bundle args) {

    }

    @Override
    protected void initViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.btn_cancel_feedback);
        titleText = (TextView) view.findViewById(R.id.tv_title_feedback);
        // Each text comes from Localization by key together with English text, and the same pairs
        // are set again when the rating drops back to 0.
        titleText.setText(Localization.getInstance().getString("500099", "Enjoy our game?"));
        hintText = (TextView) view.findViewById(R.id.tv_hint_feedback);
        hintText.setText(Localization.getInstance().getString("500100", "Tap a star to rate us."));
        ratingBar = (FiveRatingBar) view.findViewById(R.id.rb_feedback);
        reviewButton = (TextView) view.findViewById(R.id.btn_next_feedback);
        reviewButton.setText(Localization.getInstance().getString("500107", "WRITE A REVIEW"));
        ratingBar.setOnRatingListener(new FiveRatingBar.OnRatingListener() {
            @Override
            public void onRatingChanged(int rating) {
                // Three states: full marks offers a review, a rating from 1 up to one below the
                // maximum offers feedback, and 0 restores the opening texts and hides the button.
                // If getMaxStar is 5, a rating of 4 gets the feedback texts.
                if (rating == ratingBar.getMaxStar()) {
                    titleText.setText(Localization.getInstance().getString("500101", "Thank you for rating us."));
                    hintText.setText(Localization.getInstance().getString("500105", "You can also write a review."));
                    reviewButton.setText(Localization.getInstance().getString("500107", "WRITE A REVIEW"));
                    reviewButton.setVisibility(View.VISIBLE);
                } else if (rating > 0) {
                    FeedbackDialog.this.titleText.setText(Localization.getInstance().getString("500101", "Thank you for rating us."));
                    FeedbackDialog.this.hintText.setText(Localization.getInstance().getString("500105", "You can also write a feedback."));
                    FeedbackDialog.this.reviewButton.setText(Localization.getInstance().getString("500106", "WRITE A FEEDBACK"));
                    reviewButton.setVisibility(View.VISIBLE);
                } else {
                    titleText.setText(Localization.getInstance().getString("500099", "Enjoy our game?"));
                    hintText.setText(Localization.getInstance().getString("500100", "Tap a star to rate us."));
                    reviewButton.setText(null);
                    reviewButton.setVisibility(View.GONE);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> feedbackData = new HashMap<>();
                feedbackData.put("Action", "Return");
                EventTracker.logEvent("Rate_page_shown", feedbackData);
                // Logs the same Return event as the back key in onCreateDialog(Bundle).
                getDialog().dismiss();
            }
        });

        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the bar's current rating with the same full-marks test as the
                // listener, so the action matches the text the button shows.
                if (ratingBar.getRatingStar() == ratingBar.getMaxStar()) {
                    openStoreReview();
                } else {
                    sendFeedbackEmail();
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The super result is not returned. The fragment shows this Dialog, built with the
        // fragment's theme, and its onBackPressed logs Return before dismissing.
        super.onCreateDialog(savedInstanceState);
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                Map<String, String> feedbackData = new HashMap<>();
                feedbackData.put("Action", "Return");
                EventTracker.logEvent("Rate_page_shown", feedbackData);
                dismiss();
            }
        };
    }

    private void sendFeedbackEmail() {
        Map<String, String> feedbackData = new HashMap<>();
        feedbackData.put("Action", "Feedback");
        EventTracker.logEvent("Rate_page_shown", feedbackData);

        // The subject joins the app's versionName, the device class and the OS release, for
        // example PixelColor(<versionName>)(Android-Tablet)(<release>) on a large screen. If the
        // package lookup fails, version stays null and the subject shows the text null.
        String device = isTablet() ? "Android-Tablet" : "Android-Phone";
        String version = null;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String osVersion = Build.VERSION.RELEASE;
        Uri data = Uri.parse("mailto:" + supportEmail);
        String subject = "PixelColor(" + version + ")(" + device + ")(" + osVersion + ")";
        // ACTION_SENDTO with a mailto: Uri narrows the chooser to apps that handle mailto links.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, data);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "My Feedback:");

        // When no app can take the intent, a thank-you toast is shown instead, and the dialog is
        // dismissed in both cases.
        if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(sendIntent, "Select email application."));
        } else {
            DisplayUtils.showToast("Thanks for rating us.",Toast.LENGTH_SHORT);
        }
        getDialog().dismiss();
    }

    private void openStoreReview() {
        Map<String, String> feedbackData = new HashMap<>();
        feedbackData.put("Action", "WriteReview");
        EventTracker.logEvent("Rate_page_shown", feedbackData);
        // As on the email path, the event is logged before leaving for the store and the dialog is
        // dismissed afterwards.
        AppStoreUtils.openAppStore(getContext());
        getDialog().dismiss();
    }

    // Large and extra-large screens count as tablets.
    private boolean isTablet() {
        // Reads the configuration of the application context, not of the hosting activity.
        return (AppContext.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }
}
