/*
 * A notice that cannot be cancelled, showing an image and a countdown in seconds, and closing
 * itself when the count runs out or when OK is pressed. initData sets the count from
 * AdNoticeConfig and shows it, and onResume starts tickTask once. Each tick repaints the count and
 * reschedules itself on the shared handler until closeDialog from BaseDialog clears it.
 */
package com.norsalix.game.colorfy.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.utils.ImageUtils;
import com.ihs.app.framework.AppContext;

public class AdNoticeDialog extends BaseDialog implements View.OnClickListener {
    private ScaledImageView image;
    private TextView countdownText;
    private int secondsLeft;
    private boolean countdownStarted;
    // Shows the remaining seconds once per second and closes the dialog when they run out.
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            String countdown = "(" + secondsLeft + ")";
            countdownText.setText(countdown);
            --secondsLeft;
            // Example with 3000 ms: the ticks show (3), (2), (1) and (0) one second apart, and the
            // tick showing (0) drops the count to -1 and closes the dialog.
            if (secondsLeft >= 0) {
                handler.postDelayed(tickTask, 1000L);
            } else {
                dismissDialog();
            }
        }
    };

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.ok).setOnClickListener(this);
        image = (ScaledImageView) view.findViewById(R.id.image);
        countdownText = (TextView) view.findViewById(R.id.countDown);
    }

    @Override
    protected void initState(Bundle savedInstanceState, Bundle args) {
        // The back key and touches outside cannot close it, so only OK or the end of the countdown
        // do.
        setCancelable(false);
    }

    @Override
    protected void initData() {
        ImageUtils.loadImage(AppContext.getContext(), image, R.drawable.ad_notice_anim, false);
        // Integer division drops a partial second, so 2500 ms gives 2. Anything under 1000 ms
        // gives 0, and the first tick closes the dialog at once.
        secondsLeft = AdNoticeConfig.getDurationMillis() / 1000;
        String countdown = "(" + secondsLeft + ")";
        countdownText.setText(countdown);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown starts only here, not in initData. closeDialog clears any pending tick, so
        // pressing OK stops it. A later resume leaves the running countdown alone.
        if (!countdownStarted) {
            countdownStarted = true;
            handler.post(tickTask);
        }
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
