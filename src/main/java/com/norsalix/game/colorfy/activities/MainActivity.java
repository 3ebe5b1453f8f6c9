/*
 * Runs the main screen: a two-page pager with icon tabs, a my-art red dot driven by notifications,
 * one-time intro and feedback dialogs, privacy consent handling, and a hold-to-preview button.
 * onCreate builds the pager before the tabs, because the tabs are created from the adapter, and
 * then shows the dialogs and checks consent. onResume records a start time in seconds, sets up the
 * preview button once per instance, and jumps to HOME when the level is upgraded; onPause logs the
 * seconds elapsed since then. Touch events on the preview button share handler, hidePreviewTask
 * and pressTime. The static level helpers store and compare the level that the library page's
 * level-up step uses.
 */
package com.norsalix.game.colorfy.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaria.localization.Localization;
import com.talsaria.analytics.Analytics;
import com.ihs.app.framework.AppFramework;
import com.ihs.app.framework.ConsentManager;
import com.ihs.app.framework.activity.BaseActivity;
import com.ihs.commons.config.AppConfig;
import com.ihs.commons.utils.NotificationData;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationListener;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTrace;
import com.norsalix.game.colorfy.activities.main.HomePagerAdapter;
import com.norsalix.game.colorfy.activities.main.MainViewPager;
import com.norsalix.game.colorfy.data.PaintPaths;
import com.norsalix.game.colorfy.data.PreviewState;
import com.norsalix.game.colorfy.art.RedDotManager;
import com.norsalix.game.colorfy.dialog.FeedbackDialog;
import com.norsalix.game.colorfy.dialog.IntroductionDialog;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

import net.appcloudbox.CloudSdk;

import java.util.Date;

public class MainActivity extends BaseActivity {

    // UI references.
    private MainViewPager mainViewPager;
    private TabLayout mainTabLayout;
    /**
     * Assigned in setupMainTabs on the last tab; the red dot listener writes to it.
     */
    private ImageView myArtRedDot;
    private View colourPictureView;
    private ImageView previewAnimView;
    private AnimatorSet previewAnimator;
    private Handler handler;
    /**
     * Posted after a short tap, removed on the next press, and removed again in onDestroy.
     */
    private Runnable hidePreviewTask;
    /**
     * Set on ACTION_DOWN and read on release to decide between a tap and a hold.
     */
    private Date pressTime;
    private View.OnTouchListener previewTouchListener;
    /**
     * Passed to HomePagerAdapter; setupMainTabs loops over two titles, which matches this count.
     */
    private final int pageCount = 2;

