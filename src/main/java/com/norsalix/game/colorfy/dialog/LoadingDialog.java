package com.norsalix.game.colorfy.dialog;

import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.norsalix.art.coloring.color.by.number.R;

/**
 * Plays a Lottie animation and closes itself after AdNoticeConfig's duration. closeDialog notifies
 * the listener at once and dismisses 2 seconds later, so a configured 3000 ms keeps the dialog on
 * screen for about 5 seconds.
 */
public class LoadingDialog extends BaseDialog {
    private LottieAnimationView animationView;

    @Override
    protected void initViews(View view) {
        animationView = (LottieAnimationView) view.findViewById(R.id.anim);
    }

    @Override
    protected void initState(Bundle savedInstanceState, Bundle args) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.loading_view;
    }

    @Override
    protected void initData() {
        animationView.playAnimation();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        }, AdNoticeConfig.getDurationMillis());
    }
}
