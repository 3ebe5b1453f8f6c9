/*
 * Shows the daily consecutive-login reward: how many pictures today's streak earns, which day it
 * is, and a preview of the last awarded picture. refreshViews fills the texts and starts a
 * background task that picks and saves the award pictures, then posts the preview back to the main
 * thread. After 50 ms it runs the entrance animation, which slides the panel down from above while
 * fading it in and then lifts it 30 dp. Tapping the claim button drops the panel back by those 30
 * dp, slides it off the top and dismisses the dialog. The info icon opens
 * SuccessionLogInInfoDialog, and the dialog dismisses itself when the host stops.
 */
package com.norsalix.game.colorfy.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaria.analytics.AppLogger;
import com.talsaria.localization.Localization;
import com.talsaria.util.DelayedRunner;
import com.ihs.app.framework.AppContext;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.data.DailyLoginTracker;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.levelup.LevelUpManager;
import com.norsalix.game.colorfy.recommend.RecommendSource;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.ImageUtils;

import java.util.List;

public class SuccessionLogInDialog extends BaseDialog implements View.OnClickListener {
    private ImageView logInInfoIcon;
    private ScaledImageView picView;
    private TextView awardText;
    private TextView dayText;
    private TextView messageText;
    private TextView collectButton;
    private String awardFormat;
    private String claimLabel;
    private List<String> awardDays;
    private String tomorrowMessage;
    private DelayedRunner delayedRunner;
    private ConstraintLayout logInLayout;
    /**
     * Set once the claim animation starts and never reset, because the dialog is dismissed when
     * that sequence ends; it stops repeated taps from restarting the slide.
     */
    private boolean animating = false;

    @Override
    public void setupWindow() {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An alpha of 40 out of 255 gives roughly a 16% black tint behind the panel, while the
        // window fills the screen.
        window.getDecorView().setBackgroundColor(Color.argb(40, 0, 0, 0));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        DisplayUtils.setTransparentStatusBar(this.getDialog());
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        awardFormat = Localization.getInstance().get("200045", "Award %s pics!");
        claimLabel = Localization.getInstance().get("200036", "Claim");
        // Award amounts per streak day, stored as strings and parsed to int in getAwardCount;
        // index i holds day i + 1.
        awardDays = DailyLoginTracker.getTopics();
        tomorrowMessage = Localization.getInstance().get("200043", "Tomorrow there will be more awards waiting for you!");
        delayedRunner = new DelayedRunner();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_succession_log_in;
    }

    @Override
    protected void bindViews(View view) {
        logInLayout = view.findViewById(R.id.log_in_main);
        logInInfoIcon = view.findViewById(R.id.iv_log_in_info);
        picView = view.findViewById(R.id.iv_pic);
        awardText = view.findViewById(R.id.tv_award_content);
        dayText = view.findViewById(R.id.tv_log_in_day);
        messageText = view.findViewById(R.id.tv_message);
        collectButton = view.findViewById(R.id.bt_collect);

        logInInfoIcon.setOnClickListener(this);
        collectButton.setOnClickListener(this);
    }

