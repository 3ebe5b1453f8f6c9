/*
 * Runs a three-page tutorial in which each page plays one bundled video inside a pager, and a
 * single button moves the user forward. bindViews must run before initData, because initData
 * attaches the adapter to the pager that bindViews looks up. initData then builds one video
 * container per URI and starts the first video. When the page changes, onPageSelected pauses the
 * outgoing video and stores its position and playing state in maps keyed by page index, then
 * restores the incoming video. updatePage swaps the texts and hides the button until a delayed
 * Handler post shows it again. On the last page the button dismisses the dialog, calls the finish
 * listener and logs how long the guide was open.
 */
package com.norsalix.game.colorfy.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.talsaria.localization.Localization;
import com.ihs.app.analytics.EventTracker;
import com.ihs.app.framework.AppContext;
import com.ihs.commons.config.AppConfig;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.Layout.TextureVideoView;
import com.norsalix.game.colorfy.Layout.UnScrollingViewPage;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewbieGuideDialog extends BaseDialog implements ViewPager.OnPageChangeListener {

    public interface OnGuideFinishListener {
        void onFinish();
    }

    private static String resourceBaseUri = "android.resource://" + AppContext.getContext().getPackageName() + "/";

    /**
     * Delay in milliseconds before the button reappears on each page, read from AppConfig when the
     * dialog is constructed; 1000 is the fallback value passed in.
     */
    private final int autoShowDelay = AppConfig.getInt(1000, new String[]{"Application", "NewbieGuide", "Window_NewbieGuide_Button_show"});

    private String videoUriFirst = resourceBaseUri + R.raw.guide_pinch_to_zoom;
    private String videoUriSecond = resourceBaseUri + R.raw.guide_tap_to_color;
    private String videoUriThird = resourceBaseUri + R.raw.guide_hold_and_swipe;

    /**
     * Array order fixes the page order and its length fixes the page count: index 0 is the pinch
     * video, 1 the tap video and 2 the hold-and-swipe video, matching the cases in updatePage and
     * in the button switch.
     */
    private String[] videoUris = {videoUriFirst, videoUriSecond, videoUriThird};

    /**
     * The video maps, the dot indicators and the button switch all read currentPage;
     * onPageSelected is the only place that changes it, and previousPage holds the page being
     * left.
     */
    int currentPage = 0;
    int previousPage = 0;

    /**
     * Both maps are keyed by page index and seeded in initData with position 0 and playing true,
     * so each page starts from the beginning and autoplays on its first visit. The seeding also
     * keeps the Boolean lookups from unboxing null.
     */
    private Map<Integer, Integer> videoPositions;
    private Map<Integer, Boolean> videoPlaying;
    /**
     * Filled in initData in page order, so index i is the video on page i; onDestroy empties it
     * through clearVideos.
     */
    private List<TextureVideoView> videoViews = new ArrayList<>();
    private List<ViewGroup> videoContainers;
    private List<MediaController> mediaControllers;
    private UnScrollingViewPage viewPager;
    private List<View> pageViews;
    private TextView descriptionText;
    private TextView continueButton;
    private ImageView dotFirst;
    private ImageView dotSecond;
    private ImageView dotThird;

    /**
     * Set when the dialog object is created, not when it is shown, so the duration logged on
     * finish also covers any time before display.
     */
    private Date startTime = new Date();
    private Context context;
    private OnGuideFinishListener finishListener = null;

    private GuidePagerAdapter pagerAdapter;

    /**
     * Bound to the looper of the thread that constructs the dialog. It runs showButtonRunnable,
     * and onDestroy removes pending posts so the runnable cannot touch the button after teardown.
     */
    private Handler handler = new Handler();
    private Runnable showButtonRunnable = new Runnable() {
        @Override
        public void run() {
            continueButton.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tutorial;
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept so that initData can inflate the video layouts and markTutorialSeen can write
        // preferences, both after attach.
        context = activity;
        super.onAttach(activity);
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        videoContainers = new ArrayList<>();
        mediaControllers = new ArrayList<>();
        pageViews = new ArrayList<>();
        videoPositions = new HashMap<>();
        videoPlaying = new HashMap<>();
        viewPager.setCurrentItem(0);
        for (int i = 0; i < videoUris.length; i++) {
            // Each page gets its own inflated container, video view and MediaController, so
            // switching pages never reloads a video; the pager only adds and removes these
            // prebuilt containers.
            ViewGroup videoViewLayout = (ViewGroup) View.inflate(context, R.layout.video_view_layout, null);
            TextureVideoView textureVideoView = (TextureVideoView) videoViewLayout.findViewById(R.id.videoview);
            MediaController mediaController = new MediaController(context);
            textureVideoView.setVideoURI(Uri.parse(videoUris[i]));
            textureVideoView.setMediaController(mediaController);

            videoContainers.add(videoViewLayout);
            videoViews.add(textureVideoView);
            mediaControllers.add(mediaController);
            videoPositions.put(i, 0);
            videoPlaying.put(i, true);
        }


        pagerAdapter = new GuidePagerAdapter(context, videoContainers);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // onPageSelected does not fire for the initial page, so the first video has to be started
        // here.
        if (videoViews.get(0) != null) {
            videoViews.get(0).start();
            videoPlaying.put(0, true);
        }
    }

    @Override
    protected void bindViews(View view) {
        viewPager = (UnScrollingViewPage) view.findViewById(R.id.viewPager);
        descriptionText = (TextView) view.findViewById(R.id.textview_description);

        dotFirst = (ImageView) view.findViewById(R.id.dot_1);
        dotSecond = (ImageView) view.findViewById(R.id.dot_2);
        dotThird = (ImageView) view.findViewById(R.id.dot_3);

        continueButton = (TextView) view.findViewById(R.id.text_continue);
        // This label is replaced right away by updatePage(0) further down, which sets the
        // page-specific text from config.
        continueButton.setText(Localization.getInstance().get("300003", "I GOT IT"));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> gotEvent = new HashMap<>();
                gotEvent.put("Draw_NewbieGuide", "Got_it");
                EventTracker.logEvent("NewbieGuide_button_click", gotEvent);

                // Pages 0 and 1 only move the pager, and the resulting onPageSelected call updates
                // currentPage, the texts and the videos; page 2 ends the guide.
                switch (currentPage) {
                    case 0:
                        viewPager.setCurrentItem(1);
                        break;
                    case 1:
                        viewPager.setCurrentItem(2);
                        break;
                    case 2:
                        dismiss();
                        if (finishListener != null) {
                            finishListener.onFinish();
                        }
                        // Report how long the guide was shown, in seconds, bucketed
                        Map<String, String> showTimeEvent = new HashMap<>();
                        // The elapsed milliseconds are cast to int and then divided, which gives
                        // whole seconds. For example, 12,345 ms becomes 12, which getRangeText
                        // places against the bounds 0, 5, 10 and 20.
                        showTimeEvent.put("Draw_NewbieGuide", DisplayUtils.getRangeText((int)(new Date().getTime() - startTime.getTime()) / 1000, new int[]{0, 5, 10, 20}));
                        EventTracker.logEvent("NewbieGuide_show_time", showTimeEvent);
                        break;
                }
            }
        });

        // Sets the first page's texts, hides the button and schedules it to reappear after
        // autoShowDelay. The first page-show event is logged here because onPageSelected never
        // sees page 0 at start.
        updatePage(0);

        Map<String, String> step1Event = new HashMap<>();
        step1Event.put("Draw_window", "first");
        EventTracker.logEvent("NewbieGuide_page_show", step1Event);
    }

    @Override
    protected void refreshViews() {
        setupDialog();

        // Runs on every refresh. The preference file and the key are both named ACCURED_FLAG, and
        // apply() updates the in-memory preferences at once while writing to disk in the
        // background.
        markTutorialSeen();
    }

    private void markTutorialSeen() {
        SharedPreferences.Editor editor = context.getSharedPreferences("ACCURED_FLAG", Context.MODE_PRIVATE).edit();
        editor.putBoolean("ACCURED_FLAG", true).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the video on the current page is stopped and released; clearVideos drops the others
        // from the lists.
        if (videoViews != null && videoViews.size() > 0) {
            if (videoViews.get(currentPage) != null) {
                videoViews.get(currentPage).stopPlayback();
                videoViews.get(currentPage).release();
            }
        }

        clearVideos();

        // Pending button posts are removed before the handler reference is dropped, so a delayed
        // reveal cannot run on a torn-down view.
        handler.removeCallbacks(showButtonRunnable);
        handler = null;
        showButtonRunnable = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restore the current page's video position and playing state
        if (videoViews.get(currentPage) != null) {
            videoViews.get(currentPage).seekTo(videoPositions.get(currentPage));
            // On the first resume the seeded values give position 0 and playing true, so the
            // current video starts from the beginning.
            if (videoPlaying.get(currentPage)) {
                videoViews.get(currentPage).start();
            }
        }
    }

    private void clearVideos() {
        if (videoViews != null) {
            videoViews.clear();
        }

        if (mediaControllers != null) {
            mediaControllers.clear();
        }

        if (videoPositions != null) {
            videoPositions.clear();
        }

        if (videoPlaying != null) {
            videoPlaying.clear();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reselecting the current page returns early, so its saved position and playing flag are
        // not overwritten with its live state.
        if (position == currentPage) {
            return;
        }
        previousPage = currentPage;
        currentPage = position;

        // Pause the previous page's video and remember where it stopped
        if (videoViews.get(previousPage) != null) {
            // The flag records whether the video was running when the user left the page, so a
            // video the user paused stays paused on return.
            if (videoViews.get(previousPage).isPlaying()) {
                videoPlaying.put(previousPage, true);
                videoViews.get(previousPage).pause();
            } else {
                videoPlaying.put(previousPage, false);
            }

            // Saved whether or not the video was playing, so returning to the page resumes at the
            // same frame.
            videoPositions.put(previousPage, videoViews.get(previousPage).getCurrentPosition());
        }

        if (videoViews.get(currentPage) != null) {
            videoViews.get(currentPage).seekTo(videoPositions.get(currentPage));
            if (videoPlaying.get(currentPage)) {
                videoViews.get(currentPage).start();
            }
            // Shows the video controls for 1000 ms on each page change.
            mediaControllers.get(currentPage).show(1000);
        }

        // The selected dot gets the page2 drawable and the other two get page1. Only pages 1 and 2
        // log a page-show event here, each time they are selected; bindViews logs page 0's event
        // once.
        switch (currentPage) {
            case 0:
                updatePage(0);

                dotFirst.setBackground(getResources().getDrawable(R.drawable.page2));
                dotSecond.setBackground(getResources().getDrawable(R.drawable.page1));
                dotThird.setBackground(getResources().getDrawable(R.drawable.page1));
                break;
            case 1:
                updatePage(1);

                dotSecond.setBackground(getResources().getDrawable(R.drawable.page2));
                dotFirst.setBackground(getResources().getDrawable(R.drawable.page1));
                dotThird.setBackground(getResources().getDrawable(R.drawable.page1));

                Map<String, String> step2 = new HashMap<>();
                step2.put("Draw_window", "second");
                EventTracker.logEvent("NewbieGuide_page_show", step2);

                break;
            case 2:
                updatePage(2);

                dotThird.setBackground(getResources().getDrawable(R.drawable.page2));
                dotFirst.setBackground(getResources().getDrawable(R.drawable.page1));
                dotSecond.setBackground(getResources().getDrawable(R.drawable.page1));

                Map<String, String> step3 = new HashMap<>();
                step3.put("Draw_window", "third");
                EventTracker.logEvent("NewbieGuide_page_show", step3);
                break;
        }
    }

    public void setFinishListener(OnGuideFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    private void scheduleShowButton() {
        handler.postDelayed(showButtonRunnable, autoShowDelay);
    }

    class GuidePagerAdapter extends PagerAdapter {
        List<ViewGroup> pages;
        Context context;

        public GuidePagerAdapter(Context context, List<ViewGroup> pages) {
            this.context = context;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // The count follows the prebuilt container list, so once initData has run it equals
            // the number of video URIs.
            return pages != null ? pages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The container is only detached, not discarded: it stays in pages and is re-added
            // with its video view intact.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

    private void setupDialog() {
        // Outside taps do not close the guide and the key listener below consumes back presses, so
        // the button is the only way out.
        getDialog().setCanceledOnTouchOutside(false);
        // Swallow the back key so the guide cannot be skipped
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void updatePage(int page) {
        // Fallbacks for an index outside 0 to 2: an empty description and START.
        String descriptionString = "";
        String buttonString = "START";
        switch (page) {
            case 0:
                descriptionString = AppConfig.getString("Pinch for zoom", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_First_Text"});
                buttonString = AppConfig.getString("CONTINUE", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_First_Button"});
                break;
            case 1:
                descriptionString = AppConfig.getString("Tap cell to color", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_Second_Text"});
                buttonString = AppConfig.getString("CONTINUE", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_Second_Button"});
                break;
            case 2:
                descriptionString = AppConfig.getString("Hold and swipe to color faster", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_Third_Text"});
                buttonString = AppConfig.getString("START", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_Third_Button"});
                break;
            default:
                break;
        }

        // The button stays hidden until the configured delay has passed
        continueButton.setVisibility(View.INVISIBLE);
        descriptionText.setText(descriptionString);
        continueButton.setText(buttonString);
        // Each page change re-arms the delayed reveal of the button that was just hidden.
        scheduleShowButton();
    }
}
