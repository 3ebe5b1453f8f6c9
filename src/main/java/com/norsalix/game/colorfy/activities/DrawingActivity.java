/*
 * Runs the coloring screen for one picture. It resolves the picture from the saved state or the
 * intent, waits for its data to load, and then builds the screen in two stages driven by messages
 * on drawingHandler: START_PAINTING inflates the real layout, and the coloring view's ready
 * callback sends INIT_AUTO_PILOT, which wires the palette, props, banner and guides. During play,
 * pen, cell and status callbacks come back into the activity: a completed cell can advance the
 * palette, a falling-prop timer drops free or ad props, and a separate tipsHandler cycles hint
 * text. A Finished status plays the completion page and offers the exit path. Lifecycle methods
 * pause and resume props and GL playback, save progress on every stop, and release listeners and
 * ads on destroy.
 */
package com.norsalix.game.colorfy.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl.screen.ScreenConfig;
import com.talsaria.ads.AdPresenter;
import com.talsaria.ads.AdPreloader;
import com.talsaria.ads.BannerAd;
import com.talsaria.analytics.AppLogger;
import com.talsaria.analytics.LoginTimeUtil;
import com.talsaria.analytics.Analytics;
import com.talsaria.util.DelayedRunner;
import com.talsaria.util.ToastView;
import com.ihs.app.analytics.EventTracker;
import com.ihs.app.framework.AppContext;
import com.ihs.app.framework.activity.BaseActivity;
import com.ihs.commons.config.AppConfig;
import com.ihs.commons.log.Logger;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppGate;
import com.norsalix.game.colorfy.AppState;
import com.norsalix.game.colorfy.activities.level.LevelCompleteView;
import com.norsalix.game.colorfy.activities.level.LevelNoticeView;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.activities.settings.SettingsStorage;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PaintPaths;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.TipsRepository;
import com.norsalix.game.colorfy.art.model.Picture;
import com.norsalix.game.colorfy.art.model.Rank;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.dialog.NewbieGuideDialog;
import com.norsalix.game.colorfy.dialog.PressGuideDialog;
import com.norsalix.game.colorfy.dialog.RewardAdDialog;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.analytics.PictureStats;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.framework.utils.TaskQueue;
import com.norsalix.game.colorfy.stats.GameStats;
import com.norsalix.game.colorfy.painting.DoubleCircleGuide;
import com.norsalix.game.colorfy.painting.PaintingScene;
import com.norsalix.game.colorfy.painting.PropManager;
import com.norsalix.game.colorfy.painting.PropsManager;
import com.norsalix.game.colorfy.painting.pen.BombTool;
import com.norsalix.game.colorfy.painting.pen.ModelKind;
import com.norsalix.game.colorfy.painting.pen.Pen;
import com.norsalix.game.colorfy.painting.tool.BombCounter;
import com.norsalix.game.colorfy.painting.tool.HintCounter;
import com.norsalix.game.colorfy.painting.tool.KeyPropsVisibility;
import com.norsalix.game.colorfy.painting.tool.PaintListener;
import com.norsalix.game.colorfy.painting.tool.PaintStateListener;
import com.norsalix.game.colorfy.painting.tool.PropType;
import com.norsalix.game.colorfy.painting.view.BombAnimView;
import com.norsalix.game.colorfy.painting.view.ColoringView;
import com.norsalix.game.colorfy.painting.view.PropView;
import com.norsalix.game.colorfy.painting.view.FallingPropView;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the picture status, pen, bomb progress and prop view callback interfaces, so these
 * objects report straight back to this activity once it registers itself with them in onPainted,
 * startPainting and initPropCounts.
 */
