/*
 * A first-run welcome dialog that loops an intro video and reveals a START button after a
 * configured delay. initViews builds the views, wires the button, sets up the video, blocks the
 * back key and outside touches, creates the handler and logs the page show. onStart then schedules
 * the button, and onResume restarts playback and logs a step. The button is the only way out: it
 * logs click and display-time events and then dismisses the dialog.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.talsaria.localization.Localization;
import com.talsaria.util.DelayedRunner;
import com.ihs.app.analytics.EventTracker;
import com.ihs.app.framework.AppContext;
import com.ihs.commons.config.AppConfig;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IntroductionDialog extends com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment {
    private VideoView videoView;
    private TextView  startButton;
    private DelayedRunner handler;
    /**
     * Set when the fragment instance is created, so the measured time counts from construction and
     * not from when the window appears.
     */
    private Date openTime = new Date();

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_introduction;
    }

    @Override
    protected void initState(Bundle savedInstanceState, Bundle args) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
        EventLogger.logStep201();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The delay, in milliseconds for postDelayed, is read from AppConfig at the given path
        // with 1000 passed as the first argument.
        int buttonLaunchTime = AppConfig.getInt(1000,
                new String[]{"Application", "NewbieGuide", "Window_NewbieGuide_Button_show"});
        Runnable showButtonTask = new Runnable() {
            @Override
            public void run() {
                startButton.setVisibility(View.VISIBLE);
            }
        };
        // handler is assigned only in initViews, so this relies on initViews running before
        // onStart. Each onStart posts the reveal again.
        handler.postDelayed(showButtonTask, buttonLaunchTime);
    }

    @Override
    protected void initViews(View view) {
        startButton = (TextView) view.findViewById(R.id.introduce_dialog_start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("Home_NewbieGuide", "Got_it");
                EventTracker.logEvent("NewbieGuide_button_click", params);
                params = new HashMap<>();
                Date closingTime = new Date();
                // The millisecond difference is cast to int before dividing, so 4500 ms becomes 4
                // seconds. That value is bucketed by DisplayUtils.getRangeText with the bounds 0,
                // 3, 6 and 10.
                long shownSeconds = (int) (closingTime.getTime() - openTime.getTime()) / 1000;
                params.put("Home_NewbieGuide", DisplayUtils.getRangeText((int)shownSeconds, new int[] {0, 3, 6, 10}));
                EventTracker.logEvent("NewbieGuide_show_time", params);
                if (AbTestConfig.isDoubleClickMode()) {
                    EventLogger.logNewUserLoss("3");
                }
                // Allows the dismissal even after the host activity has saved its state.
                dismissAllowingStateLoss();
                EventLogger.logStep202();
            }
        });
        startButton.setText(Localization.getInstance().getString("400001", "START"));
        videoView = (VideoView) view.findViewById(R.id.introduce_dialog_video);
        // Places the video's surface above its window, so it draws over the dialog's own views.
        videoView.setZOrderOnTop(true);
        String packageName = AppContext.getContext().getPackageName();
        String path = "android.resource://" + packageName + "/";
        // raw resource id of the video
        path += R.raw.introduction;
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
        // Restarting on completion makes the clip loop, and onResume starts it again when the
        // fragment comes back.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        TextView title = (TextView) view.findViewById(R.id.introduce_dialog_title);
        title.setText(Localization.getInstance().getString("500069", "WELCOME TO"));
        TextView name = (TextView) view.findViewById(R.id.introduce_dialog_textview_description);
        name.setText(Localization.getInstance().getString("100012", "DAILY PIXEL"));
        TextView hint = (TextView) view.findViewById(R.id.content_text_bottom);
        hint.setText(Localization.getInstance().getString("500076", "Color your dream, be an artist!"));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key. With outside touches also ignored, the
                // START button is the only way to close the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;  //4
            }
        });
        handler = new DelayedRunner();
        Map<String, String> params = new HashMap<>();
        params.put("Home_window", "show");
        EventTracker.logEvent("NewbieGuide_page_show", params);
        // In double-click mode, logNewUserLoss gets "2" here and "3" when START is tapped.
        if (AbTestConfig.isDoubleClickMode()) {
            EventLogger.logNewUserLoss("2");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }
}
