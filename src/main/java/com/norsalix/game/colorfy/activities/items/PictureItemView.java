/*
 * Shows one picture tile: its image, a finished badge, a red dot and an optional day-of-month
 * label, all recomputed in bindContent from the bound PictureLevel and the flags inherited from
 * ItemBase. A click counts only once a picture is bound and its image drawable is present; it is
 * logged and then routed by onItemClicked. That routing may first show a network error dialog
 * whose confirm runs the same routing again. Otherwise it opens the record screen for a finished
 * picture or the drawing screen for an unfinished one.
 */
package com.norsalix.game.colorfy.activities.items;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihs.app.framework.AppContext;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.dialog.NetworkErrorDialog;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.image.ImageLoader;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

import java.util.Calendar;

public class PictureItemView extends ItemBase {

    private ScaledImageView pictureBg;
    private ImageView badge;
    private ImageView redDot;
    private TextView dailyTime;

    public PictureItemView(Context context, View itemView) {
        super(context, itemView);
        initViews();
    }

    private void initViews() {
        pictureBg = itemView.findViewById(R.id.picture_item_bg);
        redDot = itemView.findViewById(R.id.item_red_dot);
        badge = itemView.findViewById(R.id.picture_item_badge);
        dailyTime = itemView.findViewById(R.id.daily_time);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before any bind, or before the image has loaded, are ignored; loadPicture
                // clears the drawable, so this also holds after each rebind until the loader sets
                // an image.
                if (PictureItemView.this.picture != null && pictureBg.getDrawable() != null) {
                    EventLogger.logPictureClick(picture, drawSource, true);

                    if (AbTestConfig.isDoubleClickMode()) {
                        EventLogger.logNewUserLoss("4");
                    }

                    PictureItemView.this.onItemClicked();
                }
            }
        });
    }

    private void onItemClicked() {
        // The offline check applies only when ad counting is on; confirming the dialog reruns this
        // method, so another dialog appears if the device is still offline.
        if (AbTestConfig.isAdCountEnabled() && !DisplayUtils.isNetworkAvailable(AppContext.getContext())) {
            NetworkErrorDialog networkDialog = new NetworkErrorDialog();
            networkDialog.setListener(new NetworkErrorDialog.ResultCallback() {
                @Override
                public void onResult(boolean cancelled) {
                    if (!cancelled) {
                        PictureItemView.this.onItemClicked();
                    }
                }
            });
            // context must be an AppCompatActivity, or this cast throws ClassCastException.
            networkDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        } else if (picture.isFinished()) {
            PageLauncher.startRecordById(context, picture.getImagePath(), drawSource);
        } else {
            PageLauncher.startPictureAndCount(context, picture, drawSource);
        }
    }

    @Override
    protected void bindContent() {
        // Order matters: updateRedDot runs after updateNewDot and sets the same view, so its
        // result is the visibility that remains.
        loadPicture();
        updateNewDot();
        updateBadge();
        updateDailyTime();
        updateRedDot();
    }

    private void updateRedDot() {
        // For example, levelDot true with hasRedDot true shows the dot even when newDot is false.
        boolean neededShow = (levelDot && picture.hasRedDot()) || (newDot && picture.hasDailyRedDot());
        redDot.setVisibility(neededShow ? View.VISIBLE : View.GONE);
    }

    private void updateNewDot() {
        boolean neededShow = !picture.isFinished() && newDot && picture.isTodayUpdateItem();
        redDot.setVisibility(neededShow ? View.VISIBLE : View.GONE);
    }

    private void updateBadge() {
        boolean neededShow = picture.isFinished();
        badge.setVisibility(neededShow ? View.VISIBLE : View.GONE);
    }

    private void updateDailyTime() {
        if (!timeVisible) {
            dailyTime.setVisibility(View.GONE);
        } else {
            dailyTime.setVisibility(View.VISIBLE);
            // Calendar.getInstance uses the device's default time zone, so a timestamp falling on
            // the 7th in local time shows "7".
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(picture.getLastUpdateTime());
            int date = calendar.get(Calendar.DATE);
            dailyTime.setText(date + "");
        }
    }

    protected void loadPicture() {
        pictureBg.setImageDrawable(null);
        ImageLoader.load(picture, context, pictureBg, null);
    }
}