public class DrawingActivity extends BaseActivity implements PictureLevel.StatusListener, PaintListener,
        BombTool.OnProgressListener, PropView.OnClickShowAdListener, PropView.PropActionListener {

    /**
     * Bundle key for the picture's image path. onSaveInstanceState writes it, and onCreate reads
     * it back on recreation and passes it to findItem as the id.
     */
    private static final String SAVE_KEY_PICTURE_ID = "save_picture_id";
    /**
     * SharedPreferences file and key of the boolean read by readAccuredFlag. When it is true,
     * showPendingDialog skips the newbie guide dialog. Nothing in this class writes it.
     */
    private static final String ACCURED_FLAG_STORAGE = "ACCURED_FLAG";
    private static final String ACCURED_FLAG_KEY = "ACCURED_FLAG";

    private RelativeLayout rootContainer;
    private ImageView backButton;
    private RecyclerView paletteView;
    private View paletteContainer;
    private FrameLayout bannerContainer;
    private ColoringView coloringView;
    /**
     * Scene built over pictureData and handed to coloringView. Its guide, when present, is paused
     * and resumed around the lifecycle in sandbox mode.
     */
    private PaintingScene pixelRender;
    private ArtProvider pictureData;

    /**
     * Created in loadPictureData with messageCallback. It carries the START_PAINTING,
     * INIT_AUTO_PILOT, AUTO_PROP_DROPPING and SHOW_DIALOG messages, so it must exist before any of
     * them is sent.
     */
    private DelayedRunner drawingHandler;
    /**
     * Created lazily on the first resumeLoad that finds a coloring view. It holds only the
     * five-second render check.
     */
    private DelayedRunner openGlCheckHandler;
    /**
     * Stays null until startPainting runs, so every prop path checks it for null and for
     * isAutoDropEnabled or isPropsEnabled before touching the prop views.
     */
    private PropsManager propGuide;
    private BannerAd bannerAd;
    private PenPaletteAdapter paletteAdapter;
    private PropView bombPropView;
    private FallingPropView propsView;
    private BombAnimView bombAnimView;
    private ToastView tipsToast;
    private LevelNoticeView levelView;
    private LevelCompleteView levelCompleteView;
    private FrameLayout completeFrame;
    /**
     * Set only when settings are enabled in initAutoPilot. onDestroy unregisters it.
     */
    private KeyPropsVisibility propsVisibility;
    private BombCounter bombController;
    private HintCounter hintController;

    private PictureLevel pictureInfo;
    PageLauncher.DrawSourceExtra showDrawSource;

    /**
     * Static, so every instance shares it. startPainting reloads it from preferences, and
     * setLongPressConfigured raises it once the long-press guide is no longer needed.
     */
    private static boolean longPressConfigured;
    /**
     * Milliseconds to wait before the long-press guide dialog, 15000 unless the config overrides
     * it.
     */
    private final int longTapWindowDelay = AppConfig.getInt(
            15000, "Application", "NewbieGuide", "Draw_Window_Longtap_show");
    /**
     * True when a long-press guide message was still queued at onStop, so that onRestart queues it
     * again with the full delay.
     */
    private boolean pressGuidePending = false;
    private boolean accuredFlag = false;
    /**
     * Milliseconds before the next falling prop. It resets to the guide's drop interval on init or
     * on a tap and grows by addTimeNoClick after each drop. With an interval of 20000 and the
     * default 10000, two untapped drops push it to 30000 and then 40000.
     */
    private int nextDropDelay = 0;
    /**
     * Extra delay in milliseconds added after each drop. initProps reads it from config with a
     * default of 10000.
     */
    private int addTimeNoClick = 0;
    private int bombGuideNumber = 0;

    /**
     * Used only on tipsHandler, so it does not clash with drawingHandler's id 1-free set of 2, 3,
     * 4 and 101.
     */
    private static final int MESSAGE_ID_AUTO_PILOT_DRAWING = 1;

    /**
     * Each delivered message shows one tip. showTipsMessage then queues the next tick itself,
     * which keeps the cycle going.
     */
    private Handler.Callback autoPilotCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showTipsMessage();
            return false;
        }
    };

    private DelayedRunner tipsHandler = new DelayedRunner(autoPilotCallback);
    /**
     * Config values are in seconds and are converted to milliseconds here. With the defaults, the
     * first tip appears after 30000 ms and later ones every 60000 ms.
     */
    private int tipsCycleTime = AppConfig.getInt(60, "Application", "tips_cycle_time") * 1000;
    private int tipsTriggerTime = AppConfig.getInt(30, "Application", "tips_trigger_time") * 1000;
    /**
     * Kept in a field so the listener handed to pictureData stays referenced for as long as the
     * activity exists.
     */
    private TaskQueue.TaskListener dataLoadedListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records the creation and stage before any early finish, so that even aborted launches
        // are counted.
        GameStats.onDrawingCreated();
        AppState.currentStage = "DrawingActivity_onCreate";
        // Must run before shouldShowAd below. The first visit raises the count to 1 and shows no
        // interstitial, and the second raises it to 2 and shows one.
        incrementEnterCount();
        enableCutoutMode();
        // A lightweight loading layout stays up until the picture data is ready. initViews later
        // replaces it with activity_drawing.
        setContentView(R.layout.activity_drawing_loading);

        String idToLoad;
        if (savedInstanceState != null) {
            // The activity is being re-created. Use the saved instance state for initialization.
            idToLoad = savedInstanceState.getString(SAVE_KEY_PICTURE_ID);
        } else {
            // Activity is created fresh. Use the passed intent for initialization.
            idToLoad = getIntent().getStringExtra("PICTURE_ID");
        }

        // An unknown id is logged as an exception and the activity finishes. The early return
        // skips all setup, so later code can assume pictureInfo is non-null.
        pictureInfo = PictureManager.getInstance().findItem(idToLoad);
        if (pictureInfo == null) {
            Map<String, String> infoMap = new HashMap<>();
            infoMap.put(EventLogger.ERROR_KEY, "drawing_init_data_get_meta_null_" + idToLoad);
            EventTracker.logEvent(EventLogger.EXCEPTION_EVENT, infoMap);
            finish();
            return;
        }
        // A picture that resolves to the default placeholder image is refused. The error event
        // carries the time since app launch.
        if (pictureInfo.getImagePath().equals(PictureManager.getInstance().getDefaultPicture().getImagePath())) {
            Map<String, String> infoMap = new HashMap<>();
            infoMap.put(AppLogger.KEY_REASON, "drawing_get_default_meta");
            infoMap.put("launchTime", String.valueOf(System.currentTimeMillis() - AppState.getLaunchTime()));
            EventTracker.logEvent(AppLogger.EVENT_ERROR, infoMap);
            finish();
            return;
        }

        loadPictureData();

        // Interstitial ad from the second visit on
        if (shouldShowAd()) {
            AdPreloader.showInterstitial(this, getSupportFragmentManager(), "Enter", "before", null);
        }
    }

    /**
     * On API 28 and above, lets the window draw into the short-edge display cutout. On older
     * versions it does nothing.
     */
    private void enableCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }

    /**
     * Handles START_PAINTING. Every view lookup must come after this setContentView, because the
     * loading layout has none of these ids. The toast is limited to the screen width minus 70 px.
     */
    private void initViews() {
        setContentView(R.layout.activity_drawing);
        rootContainer = findViewById(R.id.root_container);
        backButton = findViewById(R.id.iv_back);
        paletteView = findViewById(R.id.palette_view);
        paletteContainer = findViewById(R.id.palette_container);
        tipsToast = findViewById(R.id.drawing_tips_text);
        bombAnimView = findViewById(R.id.bomb_anim_view);
        tipsToast.setMaxWidth(DisplayUtils.getScreenWidth() - 70);

        completeFrame = findViewById(R.id.frame_complete);

        bindBackButton();
        // Must come before INIT_AUTO_PILOT can arrive, because that message is sent only from the
        // ready listener registered here.
        initColoringView();
        addDebugButtons();
    }

    /**
     * Debug builds only. Adds two 50 dp buttons next to each other, starting at the horizontal
     * middle and 50 dp to its left. Finish forces the FINISHED status, which runs the completion
     * path. +Bomb adds 100 bombs through a temporary BombCounter that is unregistered right away.
     */
    private void addDebugButtons() {
        if (AppContext.debugMode) {
            ConstraintLayout mainLayout = findViewById(R.id.main_layout);
            TextView finishButton = new TextView(this);
            finishButton.setId(View.generateViewId());
            finishButton.setBackgroundColor(Color.BLUE);
            finishButton.setText("Finish");
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pictureInfo.setStatus(Picture.PaintStatus.FINISHED);
                }
            });
            mainLayout.addView(finishButton);

            ConstraintSet finishConstraints = new ConstraintSet();
            finishConstraints.constrainWidth(finishButton.getId(), (int) DisplayUtils.dpToPx(50));
            finishConstraints.constrainHeight(finishButton.getId(), (int) DisplayUtils.dpToPx(50));
            finishConstraints.connect(finishButton.getId(), ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START, DisplayUtils.getScreenWidth() / 2);
            finishConstraints.applyTo(mainLayout);

            TextView bombButton = new TextView(this);
            bombButton.setId(View.generateViewId());
            bombButton.setBackgroundColor(Color.RED);
            bombButton.setText("+Bomb");
            bombButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BombCounter bombCounter = new BombCounter();
                    bombCounter.addBombs(100);
                    bombCounter.unregister();
                }
            });
            mainLayout.addView(bombButton);

            ConstraintSet bombConstraints = new ConstraintSet();
            bombConstraints.constrainWidth(bombButton.getId(), (int) DisplayUtils.dpToPx(50));
            bombConstraints.constrainHeight(bombButton.getId(), (int) DisplayUtils.dpToPx(50));
            bombConstraints.connect(bombButton.getId(), ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START,
                    DisplayUtils.getScreenWidth() / 2 - (int) DisplayUtils.dpToPx(50));
            bombConstraints.applyTo(mainLayout);

        }
    }

    /**
     * Binds the scene and data to the GL view. The ready listener is the only sender of
     * INIT_AUTO_PILOT, so the second setup stage waits until the view can draw.
     */
    private void initColoringView() {
        coloringView = findViewById(R.id.coloring_GameSurfaceView);

        pixelRender = new PaintingScene(pictureData, this);
        pixelRender.setPaintStateListener(new PaintStateListener() {
            @Override
            public void onPaintStateChanged(boolean isFirstPainted) {
            }
        });
        coloringView.setPicture(pictureData);
        coloringView.setPixelRender(pixelRender);
        coloringView.setReadyListener(new ColoringView.ReadyListener() {
            @Override
            public void onReady() {
                drawingHandler.sendEmptyMessage(MESSAGE_ID_INIT_AUTO_PILOT);
            }
        });
    }

    /**
     * drawingHandler is created first because both branches send to it. Even when the data is
     * already loaded, START_PAINTING goes through the message queue, so onCreate finishes before
     * the layout swap. Otherwise the update listener sends the same message once loading ends.
     */
    private void loadPictureData() {
        drawingHandler = new DelayedRunner(messageCallback);
        pictureData = pictureInfo.getPictureData();
        showDrawSource = (PageLauncher.DrawSourceExtra) getIntent().getSerializableExtra("show_draw_source");
        // A missing source extra is replaced with an EMPTY source, so the logging calls never
        // receive null.
        if (null == showDrawSource) {
            showDrawSource = new PageLauncher.DrawSourceExtra(PageLauncher.DrawSourceExtra.SourceType.EMPTY, null);
        }
        if (pictureData.isLoaded()) {
            drawingHandler.sendEmptyMessage(MESSAGE_ID_START_PAINTING);
        } else {
            dataLoadedListener = new TaskQueue.TaskListener() {
                @Override
                public void onFinished() {
                    drawingHandler.sendEmptyMessage(MESSAGE_ID_START_PAINTING);
                }
            };
            pictureData.setUpdateListener(dataLoadedListener);
        }
        reportPictureLoaded();
    }

    /**
     * Logs two topics, one from the picture's open reason combined with the source and one from
     * the source alone.
     */
    private void reportPictureLoaded() {
        EventLogger.logPictureClickTopics(new String[]{
                PictureStats.topicForEvent(pictureInfo.getOpenReason(), showDrawSource),
                PictureStats.topicForPicture(showDrawSource)
        });
    }

    /**
     * Builds the notice view once and adds it to completeFrame. Later calls reuse it, and OK
     * leaves through finishDrawing with an ad.
     */
    private void ensureLevelView() {
        if (levelView == null) {
            levelView = new LevelNoticeView(this);
            completeFrame.addView(levelView);
            levelView.setClickListener(new LevelNoticeView.OnNoticeClickListener() {
                @Override
                public void onOkClicked() {
                    finishDrawing(true, true, "complete");
                }
            });
        }
    }

    /**
     * Lazily builds the level-complete page. OK leaves with a possible ad, onFinish closes without
     * one, and the back button is shown only while a custom animation plays.
     */
    private void ensureLevelCompleteView() {
        if (levelCompleteView == null) {
            levelCompleteView = new LevelCompleteView(this);
            completeFrame.addView(levelCompleteView);
            levelCompleteView.setActionListener(new LevelCompleteView.ActionCallback() {

                @Override
                public void onOkClicked() {
                    finishDrawing(true, true, "complete");
                }

                @Override
                public void onFinish() {
                    finish();
                }

                @Override
                public void onAnimationStart(boolean isCustom) {
                    backButton.setVisibility(isCustom ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDrawing(true, true, "exit");
            }
        });
    }

    /**
     * The card is offset by the coloring view's boundary so it lines up with the picture on
     * screen. A 10 ms fade to alpha 0 stands in for an immediate hide, and its end callback then
     * removes the root, plays the entrance and slides the palette away.
     */
    private void showCompleteView() {
        backButton.setVisibility(View.GONE);
        ensureLevelView();

        levelView.setPictureId(pictureInfo.getImagePath())
                .setCardMargin(coloringView.getBoundary().left)
                .setCardMarginTop(coloringView.getBoundary().top)
                .bindLayout();
        completeFrame.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootContainer, "alpha", 0f);
        animator.setDuration(10);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootContainer.setVisibility(View.GONE);
                levelView.playEntrance();
                hidePaletteAndFrame();
            }
        });
        animator.start();
    }

    /**
     * Same sequence as showCompleteView, but for the level-complete page, whose completeLevel runs
     * once the root is hidden.
     */
    private void showLevelCompleteView() {
        backButton.setVisibility(View.GONE);
        ensureLevelCompleteView();

        levelCompleteView
                .setPictureId(pictureInfo.getImagePath())
                .setLeftMargin(coloringView.getBoundary().left)
                .setTopMargin(coloringView.getBoundary().top)
                .refresh();

        completeFrame.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootContainer, "alpha", 0f);
        animator.setDuration(10);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootContainer.setVisibility(View.GONE);
                levelCompleteView.completeLevel();
                hidePaletteAndFrame();
            }
        });
        animator.start();
    }

    /**
     * Slides the palette and banner down by three times the palette height over 440 ms (a 120 px
     * palette moves 360 px), then removes both from layout. It relies on initBanner having set
     * bannerContainer.
     */
    private void hidePaletteAndFrame() {
        AnimatorSet animatorSet = new AnimatorSet();
        final float offset = 3 * paletteContainer.getHeight();
        ObjectAnimator paletteAnimator = ObjectAnimator.ofFloat(paletteContainer, "translationY", 0f, offset);
        ObjectAnimator bannerAnimator = ObjectAnimator.ofFloat(bannerContainer, "translationY", 0f, offset);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorSet.setDuration(440);
        animatorSet.playTogether(paletteAnimator, bannerAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                paletteContainer.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }

    /**
     * Records the exit time and clears the page type. With an ad, the quit is logged and the
     * activity finishes inside the callback whether or not the ad showed. Without one, both happen
     * at once.
     */
    private void finishDrawing(final boolean unfinished, boolean withAd, final String source) {
        GameStats.setLastDrawingTime(System.currentTimeMillis());
        PageTracker.setCurrentPage(PageTracker.PageType.UN_KNOW);
        if (withAd && shouldShowAd()) {
            AdPreloader.showInterstitial(this, getSupportFragmentManager(), "homepage", source,
                    new AdPresenter.ShowCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            EventLogger.logPictureQuitIfUnfinished(unfinished, pictureInfo, pictureData, showDrawSource);
                            finish();
                        }
                    });
        } else {
            EventLogger.logPictureQuitIfUnfinished(unfinished, pictureInfo, pictureData, showDrawSource);
            finish();
        }
    }

    /**
     * Called when a pen is chosen. Bomb pens also get this activity as their progress listener, so
     * onProgress can move the bomb animation.
     */
    @Override
    public void onPainted(Pen pen) {
        Logger.debug("pentest", "DrawingActivity onItemSelect");
        applyPen(pen);
        if (pen.getMode() == ModelKind.Bomb) {
            ((BombTool) pen).setOnProgressListener(this);
        }
    }

    /**
     * After each completed fill, zooms toward another unpainted cell of the same colour.
     */
    @Override
    public void onCompleted() {
        focusNextUnpainted();
    }

    private void applyPen(Pen pen) {
        coloringView.setCurrentPen(pen);
    }
    /**
     * Uses the last selected pen's colour. A colour value of 0 returns without zooming, and a null
     * result from findUnpaintedCell only logs.
     */
    private void focusNextUnpainted() {
        int penColor = coloringView.getLastSelectPen().getCurrentColor();
        if (penColor == 0) {
            return;
        }

        Rank point = pictureData.findUnpaintedCell(penColor);
        if (point != null) {
            Logger.debug("NextNotPaintPoint", "x / y = " + point.minRank + " / " + point.maxRank);
            // minRank and maxRank of the returned Rank are passed to zoomToPoint as the target
            // coordinates.
            coloringView.zoomToPoint(point.minRank, point.maxRank);
        } else {
            Logger.debug("NextNotPaintPoint", "no point find");
        }
    }

    /**
     * Only the Finished status is acted on. Other statuses are ignored.
     */
    @Override
    public void onStatusChanged(PictureLevel.PictureStatus status) {
        if (status == PictureLevel.PictureStatus.Finished) {
            onPictureFinished();
        }
    }

    /**
     * Stops the tip cycle first so no tip appears over the completion page. The choice between the
     * two completion views is made only after the complete animation ends. Auto-dropping props are
     * paused and hidden at once.
     */
    public void onPictureFinished() {
        GameStats.setLastDrawingTime(System.currentTimeMillis());
        tipsHandler.removeCallbacksAndMessages(null);
        coloringView.playCompleteAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (AbTestConfig.useLevelCompletePage()) {
                    showLevelCompleteView();
                } else {
                    showCompleteView();
                }
            }
        });

        if (propGuide != null && propGuide.isAutoDropEnabled()) {
            cancelProp();
            propsView.setVisibility(View.GONE);
        }
        EventLogger.logPictureComplete(pictureInfo, pictureData, showDrawSource);
    }

    /**
     * Message ids for drawingHandler. AUTO_PROP_DROPPING (2) is declared further down.
     */
    private static final int MESSAGE_ID_START_PAINTING = 3;
    private static final int MESSAGE_ID_INIT_AUTO_PILOT = 4;
    private static final int MESSAGE_ID_SHOW_DIALOG = 101;

    /**
     * Dispatches drawingHandler messages and returns true for every id, marking each as handled.
     */
    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ID_START_PAINTING:
                    initViews();
                    break;

                case AUTO_PROP_DROPPING:
                    onAutoPropTick();
                    break;

                // startPainting has to run before resumeLoad, because resumeLoad needs propGuide
                // and the coloring view. The earlier call from onResume found both still null and
                // returned early. initBanner also sets bannerContainer, which hidePaletteAndFrame
                // needs later.
                case MESSAGE_ID_INIT_AUTO_PILOT:
                    startPainting();
                    resumeLoad();
                    initBanner();
                    hideMask();
                    initAutoPilot();
                    break;

                case MESSAGE_ID_SHOW_DIALOG:
                    // The flag is checked again when the message fires, so a guide configured
                    // during the delay is not shown.
                    if (!longPressConfigured) {
                        PressGuideDialog fragment = new PressGuideDialog();
                        fragment.show(getSupportFragmentManager(), "");
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Registers this activity for status changes, builds the prop guide and loads both guide flags
     * before the palette, which needs pixelRender from initColoringView. Props are set up only
     * when the guide enables them. In sandbox mode, or when the guide is skipped, only the tip
     * timer starts; otherwise the dialog sequence decides.
     */
    private void startPainting() {
        EventLogger.logStep4();
        pictureInfo.addStatusListener(this, this);

        propGuide = new PropsManager(pictureInfo.getImagePath());
        accuredFlag = readAccuredFlag();
        longPressConfigured = readLongPressConfig();

        initPalette();
        PaintPaths.getInstance().setCurrentLevel(pictureInfo);
        EventLogger.logPictureEnter(pictureInfo, showDrawSource);

        if (propGuide.isPropsEnabled()) {
            initPropCounts();
            initProps();
        }

        if (AbTestConfig.isSandBoxEnabled() || DisplayUtils.shouldSkipGuide()) {
            tipsHandler.sendEmptyMessageDelayed(MESSAGE_ID_AUTO_PILOT_DRAWING, tipsTriggerTime);

        } else {
            showPendingDialog();
        }
        PageTracker.setCurrentPage(PageTracker.PageType.DRAWING);
        Analytics.logEvent("picture_page_shown");
        GameStats.recordPicture(pictureData.getImageWidth(), pictureData.getImageHeight());
    }

    /**
     * When the stored flag is set, the newbie guide is skipped: the long-press guide is queued
     * only if it is not yet configured, and tips start after the trigger time. Otherwise both
     * timers start only after the newbie guide finishes. There the long-press message is queued
     * without a check, and the SHOW_DIALOG handler filters it instead.
     */
    private void showPendingDialog() {
        if (accuredFlag) {
            if (!longPressConfigured) {
                drawingHandler.sendEmptyMessageDelayed(MESSAGE_ID_SHOW_DIALOG, longTapWindowDelay);
            }
            tipsHandler.sendEmptyMessageDelayed(MESSAGE_ID_AUTO_PILOT_DRAWING, tipsTriggerTime);
        } else {
            NewbieGuideDialog newbieGuideDialog = new NewbieGuideDialog();
            newbieGuideDialog.setFinishListener(new NewbieGuideDialog.OnGuideFinishListener() {
                @Override
                public void onFinish() {
                    drawingHandler.sendEmptyMessageDelayed(MESSAGE_ID_SHOW_DIALOG, longTapWindowDelay);
                    tipsHandler.sendEmptyMessageDelayed(MESSAGE_ID_AUTO_PILOT_DRAWING, tipsTriggerTime);
                }
            });
            newbieGuideDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Returns the stored boolean, or false when the key is absent.
     */
    private boolean readAccuredFlag() {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(ACCURED_FLAG_STORAGE, 0);
        if (preferences.getBoolean(ACCURED_FLAG_KEY, false)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the persisted long-press flag from its own preference file, defaulting to false.
     */
    private boolean readLongPressConfig() {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("LONGPRESS_CONFIG", 0);
        if (preferences.getBoolean("LONGPRESS_CONFIG", false)) {
            return true;
        }
        return false;
    }

    /**
     * Static, so other screens can call it. The write happens only on the first call while the
     * static flag is false, and apply() saves it asynchronously.
     */
    public static void setLongPressConfigured() {
        if (!longPressConfigured) {
            longPressConfigured = true;
            AppContext.getContext().getSharedPreferences("LONGPRESS_CONFIG", 0)
                    .edit().putBoolean("LONGPRESS_CONFIG", true).apply();
        }
    }


    /**
     * Sets up a single-row horizontal palette. With auto-select, pen 0 is chosen unless it is
     * editable, in which case findNextBrush searches from index 0; the adapter, the scene and the
     * scroll position are all set to that index. Without auto-select, the AB config applies pen 0
     * or pen 1, and pen 1 requires at least two pens.
     */
    private void initPalette() {
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false);

        paletteView.setLayoutManager(layoutManager);
        paletteView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view,
                                RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        paletteAdapter = new PenPaletteAdapter(this, pictureData);
        paletteView.setAdapter(paletteAdapter);

        int firstPenIndex = 0;
        if (AppGate.isAutoSelectEnabled()) {
            Pen firstPen = paletteAdapter.getPens().get(0);
            if (firstPen.isEditable()) {
                firstPenIndex = paletteAdapter.findNextBrush(0, pictureData);
            }
            paletteAdapter.selectPen(firstPenIndex);
            pixelRender.setSelectedIndex(firstPenIndex);
            paletteView.scrollToPosition(firstPenIndex);

        } else {
            if (AbTestConfig.startWithSecondPen()) {
                Pen firstPen = paletteAdapter.getPens().get(1);
                applyPen(firstPen);

            } else {
                Pen firstPen = paletteAdapter.getPens().get(0);
                applyPen(firstPen);

            }
        }

        // every pen reports when it starts and ends drawing
        for (Pen pen : paletteAdapter.getPens()) {
            pen.setListener(drawRectListener);
        }

        // onDestroy removes this listener again through unbindPictureListener.
        pictureData.addChangeListener(paletteSelectListener);
    }

    /**
     * Acts only when a cell becomes completed and auto-select is on. A pen index below 0 means the
     * cell matches no palette pen. When findNextBrush returns the current index, nothing else is
     * left to switch to, so the selection stays.
     */
    private ArtProvider.Listener paletteSelectListener = new ArtProvider.Listener() {
        @Override
        public void onCellChanged(int cellIndex, boolean isCompleted) {
            if (!isCompleted) {
                return;
            }
            if (AppGate.isAutoSelectEnabled()) {
                // find current index
                int currentIndex = paletteAdapter.indexOfPen(cellIndex);
                if (currentIndex < 0) {
                    return;
                }
                int nextBrushIndex = paletteAdapter.findNextBrush(currentIndex, pictureData);
                if (nextBrushIndex == currentIndex) {
                    return;
                }
                paletteView.scrollToPosition(nextBrushIndex);
                paletteAdapter.selectPen(nextBrushIndex);
            }
        }
    };

    private int delayCount = 0;
    /**
     * Guards the one-time start logging in onPictureStarted for the lifetime of this activity.
     */
    private boolean rectDrawed = false;
    /**
     * Both the start and the end of a stroke call onPictureStarted. Logging runs only on the first
     * call, but the thumbnail refreshes after every stroke.
     */
    private Pen.PenListener drawRectListener = new Pen.PenListener() {
        @Override
        public void onStart() {
            Logger.debug("Pen.DrawRectListener", "drawRect rectDrawed = " + rectDrawed);
            onPictureStarted();
        }

        @Override
        public void onEnd() {
            onPictureStarted();
        }
    };

    /**
     * Lets the coloring view accept input and removes the loading mask if the current layout has
     * one.
     */
    private void hideMask() {
        if (coloringView != null) {
            coloringView.setInitFinished(true);
        }

        if (findViewById(R.id.view_mask) != null) {
            findViewById(R.id.view_mask).setVisibility(View.GONE);
        }
    }

    /**
     * When settings are enabled, adds the settings button and follows prop visibility. Showing
     * replaces propGuide and rebuilds the prop views and counters, and each rebuild attaches a new
     * FallingPropView; hiding calls hideProps.
     */
    private void initAutoPilot() {
        EventLogger.logStep5();
        if (SettingsStorage.getInstance().isSettingsEnabled()) {
            coloringView.createSettingsButton();
            propsVisibility = new KeyPropsVisibility(new KeyPropsVisibility.VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean isShown) {
                    // when shown, rebuild the props for this picture
                    if (isShown) {
                        propGuide = new PropsManager(pictureInfo.getImagePath());
                        initPropCounts();
                        initProps();
                    } else {
                        hideProps();
                    }
                }
            });
        }
    }

    /**
     * Detaches the falling view's listener and drops any queued AUTO_PROP_DROPPING message, so no
     * prop falls while the props are hidden.
     */
    private void hideProps() {
        if (bombPropView != null) {
            bombPropView.setVisibility(View.GONE);
        }

        if (propsView != null) {
            propsView.setVisibility(View.GONE);
            propsView.setPropsListener(null);
            drawingHandler.removeMessages(AUTO_PROP_DROPPING);
        }

        RelativeLayout propsArea = findViewById(R.id.props_area);
        propsArea.setVisibility(View.GONE);
    }

    /**
     * On the first stroke, logs the picture start and marks it started. It fires the daily
     * first-picture event when the started count for the current login day equals 1, then adds the
     * picture to My Art.
     */
    private void onPictureStarted() {
        if (!rectDrawed) {
            rectDrawed = true;
            PropManager.logPictureStart();
            PaintPaths.getInstance().markPictureStarted();
            int loginCount = LoginTimeUtil.getLoginDayCount();
            int dailyPaintCount = PaintPaths.getInstance().getStartedCount(loginCount);
            if (dailyPaintCount == 1) {
                Analytics.logEvent("daily_first_picture_begin");
            }

            EventLogger.logPictureBegin(pictureInfo, showDrawSource);
            pictureInfo.addToMyArt();
        }
        if (coloringView != null) {
            coloringView.refreshThumbnail();
        }
    }

    /**
     * type is 1 for a bomb ad prop and 0 otherwise, as passed by onPropGranted. An award prop
     * plays the falling view's reward ad. A non-award bomb asks the bomb view for a double reward.
     * A dismissal without reward clears the award-clicked state and resumes or reschedules the
     * drop.
     */
    private void showPropDialog(final boolean fromAward, final int type) {
        RewardAdDialog fragment = new RewardAdDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        fragment.setListener(new RewardAdDialog.RewardAdListener() {
            @Override
            public void onWatchAdClicked() {
                if (fromAward) {
                    propsView.showRewardAd();
                } else {
                    if (type == 1) {
                        bombPropView.showDoubleRewardAd();
                    }
                }
            }

            @Override
            public void onDismissed(boolean isRewardSuccess) {
                if (!isRewardSuccess) {
                    updateAwardProps(true);
                }
            }
        });
        fragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Wires the bomb button's ad-unavailable toast, whose text comes from config with an English
     * default. It creates the falling prop view hidden and adds it to the first child of the
     * content root. With auto-drop on: a tap resets the delay, a granted prop opens the reward
     * dialog and pauses falling, and the end of a fall schedules the next drop.
     */
    private void initPropCounts() {
        bombPropView = findViewById(R.id.prop_bomb_view);
        bombPropView.setAdPrepareListener(new PropView.AdPrepareListener() {
            @Override
            public void onAdUnavailable() {
                String tips = AppConfig.getString("AD is not available,please try again later",
                        "Application", "Description", "ad_not_ready");
                tipsToast.showText(tips);
            }
        });
        bombPropView.setOnClickShowAdListener(this);

        propsView = new FallingPropView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        propsView.setId(View.generateViewId());
        propsView.setLayoutParams(params);
        propsView.setVisibility(View.GONE);

        final ViewGroup contentView = findViewById(android.R.id.content);
        ((ViewGroup) contentView.getChildAt(0)).addView(propsView);

        if (propGuide != null && propGuide.isAutoDropEnabled()) {
            propsView.setPropsListener(new FallingPropView.PropsListener() {
                @Override
                public void onPropTapped() {
                    nextDropDelay = propGuide.getDropInterval();
                }

                @Override
                public void onPropGranted(PropType propType) {
                    showPropDialog(true, propType == PropType.Bomb_AD ? 1 : 0);
                    cancelProp();
                }

                @Override
                public void onFallEnded() {
                    scheduleNextProp();
                }
            });
        }

        RelativeLayout propsArea = findViewById(R.id.props_area);
        propsArea.setVisibility(View.VISIBLE);
        // hideProps hid the bomb button too
        bombPropView.setVisibility(View.VISIBLE);
    }

    /**
     * Only logged. No state changes when a prop runs out.
     */
    @Override
    public void onPropEmpty() {
        Logger.debug("PropViewTest", "drawingactivity onPropsCountChange");
    }

    /**
     * Binds the bomb button and starts the drop delay at the configured interval. It creates the
     * bomb and hint counters that releaseProps later unregisters, and reads the no-click extra
     * time (default 10000 ms) and the bomb guide number (default 10).
     */
    private void initProps() {
        bombPropView.bind(this, PropType.Bomb);

        if (propGuide != null && propGuide.isAutoDropEnabled()) {
            // nextDropDelay is the delay in milliseconds before the next prop drops.
            nextDropDelay = propGuide.getDropInterval();
        }

        bombController = new BombCounter();
        hintController = new HintCounter();
        addTimeNoClick = AppConfig.getInt(10000, "Application", "BucketAndBomb", "no_click_add_time");
        bombGuideNumber = AppConfig.getInt(10, "Application", "BucketAndBomb", "bomb_guide_number");
    }

    private static final int AUTO_PROP_DROPPING = 2;

    /**
     * Shows the count label for the tapped prop type on the falling view, if that view exists.
     */
    @Override
    public void onPropClicked(PropType type) {
        if (propsView != null) {
            propsView.showCountLabel(type);
        }
    }

    /**
     * Any queued drop is removed before a new one is queued, so at most one AUTO_PROP_DROPPING is
     * pending. A delay of 0 is treated as a config read error, and nothing is queued.
     */
    private void scheduleNextProp() {
        // Whether auto pilot is ready or not.
        if (propGuide != null && propGuide.isAutoDropEnabled()) {
            int nextDropTime = nextDropDelay;
            if (nextDropTime != 0) {
                drawingHandler.removeMessages(AUTO_PROP_DROPPING);
                drawingHandler.sendEmptyMessageDelayed(AUTO_PROP_DROPPING, nextDropTime);
            } else {
                Logger.debug("PropViewTest", "Config read error");
            }
        } else {
            Logger.debug("PropViewTest", "Autopilot close");
        }
    }

    /**
     * Asks the guide for the next prop. Ad props go through the reward-ad check and all other
     * types drop for free.
     */
    private void onAutoPropTick() {
        PropType prop = propGuide.nextProp();
        Logger.debug("PropViewTest", "getAProp = " + prop.toString());
        if (prop == PropType.Bomb_AD || prop == PropType.Hint_AD) {
            fallDownADProp(prop);
        } else {
            fallDownFreeProp(prop);
        }
    }

    /**
     * Drops the ad prop only when a reward ad is ready, and then lengthens the next delay. If no
     * ad is ready, the drop is rescheduled with the delay unchanged, so nothing falls this round.
     */
    private void fallDownADProp(PropType type) {
        boolean isPrepared = AdPresenter.prepareReward("reward", "fall_bomb");
        Logger.debug("PropViewTest", "fallDownADProps adPrepare = " + isPrepared);
        if (isPrepared) {
            propsView.showProp(type, propGuide.getFallStartX());
            nextDropDelay += addTimeNoClick;
        } else {
            scheduleNextProp();
        }
    }

    /**
     * Freezes the current fall and cancels the pending drop. updateAwardProps later resumes or
     * reschedules.
     */
    private void cancelProp() {
        propsView.pauseFall();
        drawingHandler.removeMessages(AUTO_PROP_DROPPING);
    }

    /**
     * Every type other than Bomb_Free uses up the daily free hint allowance. Like ad drops, each
     * free drop adds addTimeNoClick to the next delay.
     */
    private void fallDownFreeProp(PropType type) {
        propsView.showProp(type, propGuide.getFallStartX());

        if (type == PropType.Bomb_Free) {
            PropManager.consumeDailyFreeBomb();
        } else {
            PropManager.consumeDailyFreeHint();
        }

        nextDropDelay += addTimeNoClick;
    }

    /**
     * The container is looked up before the placement check, so hidePaletteAndFrame can animate it
     * even when no banner loads. A failed load only shows a toast in debug builds.
     */
    private void initBanner() {
        bannerContainer = findViewById(R.id.show_banner);
        if (!AdPresenter.isPlacementOn("drawing")) {
            return;
        }
        bannerAd = new BannerAd("banner", bannerContainer);
        bannerAd.loadAd(new BannerAd.ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerAd.show();
                } else {
                    if (AppContext.debugMode) {
                        tipsToast.showText("Banner Prepare Failed...");
                    }
                }
            }
        });
    }

    /**
     * Back behaves like the back button: it leaves with a possible interstitial.
     */
    @Override
    public void onBackPressed() {
        finishDrawing(true, true, "exit");
    }

    /**
     * Saves the image path, which onCreate feeds back to findItem when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(SAVE_KEY_PICTURE_ID, pictureInfo.getImagePath());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // Paired with the +now in onPause, so the total accumulates visible time. A resume at 1000
        // and a pause at 5000 add -1000 + 5000 = 4000 ms.
        GameStats.addDrawingDuration(-System.currentTimeMillis());
        super.onResume();
        resumeLoad();
    }

    /**
     * Runs on every onResume and once more at INIT_AUTO_PILOT. The render flag is cleared and any
     * earlier check cancelled, so only the latest resume is measured. Award props resume their
     * fall or are rescheduled.
     */
    private void resumeLoad() {
        AppState.currentStage = "DrawingActivity_onResume";
        updateAwardProps(false);
        if (coloringView != null) {
            if (openGlCheckHandler == null) {
                openGlCheckHandler = new DelayedRunner();
            }
            // report when the GL view has not rendered within five seconds
            ScreenConfig.frameRendered = false;
            openGlCheckHandler.removeCallbacksAndMessages(null);
            openGlCheckHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ScreenConfig.frameRendered) {
                        AppLogger.logError("OpenGLViewBlack");
                    }
                }
            }, 5000);
            coloringView.onResume();
        }

        resumeAutoPilot();
    }

    /**
     * In sandbox mode, restarts a paused guide. The restart is posted to drawingHandler, so it
     * runs after the current resume work.
     */
    private void resumeAutoPilot() {
        if (AbTestConfig.isSandBoxEnabled() && pixelRender != null && pixelRender.getGuide() != null) {
            if (pixelRender.getGuide().getState() == DoubleCircleGuide.PlayState.Paused) {
                drawingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pixelRender.getGuide().start();
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless auto-drop is on. A true argument clears the award-clicked state after an
     * unrewarded dialog. A prop caught mid-fall resumes; otherwise a new drop is queued.
     */
    private void updateAwardProps(boolean showRewardVideo) {
        if (propGuide == null || !propGuide.isAutoDropEnabled()) {
            return;
        }

        if (showRewardVideo) {
            propsView.setAwardPropsClicked(false);
        }

        if (propsView.isFalling()) {
            propsView.resumeFall();
        } else {
            scheduleNextProp();
        }
    }

    @Override
    protected void onPause() {
        // Adds now to close the span that onResume opened with -now.
        GameStats.addDrawingDuration(System.currentTimeMillis());
        super.onPause();
        AppState.currentStage = "DrawingActivity_onPause";
        // Pauses falling props and the GL view. Sandbox playback stops only while its guide is
        // running.
        pauseProps();
        if (coloringView != null) {
            coloringView.onPause();
        }
        pauseColoring();
    }

    private void pauseProps() {
        if (propGuide != null && propGuide.isAutoDropEnabled()) {
            cancelProp();
        }
    }

    /**
     * Stops pixel playback only in sandbox mode, when the guide exists and is Running.
     */
    private void pauseColoring() {
        if (AbTestConfig.isSandBoxEnabled()) {
            if (pixelRender != null && pixelRender.getGuide() != null) {
                if (pixelRender.getGuide().getState() == DoubleCircleGuide.PlayState.Running) {
                    coloringView.stopPixelPlayback();
                }
            }
        }
    }


    /**
     * Re-queues the long-press guide saved by onStop with the full delay again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (pressGuidePending) {
            pressGuidePending = false;
            drawingHandler.sendEmptyMessageDelayed(MESSAGE_ID_SHOW_DIALOG, longTapWindowDelay);
        }
    }

    @Override
    protected void onStop() {
        // Stops animations, prop state and toasts before the pending dialog is captured. Progress
        // is then saved on each stop.
        super.onStop();
        AppState.currentStage = "DrawingActivity_onStop";
        stopRendering();
        releaseBombTimer();
        // A long-press guide still due is shown once the screen is back (onRestart).
        pressGuidePending = drawingHandler.hasMessages(MESSAGE_ID_SHOW_DIALOG);
        // Removed so the guide cannot open while the screen is stopped. pressGuidePending carries
        // it over to onRestart.
        drawingHandler.removeMessages(MESSAGE_ID_SHOW_DIALOG);
        // Progress is saved each time the screen stops. A picture still in PAINTING also gets its
        // red dot.
        pictureInfo.getPictureData().save();

        if (pictureInfo.getStatus() == Picture.PaintStatus.PAINTING) {
            pictureInfo.setRedDot(true);
        }
    }

    /**
     * Cancels view animations and, in sandbox mode, pauses pixel playback. It also ends the bomb
     * prop's current action and dismisses any tip toast.
     */
    private void stopRendering() {
        if (coloringView != null) {
            coloringView.cancelAnimations();
            if (AbTestConfig.isSandBoxEnabled()) {
                coloringView.pausePixelPlayback();
            }
        }

        if (propGuide != null && propGuide.isPropsEnabled()) {
            bombPropView.onPropDone();
        }

        if (tipsToast != null) {
            tipsToast.dismiss();
        }
    }

    /**
     * When props are enabled, clears the user-first-obtain flag the first time a drawing screen
     * stops.
     */
    private void releaseBombTimer() {
        if (propGuide != null && propGuide.isPropsEnabled()) {
            if (PropManager.isUserFirstObtainPicture()) {
                PropManager.setUserFirstObtainPicture(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each release is guarded against null, because onCreate can finish before these were
        // created. The try block logs any failure, so super.onDestroy still runs.
        try {
            AppState.currentStage = "DrawingActivity_onDestroy";
            if (pictureInfo != null) {
                EventLogger.logUserEnterDrawing(pictureInfo);
            }
            if (pictureData != null) {
                pictureData.release();
            }
            if (propsVisibility != null) {
                propsVisibility.unregister();
            }

            releaseProps();

            if (bannerAd != null) {
                bannerAd.release();
            }

            unbindPictureListener();

            if (pixelRender != null) {
                pixelRender.onDestroy();
            }
            if (bombAnimView != null) {
                bombAnimView.release();
            }

            if (openGlCheckHandler != null) {
                openGlCheckHandler.removeCallbacksAndMessages(null);
            }
            tipsHandler.removeCallbacksAndMessages(null);

            if (coloringView != null) {
                coloringView.setReadyListener(null);
            }
            if (null != levelCompleteView) {
                // Tells the level-complete page it is detached, so late animation callbacks can
                // check this.
                levelCompleteView.markDetached();
            }
        } catch (Exception e) {
            AppLogger.logError("activity_destroy_" + e.getMessage());
        }

        super.onDestroy();
    }

    /**
     * Releases the falling view in all cases. The bomb view, the guide and both counters are
     * released only when props were enabled, which is the only case in which they were set up.
     */
    private void releaseProps() {
        if (propsView != null) {
            propsView.release();
        }
        if (propGuide != null && propGuide.isPropsEnabled()) {
            bombPropView.reset();
            propGuide.release();

            if (bombController != null) {
                bombController.unregister();
            }
            if (hintController != null) {
                hintController.unregister();
            }
        }
    }

    /**
     * Removes the palette auto-select listener added in initPalette, if the data was loaded.
     */
    private void unbindPictureListener() {
        if (pictureData != null) {
            pictureData.removeChangeListener(paletteSelectListener);
        }
    }

    /**
     * Once the picture is finished, it stops without requeueing, which ends the cycle. Otherwise
     * it shows the next tip and queues another after tipsCycleTime: first after 30 s, then every
     * 60 s with the defaults.
     */
    private void showTipsMessage() {

        if (pictureInfo.isFinished()) {
            return;
        }
        String tips = TipsRepository.getInstance().nextTip();
        tipsToast.showText(tips);
        tipsHandler.sendEmptyMessageDelayed(MESSAGE_ID_AUTO_PILOT_DRAWING, tipsCycleTime);
    }

    /**
     * Moves the bomb animation to the progress value reported by the active bomb pen.
     */
    @Override
    public void onProgress(float pixelWidth) {
        bombAnimView.showAt(pixelWidth);
    }

    /**
     * True from the second visit on, because onCreate increments the count before this check.
     */
    private boolean shouldShowAd() {
        return PrefUtils.getInt("user_enter_drawing_count", 0) >= 2;
    }

    /**
     * Increments the stored visit count by one on every onCreate, including launches that later
     * finish early.
     */
    private void incrementEnterCount() {
        PrefUtils.putInt("user_enter_drawing_count",
                PrefUtils.getInt("user_enter_drawing_count", 0) + 1);
    }
}
