/*
 * Shows the level-up screen for the current level from GameProgress: it sets the level label,
 * looks up the pictures unlocked at that level, and shows or hides a hint about the next unlock.
 * BaseDialog callbacks drive it, and onPrepare builds the DelayedRunner that initSettings later
 * schedules, so onPrepare has to run first. The layout enters by sliding up from its own height
 * while fading in. The collect button starts a two-step exit that ends in dismiss(). The destroyed
 * flag is shared between onDestroy() and a main-thread post, and dismissing lets the exit run at
 * most once.
 */
package com.norsalix.game.colorfy.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaria.localization.Localization;
import com.talsaria.util.DelayedRunner;
import com.ihs.app.framework.AppContext;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppGate;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.activities.view.TopCropImageView;
import com.norsalix.game.colorfy.data.DailyLoginTracker;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.LevelConfig;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.levelup.LevelUpManager;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.framework.utils.ImageUtils;
import com.norsalix.game.colorfy.painting.PropManager;
import com.norsalix.game.colorfy.painting.view.CustomButton;

import java.util.List;

public class LevelUpDialog extends BaseDialog implements View.OnClickListener{
    private ImageView backgroundView, picBackground;
    private TextView levelText,tipsFirstText,tipsSecondText,levelUpText;
    private TextView congratsText;
    private CustomButton collectButton;
    private ScaledImageView picView;

    private ConstraintLayout mainLayout;
    private ImageView ovalView;
    /**
     * Set on the first collect tap and never cleared, so later taps return from slideOut() at once
     * and the exit animation runs once per dialog.
     */
    private boolean dismissing;

    /**
     * Set true in onDestroy() and checked by the main-thread post in initSettings before it touches
     * any view.
     */
    private boolean destroyed = false;
    /**
     * Built in onPrepare around messageCallback and used by initSettings to trigger the enter
     * animation, so it is null until onPrepare has run.
     */
    private DelayedRunner delayHandler;
    /**
     * Each message it handles starts the enter animation; the message content is not read.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            playEnterAnimation();
            return false;
        }
    };

    /**
     * Moves mainLayout from one layout height below its place back to its place while alpha goes 0
     * to 1, both over 440 ms; for a 900 px tall layout translationY runs 900 to 0. It reads
     * getHeight(), so the layout must already be measured, and VISIBLE is set only once the
     * animation starts.
     */
    private void playEnterAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator translation = ObjectAnimator.ofFloat(mainLayout, "translationY", mainLayout.getHeight(), 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mainLayout, "alpha", 0, 1);
        animatorSet.setDuration(440);
        animatorSet.playTogether(translation, alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mainLayout.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.logLevelDialog("show_dialog");
    }

