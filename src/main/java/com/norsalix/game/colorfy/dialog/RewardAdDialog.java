/*
 * Shows a prompt offering a magnifier or bombs in exchange for watching a video ad, with a
 * checkbox and a close button. readArguments builds the localized texts from the "type" argument,
 * bindViews looks up the views and routes their clicks to onClick, and refreshViews copies the
 * texts and the reward image into the views. Pressing the action button records agreement, saves
 * the checkbox flag to preferences and calls the listener. Every dismissal then reports the
 * outcome to the listener and logs an analytics event.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaria.localization.Localization;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.painting.PropManager;

public class RewardAdDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May stay null; each call through it is guarded, so the dialog also works with no listener
     * set.
     */
    private RewardAdListener listener;

    public interface RewardAdListener {
        void onWatchAdClicked();

        void onDismissed(boolean isAgree);
    }

    private TextView contentView;
    private TextView tipsView;
    private ImageView animView;
    private ImageView closeButton;
    private ImageView checkboxView;
    private Button actionButton;

    /**
     * A value of 0 selects the magnifier text and image; any other value selects bombs.
     */
    private int rewardType;
    private String contentText;
    private String buttonText;
    private String tipsText;
    /**
     * Starts true and flips on each checkbox tap; it is written to preferences only when the
     * action button is pressed, so closing discards the change.
     */
    private boolean showPropsAdSwitch = true;
    /**
     * Defaults to false, so a dismissal that never passes through the action button reports false.
     */
    private boolean agreed;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_watch_ad_notice;
    }

    @Override
    protected void readArguments(Bundle arguments, Bundle savedInstanceState) {
        // With null arguments the text fields stay null and rewardType stays 0.
        if (arguments != null) {
            rewardType = arguments.getInt("type");
            // The same count fills %s for both reward types; a count of 3 with the English text
            // gives "Watch a video Ad for 3 bombs".
            int num = (int) AbTestConfig.getBombNumber();
            contentText =  (rewardType == 0) ? String.format(Localization.getInstance().getString("500126", "Watch a video Ad for %s magnifier"), num) :
                    String.format(Localization.getInstance().getString("500127", "Watch a video Ad for %s bombs"), num);
            buttonText = Localization.getInstance().getString("500094", "Watch 1 Ad to get");
            tipsText = Localization.getInstance().getString("500120", "Don’t remind me this again.");
        }
    }

    @Override
    protected void bindViews(View rootView) {
        animView = rootView.findViewById(R.id.anim_bomb);
        contentView = rootView.findViewById(R.id.tv_content);
        tipsView = rootView.findViewById(R.id.tv_tips);
        actionButton = rootView.findViewById(R.id.btn);
        // The button, close icon and checkbox all share this listener; onClick tells them apart by
        // view id.
        actionButton.setOnClickListener(this);

        closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        checkboxView = rootView.findViewById(R.id.iv_checkbox);
        checkboxView.setOnClickListener(this);
    }

    @Override
    protected void refreshViews() {
        // Relies on readArguments having filled the texts and bindViews having found the views.
        if (rewardType == 0) {
            animView.setImageResource(R.drawable.ic_magnifier);
        } else {
            animView.setImageResource(R.drawable.ic_bomb);
        }
        contentView.setText(contentText);
        tipsView.setText(tipsText);
        actionButton.setText(buttonText);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_close:
                agreed = false;
                dismiss();
                break;
            case R.id.btn:
                // Set before dismiss() so that onDismiss reports the agreement.
                agreed = true;
                // Remember the checkbox state for future ad prompts
                PrefUtils.putBoolean("key_file_cache_ad", "key_props_show_ad_dialog_switch", showPropsAdSwitch);
                if (listener != null) {
                    // Called before dismiss(), so the listener hears about the ad click before it
                    // hears about the dismissal.
                    listener.onWatchAdClicked();
                }
                dismiss();
                break;
            case R.id.iv_checkbox:
                toggleCheckbox();
                break;
        }
    }

    /**
     * Keeps the checkbox image in step with the flag: checked when true, unchecked when false.
     */
    private void toggleCheckbox() {
        showPropsAdSwitch = !showPropsAdSwitch;
        if (showPropsAdSwitch) {
            checkboxView.setImageResource(R.drawable.ic_checked);
        } else {
            checkboxView.setImageResource(R.drawable.ic_unchecked);
        }
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(agreed);
        }
        // The counter is incremented in both branches, so the logged value counts every dismissal,
        // agreed or not.
        if (agreed) {
            PropManager.logEventWithParam("RewardAlert", "agree_reward", String.valueOf(PropManager.incrementRewardAlertCount()));
        } else {
            PropManager.logEventWithParam("RewardAlert", "disagree_reward", String.valueOf(PropManager.incrementRewardAlertCount()));
        }
    }

    @Override
    public void stopAnimation() {
        super.stopAnimation();
        // animView is null until bindViews has run.
        if (animView != null) {
            animView.clearAnimation();
        }
    }
}
