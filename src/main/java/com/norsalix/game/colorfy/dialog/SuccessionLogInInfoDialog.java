/*
 * Explains the login streak with a title, a message, a dismiss button and up to seven day items,
 * each marked as finished, today or later according to the current streak.
 */
package com.norsalix.game.colorfy.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsaria.localization.Localization;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.data.DailyLoginTracker;
import com.norsalix.game.colorfy.view.LogInInfoDayItemView;

import java.util.ArrayList;

public class SuccessionLogInInfoDialog extends BaseDialog {
    private TextView titleText;
    private String titleString;
    private TextView messageText;
    private String messageString;
    private TextView buttonText;
    private String buttonString;
    /**
     * Filled in bindViews in day order, so index i is the view for day i + 1.
     */
    private ArrayList<LogInInfoDayItemView> dayItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_succession_log_in_info;
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        titleString = Localization.getInstance().get("200037", "Info");
        messageString = Localization.getInstance().get("200044", "You will gain more beautiful pictures if you painting everyday!");
        buttonString = Localization.getInstance().get("300004", "GOT IT");
    }

    @Override
    protected void bindViews(View view) {
        dayItems.add(0, (LogInInfoDayItemView) view.findViewById(R.id.lv_day_1));
        dayItems.add(1, (LogInInfoDayItemView) view.findViewById(R.id.lv_day_2));
        dayItems.add(2, (LogInInfoDayItemView) view.findViewById(R.id.lv_day_3));
        dayItems.add(3, (LogInInfoDayItemView) view.findViewById(R.id.lv_day_4));
        dayItems.add(4, (LogInInfoDayItemView) view.findViewById(R.id.lv_day_5));
        dayItems.add(5, (LogInInfoDayItemView) view.findViewById(R.id.lv_day_6));
        dayItems.add(6, (LogInInfoDayItemView) view.findViewById(R.id.lv_day_7));
        titleText = (TextView) view.findViewById(R.id.tv_dialog_info_title);
        messageText = (TextView) view.findViewById(R.id.tv_dialog_info_message);
        buttonText = (TextView) view.findViewById(R.id.bt_collect);

        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void refreshViews() {
        // The texts are loaded once in initData and applied here, while the day states are
        // recomputed from DailyLoginTracker on every refresh.
        applyTexts();
        updateDayItems();
    }

    private void applyTexts() {
        titleText.setText(titleString);
        messageText.setText(messageString);
        buttonText.setText(buttonString);
    }

    private void updateDayItems() {
        int successionDays = DailyLoginTracker.getSuccessionDays();
        int dayCount = DailyLoginTracker.getTopicCount();
        // Always walks the seven views. Positions beyond the configured day count are hidden; days
        // before the streak day are shown as finished, the streak day as today and the rest as
        // later. With a 3-day streak and 5 configured days, days 1 and 2 are finished, day 3 is
        // today, days 4 and 5 are later, and days 6 and 7 are gone.
        for (int i = 0; i < 7; i++) {
            if (i < dayCount) {
                // A streak longer than the day count leaves every shown item finished and none
                // marked as today.
                if (i < successionDays - 1) {
                    dayItems.get(i).showFinished(i + 1);
                } else if (i == successionDays - 1) {
                    dayItems.get(i).showToday(i + 1);
                } else {
                    dayItems.get(i).showLater(i + 1);
                }
            } else {
                dayItems.get(i).setVisibility(View.GONE);
            }
        }
    }
}
