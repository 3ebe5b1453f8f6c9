package com.norsalix.game.colorfy.framework.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ihs.app.framework.AppContext;
import com.talsaria.analytics.LoginTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for screen metrics, toasts, device checks and the bucket labels used in
 * analytics.
 */
public class DisplayUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Shows the toast on the main thread, so workers may call it. A duration given in ms picks
     * the closer toast length (2000 gives the short one).
     */
    public static void showToast(final String text, int duration) {
        final int length = (duration == Toast.LENGTH_LONG || duration >= 3500) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), text, length).show();
            }
        });
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True on screens of the large size class or bigger (tablets).
     */
    public static boolean isLargeScreen() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * No condition is known that blocks the start dialogs, so they are never blocked.
     */
    public static boolean isDialogBlocked() {
        return false;
    }

    /**
     * No condition is known that skips the guide dialogs, so they are never skipped here.
     */
    public static boolean shouldSkipGuide() {
        return false;
    }

    public static void vibrate(long millis) {
        Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }

    /**
     * True on the first call of each calendar day for the given key; the day is stored under the
     * key in the default preferences.
     */
    public static boolean isNewDay(String key) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(PrefUtils.getString(key, ""))) {
            return false;
        }
        PrefUtils.putString(key, today);
        return true;
    }

    /**
     * MP4 export needs MediaCodec surface input and MediaMuxer, both from API 18.
     */
    public static boolean isMediaSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Calendar days from one time to another in the local time zone. Example: 23:00 to 01:00 the
     * next morning gives 1.
     */
    public static int getDayDiff(long from, long to) {
        // Half a day absorbs a daylight-saving hour between the two midnights.
        return (int) ((startOfDay(to) - startOfDay(from) + DAY_MILLIS / 2) / DAY_MILLIS);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Bucket label of a value against ascending edges. Example with edges 0, 5, 10: 3 gives
     * "0~5", 10 and above give ">=10", below 0 gives "<0".
     */
    public static String getRangeText(int value, int... edges) {
        return getRangeTextWithSeparator(value, edges, "~");
    }

    public static String getRangeTextWithSeparator(int value, int[] edges, String separator) {
        if (value < edges[0]) {
            return "<" + edges[0];
        }
        for (int i = 0; i < edges.length - 1; i++) {
            if (value < edges[i + 1]) {
                return edges[i] + separator + edges[i + 1];
            }
        }
        return ">=" + edges[edges.length - 1];
    }

    /**
     * The first and last edges are labels of their own. Example with 0, 50, 100: 0 gives "0",
     * 30 gives "0~50", 50 gives "50~100" and 100 gives "100".
     */
    public static String getPercentRangeText(float percent, int[] edges) {
        if (percent <= edges[0]) {
            return String.valueOf(edges[0]);
        }
        int last = edges[edges.length - 1];
        if (percent >= last) {
            return String.valueOf(last);
        }
        for (int i = 0; i < edges.length - 1; i++) {
            if (percent < edges[i + 1]) {
                return edges[i] + "~" + edges[i + 1];
            }
        }
        return String.valueOf(last);
    }

    /**
     * A new user is one still on the first login day.
     */
    public static boolean isNewUser() {
        return LoginTimeUtil.getLoginDayCount() == 0;
    }

    public static String getUserType() {
        return isNewUser() ? "new" : "old";
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static void setTransparentStatusBar(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
