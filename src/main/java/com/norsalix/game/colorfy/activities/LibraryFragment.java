/*
 * Shows a pager with a level page and, when the daily gate is on at class load, a daily page,
 * under custom tab views whose text size marks the selected page. On resume it runs a chain of
 * dialogs unless one is already running: a level-up dialog when the saved level is below the
 * current one, then a succession-login dialog when the daily login check passes, then a rate
 * dialog when its conditions match. Each dialog's callback calls the next step, and the chain
 * always ends in markLevelResumed. Two fields tie the steps together: flowRunning guards against a
 * second chain, and levelHidden records whether a step hid the level page. Visibility hints pass
 * to the current child page, and the current page type is reported to PageTracker.
 */
package com.norsalix.game.colorfy.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talsaria.analytics.AppLogger;
import com.talsaria.localization.Localization;
import com.ihs.commons.utils.NotificationData;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationListener;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppGate;
import com.norsalix.game.colorfy.activities.daily.DailyFragment;
import com.norsalix.game.colorfy.activities.level.LevelFragment;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.data.DailyLoginTracker;
import com.norsalix.game.colorfy.data.LevelRefreshMonitor;
import com.norsalix.game.colorfy.data.PaintPaths;
import com.norsalix.game.colorfy.data.daily.DailyArtManager;
import com.norsalix.game.colorfy.dialog.LevelUpDialog;
import com.norsalix.game.colorfy.dialog.RateDialog;
import com.norsalix.game.colorfy.dialog.SuccessionLogInDialog;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.dialog.BaseDialog;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts a pager with a level page and an optional daily page behind custom tab views. Each time
 * the body of onResume() runs, it may start a chain of startup dialogs that keeps the level page
 * hidden until the chain ends.
 */
public class LibraryFragment extends Fragment {

    private ViewPager pager;
    private LibraryPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Null when the daily tab does not exist; updateRedDot returns early in that case.
     */
    private ImageView dailyRedDot;
    private TextView homeTabText;
    /**
     * Null when there is no daily tab, so both highlight methods check it before resizing.
     */
    private TextView dailyTabText;
    private TextView libraryTitle;
    /**
     * True from startStartupFlow until markLevelResumed; onResume starts a new chain only while it
     * is false, so a resume during a waiting dialog does not stack a second chain.
     */
    private boolean flowRunning;
    /**
     * Set only by markLevelPaused and cleared only by markLevelResumed, so LevelFragment.setHidden
     * is called only when the state actually changes.
     */
    private boolean levelHidden;
    /**
     * Last value passed to setUserVisibleHint; onResume reports the current tab only when it is
     * true.
     */
    private boolean userVisible;

    /**
     * Refreshes the daily tab's red dot on each "daily_tab_red_dot_changed" notification. It is
     * registered only when the daily tab exists and is removed in onDestroy().
     */
    private NotificationListener redDotListener = new NotificationListener() {
        @Override
        public void onReceive(String s, NotificationData notificationData) {
            updateRedDot();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);
        initTitleView(rootView);
        // The pager and its adapter must exist before initTabs, because setupWithViewPager builds
        // the tabs from the adapter.
        initViewPager(rootView);
        initTabs(rootView);

        // Runs after initTabs because homeTabText is assigned there; the first page shown is HOME.
        highlightHomeTab();
        return rootView;
    }

    private void initTitleView(View rootView) {
        libraryTitle = (TextView) rootView.findViewById(R.id.library_title);
    }

