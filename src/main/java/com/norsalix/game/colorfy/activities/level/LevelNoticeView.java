/*
 * Card-style overlay that reports the exp and level earned for a picture. setPictureId looks up
 * the picture and reads the progress figures from GameProgress, and the margin setters store card
 * insets. bindLayout then applies those insets, loads the picture and fills the texts, and it does
 * nothing when the picture was not found. playEntrance runs a chain of animator sets, each started
 * from the previous one's end: the picture shrinks and rises while the background fades in, the
 * content slides up, and then the cup animation, the exp counter and the gained-exp badge run. The
 * counter raises the level text each time it crosses a level and reveals the OK button when it
 * ends. OK taps are forwarded to an optional listener.
 */
package com.norsalix.game.colorfy.activities.level;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.talsaria.localization.Localization;
import com.ihs.app.framework.AppContext;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.ImageUtils;
import com.norsalix.game.colorfy.painting.view.CustomButton;

public class LevelNoticeView extends LinearLayout implements View.OnClickListener {

    private ScaledImageView scaledImage;
    private CustomProgressBar expProgressBar;
    private TextView levelText;
    /**
     * In bindText, a non-daily picture below 100 gets the red "relax" variant.
     */
    private int completionPercent;
    private int levelExp;
    private TextView earnedExpText;
    private TextView tipsText;
    private TextView percentText;
    private int pictureCount;
    private View contentLayout, imageLayout;
    private CustomButton okButton;
    private LottieAnimationView cupAnimation;
    private TextView expAddText;
    private TextView levelNewText;
    private View backgroundImage;
    /**
     * Exp awarded for this picture. It sets both the counter's end value and its duration.
     */
    private int expEarned;
    private int startExp;
    private int startLevel;
    private PictureLevel picture;
    private OnNoticeClickListener clickListener;
    private boolean completed;
    private TextView earnText;
    /**
     * Side inset of the picture card in px. bindLayout casts it to int.
     */
    private float cardMargin;
    /**
     * Top inset in px. Its difference from cardMargin also offsets the picture frame.
     */
    private float cardMarginTop;

