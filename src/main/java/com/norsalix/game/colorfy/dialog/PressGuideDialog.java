/*
 * Shows a looping guide video for the hold-and-swipe gesture, with a continue button that appears
 * after a configured delay. initViews starts the video, posts the button reveal and logs a
 * page-show event. initSettings blocks closing by back key or outside touch and records in
 * SharedPreferences that the guide was shown. The button logs the tap and the time since the
 * dialog object was built, then dismisses, and onDestroy() cancels a pending reveal.
 */
package com.norsalix.game.colorfy.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.talsaria.localization.Localization;
import com.ihs.app.analytics.EventTracker;
import com.ihs.app.framework.AppContext;
import com.ihs.commons.config.AppConfig;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PressGuideDialog extends BaseDialog  {
    /**
     * Built when the class is first loaded, so AppContext must already hold a context by then; a
     * raw resource id is appended to form the video URI.
     */
    private static String videoBaseUri = "android.resource://" + AppContext.getContext().getPackageName() + "/";
    private Context context;
    private VideoView videoView;
    // raw resource id of the guide video
    private String videoUri = videoBaseUri + R.raw.guide_hold_and_swipe;
    private TextView continueButton;
    /**
     * Milliseconds before the button appears, read once per dialog from AppConfig under
     * Application, NewbieGuide, Window_NewbieGuide_Button_show.
     */
    private final int showDelay = AppConfig.getInt(1000, "Application",
            "NewbieGuide","Window_NewbieGuide_Button_show") ;
    /**
     * Created without a looper, so it posts to the looper of the thread that constructs the
     * dialog.
     */
    private Handler mHandler = new Handler();
    /**
     * Reveals continueButton. Posted with showDelay from initViews and removed in onDestroy().
     */
    private Runnable showButtonRunnable = new Runnable() {
        @Override
        public void run() {
            continueButton.setVisibility(View.VISIBLE);
        }};
    /**
     * Stamped when the object is built, so the logged show time includes any time before the view
     * appears.
     */
    private Date mStartCounting = new Date();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_press_guide;
    }

    /**
     * Calls getDialog(), so it may only run once the dialog exists; initSettings calls it.
     */
    private void setupDialog() {
        getDialog().setCanceledOnTouchOutside(false);
        // swallow the back key so the guide can only be closed by its button
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // True for both the down and up events of the back key; every other key returns
                // false and is handled as usual.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    protected void initViews(View view) {
        videoView = view.findViewById(R.id.videoview);
        videoView.setZOrderOnTop(true);
        videoView.setVideoURI(Uri.parse(videoUri));
        videoView.start();
        // Restarting on completion makes the video loop until the dialog goes away.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        TextView tipsTitle = view.findViewById(R.id.tips_dialog_title_text);
        tipsTitle.setText(Localization.getInstance().getString("200005", "HELPFUL TIP"));

        TextView tipsText = view.findViewById(R.id.tips_dialog_text_description);
        tipsText.setText(Localization.getInstance().getString("300002", "Hold and swipe to color faster"));

        continueButton = view.findViewById(R.id.text_continue);
        continueButton.setText(Localization.getInstance().getString("300003", "I GOT IT"));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> flurryParam = new HashMap<>();
                flurryParam.put("Draw_longtap", "Got_it");
                EventTracker.logEvent("NewbieGuide_button_click", flurryParam);
                dismiss();

                // Example: 3,500 ms on screen gives (int) 3500 / 1000 = 3 whole seconds, which is
                // passed to getRangeText with the boundaries 0 to 10.
                Map<String, String> flurryParamShowTime = new HashMap<>();
                // Elapsed milliseconds, bucketed as whole seconds. The int cast overflows only
                // after about 24.8 days (2^31 ms).
                String longclickTime = DisplayUtils.getRangeText((int)(new Date().getTime() - mStartCounting.getTime()) / 1000, new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
                flurryParamShowTime.put("Draw_longtap", longclickTime);
                EventTracker.logEvent("NewbieGuide_show_time", flurryParamShowTime);
            }
        });
        continueButton.setText(Localization.getInstance().getString("300003", "I GOT IT"));
        mHandler.postDelayed(showButtonRunnable, showDelay);


        // Logged on each initViews call, so a recreated view logs the page show again.
        Map<String, String> flurryParam = new HashMap<>();
        flurryParam.put("Draw_window", "longtap");
        EventTracker.logEvent("NewbieGuide_page_show", flurryParam);


    }

    @Override
    protected void initSettings() {
        setupDialog();
        markGuideShown();
    }

    /**
     * Uses the context saved in onAttach; the file name and key are both LONGPRESS_CONFIG, and
     * apply() writes asynchronously.
     */
    private void markGuideShown() {
        SharedPreferences sp = context.getSharedPreferences("LONGPRESS_CONFIG", Activity.MODE_PRIVATE);
        sp.edit().putBoolean("LONGPRESS_CONFIG", true).apply();
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState, Bundle arguments) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // videoView is null until initViews runs, so a resume before that does nothing.
        if (videoView != null)
            videoView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending reveal so it cannot touch continueButton after destruction; the
        // nulls make a second onDestroy() skip this block.
        if(showButtonRunnable != null){
            mHandler.removeCallbacks(showButtonRunnable);
            mHandler = null;
            showButtonRunnable = null;
        }
    }
}