    private void initViewPager(View rootView) {
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions equal the Tab values, HOME 0 and DAILY 1.
                if (position == LibraryPagerAdapter.Tab.HOME.getValue()) {
                    highlightHomeTab();
                } else if (position == LibraryPagerAdapter.Tab.DAILY.getValue()) {
                    highlightDailyTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initTabs(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.home_tab_layout);
        // setupWithViewPager creates one tab per adapter page, so the tab count equals pageCount
        // and the daily tab exists only when pageCount is 2.
        tabLayout.setupWithViewPager(pager);

        View homeView = View.inflate(getContext(), R.layout.library_item_layout, null);
        homeTabText = (TextView) homeView.findViewById(R.id.item_text);
        String gallery = Localization.getInstance().getString("200003", "Gallery");
        homeTabText.setText(gallery);
        tabLayout.getTabAt(LibraryPagerAdapter.Tab.HOME.getValue()).setCustomView(homeView);
        // The same layout params object is applied to both custom tab views.
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        homeView.setLayoutParams(lp);

        TabLayout.Tab dailyTab = tabLayout.getTabAt(LibraryPagerAdapter.Tab.DAILY.getValue());
        if (dailyTab != null) {
            View dailyView = View.inflate(getContext(), R.layout.library_item_layout, null);
            dailyTabText = (TextView) dailyView.findViewById(R.id.item_text);
            String title = Localization.getInstance().getString("200002", "Daily");
            dailyTabText.setText(title);
            dailyTab.setCustomView(dailyView);

            dailyRedDot = (ImageView) dailyView.findViewById(R.id.item_red_dot);
            dailyView.setLayoutParams(lp);
            // The observer is added only here, so the red dot listens only when the daily tab
            // exists; onDestroy removes it in either case.
            NotificationCenter.addObserver("daily_tab_red_dot_changed", redDotListener);
        }
    }

    private void highlightHomeTab() {
        // The selected tab uses 17.28 and the other tab uses 12.98; highlightDailyTab swaps the
        // two sizes.
        homeTabText.setTextSize(17.28f);
        if (dailyTabText != null) {
            dailyTabText.setTextSize(12.98f);
        }
    }

    private void highlightDailyTab() {
        homeTabText.setTextSize(12.98f);
        if (dailyTabText != null) {
            dailyTabText.setTextSize(17.28f);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        if (isVisibleToUser) {
            reportCurrentTab();
        }

        try {
            if (pagerAdapter != null && pager != null) {
                Fragment fragment = pagerAdapter.getCachedFragment(pager.getCurrentItem());
                if (fragment != null) {
                    fragment.setUserVisibleHint(isVisibleToUser);
                }
            }
        } catch (Exception e) {
            AppLogger.log("library_set_child_userVisible_" + e.getMessage());
        }
    }

    /**
     * Maps the current item to a PageTracker page type and does nothing while the pager is null.
     */
    private void reportCurrentTab() {
        if (pager != null) {
            if (pager.getCurrentItem() == LibraryPagerAdapter.Tab.HOME.getValue()) {
                PageTracker.setCurrentPage(PageTracker.PageType.LEVEL);
            } else if (pager.getCurrentItem() == LibraryPagerAdapter.Tab.DAILY.getValue()) {
                PageTracker.setCurrentPage(PageTracker.PageType.DAILY);
            }
        }
    }

    /**
     * First step of the chain. When the level is upgraded, the level-up dialog continues to
     * checkLoginOrRate from its callback; otherwise the chain goes there directly.
     */
    private void showStartupDialogs() {
        if (MainActivity.isUserLevelUpgraded()) {
            showLevelUpDialog();
        } else {
            checkLoginOrRate();
        }
    }

    /**
     * Second step. The succession-login dialog continues to the rate step from its callback.
     */
    private void checkLoginOrRate() {
        if (DailyLoginTracker.checkDailyLogin()) {
            showSuccessionLogin();
        } else {
            showRateDialogOrNext();
        }
    }

    /**
     * Last step. Both branches reach markLevelResumed, either at once or from the rate dialog
     * callback. For example, with a configured rate time of 5, the dialog shows when the finished
     * count is 5 and is skipped at 4 or 6.
     */
    private void showRateDialogOrNext() {
        // Shows only when the finished count equals the configured count exactly, the rate flag is
        // unset, and getActivity() is non-null.
        boolean show = AbTestConfig.getAppRateTime() == PaintPaths.getInstance().getFinishedCount()
                && !PrefUtils.getBoolean("key_show_rate_dialog", false)
                && getActivity() != null;
        if (show) {
            RateDialog rateDialog = new RateDialog();
            rateDialog.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCallback() {
                    markLevelResumed();
                }
            });
            rateDialog.show(getActivity().getSupportFragmentManager(), "");
        }

        // When the dialog is shown, markLevelResumed waits for its callback, so flowRunning stays
        // true until then.
        if (!show) {
            markLevelResumed();
        }
    }

    private void startStartupFlow() {
        // The flag is set before any dialog appears so that onResume cannot start another chain
        // while this one waits on a callback.
        flowRunning = true;
        showStartupDialogs();
    }

    /**
     * Ends the chain. It unhides the level page only if a step hid it; only the level-up and
     * succession-login steps do that.
     */
    private void markLevelResumed() {
        flowRunning = false;
        if (levelHidden) {
            levelHidden = false;
            LevelFragment levelFragment = findLevelFragment();
            if (levelFragment != null) {
                levelFragment.setHidden(false);
            }
        }
    }

