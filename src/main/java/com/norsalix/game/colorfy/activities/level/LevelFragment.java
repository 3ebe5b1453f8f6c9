/*
 * Shows the level screen as a two-column grid of picture cards grouped under level headers, with
 * optional carousel cards, and logs analytics when rows and cards stay on screen. onCreateView
 * sets up the grid and calls setupAdapter, which starts loadLevelData; that method builds the item
 * list on PictureManager's executor and posts it to the main thread, where showLevels fills the
 * adapter, adds footers and rebuilds the item decoration. When LevelUpManager reports an unlock,
 * needsReload is set, and the next onResume or setHidden call reloads, but only while the tab is
 * not hidden. Scroll callbacks feed two delayed reporters: a row is logged once after
 * rowExposureDelayMs, and a card is logged after cardExposureDelayMs unless it was already visible
 * at the previous check.
 */
package com.norsalix.game.colorfy.activities.level;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaria.ads.AdPresenter;
import com.talsaria.localization.Localization;
import com.talsaria.ui.AppBarListener;
import com.talsaria.util.DelayedRunner;
import com.ihs.app.analytics.EventTracker;
import com.ihs.commons.config.AppConfig;
import com.ihs.commons.log.Logger;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.activities.level.banner.BannerView;
import com.norsalix.game.colorfy.data.LevelRefreshMonitor;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.banner.BannerConfig;
import com.norsalix.game.colorfy.levelup.LevelUpManager;
import com.norsalix.game.colorfy.framework.state.UiState;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.TaskQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LevelFragment extends Fragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LevelMainAdapter adapter;

    private AppBarLayout appBarLayout;
    private FrameLayout bannerContainer;
    private BannerView bannerView;

    private View linkLayout;

    /**
     * Grid column count; the scroll listener divides item positions by the layout manager's span
     * count to get row numbers.
     */
    private final int spanCount = 2;
    private LevelItemDecoration itemDecoration;
    /**
     * Replaced as a whole by showLevels; reportCardExposure indexes into it, and the item
     * decoration keeps its own reference, which is why updateItemDecoration builds a new
     * decoration after each replacement.
     */
    private List<LevelItem> levelItems = new ArrayList<>();

    /**
     * Overwritten from config in onCreate, with a default of 3. It is used as a modulus in
     * buildLevelItems, so a configured 0 would throw ArithmeticException there.
     */
    private int cardAppearLevel = 2;

    /**
     * Counts onResume calls so the banner tracking skips the first resume.
     */
    private int resumeCount;

    /**
     * Set in onDestroy; the posted load result checks it so that a load finishing late does not
     * touch the adapter or views.
     */
    private boolean viewDestroyed = false;
    private boolean needsReload = false;
    /**
     * Mirrors setHidden; while true, a pending reload is deferred.
     */
    private boolean inactive = false;
    /**
     * Gates card exposure logging; row exposure does not check it.
     */
    private boolean visibleToUser = false;

    /**
     * Only sets a flag; the reload itself waits until onResume() or setHidden() sees shouldReload()
     * return true.
     */
    private TaskQueue.TaskListener unlockListener = new TaskQueue.TaskListener() {
        @Override
        public void onFinished() {
            needsReload = true;
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            checkExposure();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Exposure work is skipped while a fling is settling; onScrollStateChanged runs
            // checkExposure again once the state changes, so the final position is still reported.
            if (LevelFragment.this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                checkExposure();
            }

            if (LevelFragment.this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                // Row index from adapter positions, e.g. one header view, span 2 and first visible
                // position 5 give (5 - 1) / 2 = 2.
                int firstVisibleRow = (layoutManager.findFirstVisibleItemPosition() - adapter.getHeaderLayoutCount()) / layoutManager.getSpanCount();
                int lastVisibleRow = (layoutManager.findLastVisibleItemPosition() - adapter.getHeaderLayoutCount()) / layoutManager.getSpanCount();
                updateExposure(firstVisibleRow, lastVisibleRow);

                // dy of 0 leaves the stored direction unchanged.
                if (dy > 0) {
                    UiState.setScrollingDown(true);
                } else if (dy < 0) {
                    UiState.setScrollingDown(false);
                }
            }
        }
    };

    /**
     * Rows whose exposure has already been logged. Entries are only added, never removed, so each
     * row is logged at most once per fragment instance.
     */
    private List<Integer> exposedRows = new ArrayList<>();
    /**
     * -1 in both bounds means no visible range has been recorded yet; updateExposure treats that
     * as the first report.
     */
    private int firstVisibleRow = -1;
    private int lastVisibleRow = -1;
    /**
     * The config value is in seconds, e.g. the default 3 becomes 3000 ms.
     */
    private int rowExposureDelayMs = AppConfig.getInt(3, new String[]{"Application", "position_event_new_ui"}) * 1000;

    /**
     * Used directly as milliseconds, default 500.
     */
    private int cardExposureDelayMs = AppConfig.getInt(500, new String[]{"Application", "position_event_new_ui"});

    /**
     * Image paths of the cards that were visible at the last check. reportCardExposure replaces
     * the whole map on each pass, and the map is cleared on hide and onStop, so a card is logged
     * again after it leaves view and comes back.
     */
    private Map<String, String> shownPages = new HashMap<>();

    /**
     * Runs when a row's delay ends without being cancelled. It marks the row as done and logs it
     * 1-based, e.g. msg.what 0 is sent as row "1".
     */
    private DelayedRunner rowExposureHandler = new DelayedRunner(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            exposedRows.add(msg.what);

            Map<String, String> attributes = new HashMap<>();
            attributes.put("row", "" + (msg.what + 1));
            EventTracker.logEvent("position_show_new_ui", attributes);

            return true;
        }
    });

    /**
     * msg.what carries the item index and msg.obj the image path. The handler bumps a counter,
     * logs the picture found by that path, and logs a show event tagged with the level page
     * source.
     */
    private DelayedRunner cardExposureHandler = new DelayedRunner(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            EventLogger.countPictureShow();

            Map<String, String> attributes = new HashMap<>();
            attributes.put("id", (String) msg.obj);
            attributes.put("source", "Page_Level");
            EventLogger.logPictureShow(PictureManager.getInstance().findItem((String) msg.obj));
            EventLogger.logPictureShowEvent(attributes);
            return true;
        }
    });

    public LevelFragment() {
        // Registered in the constructor and removed in onDestroy().
        LevelUpManager.getInstance().addListener(unlockListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readCardAppearLevel();
    }

    /**
     * The config path is read once per onCreate; the value is used later when buildLevelItems
     * runs.
     */
    private void readCardAppearLevel() {
        cardAppearLevel = AppConfig.getInt(3, new String[]{"Application", "Card_Appear_Level"});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of the calls below matters. The layout manager must exist before setupAdapter
        // attaches the adapter and the scroll listener. setupLinks must run before any addEndTips,
        // because addEndTips adds linkLayout as a footer.
        View root = inflater.inflate(R.layout.auto_refresh_main_fragment, container, false);

        appBarLayout = root.findViewById(R.id.app_bar);
        recyclerView = root.findViewById(R.id.refresh_main_recycle_view);
        bannerContainer = root.findViewById(R.id.banner_container);
        layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        setupLinks(inflater);
        initViews(root);
        setupAdapter();
        setupBanner();

        return root;
    }

    private void initViews(View root) {
    }

    /**
     * When the fragment becomes visible, it marks the level page as current and reports the cards
     * on screen at once. When it becomes hidden, it cancels pending card reports through cancelAll
     * and forgets the shown set, so the cards are counted again on return.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            PageTracker.setCurrentPage(PageTracker.PageType.LEVEL);
            checkExposure();
        } else {
            cardExposureHandler.cancelAll(null);
            shownPages.clear();
        }
    }

    /**
     * The level map is read and turned into items off the main thread, and only the finished list
     * is handed back. needsReload is cleared and the monitor's finishing flag is set even if the
     * view has since been destroyed.
     */
    private void loadLevelData() {
        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<Integer, List<PictureLevel>> levelMap = LevelUpManager.getInstance().getLevelMap();

                final List<LevelItem> newLevelItems = buildLevelItems(levelMap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        needsReload = false;
                        LevelRefreshMonitor.getInstance().finishing = true;

                        if (viewDestroyed) {
                            return;
                        }
                        showLevels(newLevelItems);
                    }
                });
            }
        };
        PictureManager.getInstance().execute(loadRunnable);
    }

    /**
     * Level order follows the map's iteration order. Example with levels A (2 pictures) and B (1
     * picture), cardAppearLevel 2 and both placements on: carousel, header A, A0, A1, header B,
     * B0, carousel. A level with no pictures adds no header and no picture items, but it still
     * advances levelCount toward the next card.
     */
    private List<LevelItem> buildLevelItems(Map<Integer, List<PictureLevel>> levelMap) {
        List<LevelItem> levelItems = new ArrayList<>();

        int levelCount = 0;
        for (Map.Entry<Integer, List<PictureLevel>> entry : levelMap.entrySet()) {
            int level = entry.getKey();
            List<PictureLevel> pictures = levelMap.get(level);

            for (int i = 0; i < pictures.size(); i++) {
                if (AdPresenter.isPlacementOn("Home_Carousel")) {
                    // levelCount counts levels processed so far, so this is true only before
                    // the first picture of the first level.
                    if (levelCount == 0 && i == 0) {
                        levelItems.add(createCarouselItem());
                    }
                }

                PictureLevel picture = pictures.get(i);
                if (i == 0) {
                    // One header item per level, carrying the first picture's exp.
                    levelItems.add(new LevelItem(level, picture.getExp()));
                }
                levelItems.add(new LevelItem(picture, i));
            }

            // Add one card after every cardAppearLevel levels
            if (AdPresenter.isPlacementOn("Home_Process") && (levelCount + 1) % cardAppearLevel == 0) {
                levelItems.add(createCarouselItem());
            }

            levelCount++;
        }

        return levelItems;
    }

    /**
     * The same kind of item is used for both the top carousel and the cards placed between levels.
     */
    private LevelItem createCarouselItem() {
        return new LevelItem(3);
    }

    /**
     * loadLevelData runs before the adapter is created. Its result is posted to the main looper,
     * which is busy running onCreateView at this point, so adapter is already assigned when
     * showLevels runs.
     */
    private void setupAdapter() {
        loadLevelData();
        adapter = new LevelMainAdapter(levelItems);
        // Each item chooses how many of the grid's columns it fills.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int pos) {
                return adapter.getItem(pos).getSpanSize();
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Adds two footers: the localized end-of-list tip, with an English fallback, followed by the
     * policy links.
     */
    private void addEndTips() {
        View endTipsView = LayoutInflater.from(getContext()).inflate(R.layout.home_end_tips_layout, null);
        ((TextView) endTipsView.findViewById(R.id.home_end_tips_text)).setText(
                Localization.getInstance().getString("500010", "New pictures will be unlocked when level up."));
        adapter.addFooterView(endTipsView);
        adapter.addFooterView(linkLayout);
    }

    /**
     * Spacing is a fixed fraction of the screen height, with a different fraction on large
     * screens. The old decoration is removed first so that offsets from both do not stack.
     */
    private void updateItemDecoration() {
        int spaceWidth;
        if (DisplayUtils.isLargeScreen()) {
            spaceWidth = (int) (DisplayUtils.getScreenHeight() * 0.0556640625);
        } else {
            spaceWidth = (int) (DisplayUtils.getScreenHeight() * 0.04666666666666667);
        }

        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new LevelItemDecoration(levelItems, spaceWidth, spaceWidth, spaceWidth, spaceWidth);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Both URLs are read from config at click time, so a config change applies without rebuilding
     * the view; the literals are fallbacks.
     */
    private void setupLinks(LayoutInflater inflater) {
        linkLayout = inflater.inflate(R.layout.main_link_layout, null);
        TextView privacyTextView = linkLayout.findViewById(R.id.btn_privacy_policy);
        privacyTextView.setText(Localization.getInstance().getString("400002", "PRIVACY POLICY"));
        TextView tosTextView = linkLayout.findViewById(R.id.btn_terms_of_service);
        tosTextView.setText(Localization.getInstance().getString("400003", "TERMS OF SERVICE"));
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String policyUrl = AppConfig.getString("https://publisher.example/",
                        new String[]{"Application", "MAGIC_ARTS", "PrivacyPolicyURL"});
                DisplayUtils.openUrl(getContext(), policyUrl);
            }
        });
        tosTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tosUrl = AppConfig.getString("https://publisher.example/terms-of-service.html",
                        new String[]{"Application", "MAGIC_ARTS", "TermsOfServiceURL"});
                DisplayUtils.openUrl(getContext(), tosUrl);
            }
        });
    }

    /**
     * No banner is created unless its config has loaded and the fragment is attached. The banner
     * is then shown only while the app bar is fully expanded.
     */
    private void setupBanner() {
        if (!BannerConfig.getInstance().isLoaded()) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        bannerView = new BannerView(getContext());
        bannerContainer.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        appBarLayout.addOnOffsetChangedListener(new AppBarListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, AppBarListener.State state) {
                if (state == AppBarListener.State.EXPANDED) {
                    bannerView.setVisible(true);
                } else {
                    bannerView.setVisible(false);
                }
            }
        });
    }

    /**
     * layoutManager is null until onCreateView, so calls from setUserVisibleHint or onResume
     * before then do nothing.
     */
    private void checkExposure() {
        if (layoutManager == null) {
            return;
        }

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        exposeCardsIfVisible(firstVisibleItem, lastVisibleItem);
    }

    /**
     * Example: the previous rows were 2..4 and the new rows are 3..5, so rows 3..5 are scheduled
     * (already pending or logged rows are skipped) and row 2 is cancelled. Scrolling up from 2..4
     * to 1..3 schedules 1..3 and cancels 4..4. An unchanged range returns early.
     */
    private void updateExposure(int newFirstVisibleRow, int newLastVisibleRow) {
        if (newFirstVisibleRow == firstVisibleRow && lastVisibleRow == newLastVisibleRow) {
            return;
        }

        if (firstVisibleRow == -1 && lastVisibleRow == -1) {
            firstVisibleRow = newFirstVisibleRow;
            lastVisibleRow = newLastVisibleRow;
            showRowExposure(firstVisibleRow, lastVisibleRow);
        } else {
            showRowExposure(newFirstVisibleRow, newLastVisibleRow);
            if (newFirstVisibleRow >= firstVisibleRow) {
                hideRowExposure(firstVisibleRow, newFirstVisibleRow - 1);
            } else {
                hideRowExposure(newLastVisibleRow + 1, lastVisibleRow);
            }
            firstVisibleRow = newFirstVisibleRow;
            lastVisibleRow = newLastVisibleRow;
        }
    }

    private void exposeCardsIfVisible(int firstVisibleItem, int lastVisibleItem) {
        // Visible-item lookups return -1 when nothing is laid out, which this check filters out
        // along with the hidden state.
        if (visibleToUser && firstVisibleItem >= 0 && lastVisibleItem >= 0) {
            reportCardExposure(firstVisibleItem, lastVisibleItem);
        }
    }

    private void showRowExposure(int rowStart, int rowEnd) {
        for (int row = rowStart; row <= rowEnd; row++) {
            // A row is scheduled only if it has never been logged and is not already waiting, so
            // repeated scroll events do not restart its delay.
            if (!exposedRows.contains(row) && !rowExposureHandler.isPending(row)) {
                rowExposureHandler.post(row, rowExposureDelayMs);
            }
        }
    }

    private void hideRowExposure(int rowStart, int rowEnd) {
        for (int row = rowStart; row <= rowEnd; row++) {
            // Only pending reports are cancelled; rows that were already logged stay in
            // exposedRows.
            rowExposureHandler.cancel(row);
        }
    }

    /**
     * Item positions are used directly as levelItems indexes, and the last index is clamped to the
     * list size. An item of type 1 is scheduled only if its path was not shown last pass and its
     * index has no pending report. Any exception is logged and leaves shownPages unchanged.
     */
    private void reportCardExposure(int firstVisibleItem, int lastVisibleItem) {
        Map<String, String> shouldShownPages = new HashMap<>();

        try {
            if (lastVisibleItem >= levelItems.size()) {
                lastVisibleItem = levelItems.size() - 1;
            }
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                int type = levelItems.get(i).getItemType();
                if (type == 1) {
                    PictureLevel picture = levelItems.get(i).getPicture();
                    shouldShownPages.put(picture.getImagePath(), "id");
                    if (!shownPages.containsKey(picture.getImagePath()) && !cardExposureHandler.isPending(i)) {
                        Message message = Message.obtain();
                        message.what = i;
                        message.obj = picture.getImagePath();
                        cardExposureHandler.post(message, cardExposureDelayMs);
                    }
                }
            }

            // Paths that are no longer visible drop out here, which lets them be reported again
            // later.
            shownPages = shouldShownPages;
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCount++;

        if (visibleToUser) {
            checkExposure();
        }

        if (shouldReload()) {
            loadLevelData();
        }

        // Skips the first resume, which comes right after creation; later resumes ask the banner
        // to track its current item.
        if (resumeCount > 1 && bannerView != null) {
            bannerView.trackCurrentItem();
        }
    }

    /**
     * A reload is requested only when an unlock happened and the tab is not hidden.
     */
    private boolean shouldReload() {
        return needsReload && !inactive;
    }

    /**
     * Example: with 10 items in the adapter and 14 new ones, appendItems(4, list) is called; an
     * equal or smaller count replaces all items. The end-tip footers are added only once, the list
     * scrolls to the top, and the decoration is rebuilt for the new list.
     */
    private void showLevels(List<LevelItem> levelItems) {
        if (adapter == null) {
            return;
        }

        int diff = levelItems.size() - adapter.getData().size();
        if (diff > 0) {
            adapter.appendItems(diff, levelItems);
        } else {
            adapter.replaceItems(levelItems);
        }
        this.levelItems = levelItems;
        LevelRefreshMonitor.getInstance().cancel();

        if (adapter.getFooterLayoutCount() <= 0) {
            addEndTips();
        }

        recyclerView.scrollToPosition(0);
        updateItemDecoration();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forgets which cards were visible, so they are reported again after the fragment is
        // restarted.
        shownPages.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that a load still in flight sees it and skips showLevels.
        viewDestroyed = true;
        super.onDestroy();

        // Pairs with the registration in the constructor.
        LevelUpManager.getInstance().removeListener(unlockListener);
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * An unlock that arrives while the tab is hidden only sets needsReload; calling
     * setHidden(false) then runs the deferred load.
     */
    public void setHidden(boolean hidden) {
        this.inactive = hidden;

        UiState.setLevelTabHidden(hidden);

        if (shouldReload()) {
            loadLevelData();
        }
    }
}
