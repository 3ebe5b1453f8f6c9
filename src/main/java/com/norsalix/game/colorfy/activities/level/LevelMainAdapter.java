/*
 * Feeds a RecyclerView on the level screen with three row kinds: picture rows, text info rows and
 * a daily challenge card. The constructor registers each type with its layout. New holders get
 * initType to build their per-type helper, and convert routes each bind through bindItem by item
 * type. Today's daily picture and date strings are loaded at construction and again in
 * replaceItems, and the daily card reads them on every bind.
 */
package com.norsalix.game.colorfy.activities.level;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.animation.BaseAnimation;
import com.talsaria.localization.Localization;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.items.ItemBase;
import com.norsalix.game.colorfy.activities.items.PictureItemView;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.daily.DailyArtInfo;
import com.norsalix.game.colorfy.data.daily.DailyArtManager;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LevelMainAdapter extends BaseMultiItemQuickAdapter<LevelItem, LevelMainAdapter.ViewHolder> {

    /**
     * Formatted in loadDailyLevel and reused by every daily card bind, so they change only when
     * loadDailyLevel runs again.
     */
    private String dateYear;
    private String dateMonthDay;

    /**
     * First picture of today's daily art, or null when there is none. When it is null, the daily
     * card skips its image, click handler and EXP text.
     */
    private PictureLevel dailyLevel;
    private PageLauncher.DrawSourceExtra dailyTag;
    private PageLauncher.DrawSourceExtra mainTag;

    public class ViewHolder extends BaseViewHolder {
        private ItemBase pictureHolder;
        private LevelInfoHolder textCard;
        private int viewType;

        public ViewHolder(View view) {
            super(view);
        }

        /**
         * Type 1 gets a picture helper with the level dot shown, and type 2 gets a text card
         * helper. Other types, such as the daily card, keep both null and are bound by the adapter
         * itself.
         */
        public void initType(int viewType) {
            this.viewType = viewType;
            switch (this.viewType) {
                case 1:
                    pictureHolder = new PictureItemView(itemView.getContext(), itemView);
                    pictureHolder.setLevelDot(true);
                    break;
                case 2:
                    textCard = new LevelInfoHolder(itemView);
                    break;
                default:
                    break;
            }
        }

        public void bindPicture(LevelItem item) {
            if (item.getViewType() == 1) {
                pictureHolder.bind(item.getPicture(), mainTag);
            } else if (item.getViewType() == 3) {
                pictureHolder.bind(item.getPicture(), dailyTag);
            }
        }

        public void bindInfo(LevelItem item) {
            textCard.bind(item);
        }
    }

    @Override
    protected ViewHolder onCreateDefViewHolder(
        ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void convert(ViewHolder helper, LevelItem item) {
        bindItem(helper, item);
    }

    private boolean firstOnly = true;

    /**
     * Runs when a row's alpha animator ends and sets the library's first-only mode again, so rows
     * animate only the first time they appear.
     */
    private AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            isFirstOnly(true);
        }
    };

    public LevelMainAdapter(List<LevelItem> data) {
        super(data);
        // These type numbers must match those in initType and bindItem: 1 is a picture, 2 is text,
        // and 3 is the daily card, which uses the ad row layout.
        addItemType(1, R.layout.pictureitem);
        addItemType(2, R.layout.item_level_text);
        addItemType(3, R.layout.item_ad_in_levelmain);
        dailyTag =
            new PageLauncher.DrawSourceExtra(PageLauncher.DrawSourceExtra.SourceType.LEVEL_DAILY_CHALLENGE, null);
        mainTag= new PageLauncher.DrawSourceExtra(PageLauncher.DrawSourceExtra.SourceType.LEVEL_MAIN, null);
        loadDailyLevel();
        startLoadAnimation();
    }

    private void startLoadAnimation() {
        if (firstOnly) {
            isFirstOnly(true);
            openLoadAnimation(new BaseAnimation() {
                @Override
                public Animator[] getAnimators(View view) {
                    // All three animators run from 0 to 1, so a row grows from a point to full
                    // size while fading in.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0F, 1.0F);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0F, 1.0F);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);
                    alpha.addListener(animationEndListener);
                    return new Animator[]{scaleX, scaleY, alpha};
                }
            });
        }
    }

    private void loadDailyLevel() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat year;
        SimpleDateFormat monthDay;

        // Chinese uses fixed patterns with year, month and day markers. Other languages use the
        // app locale's full month name and a two-digit day.
        if (Localization.getInstance().isChinese()) {
            year = new SimpleDateFormat("yyyy 年", Locale.CHINA);
            monthDay = new SimpleDateFormat("M 月 d 日", Locale.CHINA);
        } else {
            year = new SimpleDateFormat("yyyy", Localization.getInstance().getLocale());
            monthDay = new SimpleDateFormat("MMMM dd", Localization.getInstance().getLocale());
        }
        dateYear = year.format(calendar.getTime());
        dateMonthDay = monthDay.format(calendar.getTime());

        DailyArtInfo dailyArtInfo = DailyArtManager.getInstance().getTodayArt();
        if (dailyArtInfo != null) {
            List<PictureLevel> daily = dailyArtInfo.getPictures();
            // Only the first picture is used. A null or empty list leaves any earlier dailyLevel
            // unchanged.
            if (daily != null && daily.size() > 0) {
                dailyLevel = daily.get(0);
            }
        }
    }

    protected LevelMainAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // The library inflates the layout registered for viewType, and initType then builds the
        // helper that the bind methods use.
        ViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        holder.initType(viewType);
        return holder;
    }

    protected void bindItem(ViewHolder holder, LevelItem item) {
        switch (item.getItemType()) {
            case 1:
                holder.bindPicture(item);
                break;
            case 2:
                holder.bindInfo(item);
                break;
            case 3:
                adjustHeight(holder.getConvertView());
                bindDailyCard(holder);
                break;
            default:
                break;
        }
    }

    private void adjustHeight(View view) {
        int width = DisplayUtils.getScreenWidth();
        // The card is two thirds as tall as the screen is wide: a 1080-pixel-wide screen gives
        // 2*1080/3 = 720.
        view.getLayoutParams().height = 2 * width /3;
    }

    private void bindDailyCard(ViewHolder holder) {
        // The daily card shares the ad row layout, so each bind hides the ad container and shows
        // the daily layout.
        holder.setVisible(R.id.container_ad, false);
        holder.setVisible(R.id.layout_daily, true);
        if (dailyLevel != null) {
            ScaledImageView iv = holder.getView(R.id.iv);
            ImageUtils.loadImage(iv.getContext(), iv, dailyLevel.getPicturePath());
            // The button handler is set only when dailyLevel exists, which is why onDailyClick can
            // use dailyLevel without a null check.
            holder.getView(R.id.tv_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDailyClick(v);
                }
            });
        }
        holder.setText(R.id.tv_year, dateYear);
        holder.setText(R.id.tv_month_day, dateMonthDay);
        if (dailyLevel != null) {
            // The exp is put into the localized "%s EXP" text.
            holder.setText(R.id.tv_exp,
                    String.format(Localization.getInstance().getString("200032", "%s EXP"), dailyLevel.getExp()));
        }
        holder.setText(R.id.tv_button, Localization.getInstance().getString("400001", "START"));
        holder.setText(R.id.tv_tips, Localization.getInstance().getString("300006", "Start your daily pixel journey"));
    }

    private void onDailyClick(View v) {
        // A finished daily picture opens its saved record by image path, and an unfinished one
        // starts the coloring page. Both pass dailyTag as the source.
        if (dailyLevel.isFinished()) {
            PageLauncher.startRecordById(v.getContext(), dailyLevel.getImagePath(), dailyTag);
        } else {
            PageLauncher.startPictureAndCount(v.getContext(), dailyLevel, dailyTag);
        }
    }

    /**
     * This runs only while firstOnly is true and newItems is positive. The whole list replaces the
     * data and every row is redrawn, since the new rows may join an existing level.
     */
    public void appendItems(int newItems, List<LevelItem> list) {
        if (firstOnly) {
            if (newItems > 0) {
                // The list object itself becomes the adapter's data, so later changes to it appear
                // on the next read without a notification.
                mData = list;
                notifyDataSetChanged();
            }
        }
    }

    public void replaceItems(List<LevelItem> data) {
        // Unlike appendItems, this runs regardless of firstOnly. It also reloads the daily picture
        // and dates before redrawing, so the daily card shows the current day.
        this.mData = data;
        loadDailyLevel();
        notifyDataSetChanged();
    }
}
