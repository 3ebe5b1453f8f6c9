package com.norsalix.game.colorfy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norsalix.game.colorfy.activities.MainActivity;

/**
 * Tells the splash screen whether it must open the home screen: it must whenever no home screen
 * is alive, as on a cold start or after the home screen was closed.
 */
public class App {
    /**
     * What the last splash opened.
     */
    public static String launchTarget;

    private static int mainActivityCount = 0;

    public static boolean shouldShowMain() {
        return mainActivityCount == 0;
    }

    /**
     * Counts the living home screens of the application.
     */
    static void trackMainActivity(Application application) {
        // A new application has no activities yet.
        mainActivityCount = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof MainActivity) {
                    mainActivityCount++;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof MainActivity) {
                    mainActivityCount--;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
