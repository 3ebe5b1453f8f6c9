/*
 * Shows a bomb or hint prop, either free or gated behind an ad, that falls down the screen as a
 * tappable view. When the prop is claimed, it flies into the matching palette button and its count
 * is added there. showProp binds the content, starts a linear vertical fall and schedules a
 * repeating label bounce through a handler message; pauseFall, resumeFall and release control that
 * fall. A tap on a free prop, or a rewarded ad that was shown and rewarded, runs a chain: press,
 * bounce and fade, settle, then move to the target. After that chain the reward is granted, a
 * floating +N label rises and the target button pulses. The awardPropsClicked flag keeps one prop
 * from being claimed twice, and PropsListener reports taps, direct grants and fall ends to the
 * host.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaria.ads.AdPresenter;
import com.talsaria.analytics.Analytics;
import com.talsaria.localization.Localization;
import com.talsaria.util.DelayedRunner;
import com.ihs.commons.config.AppConfig;
import com.ihs.commons.log.Logger;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.stats.GameStats;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.painting.PropManager;
import com.norsalix.game.colorfy.painting.tool.BombCounter;
import com.norsalix.game.colorfy.painting.tool.HintCounter;
import com.norsalix.game.colorfy.painting.tool.PropType;

/**
 * The view must sit inside a parent whose own parent holds palette_container, props_hint_layout,
 * props_bomb_layout and the two PropView buttons. ensureParents looks these up from the
 * grandparent, and moveToTarget, showCountLabel and refreshPropView read them.
 */
public class FallingPropView extends FrameLayout {
    /**
     * Kept so showRewardAd can cast it to Activity, so the view has to be constructed with an
     * Activity context.
     */
    private android.content.Context context;

    private ImageView propIcon;
    private TextView propNumber;
    private TextView propAdLabel;
    private ImageView freeFlag;
    private ImageView propCircle;
    /**
     * Created on the first claim by ensureClickEffect and added to rootView, then reused for every
     * later claim with its drawable swapped.
     */
    private ImageView clickEffect;

    /**
     * The grandparent of this view, found on the first ensureParents call after attachment. It
     * stays null while the view has no parent.
     */
    private android.view.ViewGroup rootView;
    private android.widget.LinearLayout paletteContainer;
    private android.widget.FrameLayout bombLayout;
    private android.widget.TextView freeCountText;
    private android.widget.TextView adCountText;
    private android.widget.FrameLayout hintLayout;

    /**
     * Both counters are unregistered in release; grantProp adds rewards to them.
     */
    private BombCounter bombCounter;
    private HintCounter hintCounter;

    public void setAwardPropsClicked(boolean awardPropsClicked) {
        this.awardPropsClicked = awardPropsClicked;
    }

    /**
     * Set on the first accepted tap and cleared by showProp, by an ad that was not shown or not
     * rewarded, or by the public setter. While it is true, taps are ignored and resumeFall does
     * nothing.
     */
    private boolean awardPropsClicked;

    /**
     * Time in milliseconds for one full pass from above the screen to below it.
     */
    private long fallDuration;
    private long arrowDuration;
    private int fallCount = 0;
    private int jitterCount = 0;
    private long jitterInterval = 0;
    /**
     * Delivers message 2 to messageCallback and also runs the delayed runnable that hides the
     * click effect; removeMessages clears only the message, not that runnable.
     */
    private DelayedRunner taskScheduler;

    /**
     * Count an ad hint grants and shows as its label, read once from config with a default of 3;
     * free props always grant 1.
     */
    private int hintRewardNumber = 0;
    private int bombRewardNumber = 0;

    private static final int MESSAGE_ID_PLAY_FREE_BOUNCE = 2;

    /**
     * Replaced on every showProp and null before the first one, so each user checks for null.
     */
    private ObjectAnimator fallAnimator;

    private PropsListener propsListener;

    /**
     * Type of the prop currently shown. The whole claim chain and the ad callback read it after
     * showProp sets it.
     */
    private PropType propType;

