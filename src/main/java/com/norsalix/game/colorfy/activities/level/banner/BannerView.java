/*
 * A self-turning pager over the banner items. A handler runs switchTask every 4 seconds; the task
 * turns one page and posts itself again, so the loop runs until setVisible(false) or destroy
 * removes it. Impressions are logged when the view is built, on each page selection while visible,
 * and when the view is shown again.
 */
package com.norsalix.game.colorfy.activities.level.banner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.norsalix.game.colorfy.banner.BannerConfig;
import com.norsalix.game.colorfy.banner.BannerItem;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.ImageUtils;
import com.norsalix.game.colorfy.view.FixedDurationScroller;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Home carousel over the banner config items. It turns to the next item every few seconds while
 * visible; a tap opens the item's app, or its url when that app is not installed.
 */
public class BannerView extends ViewPager {
    private static final long SWITCH_INTERVAL = 4000L;

    /**
     * Read once in the constructor; the adapter count and the impression logging both index this
     * same list.
     */
    private final List<BannerItem> items;
    private final Handler handler = new Handler();
    private boolean visible = true;

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first page: with 3 items, page 2 turns to (2 + 1) % 3 = 0. With one
            // item or none there is no turn, but the task still reposts itself.
            if (items.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % items.size(), true);
            }
            handler.postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public BannerView(Context context) {
        super(context);
        items = BannerConfig.getInstance().getItems();
        useFixedDurationScroller();
        setAdapter(new BannerAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Turns made while the banner is hidden are not logged as impressions.
                if (visible) {
                    trackCurrentItem();
                }
            }
        });
        // Logs the first page at creation, since the view starts out visible.
        trackCurrentItem();
        handler.postDelayed(switchTask, SWITCH_INTERVAL);
    }

    // ViewPager keeps its scroller private; the slower one makes each automatic turn glide.
    private void useFixedDurationScroller() {
        try {
            // Replaces the private scroller through its field name; if the field is absent or
            // cannot be set, the catch keeps the stock scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new FixedDurationScroller(getContext(), new AccelerateDecelerateInterpolator()));
        } catch (Exception e) {
            // The default scroller stays.
        }
    }

    /**
     * Turning runs only while the banner is visible; showing it again logs the current item.
     */
    public void setVisible(boolean visible) {
        // A repeated call with the same value returns here, so showing the banner twice does not
        // log the item twice.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        // Removing before posting leaves a single turn loop running, whatever state came before.
        handler.removeCallbacks(switchTask);
        if (visible) {
            trackCurrentItem();
            handler.postDelayed(switchTask, SWITCH_INTERVAL);
        }
    }

    public void trackCurrentItem() {
        // The bound check covers an empty list, where the current item is 0 and nothing is logged.
        if (getCurrentItem() < items.size()) {
            EventLogger.logBannerImpression(items.get(getCurrentItem()).getId());
        }
    }

    public void destroy() {
        // Null removes every pending post, which ends the self-reposting loop; without this call
        // the handler keeps turning the pager.
        handler.removeCallbacksAndMessages(null);
    }

    private void onItemClick(BannerItem item) {
        EventLogger.logBannerClick(item.getId());
        // The launch intent is null when the package has no launch activity on the device; then
        // the url is tried, and with neither only the click is logged.
        Intent launch = TextUtils.isEmpty(item.getPackageName()) ? null
                : getContext().getPackageManager().getLaunchIntentForPackage(item.getPackageName());
        if (launch != null) {
            getContext().startActivity(launch);
        } else if (!TextUtils.isEmpty(item.getUrl())) {
            DisplayUtils.openUrl(getContext(), item.getUrl());
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BannerItem item = items.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtils.loadImage(container.getContext(), imageView,
                    BannerConfig.getInstance().getFilePath(item.getPictureName()));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
