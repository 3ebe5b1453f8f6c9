/*
 * Shows one painting tool, bomb or hint, as a tappable icon with its remaining count, and turns a
 * tap into either use of the tool or a rewarded ad when the count is zero. bind must run first: it
 * creates and starts the pen for the type, makes fresh counters and registers this view for the
 * pen's progress and complete callbacks, which redraw the count and the selection state. A tap
 * hands the pen to the PaintListener host and then, if no stock is left, shows a reward ad that
 * adds one item on success. shake and pulse animate the view, and a DelayedRunner chains follow-up
 * shakes through message codes.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaria.ads.AdPresenter;
import com.talsaria.util.DelayedRunner;
import com.ihs.commons.log.Logger;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.painting.PropManager;
import com.norsalix.game.colorfy.painting.pen.BombTool;
import com.norsalix.game.colorfy.painting.pen.HintTool;
import com.norsalix.game.colorfy.painting.pen.ModelKind;
import com.norsalix.game.colorfy.painting.pen.Pen;
import com.norsalix.game.colorfy.painting.pen.PenFactory;
import com.norsalix.game.colorfy.painting.tool.BombCounter;
import com.norsalix.game.colorfy.painting.tool.HintCounter;
import com.norsalix.game.colorfy.painting.tool.PaintListener;
import com.norsalix.game.colorfy.painting.tool.PropType;

public class PropView extends FrameLayout implements Pen.ProgressListener, Pen.CompleteListener
{

    /**
     * Last count read from the counters or passed to updateCount; both paths write it.
     */
    private int propAmount = 0;

    /**
     * Length of one shake animation in ms, read from PropManager in init.
     */
    private long animDuration = 0;

    /**
     * Delay in ms before each follow-up shake in a shake burst.
     */
    private long animDelay = 0;

    /**
     * Follow-up shakes already queued in the current burst; set back to 0 after the third shake.
     */
    private int shakeCount = 0;
    private PaintListener host;

    private Pen propModel;
    private PropActionListener actionListener;
    private ImageView propIcon;
    private TextView numberText;
    private Context context;
    private ImageView awardIcon;
    private PropType propType;

    private OnClickShowAdListener clickAdListener;
    private DelayedRunner messageHandler;
    /**
     * Delay used when message code 1 reposts itself for repeated idle shakes.
     */
    private int idleShakeInterval;

    public PropView(Context context)
    {
        super(context);
        init(context);
    }

    public PropView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PropView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All constructors funnel here, so the child views and timing values exist before any bind or
     * animation call.
     */
    private void init(Context context)
    {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.prop_item, this);
        propIcon = findViewById(R.id.iv_prop);
        numberText = findViewById(R.id.tv_number);
        awardIcon = findViewById(R.id.iv_award_1);
        // handlerCallback is declared further down, but instance field initialisers run before the
        // constructor body calls init, so it is already set here.
        messageHandler = new DelayedRunner(handlerCallback);
        idleShakeInterval = PropManager.getToolsJitterIntervalNoUse();
        animDuration = PropManager.getToolJitterDuration();
        animDelay = PropManager.getToolJitterInterval();
    }

    private void setNumberText(String text)
    {
        numberText.setText(text);
    }

    private void setPropImage(int resId)
    {
        propIcon.setBackgroundResource(resId);
    }

    /**
     * Requires the view's context to be an Activity, because it is cast for the ad call. Only a
     * finished and rewarded ad grants anything: one item is added to the counter matching
     * propType, the listener hears onPropClicked for that type, and usage metrics are logged. A
     * failed or skipped ad changes nothing.
     */
    public void showDoubleRewardAd()
    {
        AdPresenter.showReward((Activity) context, "toolReward", "reward", "bomb", new AdPresenter.RewardCallback()
        {

            @Override
            public void onResult(boolean success, boolean rewarded)
            {
                Logger.debug("PropViewTest", "mDoubleButton onFinish success = " + success);
                Logger.debug("PropViewTest", "mDoubleButton onFinish rewarded = " + rewarded);
                if (success && rewarded)
                {
                    if (propType == PropType.Bomb)
                    {
                        bombStock.addBombs(1);
                        if (actionListener != null)
                        {
                            actionListener.onPropClicked(PropType.Bomb);
                        }
                        PropManager.logMetric("bomb_get_number", 1.0);
                        // The bomb-get count is incremented and its new value is sent as the event
                        // parameter.
                        PropManager.logEventWithParam("toolget", "reward_bomb_get", String.valueOf(PropManager.incrementBombGetCount()));
                    } else if (propType == PropType.Hint)
                    {
                        hintStock.addHints(1);
                        if (actionListener != null)
                        {
                            actionListener.onPropClicked(PropType.Hint);
                        }
                        PropManager.logMetric("bucket_get_number", 1.0);
                    }
                    PropManager.logMetric("reward_show_number", 1.0);
                    PropManager.logEventWithParam("toolget", "tool_get", PropManager.getPropGetEvent("manual", propType));
                    PropManager.logEventWithParam("toolget", "reward_tool_get", String.valueOf(PropManager.incrementPropGetCount()));
                }
            }
        });
    }

    public void setOnClickShowAdListener(OnClickShowAdListener listener)
    {
        clickAdListener = listener;
    }

    /**
     * Returning true for every action keeps the gesture coming to this view; if ACTION_DOWN were
     * not consumed, Android would not deliver the ACTION_UP that triggers the tool.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            Logger.debug("PropViewTest", "props onclick");
            // The pen goes to the host first even with zero stock; useProp then decides whether an
            // ad is needed.
            host.onPainted(propModel);
            useProp();
        }
        return true;
    }

    public interface OnClickShowAdListener
    {
    }

    public interface PropActionListener
    {
        void onPropClicked(PropType type);

        void onPropEmpty();
    }

    public interface AdPrepareListener
    {
        void onAdUnavailable();
    }

    private AdPrepareListener adPrepareListener;

    public void setAdPrepareListener(AdPrepareListener listener)
    {
        this.adPrepareListener = listener;
    }

    /**
     * Acts only when stock is zero or less: it shows the reward ad if one can be prepared,
     * otherwise it tells adPrepareListener, and it logs a zero-stock click either way. With stock
     * left nothing happens here, since the host has already received the pen.
     */
    private void useProp()
    {
        if (getPropAmounts() <= 0)
        {
            if (isRewardAdReady())
            {
                showDoubleRewardAd();
            } else if (adPrepareListener != null)
            {
                adPrepareListener.onAdUnavailable();
            }
            PropManager.logEventWithParam("tooluse", "tool_use", PropManager.getZeroClickEvent(propType));

        }
    }

    @Override
    public void onComplete()
    {
        refreshSelection();
    }

    /**
     * The selected state mirrors whether the pen reports itself finished.
     */
    private void refreshSelection()
    {
        if (propModel.isFinished())
        {
            setSelected(true);
        } else
        {
            setSelected(false);
        }
    }

    /**
     * The pen's progress value is taken as the new remaining count, so the badge updates. The
     * action listener hears onPropEmpty on every progress report, not only at zero.
     */
    @Override
    public void onProgress(int progress)
    {
        updateCount(progress);
        if (actionListener != null)
        {
            actionListener.onPropEmpty();
        }
    }

    /**
     * Whatever visibility is passed, the icon and count children are forced visible, so only this
     * container's own visibility hides them.
     */
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        propIcon.setVisibility(VISIBLE);
        numberText.setVisibility(VISIBLE);
    }

    /**
     * Must be called before the touch, count and reset methods, which use the pen, counters and
     * listeners set here. The listener must also implement PropActionListener or the cast throws.
     * Bomb gets a BombTool; any other type gets a HintTool and a 9.15 dp left margin on the count
     * label. Fresh counters replace any earlier ones.
     */
    public void bind(PaintListener listener, PropType type)
    {
        if (type == PropType.Bomb)
        {
            propModel = PenFactory.create(BombTool.class);
            ((BombTool) propModel).start();
        } else
        {
            propModel = PenFactory.create(HintTool.class);
            ((HintTool) propModel).start();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) numberText.getLayoutParams();
            lp.leftMargin = (int) DisplayUtils.dpToPx(9.15f);
            numberText.setLayoutParams(lp);
        }
        this.propType = type;
        this.actionListener = (PropActionListener) listener;
        this.host = listener;
        hintStock = new HintCounter();
        bombStock = new BombCounter();
        // Registering both listeners routes pen updates to onComplete and onProgress in this view.
        propModel.setCompleteListener(this);
        propModel.setProgressListener(this);
        updatePropImage();

        // Sets the first badge: for example 3 bombs in stock shows "3", and 0 shows the ad badge.
        updateCount(getPropAmounts());

    }

    /**
     * Returns the stock for the bound type and caches it in propAmount; a type other than Bomb or
     * Hint yields 0.
     */
    private int getPropAmounts()
    {
        int props = 0;
        if (propType == PropType.Bomb)
        {
            props = bombStock.getBombCount();
        } else if (propType == PropType.Hint)
        {
            props = hintStock.getHintCount();
        }
        propAmount = props;
        return props;
    }

    private int getTotalPropsCount()
    {
        return bombStock.getBombCount() + hintStock.getHintCount();
    }

    /**
     * Chooses by the pen's mode rather than propType; any other mode leaves the image unchanged.
     */
    private void updatePropImage()
    {
        if (propModel.getMode() == ModelKind.Bomb)
        {
            setPropImage(R.drawable.props_bomb_press);
        } else if (propModel.getMode() == ModelKind.Hint)
        {
            setPropImage(R.drawable.props_hint_press);
        }
    }

    /**
     * A positive count shows a 15 dp label with the number and the pressed image. Zero or less
     * widens the label to 25.6 dp, shows "Ad" with the award icon and switches to the normal image
     * of the pen's mode. For example 2 shows "2" with no award icon, and 0 shows "Ad".
     */
    private void updateCount(int remaining)
    {
        if (remaining > 0)
        {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) numberText.getLayoutParams();
            lp.width = (int) DisplayUtils.dpToPx(15f);
            numberText.setLayoutParams(lp);
            awardIcon.setVisibility(GONE);
            updatePropImage();
            setNumberText(String.valueOf(remaining));
        } else if (propModel.getMode() == ModelKind.Bomb)
        {
            // No props left: show the ad badge instead of a count
            setPropImage(R.drawable.bomb_normal);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) numberText.getLayoutParams();
            lp.width = (int) DisplayUtils.dpToPx(25.6f);
            numberText.setLayoutParams(lp);
            numberText.setText("Ad");
            awardIcon.setVisibility(VISIBLE);
        } else
        {
            setPropImage(R.drawable.hint_normal);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) numberText.getLayoutParams();
            lp.width = (int) DisplayUtils.dpToPx(25.6f);
            numberText.setLayoutParams(lp);
            numberText.setText("Ad");
            awardIcon.setVisibility(VISIBLE);
        }
        this.propAmount = remaining;

    }

    /**
     * The result decides, in useProp, between showing the ad and calling the unavailable callback.
     */
    private boolean isRewardAdReady()
    {
        return AdPresenter.prepareReward("reward", "bomb");
    }

    /**
     * Slides the view 15 px right and back over animDuration. At the end of each shake, while
     * fewer than two follow-ups have run, message code 2 is posted after animDelay. One outside
     * call therefore plays three shakes (shakeCount 0, 1, 2) and then resets shakeCount to 0.
     */
    public void shake()
    {

        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", 0, 15, 0);
        animator.setDuration(animDuration);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                if (shakeCount < 2)
                {
                    messageHandler.sendEmptyMessageDelayed(2, animDelay);
                    shakeCount++;
                } else
                {
                    shakeCount = 0;
                }
            }
        });
    }


    /**
     * Removes only pending message code 1, the self-reposting idle shake; queued code 2 follow-ups
     * still run.
     */
    private void cancelPending()
    {
        messageHandler.removeMessages(1);
    }

    // Message 1 shakes and reschedules itself; message 2 is a single follow-up shake
    Handler.Callback handlerCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                shake();
                // idleShakeInterval is the value passed with code 1 when it repeats.
                messageHandler.sendEmptyMessageDelayed(1, idleShakeInterval);
            } else if (msg.what == 2)
            {
                shake();
            }
            return true;
        }
    };
    /**
     * Both counters are created in bind, so they are null until then.
     */
    private HintCounter hintStock;
    private BombCounter bombStock;


    /**
     * Shrinks the icon to 80% and back on both axes together over 300 ms.
     */
    public void pulse()
    {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(propIcon, "scaleX", 1.0f, 0.8f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(propIcon, "scaleY", 1.0f, 0.8f, 1.0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300);
        animSet.playTogether(scaleXAnimator, scaleYAnimator);
        animSet.start();
    }


    public void onPropDone()
    {
        this.cancelPending();
    }


    /**
     * Call only after bind. Unregisters both counters and finishes the pen, cast to the class that
     * bind created for propType.
     */
    public void reset()
    {
        hintStock.unregister();
        bombStock.unregister();
        if (propType == PropType.Bomb)
        {
            ((BombTool) propModel).finish();
        } else
        {
            ((HintTool) propModel).finish();
        }
    }
}