    @Override
    protected void initSettings() {
        int currentLevel = GameProgress.Instance.getCurrentLevel();
        // The lookup goes through PictureManager.execute, and views are touched only inside the
        // post to the main looper below.
        PictureManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<PictureLevel> levels = LevelUpManager.getInstance().getLevel(currentLevel);
                // A null or empty list leaves tipsFirstText and picView as the layout set them.
                if (levels != null && levels.size() > 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed) {
                                return;
                            }

                            // The count goes in as a string for %s, so three pictures give "You
                            // have unlocked 3 new pictures!" with the fallback text; only the
                            // first picture's image is loaded.
                            String title = String.format(Localization.getInstance().getString("200028",
                                    "You have unlocked %s new pictures!"), levels.size()+"");
                            tipsFirstText.setText(title);
                            ImageUtils.loadImage(AppContext.getContext(), picView, levels.get(0).getPicturePath());
                        }
                    });
                }
            }
        });

        String level = String.format(Localization.getInstance().getString("100005", "Level.%s"), currentLevel);
        levelText.setText(level);

        // The enter animation is handed to delayHandler rather than started directly, which
        // depends on onPrepare having created delayHandler.
        delayHandler.schedule(0, 50L);

        showTips(currentLevel);
    }

    /**
     * Checks three gates in order and hides the tip on the first that matches; only when none
     * match does updateTips() fill and show it.
     */
    private void showTips(int currentLevel) {
        if (PropManager.isBombUnlocked() && !AbTestConfig.isBombTest()) {
            hideTips();
        } else if (AppGate.isGateOpen() && !AbTestConfig.isOptimizationEnabled()) {
            hideTips();
        } else if (DailyLoginTracker.isContiLandUnlocked() && !AppGate.isGateReady()) {
            hideTips();
        } else {
            updateTips(currentLevel);
        }
    }

    /**
     * Gets the tip pattern from PictureDao's key for this level. On a multiple of 5 the pattern
     * gets that level's picture completion exp; otherwise it gets the next multiple of 5 and that
     * level's picture count. Level 0 takes the first branch.
     */
    private void updateTips(int currentLevel) {
        String key = PictureDao.getInstance().getUnlockSysContent(currentLevel);
        String tipsTitle = Localization.getInstance().getString(key, "");
        String tips;
        if (0 == currentLevel % 5) {
            tips = String.format(tipsTitle, LevelConfig.getPicCompleteExp(currentLevel));
        } else {
            // Integer division rounds down first: level 7 gives 7 / 5 = 1, then (1 + 1) * 5 = 10;
            // level 12 gives 15.
            int newUnlockLevel = ((currentLevel / 5) + 1) * 5;
            int picNumber = LevelConfig.getPicNumber(newUnlockLevel);
            tips = String.format(tipsTitle, newUnlockLevel, picNumber);
        }
        tipsSecondText.setText(tips);
        tipsSecondText.setVisibility(View.VISIBLE);
        ovalView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the space of both views in the layout.
     */
    private void hideTips() {
        tipsSecondText.setVisibility(View.INVISIBLE);
        ovalView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_level_up;
    }

    @Override
    protected void initViews(View view) {
        backgroundView = view.findViewById(R.id.iv_bg);
        picBackground = view.findViewById(R.id.iv_pic_bg);
        levelText = view.findViewById(R.id.tv_level);
        picView = view.findViewById(R.id.iv_pic);
        tipsFirstText = view.findViewById(R.id.tv_tips_first);
        tipsSecondText = view.findViewById(R.id.tv_tips_second);
        levelUpText = view.findViewById(R.id.tv_level_up);
        levelUpText.setText(Localization.getInstance().getString("500048", "LEVEL UP"));
        congratsText = view.findViewById(R.id.tv_con);
        congratsText.setText(Localization.getInstance().getString("500054", "CONGRATULATIONS"));
        collectButton = view.findViewById(R.id.btn);
        collectButton.setText(Localization.getInstance().getString("500060", "COLLECT"));
        // Every view here gets this listener, but onClick() acts only on R.id.btn; clicks on the
        // others fall to the default branch and do nothing.
        collectButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        picBackground.setOnClickListener(this);
        levelText.setOnClickListener(this);
        picView = (TopCropImageView) view.findViewById(R.id.iv_pic);
        picView.setOnClickListener(this);
        tipsFirstText.setOnClickListener(this);
        levelUpText.setOnClickListener(this);
        congratsText.setOnClickListener(this);
        mainLayout = view.findViewById(R.id.layout_main);
        ovalView = view.findViewById(R.id.oval_2);
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState, Bundle arguments) {
        delayHandler = new DelayedRunner(messageCallback);
    }

    /**
     * First half of the exit: nudges the layout 100 px down over 280 ms, then hands over to
     * slideOutAndDismiss() when that ends.
     */
    private void slideOut() {
        if (dismissing) {
            return;
        }

        dismissing = true;

        ObjectAnimator translation = ObjectAnimator.ofFloat(mainLayout, "translationY", 0, 100);
        translation.setDuration(280);
        translation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                slideOutAndDismiss();
            }
        });
        translation.start();
    }

    private void slideOutAndDismiss() {
        // The end value is minus (getY() + height), which puts the layout fully above the top
        // edge. getY() already includes the 100 px offset, so a layout with top 200 and height 800
        // travels from 100 to -(300 + 800) = -1100.
        ObjectAnimator translation = ObjectAnimator.ofFloat(mainLayout, "translationY", 100, (mainLayout.getY() + mainLayout.getHeight()) * -1);

        translation.setDuration(400);
        translation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                EventLogger.logLevelDialog("btn_dismiss");
                dismiss();
            }
        });
        translation.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                slideOut();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventLogger.logLevelDialog("dismiss");
        // dismissListener comes from BaseDialog and may be null; it is told after the dismiss
        // event is logged.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy() so the pending post from initSettings returns without
        // touching views.
        destroyed = true;
        super.onDestroy();
        EventLogger.logLevelDialog("destroy");
    }
}
