/*
 * One tile of a seven-day login reward strip, showing the day title, a reward count from
 * DailyLoginTracker and a localized "pics" label. Labels and rewards are loaded once at
 * construction. Each show method sets the check icon, background and text colours for one state
 * (finished, today or later), then calls bindDay to fill the texts. Callers choose the state for
 * each tile.
 */
package com.norsalix.game.colorfy.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaria.localization.Localization;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.data.DailyLoginTracker;

import java.util.List;

public class LogInInfoDayItemView extends ConstraintLayout {

    private ImageView finishIcon;
    private ImageView backgroundView;
    private TextView dayNumView;
    private TextView contentView;
    private TextView titleView;

    /**
     * Read by position: day n shows element n-1 through toString, so days up to 7 need at least
     * seven entries, or get throws IndexOutOfBoundsException.
     */
    private List<?> rewards;
    private String picsLabel;
    private String day1Label;
    private String day2Label;
    private String day3Label;
    private String dayNFormat;

    public LogInInfoDayItemView(Context context) {
        super(context);
        init(context);
    }

    public LogInInfoDayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LogInInfoDayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.log_in_info_day_item,this);
        finishIcon = findViewById(R.id.log_in_info_day_finish);
        backgroundView = findViewById(R.id.iv_day_item_bg);
        dayNumView = findViewById(R.id.log_in_info_day_num);
        contentView = findViewById(R.id.log_in_info_day_content);
        titleView = findViewById(R.id.log_in_info_day_text);
        // Labels and rewards are captured once here; later changes to the localization or the
        // tracker are not reflected in an existing tile.
        loadLabels();
    }

    private void loadLabels() {
        picsLabel = Localization.getInstance().getString("200047","pics");
        rewards = DailyLoginTracker.getTopics();
        day1Label = Localization.getInstance().getString("200039", "1st Day");
        day2Label = Localization.getInstance().getString("200040", "2nd Day");
        day3Label = Localization.getInstance().getString("200041", "3rd Day");
        dayNFormat = Localization.getInstance().getString("200042", "%sth Day");
    }

    public void showFinished(int day) {
        finishIcon.setVisibility(VISIBLE);
        backgroundView.setBackgroundResource(R.drawable.log_in_info_day_item_obtain);
        dayNumView.setTextColor(getResources().getColor(R.color.log_in_info_day_item_finish_text_color));
        contentView.setTextColor(getResources().getColor(R.color.log_in_info_day_item_finish_text_color));
        // Only in the finished state does the title take a different colour from the other two
        // texts.
        titleView.setTextColor(getResources().getColor(R.color.log_in_info_day_item_bg_color));
        bindDay(day);
    }

    public void showToday(int day) {
        // Hiding the icon matters because the same tile may earlier have been shown as finished.
        finishIcon.setVisibility(GONE);
        backgroundView.setBackgroundResource(R.drawable.log_in_info_day_item_today);
        dayNumView.setTextColor(getResources().getColor(R.color.log_in_info_day_item_today_text_color));
        contentView.setTextColor(getResources().getColor(R.color.log_in_info_day_item_today_text_color));
        titleView.setTextColor(getResources().getColor(R.color.log_in_info_day_item_today_text_color));
        bindDay(day);
    }

    public void showLater(int day) {
        finishIcon.setVisibility(GONE);
        backgroundView.setBackgroundResource(R.drawable.log_in_info_day_item_later);
        dayNumView.setTextColor(getResources().getColor(R.color.log_in_info_day_item_later_text_color));
        contentView.setTextColor(getResources().getColor(R.color.log_in_info_day_item_later_text_color));
        titleView.setTextColor(getResources().getColor(R.color.log_in_info_day_item_later_text_color));
        bindDay(day);
    }

    /**
     * Days 1–3 use fixed ordinal labels; days 4–7 put the number into dayNFormat. Any other day
     * falls to the default branch, which leaves the old texts in place even though the colours
     * were already changed.
     */
    private void bindDay(int day) {
        switch (day) {
            case 1:
                dayNumView.setText(rewards.get(0).toString());
                contentView.setText(picsLabel);
                titleView.setText(day1Label);
                break;
            case 2:
                dayNumView.setText(rewards.get(1).toString());
                contentView.setText(picsLabel);
                titleView.setText(day2Label);
                break;
            case 3:
                dayNumView.setText(rewards.get(2).toString());
                contentView.setText(picsLabel);
                titleView.setText(day3Label);
                break;
            case 4:
                dayNumView.setText(rewards.get(3).toString());
                contentView.setText(picsLabel);
                // A plain text replace, so "%sth Day" becomes "4th Day" without going through
                // String.format.
                titleView.setText(dayNFormat.replace("%s","4"));
                break;
            case 5:
                dayNumView.setText(rewards.get(4).toString());
                contentView.setText(picsLabel);
                titleView.setText(dayNFormat.replace("%s","5"));
                break;
            case 6:
                dayNumView.setText(rewards.get(5).toString());
                contentView.setText(picsLabel);
                titleView.setText(dayNFormat.replace("%s","6"));
                break;
            case 7:
                dayNumView.setText(rewards.get(6).toString());
                contentView.setText(picsLabel);
                titleView.setText(dayNFormat.replace("%s","7"));
                break;
            default:
                break;
        }
    }
}
