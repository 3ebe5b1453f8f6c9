/*
 * Starts the app at its home screen, switches to the second tab and checks the daily list row by
 * row. It expects today's card first, then the six days before it, with a month header before the
 * first day of each month. The tall screen qualifier keeps all those rows laid out as children of
 * the RecyclerView, which only holds rows it has laid out, so the loop over children sees the
 * whole list. The ids shown are then matched against daily_challenge.csv, and a tap on today's
 * card must open DrawingActivity with today's picture id.
 */
package com.norsalix.game.colorfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.daily.DailyAdapter;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.talsaria.localization.Localization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J3: the daily tab shows today's picture as a card, then the earlier days of daily_challenge.csv
 * under their months; its red dot goes once the tab is entered; a tap opens the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1400dp")
public class DailyTabTest {

    @Test
    public void dailyTabShowsTodayThenTheMonths() throws Exception {
        MainActivity home = AppTestSupport.startHome().get();
        TabLayout tabs = home.findViewById(R.id.home_tab_layout);
        ImageView dot = tabs.getTabAt(1).getCustomView().findViewById(R.id.item_red_dot);
        // Before the tab is entered the dot has a background that is not a plain colour.
        assertTrue(dot.getBackground() != null && !(dot.getBackground() instanceof ColorDrawable));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        RecyclerView list = home.findViewById(R.id.daily_recycle_view);
        AppTestSupport.idleUntil(() -> list != null && list.getChildCount() > 0);
        // Gives the tab switch time to clear the dot, which is then expected to be a ColorDrawable
        // of colour 0.
        AppTestSupport.advance(1000);
        assertEquals(0, ((ColorDrawable) dot.getBackground()).getColor());

        // today's card, then the six days before it, each under its month
        SimpleDateFormat month = new SimpleDateFormat("MMMM yyyy", Localization.getInstance().getLocale());
        // The expected list is built going back one day at a time, and a month header is added the
        // first time that month appears. For example, with today on 1 March, it reads "today March
        // 1, yyyy", then "February yyyy", then "day 28" down to "day 23". Today's own month only
        // gets a header when an earlier day falls in it.
        SimpleDateFormat date = new SimpleDateFormat("MMMM d, yyyy", Localization.getInstance().getLocale());
        Calendar day = Calendar.getInstance();
        List<String> expected = new ArrayList<>();
        expected.add("today " + date.format(day.getTime()));
        for (int i = 1; i < 7; i++) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            // expected also holds "today …" and "day N" entries, but neither can equal a "MMMM
            // yyyy" string, so only headers are matched.
            if (!expected.contains(month.format(day.getTime()))) {
                expected.add(month.format(day.getTime()));
            }
            expected.add("day " + day.get(Calendar.DAY_OF_MONTH));
        }
        DailyAdapter adapter = (DailyAdapter) list.getAdapter();
        List<String> shown = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        View todayCard = null;
        // Month rows add their text and skip the id step with continue, so ids holds one picture
        // per day row with today's first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.daily_today_date_text) != null) {
                todayCard = row;
                shown.add("today " + text(row, R.id.daily_today_date_text));
            } else if (row.findViewById(R.id.daily_month_text) != null) {
                shown.add(text(row, R.id.daily_month_text));
                continue;
            } else {
                shown.add("day " + text(row, R.id.daily_time));
            }
            // getChildAdapterPosition maps the laid-out row back to its adapter index to read the
            // picture behind it.
            ids.add(adapter.getItem(list.getChildAdapterPosition(row)).getPicture().getImagePath());
        }
        assertEquals(expected, shown);
        List<String> csv = FileUtils.readCsv(PicturePaths.getConfigDir() + "daily_challenge.csv")
                .stream().map(row -> row.get("id")).collect(Collectors.toList());
        // Both lists are sorted, so order is ignored, but the shown rows must hold exactly the
        // CSV's ids, duplicates included.
        assertEquals(csv.stream().sorted().collect(Collectors.toList()), ids.stream().sorted().collect(Collectors.toList()));

        View card = todayCard;
        // Waits for today's image to load before the card is clicked.
        AppTestSupport.idleUntil(() -> ((ImageView) card.findViewById(R.id.daily_item_image)).getDrawable() != null);
        card.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), started.getComponent().getClassName());
        // ids.get(0) is today's card, since the assertion above put its row first.
        assertEquals(ids.get(0), started.getStringExtra("PICTURE_ID"));
    }

    /**
     * Reads a row's TextView text by id, without checking that the view exists.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
