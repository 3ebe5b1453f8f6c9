/*
 * Finds the month title view once and sets its text from each MonthData bound to a header row.
 */
package com.norsalix.game.colorfy.activities.daily;

import android.view.View;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.data.daily.MonthData;

public class MonthTextBinder {
  private View view;
  private MonthData month;
  private TextView monthText;

  public MonthTextBinder(View view) {
    this.view = view;
    findViews();
  }

  private void findViews() {
    monthText = view.findViewById(R.id.daily_month_text);

  }

  /**
   * The month is kept in a field, but only its title is shown.
   */
  public void bindMonth(MonthData monthData) {
    month = monthData;

    monthText.setText(monthData.getTitle());
  }
}
