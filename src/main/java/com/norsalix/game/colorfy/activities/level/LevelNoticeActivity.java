/*
 * Full-screen result screen shown after a picture, animating the player's exp bar and level.
 * onCreate binds views, reads the picture id from the intent and the starting level, exp and
 * gained exp from GameProgress, then fills the texts. After 500 ms a set of staggered scale-in
 * entrances starts, and their listeners chain the later steps: the level layout starts the exp
 * fill, the boom layout loads the result badge, and the back button enables the animated picture.
 * The exp fill runs one segment per level and recurses while gained exp overflows a level. Two
 * flags must both be set before the still picture is replaced by its gif.
 */
package com.norsalix.game.colorfy.activities.level;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsaria.localization.Localization;
import com.talsaria.util.DelayedRunner;
import com.ihs.app.framework.activity.BaseActivity;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.framework.utils.ImageUtils;

public class LevelNoticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set when the exp fill has finished its last segment. Together with imageAnimDone it gates
     * showTargetImage.
     */
    private boolean expAnimDone;
    /**
     * Set when the back button's entrance ends.
     */
    private boolean imageAnimDone;

    private ImageView backImage;
    private ScaledImageView targetImage;
    private ScaledImageView awesomeImage;
    private ProgressBar expBar;
    private View levelLayout;
    private View boomLayout;
    private TextView backButton;
    private TextView progressText;
    private TextView levelNumText;
    private TextView completeText;
    private View flashView;
    private View backView;
    private View levelUpLayout;
    private View expAddLayout;

    private String pictureId;
    private int level;
    /**
     * Exp still left to animate. animateExpProgress subtracts each segment it fills, so this
     * reaches the leftover carried into the next level.
     */
    private int expGained;
    /**
     * Exp already inside the current level where the next fill segment starts. It is reset to 0
     * after a level-up.
     */
    private int expProgress;
    private int pictureIndex;
    private PictureLevel picture;
    private TextView expText;
    private TextView expAddText;

    /**
     * An amplitude of 0.7 makes the sine period 0.7 of the animation's length.
     */
    private ElasticInterpolator interpolator = new ElasticInterpolator(0.7f);

    /**
     * Holds the delayed entrance steps, so onDestroy can drop them together.
     */
    private DelayedRunner scheduler = new DelayedRunner();

    /**
     * Attached to the back button's entrance, which starts last at 1500 ms.
     */
    private Animation.AnimationListener buttonAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            imageAnimDone = true;
            showTargetImage();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Keeps the level-up banner from replaying when one gain crosses several levels. The level
     * number still updates each time.
     */
    private boolean levelUpShown = false;
    /**
     * Attached to levelLayout's entrance. Once it has scaled in, the bar starts filling and the
     * gained-exp badge appears.
     */
    private Animation.AnimationListener expAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animateExpProgress();

            Animation showExpAnimation = AnimationUtils.loadAnimation(LevelNoticeActivity.this, R.anim.show_exp);
            expAddLayout.setVisibility(View.VISIBLE);
            expAddLayout.startAnimation(showExpAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Attached to boomLayout's entrance. When it ends, the result badge image is loaded.
     */
    private Animation.AnimationListener boomAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            showAwesomeImage();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level_notice);

        // The order matters: views must exist before populateViews writes to them, and
        // loadIntentData must run first because populateViews reads picture, level and
        // expProgress.
        bindViews();
        loadIntentData();
        populateViews();

        // Nothing animates for the first 500 ms. Each entrance then adds its own delay, counted
        // from this point.
        scheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntryAnimations();
            }
        }, 500);
    }

    private void loadIntentData() {
        pictureId = getIntent().getStringExtra("PICTURE_ID");
        picture = PictureManager.getInstance().findItem(pictureId);

        // Only the picture id travels in the intent. The exp and level figures are read from
        // GameProgress.
        expGained = GameProgress.Instance.getExpGained();
        expProgress = GameProgress.Instance.getStartExp();
        level = GameProgress.Instance.getStartLevel();
        pictureIndex = GameProgress.Instance.getCompletionPercent(pictureId);
    }

    private void bindViews() {
        backImage = findViewById(R.id.level_image_back);
        targetImage = findViewById(R.id.image_target);
        expBar = findViewById(R.id.exp_progress);
        awesomeImage = findViewById(R.id.level_awesome_image);
        levelLayout = findViewById(R.id.level_layout);
        boomLayout = findViewById(R.id.boom_layout);
        backButton = findViewById(R.id.level_button_back);
        levelUpLayout = findViewById(R.id.lin_level_up);
        expAddLayout = findViewById(R.id.lin_exp_add);
        progressText = findViewById(R.id.progress_text);
        levelNumText = findViewById(R.id.level_num_text);
        flashView = findViewById(R.id.view_flash);
        backView = findViewById(R.id.back_view);
        completeText = findViewById(R.id.level_complete_text);
        expText = findViewById(R.id.experience_text);
        expAddText = findViewById(R.id.exp_add_text);

        backButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    private void populateViews() {
        ImageUtils.loadImage(this, targetImage, picture.getPicturePath());

        // expToLevelUp must be above zero for this division. Example: expProgress 30 with
        // expToLevelUp 120 gives (30*100)/120 = 25 with integer division.
        int expToLevelUp = PictureDao.getInstance().getExpToLevelUp(level);
        int percentage = (expProgress * 100) / expToLevelUp;
        expBar.setProgress(percentage);

        levelNumText.setText(String.format(Localization.getInstance().getString("100011", "Lv. %s"), level));
        // Ids that PictureDao contains read as a completed picture, and any other id reads as a
        // daily challenge. showAwesomeImage makes the same choice for the badge image.
        String completedText = PictureDao.getInstance().containsPicId(pictureId) ? Localization.getInstance().getString("500077", "Picture Completed") : Localization.getInstance().getString("500056", "Daily Challenge");
        String backText = Localization.getInstance().getString("500064", "BACK");
        completeText.setText(completedText);
        backButton.setText(backText);
        expAddText.setText("EXP + " + expGained);

        backButton.setText(Localization.getInstance().getString("500064", "BACK"));
        completeText.setText(completedText);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button and the full-screen back view both close the screen.
        if (id == R.id.back_view || id == R.id.level_button_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Entrance steps still waiting would otherwise run on the closed screen.
        scheduler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Delays are counted from this call: the target starts at once, the back image and level
     * layout at 125 ms, the boom layout at 167 ms, and the back button at 1500 ms. Only the last
     * three carry listeners that chain further steps.
     */
    private void startEntryAnimations() {
        animateIn(backImage, 125, 333, null);
        animateIn(targetImage, 0, 500, null);
        animateIn(levelLayout, 125, 333, expAnimListener);
        animateIn(boomLayout, 167, 500, boomAnimListener);
        animateIn(backButton, 1500, 500, buttonAnimListener);
    }

    private void flash(View flashView) {
        flashView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.flash));
    }


    // Exponentially damped sine: overshoots, then settles at 1.
    private static class ElasticInterpolator implements Interpolator {

        /**
         * Used both as the sine's period in t units and, divided by 4, as its phase shift.
         */
        private float amplitude;

        public ElasticInterpolator(float amplitude) {
            this.amplitude = amplitude;
        }

        @Override
        public float getInterpolation(float t) {
            // At t = 0 the sine term is sin(-π/2) = -1, so the value is 1 + 1·(-1) = 0. At t = 1
            // the factor 2^-10 shrinks the wobble to about 0.001, so the value ends near 1. In
            // between it overshoots 1 and oscillates as it settles.
            return (float) (1 + Math.pow(2, -10 * t) * Math.sin(2 * Math.PI * (t - amplitude / 4) / amplitude));
        }
    }

    private void animateExpProgress() {
        // Each call fills at most to the end of the current level. Example: start 80, gained 60,
        // max 100 gives endExp 100. The end handler leaves 40 gained, raises the level, and a
        // second call fills 0 to 40 against the next level's max.
        final int maxExp = PictureDao.getInstance().getExpToLevelUp(level);
        final int startExp = expProgress;
        final int endExp = startExp + expGained >= maxExp ? maxExp : expGained + startExp;
        // Read once, before the fill starts, and used on every frame to size the flash overlay.
        final int barWidth = expBar.getWidth();

        flash(flashView);

        ValueAnimator animator = ValueAnimator.ofInt(startExp, endExp).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int exp = (int) animation.getAnimatedValue();
                // The % 100 turns a full bar into 0. When exp reaches maxExp (100%), the last
                // frame of a level-up segment shows an empty bar and "0%".
                int percentage = ((exp * 100) / maxExp) % 100;
                expBar.setProgress(percentage);
                progressText.setText(percentage + "%");

                ConstraintLayout.LayoutParams layoutParams = (android.support.constraint.ConstraintLayout.LayoutParams) flashView.getLayoutParams();
                // The overlay width follows the filled fraction. Example: a 400 px bar at 25%
                // gives (400*25)/100 = 100 px.
                layoutParams.width = (barWidth * percentage) / 100;
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the segment just shown, so expGained holds only what is still to fill.
                expGained -= (endExp - startExp);

                // Ending exactly at maxExp means this segment crossed a level boundary.
                if (endExp == maxExp) {
                    level++;
                    showLevelUp(level);
                }

                // Remaining exp carries over into the next level
                if (endExp == maxExp && expGained > 0) {
                    // The next segment starts from an empty bar. level was already incremented, so
                    // the recursive call looks up the new level's max.
                    expProgress = 0;
                    animateExpProgress();
                } else {
                    // This is the final segment. The gif swap runs now only if the button entrance
                    // has also ended.
                    expAnimDone = true;
                    showTargetImage();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * The banner animation plays only on the first crossing. The level number is rewritten and
     * bounced in on every crossing.
     */
    private void showLevelUp(int level) {
        if (!levelUpShown) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_exp);
            levelUpLayout.startAnimation(animation);
            levelUpShown = true;
        }

        levelNumText.setText(String.format(Localization.getInstance().getString("100011", "Lv. %s"), level));
        animateIn(levelNumText, 0, 333, null);
    }

    private void showAwesomeImage() {
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        awesomeImage.nextToken();
        int awesomeImageResId = PictureDao.getInstance().containsPicId(pictureId) ? R.drawable.awesome : R.drawable.daily_challenge;
        ImageUtils.loadImage(this, awesomeImage, awesomeImageResId, false, 1);
    }

    /**
     * Loads a new show_scale instance on each call, then overrides its interpolator and duration.
     * When delay > 0, the view keeps its current visibility until the scheduler runs the step.
     * When delay is 0, the view is shown and animated at once. A null listener means nothing
     * chains after this entrance.
     */
    private void animateIn(final View view, long delay, long duration, Animation.AnimationListener animListener) {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_scale);
        animation.setInterpolator(interpolator);
        animation.setDuration(duration);
        animation.setAnimationListener(animListener);

        if (delay > 0) {
            scheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(animation);
                }
            }, delay);
        } else {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    private void showTargetImage() {
        // Both completion paths call this method. Only the second of the two to finish passes the
        // check, so the swap happens once both are done.
        if (expAnimDone && imageAnimDone) {
            // Only animated pictures are replaced by their gif. Others keep the still image loaded
            // in populateViews.
            if (picture.isAnimated()) {
                ImageUtils.loadImage(this, targetImage, picture.getGifPath(), false);
            }
        }
    }
}