    /**
     * Sets the red drawable or a transparent background according to RedDotManager on each
     * "my_art_red_dot_changed" notification.
     */
    private NotificationListener myArtRedDotListener = new NotificationListener() {
        @Override
        public void onReceive(String s, NotificationData notification) {
            if (RedDotManager.getInstance().hasRedDot()) {
                myArtRedDot.setBackgroundResource(R.drawable.red_point);
            } else {
                myArtRedDot.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };

    /**
     * Milliseconds, default 350. A press released before this counts as a tap, and a longer one
     * counts as a hold.
     */
    private int previewClickThreshold = AppConfig.getInt(350, new String[]{"Application", "Preview", "Preview_Click_Hold_Distinguish"});
    private String previewTip = Localization.getInstance().getString("500122", "Hold to preview.");
    /**
     * Toast duration for the hint after a tap, default 2000.
     */
    private int tipDuration = AppConfig.getInt(2000, new String[]{"Application", "Preview", "Preview_Button_Click_Tip_Duration"});
    /**
     * Delay before the preview hides after a tap, default 3000.
     */
    private int previewDuration = AppConfig.getInt(3000, new String[]{"Application", "Preview", "Preview_Button_Click_Duration"});

    /**
     * Seconds since the epoch; onResume sets it and onPause subtracts it from endTime.
     */
    private long startTime;
    private long endTime;

    /**
     * The Handler is created while the activity is constructed, which ties it to that thread's
     * looper, so the hide task runs there.
     */
    public MainActivity() {
        handler = new Handler();
        hidePreviewTask = new Runnable() {
            public void run() {
                setColourPreview(false);
            }
        };
    }

    /**
     * Shows the agreement when the consent state moves to TO_BE_CONFIRMED.
     */
    private ConsentManager.ConsentListener privacyListener = new ConsentManager.ConsentListener() {

        @Override
        public void onStateChanged(ConsentManager.ConsentState oldStatus, ConsentManager.ConsentState newStatus) {
            if (newStatus == ConsentManager.ConsentState.TO_BE_CONFIRMED) {
                showPrivacyPolicy();
            }
        }
    };

    private void showPrivacyPolicy() {
        ConsentManager.showAgreement(this, ConsentManager.AlertStyle.AGREE_STYLE,
                "http://cdn.vendor.example/apps/coloring/privacy.html", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTrace.currentStep = "MainActivity_onCreate";

        setContentView(R.layout.main_activity);

        setupMainPager();
        setupMainTabs();

        showIntroDialog();
        showFeedbackDialog();
        checkPrivacyConsent();

        // In restricted mode the cloud SDK is disabled.
        applyPrivacySettings();
    }

    private void applyPrivacySettings() {
        if (AppFramework.restrictedMode) {

            CloudSdk.getInstance().setEnabled(false);
        }
    }

    /**
     * If confirmation is already pending, the agreement shows at once and no listener is added;
     * otherwise the listener waits for that state. onDestroy removes the listener in both cases.
     */
    private void checkPrivacyConsent() {
        ConsentManager.ConsentState status = ConsentManager.getState();

        if (status == ConsentManager.ConsentState.TO_BE_CONFIRMED) {
            showPrivacyPolicy();
        } else {
            ConsentManager.addListener(privacyListener);
        }
    }

    private void setupMainPager() {
        // Setup main view pager.
        mainViewPager = (MainViewPager) findViewById(R.id.main_view_pager);
        mainViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), pageCount));
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting MY_ART resets the dot and logs a step; selecting any other page clears
                // the new flags.
                if (position == HomePagerAdapter.Tab.MY_ART.getValue()) {
                    RedDotManager.getInstance().resetDot();
                    EventLogger.logStep14();
                } else {
                    RedDotManager.getInstance().clearNewFlags();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupMainTabs() {
        // Setup main tabs.
        mainTabLayout = (TabLayout) findViewById(R.id.main_tab_layout);

        // The initial entries are replaced by localized strings before use; icons follow the same
        // index order.
        final String[] adapterTitles = {"LIBRARY", "MY ART"};
        adapterTitles[0] = Localization.getInstance().getString("200001", "HOME");
        adapterTitles[1] = Localization.getInstance().getString("200004", "MINE");
        final int[] icons = new int[]{R.drawable.library, R.drawable.characters};

        // The loop relies on setupWithViewPager having created one tab per page, which is two for
        // this adapter.
        mainTabLayout.setupWithViewPager(mainViewPager);
        for (int i = 0; i < adapterTitles.length; i++) {
            TabLayout.Tab tab = mainTabLayout.getTabAt(i);
            View customView = View.inflate(this, R.layout.item_tab, null);
            ImageView imageView = (ImageView) customView.findViewById(R.id.tab_icon);
            TextView textView = (TextView) customView.findViewById(R.id.tab_text);

            textView.setText(adapterTitles[i]);
            imageView.setImageResource(icons[i]);

            tab.setCustomView(customView);

            // Only the last tab gets the red dot view and the observer.
            if (i == adapterTitles.length - 1) {
                myArtRedDot = (ImageView) customView.findViewById(R.id.red_dot);
                NotificationCenter.addObserver("my_art_red_dot_changed", myArtRedDotListener);
            }
        }
    }

    private void showIntroDialog() {
        // The flag is written right after the dialog shows, so the intro appears at most once, and
        // never while its gate is off.
        if (!com.norsalix.game.colorfy.AppGate.isIntroEnabled()) {
            return;
        }

        boolean hasShowed = PrefUtils.getBoolean("introduce_dialog_has_showed", false);
        if (hasShowed) {
            return;
        }

        IntroductionDialog dialog = new IntroductionDialog();
        dialog.show(getSupportFragmentManager(), "");
        PrefUtils.putBoolean("introduce_dialog_has_showed", true);
    }

    public void showFeedbackDialog() {
        // The feedback dialog shows at most once. It needs dialogs not to be blocked, its flag
        // unset, and at least one finished painting.
        if (DisplayUtils.isDialogBlocked()) {
            return;
        }

        boolean dialogShowed = PrefUtils.getBoolean("Dialog", false);
        if (dialogShowed) {
            return;
        }

        boolean hasFinishedPaint = PaintPaths.getInstance().getFinishedCount() > 0;
        if (!hasFinishedPaint) {
            return;
        }

        FeedbackDialog dialog = new FeedbackDialog();
        dialog.show(getSupportFragmentManager(), "");
        PrefUtils.putBoolean("Dialog", true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With a back stack entry, popBackStack() runs instead of leaving. Leaving from MY_ART
        // clears the new flags first.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            if (mainViewPager.getCurrentItem() == HomePagerAdapter.Tab.MY_ART.getValue()) {
                RedDotManager.getInstance().clearNewFlags();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logStep2();
        AppTrace.currentStep = "MainActivity_onResume";
        // Paired with onPause. For example, a resume at 1000 s and a pause at 1042 s log 42.
        startTime = System.currentTimeMillis() / 1000;
        setupColourPicture();

        // Moves the main pager to HOME whenever the saved level is below the current level.
        if (isUserLevelUpgraded()) {
            mainViewPager.setCurrentItem(HomePagerAdapter.Tab.HOME.getValue());
        }
    }

    @Override
    protected void onPause() {
        endTime = System.currentTimeMillis() / 1000;
        Analytics.logEvent("choose_picture_time", (int) (endTime - startTime));
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the animation and removes the pending hide task, then nulls handler and
        // hidePreviewTask.
        cancelPreviewAnimation();
        unregisterRedDotListener();
        ConsentManager.removeListener(privacyListener);
    }

    private void unregisterRedDotListener() {
        NotificationCenter.removeObserver("my_art_red_dot_changed", myArtRedDotListener);
    }

    private void setupColourPicture() {
        // Runs once per instance. In the other color mode the view is removed from its parent, but
        // the field stays non-null, so the removal is not repeated.
        if (colourPictureView != null) {
            return;
        }

        colourPictureView = findViewById(R.id.main_colour_picture);
        if (AbTestConfig.getColorMode() == AbTestConfig.ColorMode.BUTTON_PRESS_SHOW_COLOR_PICTURE) {
            colourPictureView.setVisibility(View.VISIBLE);

            initPreviewTouchListener();
            colourPictureView.setOnTouchListener(previewTouchListener);
            // Resets the shared preview state so the first press actually shows the preview.
            PreviewState.setShowing(false);
        } else {
            ((ViewGroup) colourPictureView.getParent()).removeView(colourPictureView);
        }
    }

    private void initPreviewTouchListener() {
        if (previewTouchListener == null) {
            // Created lazily once and reused.
            previewTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            colourPictureView.setBackgroundResource(R.drawable.main_preview_color_btn_press);
                            pressTime = new Date();
                            // Drops a pending hide from an earlier tap so that it cannot end this
                            // press's preview early.
                            handler.removeCallbacks(hidePreviewTask);
                            setColourPreview(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            colourPictureView.setBackgroundResource(R.drawable.main_preview_color_btn);
                            onPreviewReleased();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            colourPictureView.setBackgroundResource(R.drawable.main_preview_color_btn);
                            onPreviewReleased();
                            break;
                    }
                    // Returning true consumes the press, so the view also receives the matching UP
                    // or CANCEL.
                    return true;
                }
            };
        }
    }

    private void onPreviewReleased() {
        // A short tap shows a hint and keeps the preview visible for a while.
        final boolean isClick = new Date().getTime() - pressTime.getTime() < previewClickThreshold;
        // For example, with a 350 ms threshold, a 120 ms press shows the hint and hides the
        // preview after previewDuration, while an 800 ms hold hides it at once.
        if (isClick) {
            DisplayUtils.showToast(previewTip, tipDuration);
            handler.postDelayed(hidePreviewTask, previewDuration);
        } else {
            setColourPreview(false);
        }
    }

    /**
     * Does nothing when the requested state matches PreviewState. Showing starts the animation;
     * hiding only updates PreviewState.
     */
    private void setColourPreview(boolean show) {
        if (show == PreviewState.isShowing()) {
            return;
        }

        if (show) {
            startPreviewAnimation();
        }
        PreviewState.setShowing(show);
    }

    private void startPreviewAnimation() {
        if (previewAnimView == null) {
            previewAnimView = (ImageView) findViewById(R.id.preview_color_picture_animation_view);
        }
        previewAnimView.setVisibility(View.VISIBLE);

        if (previewAnimator == null) {
            // Loaded and wired once; its end listener hides the view, and each later call just
            // restarts it.
            previewAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.preview_color_picture_animation);
            previewAnimator.setTarget(previewAnimView);
            previewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    previewAnimView.setVisibility(View.GONE);
                }
            });
        }
        previewAnimator.start();
    }

    private void cancelPreviewAnimation() {
        if (previewAnimator != null) {
            // Listeners are removed before cancel so the end callback does not change the view
            // during teardown.
            previewAnimator.removeAllListeners();
            previewAnimator.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(hidePreviewTask);
            handler = null;
            hidePreviewTask = null;
        }
    }

    /**
     * Stores the current level in the "file_user_level" preferences under "key_user_level".
     */
    public static void saveUserLevel() {
        int level = GameProgress.Instance.getLevel();
        PrefUtils.putInt("file_user_level", "key_user_level", level);
    }

    public static boolean isUserLevelUpgraded() {
        // The default is 1 when nothing is saved. For example, a saved level of 1 and a current
        // level of 2 give true until saveUserLevel stores 2.
        int savedLevel = PrefUtils.getInt("file_user_level", "key_user_level", 1);
        return savedLevel < GameProgress.Instance.getLevel();
    }

}