    @Override
    protected void refreshViews() {
        loadAwardPictures();
        awardText.setText(buildAwardText());
        dayText.setText(buildDayTitle());
        messageText.setText(tomorrowMessage);
        collectButton.setText(claimLabel);

        // Deferred 50 ms so the panel has a chance to be laid out; before layout getHeight()
        // returns 0, and the entrance slide would then start from its final position.
        delayedRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateEntrance();
            }
        }, 50);
    }

    @Override
    public void onClick(View view) {
        // The collect button keeps this behaviour even after the empty-award path relabels it OK.
        switch (view.getId()) {
            case R.id.bt_collect:
                animateSlideIn();
                break;
            case R.id.iv_log_in_info:
                showInfoDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        // dismissListener comes from BaseDialog and is notified after the base dismiss handling
        // has run.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses whenever the host stops, allowing state loss because onStop can come after the
        // fragment state has been saved.
        super.dismissAllowingStateLoss();
    }

    private void showInfoDialog() {
        SuccessionLogInInfoDialog infoDialog = new SuccessionLogInInfoDialog();
        if (getActivity() != null) {
            infoDialog.show(getActivity().getSupportFragmentManager(), "SuccessionLogInInfoDialog");
        } else {
            AppLogger.log("SuccessionLogInInfoDialog getActivity is null");
        }

        // The click is logged even when no activity is available to show the info dialog.
        AppLogger.logEvent("ContiLandAlert", "Info_click", "1");
    }

    private String buildAwardText() {
        String contentString = String.valueOf(getAwardCount());
        // A literal replace rather than String.format: with the default text and 5 awards the
        // result is Award 5 pics!, while a translation without %s gets no number.
        return awardFormat.replace("%s", contentString);
    }

    private int getAwardCount() {
        int successDay = DailyLoginTracker.getSuccessionDays();
        // The streak is capped at the number of configured days, so the last day's award repeats;
        // for example, a 9-day streak with 7 entries reads index 6.
        if (successDay > DailyLoginTracker.getTopicCount()) {
            successDay = DailyLoginTracker.getTopicCount();
        }
        int index = successDay - 1;
        return Integer.valueOf(awardDays.get(index));
    }

    /**
     * Uses the raw streak, not the clamped one from getAwardCount. Days 1–3 have their own strings;
     * any other day fills the "%sth" template, so 5 gives "5th Day".
     */
    private String buildDayTitle() {
        String result;
        int day = DailyLoginTracker.getSuccessionDays();
        switch (day) {
            case 1:
                result = Localization.getInstance().get("200039", "1st Day");
                break;
            case 2:
                result = Localization.getInstance().get("200040", "2nd Day");
                break;
            case 3:
                result = Localization.getInstance().get("200041", "3rd Day");
                break;
            default:
                result = Localization.getInstance().get("200042", "%sth Day").replace("%s", String.valueOf(day));
        }
        return result;
    }

    /**
     * awardCount is read on the calling thread and captured for the background task. The fetch and
     * save run on the LevelRepository executor. The view updates are posted back to the main
     * looper, because views may only be changed on the main thread.
     */
    private void loadAwardPictures() {
        // Computed before the task is built, so the background code reads only this captured value
        // and not the dialog's fields.
        final int awardCount = this.getAwardCount();

        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                // Picks awardCount pictures tagged with the LOGIN reason and stores them against
                // the current progress before anything is shown.
                final List<PictureLevel> pictures = RecommendSource.getStartPictures(awardCount, PictureLevel.OpenReason.LOGIN);
                LevelUpManager.getInstance().saveLevelsAndSync(
                        pictures,
                        GameProgress.Instance.getCurrentProgress(),
                        PictureLevel.OpenReason.LOGIN
                );

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int picturesCount = pictures.size();

                        // When pictures came back, the last one in the list becomes the preview.
                        // When none did, the texts are replaced with the all-collected messages
                        // and the button reads OK.
                        if (picturesCount > 0) {
                            Context context = AppContext.getContext();
                            ImageUtils.loadImage(context, picView, pictures.get(picturesCount - 1).getPicturePath());
                        } else {
                            String congratulationText = Localization.getInstance().get("500054", "Congratulations!");
                            awardText.setText(congratulationText);

                            String messageString = Localization.getInstance().get(
                                    "200048",
                                    "Congratuations! You have collected all pictures! See you at the next version!"
                            );
                            messageText.setText(messageString);

                            String okText = Localization.getInstance().get("300005", "OK");
                            collectButton.setText(okText);

                            AppLogger.log("Succession getAwardPictures is 0");
                        }
                    }
                });
            }
        };

        PictureManager.getInstance()
                .execute(loadRunnable);
    }

    private void animateSlideIn() {
        if (animating) {
            return;
        }

        animating = true;
        // Starts at -30 dp, where animateFloat left the panel, so the first motion settles the
        // panel back to rest before the exit slide.
        ObjectAnimator slideY = ObjectAnimator.ofFloat(logInLayout, "translationY", -DisplayUtils.dpToPx(30.0F), 0);
        slideY.setDuration(280);
        slideY.setInterpolator(new FastOutSlowInInterpolator());
        slideY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateSlideOut();
            }
        });
        slideY.start();
    }

    private void animateSlideOut() {
        // getY() is the panel's top including translation, which is 0 after the slide-in, so the
        // end offset moves the panel's bottom edge to the top of the parent; with a y of 200 and a
        // height of 600 it ends at -800.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(logInLayout, "translationY", 0, -1 * (logInLayout.getY() + logInLayout.getHeight()));
        slideOut.setDuration(440);
        slideOut.setInterpolator(new FastOutSlowInInterpolator());
        slideOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
        slideOut.start();
    }

    private void animateEntrance() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Starts one panel height above rest and fades in together with the slide; the panel is
        // made visible only when this set starts.
        ObjectAnimator slideYEntrance = ObjectAnimator.ofFloat(logInLayout, "translationY", -1 * logInLayout.getHeight(), 0);
        ObjectAnimator fadeEntrance = ObjectAnimator.ofFloat(logInLayout, "alpha", 0, 1);
        animatorSet.setDuration(440);
        animatorSet.playTogether(slideYEntrance, fadeEntrance);
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                logInLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Chains the 30 dp lift once the entrance ends; the claim animation later starts
                // from that raised offset.
                animateFloat();
            }
        });
        animatorSet.start();
    }

    private void animateFloat() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(logInLayout, "translationY", 0, -DisplayUtils.dpToPx(30.0F));
        animator.setDuration(280);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.start();
    }
}
