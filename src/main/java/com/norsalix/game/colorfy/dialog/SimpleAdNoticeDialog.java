/*
 * The ad notice without a countdown. It reuses AdNoticeDialog's layout, hides the countdown view,
 * loads the same image and runs no timer. With cancelling disabled, the OK button is the only way
 * to close it, through BaseDialog's closeDialog.
 */
package com.norsalix.game.colorfy.dialog;

import android.os.Bundle;
import android.view.View;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.utils.ImageUtils;
import com.ihs.app.framework.AppContext;

public class SimpleAdNoticeDialog extends BaseDialog implements View.OnClickListener {
    private ScaledImageView image;

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.ok).setOnClickListener(this);
        image = (ScaledImageView) view.findViewById(R.id.image);
        // GONE rather than INVISIBLE, so the hidden countdown takes no space in the shared layout.
        view.findViewById(R.id.countDown).setVisibility(View.GONE);
    }

    @Override
    protected void initState(Bundle savedInstanceState, Bundle args) {
        setCancelable(false);
    }

    @Override
    protected void initData() {
        ImageUtils.loadImage(AppContext.getContext(), image, R.drawable.ad_notice_anim, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            dismissDialog();
        }
    }

    private void dismissDialog() {
        closeDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ad_notice;
    }
}
