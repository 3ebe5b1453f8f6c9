/*
 * Shows the daily art page as a two-column grid and reports which pictures come into view.
 * buildItems flattens the months and today's art from DailyArtManager into one row list. The
 * adapter, the span lookup and the item decoration all read that list, and a data-changed
 * notification rebuilds all three. Scrolling, resuming and becoming visible recompute the visible
 * range. Each newly visible picture is queued with a delay, and the handled message logs a show
 * event.
 */
package com.norsalix.game.colorfy.activities.daily;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaria.util.DelayedRunner;
import com.ihs.commons.config.AppConfig;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationListener;
import com.ihs.commons.log.Logger;
import com.ihs.commons.utils.NotificationData;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.daily.DailyArtInfo;
import com.norsalix.game.colorfy.data.daily.DailyArtManager;
import com.norsalix.game.colorfy.data.daily.MonthData;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyFragment extends Fragment {

  private RecyclerView recyclerView;
  private DailyAdapter adapter;
  private GridLayoutManager layoutManager;
  /**
   * Reassigned rather than mutated on data change, so the span lookup reads this field at call
   * time and the decoration is rebuilt to hold the new reference.
   */
  private List<DailyItem> items;
  private DailyItemDecoration decoration;
  private final int spanCount = 2;
  /**
   * The decoration is rebuilt with the new list before the adapter redraws, so offsets are
   * computed against the same rows the adapter shows.
   */
  private NotificationListener dataChangeListener = new NotificationListener() {
    @Override public void onReceive(String s, NotificationData notificationData) {
      items = buildItems();
      updateDecoration();
      adapter.setData(items);
    }
  };
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);

      updateVisibleRange();
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      // Per-frame callbacks are skipped while a fling settles; the later state change to idle
      // triggers one update for the final range.
      if (DailyFragment.this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
        return;
      }
      updateVisibleRange();
    }
  };

  private int exposureDelayMs = AppConfig.getInt(500, new String[]{"Application", "position_event_new_ui"});

  private Map<String, String> pendingIds = new HashMap<>();
  /**
   * When a queued message is handled, it counts one picture show and logs it with the image path
   * carried in message.obj.
   */
  private DelayedRunner exposureHandler = new DelayedRunner(new Handler.Callback() {
    @Override public boolean handleMessage(Message message) {
      EventLogger.countPictureShow();
      Map<String, String> params = new HashMap<>();
      params.put("id", (String) message.obj);
      params.put("source", "Page_Daily");
      EventLogger.logPictureShowEvent(params);
      return true;
    }
  });
  private boolean visible = false;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.daily_layout, container, false);
    initViews(view);
    return view;
  }

  private void updateVisibleRange() {
    if (layoutManager == null) {
      return;
    }
    int firstVisible = layoutManager.findFirstVisibleItemPosition();
    int lastVisible = layoutManager.findLastVisibleItemPosition();
    exposeItemsIfVisible(firstVisible, lastVisible);
  }

  private void exposeItemsIfVisible(int startPosition, int endPosition) {
    if (!visible) return;
    // The layout manager returns -1 when nothing is laid out, so an empty grid reports nothing.
    if (startPosition < 0 || endPosition < 0) return;
    reportItemExposure(startPosition, endPosition);
  }

  /**
   * Positions are used directly as list indices. An item is queued only if its path was not in the
   * previous range and no message with its position as what is waiting. Example: a range of 0..3
   * queues 0 to 3, and a following range of 2..5 queues only 4 and 5.
   */
  private void reportItemExposure(int from, int to) {
    Map<String, String> newIdsInRange = new HashMap<>();
    try {
      // Clamps to the last row. With an empty list, to becomes -1, the loop is skipped and
      // pendingIds ends up empty.
      if (to >= items.size()) {
        to = items.size() - 1;
      }
      for (int i = from; i <= to; i++) {
        DailyItem.DailyItemType type = items.get(i).getType();
        if (type == DailyItem.DailyItemType.PICTURE_ITEM
                || type == DailyItem.DailyItemType.TODAY_ITEM) {
          PictureLevel picture = items.get(i).getPicture();
          newIdsInRange.put(picture.getImagePath(), "id");
          if (!pendingIds.containsKey(picture.getImagePath()) && !exposureHandler.hasMessage(i)) {
            Message msg = Message.obtain();
            msg.what = i;
            msg.obj = picture.getImagePath();
            exposureHandler.sendDelayed(msg, exposureDelayMs);
          }
        }
      }
      // Replacing the map forgets ids that left the range, so a picture that scrolls back in is
      // queued again.
      pendingIds = newIdsInRange;
    }catch (Exception e){
      Logger.log(e.getMessage());
    }
  }

  private void initViews(View rootView) {
    recyclerView = rootView.findViewById(R.id.daily_recycle_view);
    layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    setupAdapter();

    // Registered only after the adapter exists, because the listener calls adapter.setData;
    // removed in onDestroy.
    NotificationCenter.addObserver("daily_challenge_data_changed", dataChangeListener);
  }

  private void setupAdapter() {
    items = buildItems();
    adapter = new DailyAdapter(items);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(scrollListener);

    // Reads the items field on each call, so it follows the list swapped in by dataChangeListener.
    adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
      @Override
      public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        return items.get(position).getSpanSize();
      }
    });
    updateDecoration();
  }

  private void updateDecoration() {
    // The gap is a fixed share of screen width, equal in both directions. For example, a
    // 1080-pixel phone gives 1080 * 42 / 900 = 50 pixels, and a 1024-pixel tablet gives 57.
    int horizontalGap, verticalGap;
    if (DisplayUtils.isLargeScreen()) {
      //for tablet
      horizontalGap = (int) (DisplayUtils.getScreenWidth() * (57 / 1024.0));
      verticalGap = horizontalGap;
    }else {
      horizontalGap = (int) (DisplayUtils.getScreenWidth() * (42 / 900.0));
      verticalGap = horizontalGap;
    }
    // The old decoration holds the previous list, so it is removed first; otherwise both
    // decorations would apply offsets.
    if (decoration != null) {
      recyclerView.removeItemDecoration(decoration);
    }
    decoration = new DailyItemDecoration(items, horizontalGap, verticalGap, horizontalGap, verticalGap);
    recyclerView.addItemDecoration(decoration);
  }

  /**
   * Today's pictures come first as full-width cards, then each month as a header followed by its
   * pictures. Months with no arts, or whose only art is today's, are left out so no empty header
   * appears. A null month list yields an empty grid, even when today's art exists.
   */
  private List<DailyItem> buildItems() {
    List<DailyItem> result = new ArrayList<>();
    final List<MonthData> months = DailyArtManager.getInstance().getMonths();
    if (months == null) {
      return result;
    }
    DailyArtInfo today = DailyArtManager.getInstance().getTodayArt();
    if (today != null) {
      for (PictureLevel p : today.getPictures()) {
        DailyItem todayItem = new DailyItem(p);
        result.add(todayItem);
      }
    }
    for (MonthData monthData : months) {
      if (monthData.getDailyArts() == null || monthData.getDailyArts().size() == 0) {
        continue;
      }
      if (monthData.getDailyArts().size() == 1 && monthData.getDailyArts().get(0).equals(today)) {
        continue;
      }
      // The index restarts at 0 after each full-width header, so the first picture of a month
      // lands in the left column, which the decoration relies on.
      int index = 0;
      result.add(new DailyItem(monthData));
      for (DailyArtInfo daily : monthData.getDailyArts()) {
        if (daily.equals(today)) {
          continue;
        }
        for (PictureLevel p : daily.getPictures()) {
          result.add(new DailyItem(p, index++));
        }
      }
    }
    return result;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    visible = isVisibleToUser;
    if (isVisibleToUser) {
      // onPageEntered runs only when arriving from another page, not on repeated visible hints
      // while already on the daily page.
      if (PageTracker.getCurrentPage() != PageTracker.PageType.DAILY) {
        DailyArtManager.getInstance().onPageEntered();
      }
      PageTracker.setCurrentPage(PageTracker.PageType.DAILY);
      updateVisibleRange();
    } else {
      // Dropping queued messages and remembered ids means pictures still on screen are queued
      // afresh when the page becomes visible again.
      exposureHandler.removeAll(null);
      pendingIds.clear();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    updateVisibleRange();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Only the remembered ids are cleared, so anything visible after a restart counts as newly
    // visible.
    pendingIds.clear();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
  }

  @Override
  public void onDestroy() {
    NotificationCenter.removeObserver("daily_challenge_data_changed", dataChangeListener);

    super.onDestroy();
  }
}