    /**
     * Hides the level page at most once per chain; a repeated call finds levelHidden already true
     * and does nothing.
     */
    private void markLevelPaused() {
        if (!levelHidden) {
            levelHidden = true;
            LevelFragment levelFragment = findLevelFragment();
            if (levelFragment != null) {
                levelFragment.setHidden(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            reportCurrentTab();
        }
        if (!flowRunning) {
            startStartupFlow();
        }

        // Refreshed on each resume so that a change made while no notification arrived still
        // shows.
        updateRedDot();
        if (libraryTitle != null) {
            int level = GameProgress.Instance.getLevel();
            // The title shows the current level from GameProgress through a localized format
            // string.
            libraryTitle.setText(String.format(Localization.getInstance().getString("100011", "Lv. %s"), level));
        }
    }

    /**
     * Tries the adapter's weak cache first. If that is empty, it scans the child fragment manager
     * for any LevelFragment, because a FragmentPagerAdapter reuses fragments it finds by tag
     * without calling getItem, so they may never reach this adapter's cache.
     */
    private LevelFragment findLevelFragment() {
        Fragment cached = pagerAdapter.getCachedFragment(LibraryPagerAdapter.Tab.HOME.getValue());
        if (cached != null) {
            // The cast holds because getItem puts a LevelFragment at position 0.
            return (LevelFragment) cached;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return null;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof LevelFragment) {
                return (LevelFragment) fragment;
            }
        }

        return null;
    }

    private void showLevelUpDialog() {
        // The level page is hidden before the dialog and the pager is moved to HOME.
        markLevelPaused();

        LevelRefreshMonitor.getInstance().start();
        pager.setCurrentItem(LibraryPagerAdapter.Tab.HOME.getValue());

        LevelUpDialog levelUpDialog = new LevelUpDialog();
        levelUpDialog.show(getActivity().getSupportFragmentManager(), "");
        // The current level is saved right after the dialog is shown, so the next
        // isUserLevelUpgraded compares against it. For example, saved 3 and current 4 give true,
        // then 4 is saved and the next resume gives false.
        MainActivity.saveUserLevel();

        levelUpDialog.setCallback(new BaseDialog.Callback() {
            @Override
            public void onCallback() {
                // The monitor's refreshing flag is set only after the dialog calls back, and then
                // the chain continues to step two.
                LevelRefreshMonitor.getInstance().refreshing = true;
                checkLoginOrRate();
            }
        });
    }

    private void showSuccessionLogin() {
        markLevelPaused();
        SuccessionLogInDialog successionLogIn = new SuccessionLogInDialog();
        successionLogIn.show(getFragmentManager(), "SuccessionLogInDialog");
        successionLogIn.setCallback(new BaseDialog.Callback() {
            @Override
            public void onCallback() {
                showRateDialogOrNext();
            }
        });
    }

    /**
     * Shows the red drawable when DailyArtManager reports a red dot and clears the background to
     * transparent otherwise.
     */
    private void updateRedDot() {
        if (dailyRedDot == null) {
            return;
        }

        boolean hasRedDot = DailyArtManager.getInstance().hasRedDot();
        if (hasRedDot) {
            dailyRedDot.setBackgroundResource(R.drawable.red_point);
        } else {
            dailyRedDot.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onDestroy() {
        // The observer is removed even if initTabs never added it.
        NotificationCenter.removeObserver("daily_tab_red_dot_changed", redDotListener);
        super.onDestroy();
    }

    /**
     * Page cache held through WeakReference. getCachedFragment treats a collected page, or one
     * whose isDetached() is true, as absent.
     */
    private static class LibraryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        /**
         * A static final value, computed once when the class initializes, so a later change to
         * AppGate.isDailyEnabled() does not change the page count. It is 2 with the daily page and
         * 1 without it.
         */
        static final int pageCount = AppGate.isDailyEnabled() ? Tab.values().length : Tab.values().length - 1;

        /**
         * Keyed by pager position. Weak references keep the cache from holding pages alive after
         * the fragment manager drops them.
         */
        private Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public enum Tab {
            HOME(0),
            DAILY(1);

            private int value;

            /**
             * Each value is also the page's pager position.
             */
            Tab(int value) {
                this.value = value;
            }

            @SuppressWarnings("WeakerAccess")
            public int getValue() {
                return value;
            }
        }

        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns a live cached page if there is one; otherwise it creates a page by position (0
         * gives a level page, 1 gives a daily page) and replaces the cache entry with a weak
         * reference to it.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = getCachedFragment(position);
            if (fragment != null) {
                return fragment;
            }

            switch (position) {
                case 0:
                    fragment = new LevelFragment();
                    break;
                case 1:
                    fragment = new DailyFragment();
                    break;
            }

            fragmentCache.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        /**
         * Returns null when no page was ever created at that position, the page was collected, or
         * the page is detached.
         */
        public Fragment getCachedFragment(int position) {
            WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
            if (fragmentRef == null) {
                return null;
            }

            Fragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached()) {
                return null;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }


}
