/*
 * Drives the full-width card for today's art. Binding loads its image, formats its update time as
 * a date, sets the red dot and fills the experience text. A tap is ignored until a picture is
 * bound and its image has loaded. It then logs the click and opens the picture, first showing a
 * network dialog when the ad-count test is on and the network is down.
 */
package com.norsalix.game.colorfy.activities.daily;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihs.app.framework.AppContext;
import com.talsaria.localization.Localization;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.items.ItemBase;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.dialog.NetworkErrorDialog;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.image.ImageLoader;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodayItemHolder extends ItemBase {

  private ScaledImageView image;
  private ImageView redDot;
  private TextView dateText;
  private TextView expText;

  public TodayItemHolder(Context context, View view) {
    super(context, view);
    image = view.findViewById(R.id.daily_item_image);
    redDot = view.findViewById(R.id.daily_today_red_dot);
    dateText = view.findViewById(R.id.daily_today_date_text);
    expText = view.findViewById(R.id.daily_today_exp_text);

    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The drawable check keeps a tap on a still-loading card from opening anything.
        if (picture == null || image.getDrawable() == null) {
          return;
        }
        EventLogger.logPictureClick(picture, drawSource, true);
        if (AbTestConfig.isDoubleClickMode()) {
          EventLogger.logNewUserLoss("4");
        }
        openItem();
      }
    });
  }

  private void openItem() {
    // When the dialog reports false, openItem runs again and re-checks the network. The context
    // must be an AppCompatActivity for the dialog to be shown.
    if (AbTestConfig.isAdCountEnabled() && !DisplayUtils.isNetworkAvailable(AppContext.getContext())) {
      NetworkErrorDialog dialog = new NetworkErrorDialog();
      dialog.setListener(new NetworkErrorDialog.ResultCallback() {
        @Override public void onResult(boolean success) {
          if (!success) {
            openItem();
          }
        }
      });
      dialog.show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), "");
      return;
    }
    // A finished picture is opened by its image path through startRecordById; otherwise
    // startPictureAndCount receives the picture itself.
    if (picture.isFinished()) {
      PageLauncher.startRecordById(context, picture.getImagePath(), drawSource);
    } else {
      PageLauncher.startPictureAndCount(context, picture, drawSource);
    }
  }

  @Override protected void bindContent() {
    ImageLoader.load(picture, context, image, null);
    updateDate();
    updateRedDot();
    // The exp fills %s, e.g. 320 gives "320 EXP" with the default pattern.
    expText.setText(String.format(Localization.getInstance().getString("200032", "%s EXP"), picture.getExp()));
  }

  private void updateDate() {
    SimpleDateFormat sdf;
    // Chinese uses a fixed year-month-day pattern; other languages spell out the month name in the
    // app's locale.
    if (Localization.getInstance().isChinese()) {
      sdf = new SimpleDateFormat("yyyy 年 MM 月 dd 日", Locale.CHINA);
    }else {
      sdf = new SimpleDateFormat("MMMM d, yyyy", Localization.getInstance().getLocale());
    }

    // Date(long) treats getLastUpdateTime as milliseconds since the epoch.
    Date date = new Date(picture.getLastUpdateTime());
    dateText.setText(sdf.format(date));
  }

  private void updateRedDot() {
    // DailyAdapter sets the flag for every today card, so here the dot follows the daily red dot
    // alone.
    boolean showRedDot = newDot && picture.hasDailyRedDot();
    redDot.setVisibility(showRedDot ? View.VISIBLE : View.GONE);

  }
}