    /**
     * Inflates the layout into this view and caches the child views. No data is loaded until
     * setPictureId.
     */
    public LevelNoticeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_level_notice, this);
        initViews();
    }

    /**
     * bindText compares completionPercent against 100.
     */
    private void loadProgress(String pictureId) {
        // Every figure except the completion percent is global to GameProgress. The completion
        // percent is looked up per picture id.
        expEarned = GameProgress.Instance.getExpGained();
        startExp = GameProgress.Instance.getStartExp();
        pictureCount = GameProgress.Instance.getPictureCount();
        levelExp = GameProgress.Instance.getLevelExp();
        startLevel = GameProgress.Instance.getStartLevel();
        completionPercent = GameProgress.Instance.getCompletionPercent(pictureId);
    }

    private void initViews() {
        this.scaledImage = findViewById(R.id.iv);
        this.contentLayout = findViewById(R.id.layout_content);
        this.imageLayout = findViewById(R.id.layout_pic);
        this.okButton = findViewById(R.id.btn);
        this.cupAnimation = findViewById(R.id.anim_cup);
        this.backgroundImage = findViewById(R.id.bg_iv);
        this.expProgressBar = findViewById(R.id.progress_exp);
        this.levelText = findViewById(R.id.tv_level);
        this.earnedExpText = findViewById(R.id.tv_earned_exp);
        this.tipsText = findViewById(R.id.tv_tips);
        this.percentText = findViewById(R.id.tv_percent);
        this.expAddText = findViewById(R.id.tv_exp_add);
        this.levelNewText = findViewById(R.id.tv_level_new);
        this.earnText = findViewById(R.id.tv_earn);
        okButton.setOnClickListener(this);
    }

    /**
     * Supplies picture and the progress fields that bindText reads, so it comes before bindLayout.
     * Returns this for chaining with the margin setters.
     */
    public LevelNoticeView setPictureId(String pictureId) {
        this.picture = PictureManager.getInstance().findItem(pictureId);
        loadProgress(pictureId);
        return this;
    }

    public LevelNoticeView setCardMargin(float cardMargin) {
        this.cardMargin = cardMargin;
        return this;
    }

    public LevelNoticeView setCardMarginTop(float marginTop) {
        this.cardMarginTop = marginTop;
        return this;
    }

    public void bindLayout() {
        // An id with no matching picture leaves the view unbound.
        if (picture != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scaledImage.getLayoutParams();
            params.setMargins((int) cardMargin, (int) cardMarginTop, (int) cardMargin, (int) cardMarginTop);

            ConstraintLayout.LayoutParams imagePictureParams = (ConstraintLayout.LayoutParams) imageLayout.getLayoutParams();
            // Moves the frame down by the top inset minus the side inset. Example: top 60 and side
            // 16 give 44 px.
            imagePictureParams.setMargins(0, (int) (cardMarginTop - cardMargin), 0, 0);
            ImageUtils.loadImage(AppContext.getInstance(), scaledImage, picture.getPicturePath());
            bindText();
        }
    }

    private void setExpBar(int progress, int max) {
        expProgressBar.setMax(max);
        expProgressBar.setProgress(progress);
    }

    private void bindText() {
        int maxExp = PictureDao.getInstance().getExpToLevelUp(startLevel);
        // maxExp must be above zero. Example: startExp 45 of maxExp 150 gives 4500/150 = 30%.
        int percent = startExp * 100 / maxExp;

        setExpBar(startExp, maxExp);
        percentText.setText(percent + "%");
        levelText.setText(String.format(Localization.getInstance().getString("100011", "Lv. %s"), startLevel));

        // The count is passed as a string so that the %s pattern receives the plain number.
        String expEarnedText = String.format(Localization.getInstance().getString("500121", "Earn %s EXP "), "" + expEarned);
        String tips;
        int earnedExpTextColor;
        // Daily challenges show the calendar in green. Other pictures below 100 show the cup in
        // red with the relax tip. The rest show the hand in green.
        if (picture.isDailyChallenge()) {
            tips = Localization.getInstance().getString("500056", "Daily Challenge");
            cupAnimation.setAnimation(R.raw.calendar);
            earnedExpTextColor = 0xFF45C460;
        } else {
            tips = Localization.getInstance().getString("500077", "Picture Completed");
            if (completionPercent < 100) {
                earnedExpTextColor = 0xFFED2828;
                cupAnimation.setAnimation(R.raw.cup);
                tips = Localization.getInstance().getString("200027", "Time to Relax");
            } else {
                earnedExpTextColor = 0xFF45C460;
                cupAnimation.setAnimation(R.raw.hand);
            }
        }

        String okText = Localization.getInstance().getString("300007", "OK");

        tipsText.setText(tips);
        earnText.setTextColor(earnedExpTextColor);
        earnText.setText(expEarnedText);
        okButton.setText(okText);
        // Badge text that rises and fades in animateBadgeOut.
        String expGainedText = "+" + String.format(Localization.getInstance().getString("200032", "%s Exp"), expEarned);
        expAddText.setText(expGainedText);
    }

    /**
     * The texts and the bar come from bindLayout, so bindLayout runs first for them to show
     * values.
     */
    public void playEntrance() {
        animatePictureShrink();
    }

    private void animatePictureShrink() {
        float screenWidth = DisplayUtils.getScreenWidth();
        // Fits the frame inside 40 dp on each side. Example: if 40 dp is 100 px on a 1000 px
        // screen, scale = (1000 - 200) / 1000 = 0.8.
        float scale = (screenWidth - DisplayUtils.dpToPx(40) * 2) / screenWidth;

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translateYAnim;

        // The picture and its frame rise by a fifth of the screen height. Only the frame uses the
        // width-based scale, and the picture shrinks to a fixed 0.7.
        float translateY = DisplayUtils.getScreenHeight() * -1 / 5;
        translateYAnim = ObjectAnimator.ofFloat(scaledImage, "translationY", 0, translateY);
        ObjectAnimator iconTranslateYAnim = ObjectAnimator.ofFloat(imageLayout, "translationY", 0, translateY);
        ObjectAnimator iconScaleXAnim = ObjectAnimator.ofFloat(imageLayout, "scaleX", 1, scale);
        ObjectAnimator iconScaleYAnim = ObjectAnimator.ofFloat(imageLayout, "scaleY", 1, scale);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(scaledImage, "scaleX", 1, 0.7f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(scaledImage, "scaleY", 1, 0.7f);

        ObjectAnimator backgroundImageAnim = ObjectAnimator.ofFloat(backgroundImage, "alpha", 0, 1);
        // One 440 ms duration covers all seven animators. When they end, the content slides in.
        animatorSet.setDuration(440);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());

        animatorSet.playTogether(translateYAnim, iconTranslateYAnim, iconScaleXAnim, iconScaleYAnim,
                scaleXAnim, scaleYAnim, backgroundImageAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateContentIn();
            }
        });
        animatorSet.start();
    }

    private void animateOkButtonIn() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator okButtonAnim = ObjectAnimator.ofFloat(okButton, "translationY", 60, 0);
        ObjectAnimator okButtonAlphaAnim = ObjectAnimator.ofFloat(okButton, "alpha", 0, 1);

        // The rise and the fade start 80 ms into the set, on top of the 120 ms start delay, so the
        // button begins to appear 200 ms after this call.
        animatorSet.play(okButtonAnim).with(okButtonAlphaAnim).after(80);
        animatorSet.setStartDelay(120);
        animatorSet.setDuration(280);

        animatorSet.start();
    }

    private void animateContentIn() {
        AnimatorSet animatorSet = new AnimatorSet();

        // The content rises 60 px while fading in. When it ends, the exp gain sequence starts.
        ObjectAnimator contentTranslateAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", 60, 0);
        ObjectAnimator contentAlphaAnim = ObjectAnimator.ofFloat(contentLayout, "alpha", 0, 1);

        animatorSet.playTogether(contentTranslateAnim, contentAlphaAnim);
        animatorSet.setDuration(280);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateExpGain();
            }
        });
        animatorSet.start();
    }

    private void animateBadgeOut() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator riseAnim = ObjectAnimator.ofFloat(expAddText, "translationY", 50, 0);
        riseAnim.setDuration(360);

        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(expAddText, "alpha", 0, 1);
        fadeInAnim.setDuration(360);
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(expAddText, "alpha", 1, 0);
        fadeOutAnim.setDuration(360);

        // The 1000 ms wait matches the counter's start delay. The badge rises 50 px and fades in
        // over 360 ms, then fades out over 360 ms.
        animatorSet.setStartDelay(1000);

        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorSet.play(riseAnim).with(fadeInAnim).before(fadeOutAnim);
        animatorSet.start();
    }

    private void animateExpGain() {
        // The cup animation starts at once. The counter and the badge both wait 1000 ms first.
        cupAnimation.playAnimation();
        runExpCounter();
        animateBadgeOut();
    }

    private void runExpCounter() {
        // Duration grows by 360 ms per 100 exp. Example: 250 exp gives 2.5 * 360 = 900 ms, and 0
        // exp gives a zero-length run.
        float factor = expEarned / 100f;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(startExp, startExp + expEarned).setDuration((long) (factor * 360));
        valueAnimator.setStartDelay(1000);

        valueAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Per-run state lives in the listener. The level and its max start from the values
            // bindText showed.
            int level = startLevel;
            int maxExp = PictureDao.getInstance().getExpToLevelUp(level);
            // Exp consumed by the levels already passed during this animation
            int progress = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int exp = (int) animation.getAnimatedValue();

                // exp counts from startExp across levels, so subtracting progress gives the exp
                // inside the current level. At most one level is passed per frame. Example: max
                // 100, startExp 90, earned 30. At exp 100 the check passes, progress becomes 100,
                // the level rises, and the bar shows 0 of the next max. At exp 120 it shows 20.
                if (exp - progress - maxExp >= 0) {
                    progress += maxExp;
                    level++;
                    maxExp = PictureDao.getInstance().getExpToLevelUp(level);
                    animateLevelTextOut();
                    animateLevelUp(level);
                }

                setExpBar(exp - progress, maxExp);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                completed = true;
                // The OK button appears only after counting ends, 200 ms later than this callback.
                animateOkButtonIn();
            }
        });
        valueAnimator.start();
    }

    private void animateLevelTextOut() {
        AnimatorSet animatorSet = new AnimatorSet();

        // The old level text rises 20 px and fades out, while animateLevelUp brings the new text
        // up into its place.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(levelText, "translationY", 0, -20);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(levelText, "alpha", 1, 0);
        animatorSet.playTogether(translateAnim, alphaAnim);
        animatorSet.setDuration(360);
        animatorSet.start();
    }

    private void animateLevelUp(final int level) {
        // levelNewText shows the new number at once. levelText takes it only when this set ends.
        levelNewText.setText(String.format(Localization.getInstance().getString("100011", "Lv. %s"), level));
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(levelNewText, "translationY", 20, 0);
        translateYAnim.setDuration(360);
        // Single-value animators start from the current scale, so the text grows to 1.3 here and
        // the later pair brings it back to 1.
        ObjectAnimator scaleXUpAnim = ObjectAnimator.ofFloat(levelNewText, "scaleX", 1.3f);
        scaleXUpAnim.setDuration(360);
        ObjectAnimator scaleYUpAnim = ObjectAnimator.ofFloat(levelNewText, "scaleY", 1.3f);
        scaleYUpAnim.setDuration(360);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(levelNewText, "alpha", 0, 1);
        alphaAnim.setDuration(360);
        ObjectAnimator scaleXDownAnim = ObjectAnimator.ofFloat(levelNewText, "scaleX", 1f);
        ObjectAnimator scaleYDownAnim = ObjectAnimator.ofFloat(levelNewText, "scaleY", 1f);
        scaleXDownAnim.setDuration(360);
        scaleYDownAnim.setDuration(360);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                levelText.setText(String.format(Localization.getInstance().getString("100011", "Lv. %s"), level));
            }
        });

        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        // The rise, the growth and the fade-in run together for 360 ms. Then both shrink animators
        // run for another 360 ms.
        animatorSet.play(translateYAnim).with(scaleXUpAnim).with(scaleYUpAnim).with(alphaAnim).before(scaleXDownAnim).before(scaleYDownAnim);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            // Clicks before setClickListener are ignored.
            if (clickListener != null) {
                clickListener.onOkClicked();
            }
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setClickListener(OnNoticeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the OK button tap from onClick.
     */
    public interface OnNoticeClickListener {
        void onOkClicked();
    }
}
