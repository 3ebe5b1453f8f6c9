/*
 * Shows the end-of-picture celebration: the finished picture shrinks upward, a content panel
 * slides in, the experience bar fills (rolling over to new levels as needed), and then either a
 * row of up to three recommended pictures or an OK button appears. The owner calls setPictureId
 * first, which computes the layout offset and may start loading recommendations. It then calls
 * setLeftMargin/setTopMargin and refresh to place and draw the picture, and finally completeLevel
 * to start the animations. Each animation starts the next from its end listener: picture shrink,
 * content in, experience gain (repeated once per level gained), then the recommend or OK reveal.
 * Events go back to the owner through ActionCallback, and markDetached stops late recommendation
 * results from being bound.
 */
package com.norsalix.game.colorfy.activities.level;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.talsaria.localization.LocalizedTextView;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.levelup.LevelUpManager;
import com.norsalix.game.colorfy.recommend.RecommendSource;
import com.norsalix.game.colorfy.dialog.NetworkErrorDialog;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.config.TopicKeys;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.ImageUtils;
import com.norsalix.game.colorfy.painting.view.CustomButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelCompleteView extends LinearLayout implements View.OnClickListener {
    /**
     * Extra dp added to the content's top margin only when recommendations are hidden.
     */
    private static final float CONTENT_START_OFFSET_DP = 9.6f;
    /**
     * Start delay in ms shared by the first experience-bar fill and the +exp label fade, so both
     * begin together.
     */
    private static final long DELAY = 1000;
    private static final float END_MARGIN_TO_TOP_MARGIN_RATIO = 0.7864f;
    private static final int FADE_IN_DURATION = 280;
    private static final int FADE_OUT_DURATION = 360;
    private static final float ICON_OFFSET_DP = 20.f;
    /**
     * Pixels below its final spot from which the content panel, the recommendation row or the OK
     * button slides up while fading in.
     */
    private static final float MOVE_IN_DISTANCE = 60.f;
    private static final float NEW_LEVEL_SCALE = 1.3f;
    private static final int PROGRESS_ANIM_DURATION = 500;

    private ActionCallback actionCallback;
    /**
     * Set by the first OK click so onOkClicked is forwarded at most once.
     */
    private boolean actionClicked;
    private LottieAnimationView cupAnimation;
    private TextView percentText;
    /**
     * Distance in pixels the picture moves up while shrinking; derived from screen height in
     * initWithPicture and zero until setPictureId is called.
     */
    private float contentOffset;
    private Context context;
    private CustomProgressBar expProgressBar;
    private final int expEarned;
    private final int currentExp;
    /**
     * Set by markDetached; the main-thread half of getRecommendData checks it before binding
     * anything.
     */
    private boolean detached;
    private LocalizedTextView earnText;
    private LocalizedTextView expAddText;
    private LocalizedTextView levelText;
    /**
     * Starts at the level before this picture's exp was added and is incremented during the
     * animation for each level gained.
     */
    private int level;
    private float leftMargin;
    private LocalizedTextView newLevelText;
    private CustomButton okButton;
    /**
     * Picture completion percentage; below 100 selects the cup animation and the Time to Relax tip
     * in updateViews.
     */
    private int percent;
    private PictureLevel picture;
    private View pictureLayout;
    private ScaledImageView pictureView;
    private CompleteRecommendItemView recommendView1;
    private CompleteRecommendItemView recommendView2;
    private CompleteRecommendItemView recommendView3;
    private final boolean isCapped;
    private final boolean showRecommend;
    private View contentLayout;
    private LocalizedTextView tipsText;
    /**
     * Set by setTopMargin and used in refresh; adjustTopMargin declares a local of the same name
     * and never writes this field.
     */
    private float topMargin;
    private View spacerView;
    private View backgroundView;
    private View recommendLayout;

    /**
     * Final scale of the picture after the shrink; adjustTopMargin uses the same factor to know
     * how far the picture's bottom edge rises.
     */
    private float scaleRatio = END_MARGIN_TO_TOP_MARGIN_RATIO;
    /**
     * A tapped recommendation that is not yet obtained is saved as unlocked with reason COMPLETE
     * on the PictureManager executor; the picture is opened right away without waiting for that
     * save.
     */
    private CompleteRecommendItemView.OnItemClickListener recommendClickListener = new CompleteRecommendItemView.OnItemClickListener() {
        @Override
        public void onItemClick(final PictureLevel picture) {
            if (!picture.isObtained()) {
                PictureManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<PictureLevel> list = new ArrayList<>();
                        int userLevel = GameProgress.Instance.getUserLevel();
                        list.add(picture);
                        LevelUpManager.getInstance().saveLevelsAndSync(list, userLevel, PictureLevel.OpenReason.COMPLETE);
                    }
                });
            }
            openPicture(picture);
            EventLogger.logTopicEvent("recom_pic_click");
        }
    };

    public LevelCompleteView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_level_notice_with_recommend, this);
        bindViews();

        expEarned = GameProgress.Instance.getEarnedExp();
        currentExp = GameProgress.Instance.getStartExp();
        level = GameProgress.Instance.getStartLevel();

        // Recommendations are turned off once the earned exp reaches the limit returned for the
        // starting level and exp.
        isCapped = expEarned >= GameProgress.Instance.getExpLimit(level, currentExp);

        // All three must hold: the optimization A/B flag, the user level reaching the configured
        // unlock level, and no cap.
        showRecommend = AbTestConfig.isOptimizationEnabled()
                && getUnlockLevelSwitch()
                && !isCapped;
    }

    private void initWithPicture(String id) {
        percent = GameProgress.Instance.getProgressPercent(id);
        if (showRecommend) {
            getRecommendData();
            // The offset is a fixed fraction of screen height and is larger with recommendations;
            // on a 2000 px tall screen it is about 437 px with them and 377 px without.
            contentOffset = DisplayUtils.getScreenHeight() * 97.15f / 444.7f;
        } else {
            contentOffset = DisplayUtils.getScreenHeight() * 83.85f / 444.7f;
        }
        adjustTopMargin();
    }

    private void getRecommendData() {
        PictureManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Loads up to three pictures off the main thread, then hands the list to the main
                // looper because binding touches views.
                final List<PictureLevel> pictures = RecommendSource.getRecommendedPictures(3);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Results arriving after markDetached are dropped, so neither views nor
                        // analytics are touched.
                        if (detached) {
                            return;
                        }
                        setRecommendViewData(pictures);
                        // Logs the count actually returned, which may be fewer than three.
                        com.talsaria.analytics.Analytics.getInstance().logTopicValue(TopicKeys.pictureComboTopic, "picture_show",
                                pictures.size(), com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
                    }
                });
            }
        });
    }

    private boolean getUnlockLevelSwitch() {
        // Compares the user's current level with a config integer read from
        // Application/complete_recommend_unlock_level.
        return GameProgress.Instance.getUserLevel() >= com.ihs.commons.config.AppConfig.getInt(3,
                new String[]{"Application", "complete_recommend_unlock_level"});
    }

    private void bindViews() {
        pictureView = findViewById(R.id.iv);
        contentLayout = findViewById(R.id.layout_content);
        pictureLayout = findViewById(R.id.layout_pic);
        okButton = findViewById(R.id.btn);
        cupAnimation = findViewById(R.id.anim_cup);
        backgroundView = findViewById(R.id.bg_iv);
        expProgressBar = findViewById(R.id.progress_exp);
        levelText = findViewById(R.id.tv_level);
        tipsText = findViewById(R.id.tv_tips);
        percentText = findViewById(R.id.tv_percent);
        expAddText = findViewById(R.id.tv_exp_add);
        newLevelText = findViewById(R.id.tv_level_new);
        earnText = findViewById(R.id.tv_earn);
        recommendLayout = findViewById(R.id.layout_recommend_pic);
        recommendView1 = findViewById(R.id.recommend_view_1);
        recommendView2 = findViewById(R.id.recommend_view_2);
        recommendView3 = findViewById(R.id.recommend_view_3);
        spacerView = findViewById(R.id.view_between_lv_exp);

        // Only the OK button is wired here; recommendation taps go through recommendClickListener
        // when each item is bound.
        okButton.setOnClickListener(this);
    }

    // Places the content right below where the shrunken picture ends up
    private void adjustTopMargin() {
        // The formula treats screenHeight/2 + screenWidth/2 as the picture's bottom before
        // animating. It then subtracts the upward move (contentOffset) and the shrink of the lower
        // half (width*(1-scaleRatio)/2, since scaling pivots on the view's centre by default).
        // With H=2000, W=1000 and recommendations on: 1000+500-(436.9+106.8) gives 956 px.
        float topMargin = DisplayUtils.getScreenHeight() / 2f + DisplayUtils.getScreenWidth() / 2f
                - (contentOffset + DisplayUtils.getScreenWidth() * (1 - scaleRatio) / 2);
        ConstraintLayout.LayoutParams lp =
                (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.topMargin = (int) topMargin;
        // Without recommendations the content is also pushed down by CONTENT_START_OFFSET_DP
        // converted to pixels.
        if (!showRecommend) {
            lp.topMargin = (int) (lp.topMargin + DisplayUtils.dpToPx(CONTENT_START_OFFSET_DP));
        }
        // Reassigning the params makes the view lay out again with the new margin.
        contentLayout.setLayoutParams(lp);
    }

    /**
     * Must run before refresh and completeLevel, since it sets picture, percent and contentOffset,
     * which both depend on; if findItem returns null, refresh later does nothing.
     */
    public LevelCompleteView setPictureId(String id) {
        picture = PictureManager.getInstance().findItem(id);
        initWithPicture(id);
        return this;
    }

    public LevelCompleteView setLeftMargin(float offset) {
        leftMargin = offset;
        return this;
    }

    public LevelCompleteView setTopMargin(float offset) {
        topMargin = offset;
        return this;
    }

    /**
     * Does nothing until setPictureId has found a picture.
     */
    public void refresh() {
        if (picture != null) {
            ConstraintLayout.LayoutParams lp =
                    (ConstraintLayout.LayoutParams) pictureView.getLayoutParams();
            // The picture is inset by leftMargin on both sides and by topMargin above and below,
            // while its container starts topMargin - leftMargin from the top; for example, left 40
            // and top 300 give the container a 260 px top margin.
            lp.setMargins((int) leftMargin, (int) topMargin, (int) leftMargin, (int) topMargin);

            ConstraintLayout.LayoutParams pictureLayoutParams =
                    (ConstraintLayout.LayoutParams) pictureLayout.getLayoutParams();
            pictureLayoutParams.setMargins(0, (int) (topMargin - leftMargin), 0, 0);

            ImageUtils.loadImage(com.ihs.app.framework.AppContext.getContext(), pictureView, picture.getPicturePath());

            updateViews();
        }
    }

    private void setExpProgress(int newProgress, int max) {
        expProgressBar.setMax(max);
        expProgressBar.setProgress(newProgress);
    }

    private void updateViews() {
        // Shows the bar at the starting exp before any animation; for example, currentExp 30 of
        // maxExp 120 gives 25%, and the integer division truncates any fraction.
        final int maxExp = PictureDao.getInstance().getExpToLevelUp(level);
        final int expPercent = currentExp * 100 / maxExp;
        setExpProgress(currentExp, maxExp);
        percentText.setText(expPercent + "%");
        levelText.setLocalizedText(null, level);

        // Daily challenge wins over completion; otherwise a picture under 100% gets the cup and a
        // finished one gets the hand animation.
        if (picture.isDailyChallenge()) {
            tipsText.setLocalizedText("500056", "Daily Challenge");
            cupAnimation.setAnimation(R.raw.calendar);
        } else if (percent < 100) {
            cupAnimation.setAnimation(R.raw.cup);
            tipsText.setLocalizedText("200027", "Time to Relax");
        } else {
            cupAnimation.setAnimation(R.raw.hand);
            tipsText.setLocalizedText("500077", "Picture Completed");
        }

        okButton.setLocalizedText("300007", "OK");

        // Both labels show the same earned amount; expAddText is the one that later floats in and
        // fades out.
        earnText.setLocalizedText(null, expEarned);
        expAddText.setLocalizedText(null, expEarned);

        // With recommendations the OK button is removed and the row takes its place; otherwise the
        // row is removed. The spacer height changes to suit each layout.
        if (showRecommend) {
            okButton.setVisibility(GONE);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) spacerView.getLayoutParams();
            lp.height = (int) DisplayUtils.dpToPx(11.952f);
        } else {
            recommendLayout.setVisibility(GONE);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) spacerView.getLayoutParams();
            lp.height = (int) DisplayUtils.dpToPx(19.152f);
        }
    }

    private void openPicture(PictureLevel pictureLevel) {
        openPictureWithAction(pictureLevel, new PageLauncher.DrawSourceExtra(
               PageLauncher.DrawSourceExtra.SourceType.COMPLETE_RECOMMEND, null));
    }

    private void openPictureWithAction(final PictureLevel pictureLevel,
                                       final PageLauncher.DrawSourceExtra drawSource) {
        // With ad counting enabled and no network, a dialog is shown instead of opening the
        // picture.
        if (AbTestConfig.isAdCountEnabled() && !DisplayUtils.isNetworkAvailable(getContext())) {
            NetworkErrorDialog dialog = new NetworkErrorDialog();
            dialog.setListener(new NetworkErrorDialog.ResultCallback() {
                @Override
                public void onResult(boolean isConnecting) {
                    // When the dialog reports it is not connecting, the whole method runs again,
                    // so the network check repeats and may show another dialog.
                    if (!isConnecting) {
                        openPictureWithAction(pictureLevel, drawSource);
                    }
                }
            });
            // The view's context must be an AppCompatActivity, or this cast throws
            // ClassCastException.
            dialog.show(((android.support.v7.app.AppCompatActivity) getContext()).getSupportFragmentManager(), "");
            return;
        }
        // onFinish is called just before the picture page is started, and only on this path.
        if (actionCallback != null) {
            actionCallback.onFinish();
        }
        PageLauncher.startPictureAndCount(getContext(), pictureLevel, drawSource);
    }

    private void setRecommendViewData(List<PictureLevel> list) {
        // Each of the three slots is bound only if the list has a non-null entry there; slots
        // without data stay unbound and are not logged.
        if (list.size() > 0 && list.get(0) != null) {
            PictureLevel picture = list.get(0);
            recommendView1.bind(picture, recommendClickListener);
            logRecommendEvent(picture.getImagePath());
        }
        if (list.size() > 1 && list.get(1) != null) {
            PictureLevel picture = list.get(1);
            recommendView2.bind(picture, recommendClickListener);
            logRecommendEvent(picture.getImagePath());
        }
        if (list.size() > 2 && list.get(2) != null) {
            PictureLevel picture = list.get(2);
            recommendView3.bind(picture, recommendClickListener);
            logRecommendEvent(picture.getImagePath());
        }
        // These list-level events are logged even when the list is empty.
        EventLogger.logCompleteRecommend(list);
        EventLogger.logTopicEvent("compl_recom_show");
    }

    /**
     * Logs one picture impression tagged with source complete_recommend; the value passed as id is
     * the picture's image path.
     */
    private void logRecommendEvent(String id) {
        EventLogger.countPictureShow();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("source", "complete_recommend");
        EventLogger.logPictureShowEvent(map);
    }

    public void completeLevel() {
        // The owner learns showRecommend before any animation starts.
        if (actionCallback != null) {
            actionCallback.onAnimationStart(showRecommend);
        }
        animatePictureShrink();
    }

    private void animatePictureShrink() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Picture and container move and scale by the same amounts so they stay aligned; the
        // background fades in over the same 440 ms.
        ObjectAnimator translatePictureY = ObjectAnimator.ofFloat(pictureView,
                "translationY", 0, -contentOffset);
        ObjectAnimator translateLayoutY = ObjectAnimator.ofFloat(pictureLayout,
                "translationY", 0, -contentOffset);
        ObjectAnimator scaleXLayout = ObjectAnimator.ofFloat(pictureLayout, "scaleX",
                1, scaleRatio);
        ObjectAnimator scaleYLayout = ObjectAnimator.ofFloat(pictureLayout, "scaleY",
                1, scaleRatio);
        ObjectAnimator scaleXPicture = ObjectAnimator.ofFloat(pictureView, "scaleX",
                1, scaleRatio);
        ObjectAnimator scaleYPicture = ObjectAnimator.ofFloat(pictureView, "scaleY",
                1, scaleRatio);
        ObjectAnimator fadeInBg = ObjectAnimator.ofFloat(backgroundView, "alpha",
                0, 1);
        animatorSet.setDuration(440L);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorSet.playTogether(translatePictureY, translateLayoutY,
                scaleXLayout, scaleYLayout, scaleXPicture, scaleYPicture, fadeInBg);
        // Content appears only once the shrink has finished.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateContentIn();
            }
        });
        animatorSet.start();
    }

    private void animateRecommendIn() {
        View target = null;
        // The last step of the chain reveals whichever of the two updateViews left in the layout.
        if (showRecommend) {
            target = recommendLayout;
        } else {
            target = okButton;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translateContentY = ObjectAnimator.ofFloat(target, "translationY",
                MOVE_IN_DISTANCE, 0);
        ObjectAnimator fadeInContent = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
        // Starts 120 ms after start() plus a further 80 ms inside the set, then slides up
        // MOVE_IN_DISTANCE px while fading in over FADE_IN_DURATION.
        animatorSet.play(translateContentY).with(fadeInContent).after(80L);
        animatorSet.setStartDelay(120L);
        animatorSet.setDuration(FADE_IN_DURATION);
        animatorSet.start();
    }

    private void animateContentIn() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translateContentY = ObjectAnimator.ofFloat(contentLayout,
                "translationY", MOVE_IN_DISTANCE, 0);
        ObjectAnimator fadeInContent = ObjectAnimator.ofFloat(contentLayout,
                "alpha", 0, 1);
        animatorSet.playTogether(translateContentY, fadeInContent);
        animatorSet.setDuration(FADE_IN_DURATION);
        // The experience animations start only after the content panel is fully in.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startExpAnimation();
            }
        });
        animatorSet.start();
    }

    private void animateExpAddFade() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animNew = ObjectAnimator.ofFloat(expAddText, "translationY",
                50f, 0);
        animNew.setDuration(FADE_OUT_DURATION);

        ObjectAnimator fadeNew = ObjectAnimator.ofFloat(expAddText, "alpha", 0, 1);
        fadeNew.setDuration(FADE_OUT_DURATION);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(expAddText, "alpha", 1, 0);
        fadeOut.setDuration(FADE_OUT_DURATION);

        animatorSet.setStartDelay(DELAY);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        // After DELAY the label slides up 50 px and fades in over 360 ms, then fades out over
        // another 360 ms.
        animatorSet.play(animNew).with(fadeNew).before(fadeOut);
        animatorSet.start();
    }

    private void startExpAnimation() {
        // The cup, hand or calendar animation, the bar fill and the +exp label start together,
        // though the last two wait DELAY first.
        cupAnimation.playAnimation();
        animateExpGain(expEarned, currentExp, PictureDao.getInstance().getExpToLevelUp(level), true);
        animateExpAddFade();
    }

    // Fills the bar; on level up the leftover exp is animated again on the next level
    private void animateExpGain(final int gained, final int startExp, final int maxExp,
                                boolean firstTime) {
        // A level is gained when the exp fills or passes the room left. For example, start 80 of
        // max 100 with 50 gained: 50 >= 20, so the bar fills to 100 and the remaining 30 is
        // animated from 0 on the next level's bar. An exact fit (20 gained) also counts as a level
        // up and leaves 0 for the next pass.
        boolean levelUp = gained >= maxExp - startExp;
        ValueAnimator animator = ValueAnimator.ofInt(startExp, levelUp ? maxExp : startExp + gained)
                .setDuration(PROGRESS_ANIM_DURATION);
        // Only the first pass waits DELAY; rollover passes follow at once.
        if (firstTime) {
            animator.setStartDelay(DELAY);
        }
        animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newProgress = (int) animation.getAnimatedValue();
                setExpProgress(newProgress, maxExp);
            }
        });
        final boolean isLevelUp = levelUp;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isLevelUp) {
                    animateLevelFadeOut();
                    // Increments the shared level field before the next level's requirement is
                    // read, so the recursive call uses the new level.
                    animateNewLevel(++level);
                    animateExpGain(gained - maxExp + startExp, 0,
                            PictureDao.getInstance().getExpToLevelUp(level), false);
                } else {
                    // Only the final pass, the one without a level up, reveals the recommendations
                    // or the OK button.
                    animateRecommendIn();
                }
            }
        });
        animator.start();
    }

    private void animateLevelFadeOut() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The old level number moves up by ICON_OFFSET_DP and fades out while the new one enters.
        ObjectAnimator animOld = ObjectAnimator.ofFloat(levelText, "translationY", 0,
                -ICON_OFFSET_DP);
        ObjectAnimator fadeOld = ObjectAnimator.ofFloat(levelText, "alpha", 1, 0);
        animatorSet.playTogether(animOld, fadeOld);
        animatorSet.setDuration(FADE_OUT_DURATION);
        animatorSet.start();
    }

    private void animateNewLevel(final int newLevel) {
        // The new level text rises from below, grows to NEW_LEVEL_SCALE and fades in, then shrinks
        // back to 1; the original level text gets the new number when the set ends.
        newLevelText.setLocalizedText(null, newLevel);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animNew = ObjectAnimator.ofFloat(newLevelText, "translationY",
                ICON_OFFSET_DP, 0);
        animNew.setDuration(FADE_OUT_DURATION);

        ObjectAnimator scaleLarge = ObjectAnimator.ofFloat(newLevelText, "scaleX", NEW_LEVEL_SCALE);
        scaleLarge.setDuration(FADE_OUT_DURATION);
        ObjectAnimator scaleLargeY = ObjectAnimator.ofFloat(newLevelText, "scaleY", NEW_LEVEL_SCALE);
        scaleLargeY.setDuration(FADE_OUT_DURATION);
        ObjectAnimator fadeNew = ObjectAnimator.ofFloat(newLevelText, "alpha", 0, 1);
        fadeNew.setDuration(FADE_OUT_DURATION);

        ObjectAnimator scaleSmall = ObjectAnimator.ofFloat(newLevelText, "scaleX", 1);
        ObjectAnimator scaleSmallY = ObjectAnimator.ofFloat(newLevelText, "scaleY", 1);
        scaleSmall.setDuration(FADE_OUT_DURATION);
        scaleSmallY.setDuration(FADE_OUT_DURATION);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                levelText.setLocalizedText(null, newLevel);
            }
        });

        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        // Both shrink animators begin after the rise, grow and fade group.
        animatorSet.play(animNew).with(scaleLarge).with(scaleLargeY).with(fadeNew)
                .before(scaleSmall).before(scaleSmallY);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            // Only the first click is forwarded; actionClicked is set even when no callback
            // exists, so a click before setActionListener uses up that single forward.
            if (actionCallback != null && !actionClicked) {
                actionCallback.onOkClicked();
            }
            actionClicked = true;
        }
    }

    public void setActionListener(ActionCallback listener) {
        this.actionCallback = listener;
    }

    /**
     * Marks the view so recommendation results delivered afterwards are discarded.
     */
    public void markDetached() {
        detached = true;
    }

    /**
     * onAnimationStart comes from completeLevel, onOkClicked from the first OK click, and onFinish
     * just before a recommended picture is opened.
     */
    public interface ActionCallback {
        void onOkClicked();

        void onAnimationStart(boolean showRecommend);

        void onFinish();
    }
}