    /**
     * Message 2 plays one label bounce, and each bounce re-posts the message 2000 ms after it
     * ends while the prop falls. The loop stops through removeMessages in fall end, pause, cancel,
     * release or resetFreeFlag.
     */
    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_ID_PLAY_FREE_BOUNCE:
                    playFreeBounce();
                    break;
            }
            return true;
        }
    };

    public FallingPropView(android.content.Context context) {
        super(context);
        initView(context);
    }

    private void initView(android.content.Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.award_prop_item, this);

        findViews();
        initConfig();
    }

    private void findViews() {
        propIcon = findViewById(R.id.iv_award_prop);
        propNumber = findViewById(R.id.award_prop_num);
        propAdLabel = findViewById(R.id.award_prop_ad);
        freeFlag = findViewById(R.id.award_prop_ad_flag);
        propCircle = findViewById(R.id.award_prop_circle);
    }

    private void initConfig() {
        bombCounter = new BombCounter();
        hintCounter = new HintCounter();

        // The config value is in seconds and is multiplied by 1000, so the default 8 gives an 8000
        // ms fall.
        fallDuration = AppConfig.getInt(8, "Application", "BucketAndBomb", "tools_fall_time") * 1000;
        jitterInterval = AppConfig.getInt(500, "Application", "BucketAndBomb", "arrow_jitter_interval");
        arrowDuration = AppConfig.getInt(200, "Application", "BucketAndBomb", "arrow_duration");
        // Built on messageCallback so that MESSAGE_ID_PLAY_FREE_BOUNCE ends in playFreeBounce.
        taskScheduler = new DelayedRunner(messageCallback);

        hintRewardNumber = AppConfig.getInt(3, "Application", "BucketAndBomb", "reward_fall_hint_number");
        // The A/B value is cast to int, which drops any fraction before it is shown or granted.
        bombRewardNumber = (int) AbTestConfig.getBombNumber();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Only ACTION_UP acts, but the method returns true for every action, so the whole gesture
        // is consumed and nothing under the prop receives it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!awardPropsClicked) {
                    if (propsListener != null) {
                        propsListener.onPropTapped();
                    }
                    // The fall is paused before branching. A free prop then has its fall cancelled
                    // by cancelFallAndPress, while an ad prop stays paused until the ad result
                    // either claims it or resumes it.
                    pauseFall();

                    // Free props are claimed at once, with no ad and no listener grant call.
                    if (propType == PropType.Bomb_Free || propType == PropType.Hint_Free) {
                        cancelFallAndPress();
                        //免费道具的点击
                        PropManager.logEventWithParam("toolget", "tool_get", PropManager.getPropGetEvent("free", propType));

                        if (propType == PropType.Bomb_Free) {
                            Analytics.getInstance().logEvent("topic-74atgcgnl", "free_fall_bomb_get_number", Analytics.AnalyticsScope.LifeTime);
                        }

                    } else {
                        // With the switch off, which is the default, no ad is shown. The host gets
                        // onPropGranted and does the granting, and this view runs no claim
                        // animation while the fall stays paused.
                        boolean adDialog = PrefUtils.getBoolean("key_file_cache_ad", "key_props_show_ad_dialog_switch", false);
                        if (adDialog) {
                            if (propType == PropType.Bomb_AD) {
                                GameStats.logBombAdClick();
                            }
                            if (propType == PropType.Hint_AD) {
                                GameStats.logHintAdClick();
                            }
                            showRewardAd();
                        } else {
                            if (propsListener != null) {
                                propsListener.onPropGranted(propType);
                            }
                        }
                        if (propType == PropType.Bomb_AD) {
                            Analytics.getInstance().logEvent("topic-74atgcgnl", "reward_fall_bomb_click", Analytics.AnalyticsScope.LifeTime);
                        }
                    }
                    PropManager.logEventWithParam("tooluse", "tool_use", PropManager.getPropTypeName(true, propType) + "_" + "click");
                    // Set after both branches so a second tap while the ad is open is ignored; a
                    // failed ad result clears it again.
                    awardPropsClicked = true;
                }
                break;
        }

        return true;
    }

    public void setPropsListener(PropsListener propsListener) {
        this.propsListener = propsListener;
    }

    /**
     * startX is a fraction of the screen width. For example, 0.25 on a 1080 px wide screen places
     * the prop at translationX 270 for the whole fall.
     */
    public void showProp(PropType propType, float startX) {
        awardPropsClicked = false;
        this.propType = propType;
        bindPropContent(propType);
        startFallAnimation(startX);
        // Clearing the bounce message first keeps a repeated showProp from stacking two bounce
        // loops. The first bounce comes 2000 ms after appearing.
        taskScheduler.removeMessages(MESSAGE_ID_PLAY_FREE_BOUNCE);
        taskScheduler.sendEmptyMessageDelayed(MESSAGE_ID_PLAY_FREE_BOUNCE, 1000 * 2);
        // Logging happens on every showProp, so showing the same prop twice reports two
        // appearances.
        reportAppear(propType);
    }

    private void reportAppear(PropType propType) {
        PropManager.logEventWithParam("tooluse", "tool_use", PropManager.getPropTypeName(true, propType) + "_" + "appear");
        Analytics.getInstance().logEvent("topic-74atgcgnl", PropManager.getPropAppearEvent(propType), Analytics.AnalyticsScope.LifeTime);
    }

    /**
     * Ad props show the configured count and the ad colour, and free props show "+1" and the free
     * colour. Each call also records a shown stat, and any other PropType leaves the previous
     * content in place.
     */
    private void bindPropContent(PropType propType) {
        switch (propType) {
            case Hint_AD: {
                propIcon.setBackgroundResource(R.drawable.hint_press);
                propNumber.setText("+" + hintRewardNumber);
                propNumber.setTextColor(getResources().getColor(R.color.award_ad_color));
                propAdLabel.setText(Localization.getInstance().getString("200020", "Ad"));
                propAdLabel.setBackgroundColor(getResources().getColor(R.color.award_ad_color));
                GameStats.logAdHintShown(hintRewardNumber);
                break;
            }
            case Hint_Free: {
                propIcon.setBackgroundResource(R.drawable.hint_press);
                propNumber.setText("+1");
                propNumber.setTextColor(getResources().getColor(R.color.award_free_color));
                propAdLabel.setText(Localization.getInstance().getString("200019", "Free"));
                propAdLabel.setBackgroundColor(getResources().getColor(R.color.award_free_color));
                GameStats.logFreeHintShown(1);
                break;
            }
            case Bomb_AD: {
                propIcon.setBackgroundResource(R.drawable.bomb_press);
                propNumber.setText("+" + bombRewardNumber);
                propNumber.setTextColor(getResources().getColor(R.color.award_ad_color));
                propAdLabel.setText(Localization.getInstance().getString("200020", "Ad"));
                propAdLabel.setBackgroundColor(getResources().getColor(R.color.award_ad_color));
                GameStats.logAdBombShown(bombRewardNumber);
                break;
            }
            case Bomb_Free: {
                propIcon.setBackgroundResource(R.drawable.bomb_press);
                propNumber.setText("+1");
                propNumber.setTextColor(getResources().getColor(R.color.award_free_color));
                propAdLabel.setText(Localization.getInstance().getString("200019", "Free"));
                propAdLabel.setBackgroundColor(getResources().getColor(R.color.award_free_color));
                GameStats.logFreeBombShown(1);
                break;
            }
        }
    }

    private void startFallAnimation(float startX) {
        Logger.d("PropViewTest", "fallDownAnimation position = " + startX);
        // A zero-duration animator is used as an instant jump of translationX to screen width
        // times startX.
        ObjectAnimator startXAnimator = ObjectAnimator.ofFloat(this, "translationX",
                0, (DisplayUtils.getScreenWidth() * startX));

        startXAnimator.setDuration(0);
        startXAnimator.start();

        // The icon, circle, number and label are restored to full opacity and scale because a
        // previous claim faded and scaled them.
        propIcon.setAlpha(1f);
        propIcon.setScaleX(1f);
        propIcon.setScaleY(1f);
        propCircle.setAlpha(1f);
        propNumber.setAlpha(1f);
        propAdLabel.setAlpha(1f);
        setVisibility(VISIBLE);

        // The fall runs from one view height above the screen to one view height below it, so the
        // prop enters and leaves fully. If the view has not been laid out yet, getHeight is 0 and
        // the range becomes 0 to screen height.
        fallAnimator = ObjectAnimator.ofFloat(
                this, "translationY", -this.getHeight(), DisplayUtils.getScreenHeight() + this.getHeight());
        fallAnimator.setDuration(fallDuration);
        // Linear speed is constant. For example, a 2000 px screen with a 100 px view covers 2200
        // px in 8000 ms, about 0.275 px per ms.
        fallAnimator.setInterpolator(new LinearInterpolator());
        fallAnimator.start();
        // Android animators also call onAnimationEnd after cancel and after end. So onFallEnded
        // reaches the listener when the fall finishes, when a claim cancels it, and when release
        // ends it.
        fallAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                taskScheduler.removeMessages(MESSAGE_ID_PLAY_FREE_BOUNCE);
                if (propsListener != null) {
                    propsListener.onFallEnded();
                }
            }
        });
    }

    /**
     * Animator pause exists only from API 19. Below that, this call does nothing and the prop
     * keeps falling while an ad is shown.
     */
    public void pauseFall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (fallAnimator != null && fallAnimator.isRunning() && !fallAnimator.isPaused()) {
                fallAnimator.pause();
                taskScheduler.removeMessages(MESSAGE_ID_PLAY_FREE_BOUNCE);
            }
        }
    }

    /**
     * Resumes only a paused fall of an unclaimed prop, and restarts the bounce loop 2000 ms later
     * because pauseFall removed it.
     */
    public void resumeFall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (fallAnimator != null && fallAnimator.isPaused() && !awardPropsClicked) {
                fallAnimator.resume();
                taskScheduler.sendEmptyMessageDelayed(MESSAGE_ID_PLAY_FREE_BOUNCE, 1000 * 2);
            }
        }
    }

    public boolean isFalling() {
        return fallAnimator != null && fallAnimator.isRunning();
    }

    /**
     * Call when the host is done with the prop. end() jumps the fall to its final position below
     * the screen and fires the end listener.
     */
    public void release() {
        if (bombCounter != null) {
            bombCounter.unregister();
        }
        if (hintCounter != null) {
            hintCounter.unregister();
        }

        taskScheduler.removeMessages(MESSAGE_ID_PLAY_FREE_BOUNCE);
        if (fallAnimator != null) {
            fallAnimator.end();
        }
    }

    /**
     * cancel() freezes the prop where it is, so the press chain plays at the tap position.
     */
    private void cancelFallAndPress() {
        if (fallAnimator != null) {
            fallAnimator.cancel();
            taskScheduler.removeMessages(MESSAGE_ID_PLAY_FREE_BOUNCE);
        }

        playPressAnimation();
    }

    /**
     * The claim chain runs as follows. First, a 120 ms press shrinks the whole view to 0.85. Then
     * a 200 ms bounce to 1.2 starts together with a 200 ms fade of the counts. After the fade, a
     * 320 ms settle returns the scale to 1, and then moveToTarget runs.
     */
    private void playPressAnimation() {

        ObjectAnimator pushX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.85f);
        ObjectAnimator pushY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.85f);
        AnimatorSet pushAnim = new AnimatorSet();
        pushAnim.playTogether(pushX, pushY);
        pushAnim.setDuration(120);
        pushAnim.start();
        pushAnim.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        pushAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playBounceUp();
                // Both start on the same frame, so the bounce and the fade run side by side.
                playFadeOutCounts();
            }
        });
    }

    private void playBounceUp() {
        ObjectAnimator bounceUpX = ObjectAnimator.ofFloat(this, "scaleX", 0.85f, 1.2f);
        ObjectAnimator bounceUpY = ObjectAnimator.ofFloat(this, "scaleY", 0.85f, 1.2f);
        AnimatorSet bounceUp = new AnimatorSet();

        bounceUp.playTogether(bounceUpX, bounceUpY);
        bounceUp.setDuration(200);
        bounceUp.start();
        bounceUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
    }

    /**
     * The bounce loop and flag are stopped first, and the click effect starts at the prop's
     * current spot. The icon itself is left visible here because moveToTarget fades it.
     */
    private void playFadeOutCounts() {
        resetFreeFlag();
        playClickEffect();
        ObjectAnimator circleAlpha = ObjectAnimator.ofFloat(propCircle, "alpha", 1f, 0f);
        ObjectAnimator countAlpha = ObjectAnimator.ofFloat(propNumber, "alpha", 1f, 0f);
        ObjectAnimator labelAlpha = ObjectAnimator.ofFloat(propAdLabel, "alpha", 1f, 0f);
        AnimatorSet fadeOutSet = new AnimatorSet();
        fadeOutSet.setDuration(200);
        fadeOutSet.playTogether(circleAlpha, countAlpha, labelAlpha);
        fadeOutSet.start();
        fadeOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The settle starts when the fade ends; both lasted 200 ms, so the bounce has
                // reached 1.2 by then.
                playSettleAnimation();
            }
        });
    }

    private void playSettleAnimation() {
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(this, "scaleX", 1.2f, 1f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(this, "scaleY", 1.2f, 1f);
        AnimatorSet shrink = new AnimatorSet();
        shrink.playTogether(shrinkX, shrinkY);
        shrink.setDuration(320);
        shrink.start();
        shrink.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                moveToTarget();
            }
        });

    }

    /**
     * 移动到对应的（bomb或hint）
     */
    private void moveToTarget() {
        // The palette and button views must be found before their positions are read below.
        ensureParents();
        // getX and getY include the current translation, so the move starts from where the prop
        // visibly is.
        float startX = getX();
        float startY = getY();

        float targetX;
        if (propType == PropType.Bomb_AD || propType == PropType.Bomb_Free) {
            targetX = bombLayout.getLeft() + DisplayUtils.dpToPx(2.5f);
        } else if (propType == PropType.Hint_AD || propType == PropType.Hint_Free) {
            targetX = hintLayout.getLeft() + DisplayUtils.dpToPx(2.5f);
        } else {
            targetX = 0;
        }

        // The target Y is the palette's top plus 7.6 dp for both prop kinds.
        float targetY = paletteContainer.getY() + DisplayUtils.dpToPx(7.6f);

        ObjectAnimator moveX = ObjectAnimator.ofFloat(this, "translationX", startX, targetX);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(this, "translationY", startY, targetY);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(propIcon, "alpha", 1, 0);
        // The set's 500 ms duration is applied to every child, so the icon fades from 380 ms to
        // 880 ms after the set begins, which runs past the end of the move.
        alpha.setStartDelay(380);

        // 缩放比例始终按 bomb 按钮的宽度计算
        float propBombW = (float) bombLayout.getWidth();
        // Scaling is chosen so the icon grows to the bomb button's width plus 2%. For example, a
        // 120 px button and an 80 px icon give |120-80|/80 = 0.5, so the scale goes from 1 to
        // 1.52.
        float distance = Math.abs(propBombW - propIcon.getWidth()) * 1f / propIcon.getWidth();
        float targetProportion = 1 + distance + 0.02f;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(propIcon, "scaleX", 1, targetProportion);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(propIcon, "scaleY", 1, targetProportion);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveX, moveY, alpha, scaleX, scaleY);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        // Waits 160 ms after the settle before the flight begins.
        animatorSet.setStartDelay(160);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs once every child, including the delayed icon fade, has finished. The prop
                // is hidden first, then the counter is credited, the +N label is floated and the
                // target button pulses.
                setVisibility(View.GONE);
                grantProp(propType);

                showCountLabel(propType);
                refreshPropView();
            }
        });

    }

    /**
     * Ad props add the configured count and free props add 1, each with a matching stat and
     * metric. The plain Bomb and Hint types match no case and grant nothing.
     */
    private void grantProp(PropType type) {
        switch (type) {
            case Bomb_AD:
                bombCounter.addBombs(bombRewardNumber);
                GameStats.logAdBombGranted(bombRewardNumber);
                PropManager.logMetric("bomb_get_number", bombRewardNumber);

                break;
            case Bomb_Free:
                int freeNumber = 1;
                bombCounter.addBombs(freeNumber);
                GameStats.logFreeBombGranted(freeNumber);
                PropManager.logMetric("bomb_get_number", 1);
                break;
            case Hint_AD:
                hintCounter.addHints(hintRewardNumber);
                GameStats.logAdHintGranted(hintRewardNumber);
                PropManager.logMetric("bucket_get_number", hintRewardNumber);
                break;
            case Hint_Free:
                int freeHint = 1;
                hintCounter.addHints(freeHint);
                GameStats.logFreeHintGranted(freeHint);
                PropManager.logMetric("bucket_get_number", 1);
                break;

        }
    }

    /**
     * Public, and it also accepts the plain Bomb and Hint types, which share the free "+1" label.
     * The label rises from the palette's top by a third of the bomb layout's height. For example,
     * a palette at y 1500 and a 90 px bomb layout move it from 1500 to 1470.
     */
    public void showCountLabel(PropType type) {
        ensureParents();
        switch (type) {
            case Bomb:
            case Bomb_Free: {
                ensureCountLabel(true);
                // Horizontal position is the bomb layout's X plus a quarter of its width.
                float x = bombLayout.getX() + bombLayout.getWidth() / 4.0F;
                float startY = paletteContainer.getY();
                float endY = paletteContainer.getY() - bombLayout.getHeight() / 3.0F;
                animateCountLabel(freeCountText, x, startY, endY);
                break;
            }
            case Bomb_AD:
                ensureCountLabel(false);
                // The single ad label is shared by bombs and hints, so its text is reset to the
                // right count every time.
                adCountText.setText("+" + bombRewardNumber);
                float x = bombLayout.getX() + bombLayout.getWidth() / 4.0F;
                float startY = paletteContainer.getY();
                float endY = paletteContainer.getY() - bombLayout.getHeight() / 3.0F;
                animateCountLabel(adCountText, x, startY, endY);
                break;

            case Hint:
            case Hint_Free: {
                ensureCountLabel(true);
                // For hints, the label's translation X is a third of the hint layout's width.
                float hintX = hintLayout.getWidth() / 3.0F;
                float hintStartY = paletteContainer.getY();
                float hintEndY = paletteContainer.getY() - bombLayout.getHeight() / 3.0F;
                animateCountLabel(freeCountText, hintX, hintStartY, hintEndY);
                break;
            }
            case Hint_AD:
                ensureCountLabel(false);
                adCountText.setText("+" + hintRewardNumber);
                float hintX = hintLayout.getWidth() / 3.0F;
                float hintStartY = paletteContainer.getY();
                float hintEndY = paletteContainer.getY() - bombLayout.getHeight() / 3.0F;
                animateCountLabel(adCountText, hintX, hintStartY, hintEndY);
                break;
        }
    }

    /**
     * Views are looked up lazily and cached once found. If the view is not attached, rootView
     * stays null and nothing else is looked up.
     */
    private void ensureParents() {
        if (rootView == null) {
            if (getParent() != null) {
                rootView = (ViewGroup) getParent().getParent();
            }
        }

        if (rootView == null) {
            return;
        }

        if (paletteContainer == null) {
            paletteContainer = rootView.findViewById(R.id.palette_container);
        }
        if (hintLayout == null) {
            hintLayout = rootView.findViewById(R.id.props_hint_layout);
        }
        if (bombLayout == null) {
            bombLayout = rootView.findViewById(R.id.props_bomb_layout);
        }
    }

    /**
     * X is set at once and Y moves over 1000 ms. Alpha runs 300 ms in, 500 ms held and 500 ms out,
     * so the label is visible for 1300 ms before it is set GONE. Both translations are offsets
     * from the label's own layout position inside rootView.
     */
    private void animateCountLabel(final TextView view, float x, float startY, float endY) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", 0, x);
        translationX.setDuration(0);
        translationX.start();
        view.setVisibility(View.VISIBLE);

        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        translationY.setDuration(1000);
        translationY.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
        translationY.start();

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        fadeIn.setDuration(300);
        // An animator from 1 to 1 acts as a 500 ms wait inside the sequential set.
        ObjectAnimator hold = ObjectAnimator.ofFloat(view, "alpha", 1, 1);
        hold.setDuration(500);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        fadeOut.setDuration(500);
        AnimatorSet fadeSet = new AnimatorSet();
        fadeSet.playSequentially(fadeIn, hold, fadeOut);
        fadeSet.start();
        fadeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(GONE);
            }
        });
    }

    /**
     * Each label is created once per view and added to rootView so it can float over the palette.
     * The free label always reads "+1". The ad label is created with bombRewardNumber, and
     * showCountLabel sets the count of the prop shown.
     */
    private void ensureCountLabel(boolean isFree) {
        if (isFree) {
            if (freeCountText == null) {
                freeCountText = new android.widget.TextView(getContext());
                android.widget.LinearLayout.LayoutParams freeLp = new
                        android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                freeCountText.setLayoutParams(freeLp);
                freeCountText.setTypeface(android.support.v4.content.res.ResourcesCompat.getFont(getContext(), R.font.gotham_bold), Typeface.BOLD);
                freeCountText.setText("+1");
                freeCountText.setTextSize(18);
                freeCountText.setTextColor(getResources().getColor(R.color.award_ad_color));
                freeCountText.setVisibility(View.GONE);
                rootView.addView(freeCountText);
            }
        } else {
            if (adCountText == null) {
                String countText = "+" + bombRewardNumber;
                adCountText = new android.widget.TextView(getContext());
                android.widget.LinearLayout.LayoutParams adLp = new
                        android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

                adCountText.setLayoutParams(adLp);
                adCountText.setText(countText);
                adCountText.setTextSize(18);
                adCountText.setTypeface(android.support.v4.content.res.ResourcesCompat.getFont(getContext(), R.font.gotham_bold), Typeface.BOLD);
                adCountText.setTextColor(getResources().getColor(R.color.award_ad_color));
                adCountText.setVisibility(View.GONE);
                rootView.addView(adCountText);
            }
        }
    }

    /**
     * The 160 dp square is centred on the prop. For example, at density 2 that square is 320 px,
     * and an 80 px wide prop gives clickX = getX() - (320 - 80) / 2, which is getX() - 120.
     */
    private void ensureClickEffect() {
        ensureParents();
        if (clickEffect == null) {
            clickEffect = new ImageView(getContext());
            android.widget.LinearLayout.LayoutParams lp =
                    new android.widget.LinearLayout.LayoutParams((int) DisplayUtils.dpToPx(160), (int) DisplayUtils.dpToPx(160));
            clickEffect.setLayoutParams(lp);
            clickEffect.setVisibility(View.GONE);
            // The effect is attached only if the root was found; otherwise it is positioned but
            // never shown on screen.
            if (rootView != null) {
                rootView.addView(clickEffect);
            }
        }
        float clickX = getX() - (DisplayUtils.dpToPx(160) - getWidth()) / 2;
        float clickY = getY() - (DisplayUtils.dpToPx(160) - getHeight()) / 2;
        clickEffect.setX(clickX);
        clickEffect.setY(clickY);
        // One ImageView serves both prop kinds, so the drawable is reassigned on every claim.
        if (propType == PropType.Bomb_Free || propType == PropType.Hint_Free) {
            clickEffect.setImageResource(R.drawable.free_props_click);
        } else {
            clickEffect.setImageResource(R.drawable.ad_props_click);
        }
    }

    /**
     * The callback reports whether the ad was shown and whether it rewarded. Only both together
     * run the same claim chain a free tap runs, plus the reward counters. Any other result clears
     * the click flag and resumes the fall, so the prop can be tapped again.
     */
    public void showRewardAd() {
        AdPresenter.showReward((Activity) context, "toolReward", "reward", "fall_bomb", new AdPresenter.RewardCallback() {
            @Override
            public void onResult(boolean shown, boolean reward) {
                if (shown && reward) {
                    cancelFallAndPress();
                    PropManager.logMetric("reward_show_number", 1);
                    String source = PropManager.getPropGetEvent("reward", propType);
                    PropManager.logEventWithParam("toolget", "tool_get", source);
                    if (propType == PropType.Bomb_AD) {
                        // The incremented running counts are sent as string event parameters.
                        PropManager.logEventWithParam("toolget", "reward_bomb_get", "" + PropManager.incrementBombGetCount());
                        Analytics.getInstance().logEvent("topic-74atgcgnl", "reward_fall_bomb_get_number", Analytics.AnalyticsScope.LifeTime);
                    }
                    PropManager.logEventWithParam("toolget", "reward_tool_get", "" + PropManager.incrementPropGetCount());
                } else {
                    awardPropsClicked = false;
                    resumeFall();
                }
            }
        });
    }

    /**
     * The drawable set in ensureClickEffect must be an AnimationDrawable for the cast to work. The
     * effect is hidden after the sum of its frame durations; for example, ten 40 ms frames hide it
     * after 400 ms.
     */
    private void playClickEffect() {
        ensureClickEffect();
        AnimationDrawable animationDrawable = (AnimationDrawable) clickEffect.getDrawable();
        clickEffect.setVisibility(View.VISIBLE);
        int totalDuration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            totalDuration += animationDrawable.getDuration(i);
        }
        animationDrawable.start();
        // Posted as a runnable rather than message 2, so the removeMessages calls elsewhere do not
        // cancel it.
        taskScheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickEffect.setVisibility(View.GONE);
            }
        }, totalDuration);

    }

    /**
     * This runs for ad and free props alike. The label scales 1, 1.3, 1 over 800 ms while freeFlag
     * slides across in 400 ms and is then made invisible.
     */
    private void playFreeBounce() {
        ObjectAnimator bounceUpX = ObjectAnimator.ofFloat(propAdLabel, "scaleX", 1, 1.3f, 1);
        ObjectAnimator bounceUpY = ObjectAnimator.ofFloat(propAdLabel, "scaleY", 1, 1.3f, 1);
        AnimatorSet bounceUp = new AnimatorSet();
        bounceUp.setDuration(800);
        bounceUp.playTogether(bounceUpX, bounceUpY);
        bounceUp.start();
        bounceUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // the next bounce only while the prop still falls (a fall is paused from API 19 only)
                if (isFalling() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                        || !fallAnimator.isPaused())) {
                    taskScheduler.sendEmptyMessageDelayed(MESSAGE_ID_PLAY_FREE_BOUNCE, 1000 * 2);
                }
            }
        });

        freeFlag.setVisibility(View.VISIBLE);
        // The slide distance is the flag width plus the label width; for example, 40 px plus 60 px
        // gives a 100 px slide.
        float end = freeFlag.getWidth() + propAdLabel.getWidth();
        Logger.d("freeAnimation", "end = " + end);
        ObjectAnimator freeAnimation = ObjectAnimator.ofFloat(freeFlag, "translationX", 0, end);
        freeAnimation.setDuration(400);
        freeAnimation.start();
        freeAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                freeFlag.setVisibility(INVISIBLE);
            }
        });

    }

    /**
     * Called when a claim starts, so no further bounce is queued and the flag is hidden at once.
     */
    private void resetFreeFlag() {
        taskScheduler.removeMessages(MESSAGE_ID_PLAY_FREE_BOUNCE);
        freeFlag.setVisibility(INVISIBLE);
    }

    /*
    * 获得道具后刷新对应的道具按钮（bomb或hint）
    * */
    private void refreshPropView() {
        if (propType == PropType.Bomb_AD || propType == PropType.Bomb_Free) {
            PropView bombView = rootView.findViewById(R.id.prop_bomb_view);
            bombView.pulse();
        } else if (propType == PropType.Hint_AD || propType == PropType.Hint_Free) {
            PropView hintView = rootView.findViewById(R.id.prop_hint_view);
            hintView.pulse();
        }

    }

    /**
     * onPropTapped fires on each accepted tap before the fall pauses. onPropGranted fires only for
     * an ad prop while the ad dialog switch is off. onFallEnded fires whenever the fall animator
     * ends.
     */
    public interface PropsListener {
        void onPropTapped();

        void onPropGranted(PropType type);

        void onFallEnded();
    }
}
