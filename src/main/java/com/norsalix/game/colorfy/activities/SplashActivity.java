/*
 * Splash screen that requests storage permissions, then waits for the picture manager to finish
 * initializing before closing itself. If initialization has already finished, the next step runs
 * at once. Otherwise a listener on the picture_init_finished notification runs it, and onDestroy
 * removes that listener. When the launch extra or App.shouldShowMain() asks for it, the home page
 * is started before the splash finishes.
 */
package com.norsalix.game.colorfy.activities;

import android.Manifest;
import android.os.Bundle;
import android.widget.Toast;

import com.talsaria.localization.Localization;
import com.ihs.app.framework.activity.BaseActivity;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationListener;
import com.ihs.commons.utils.NotificationData;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.App;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.platform.support.permission.request.PermissionRequester;
import com.norsalix.game.colorfy.platform.support.permission.request.PermissionRequesterFactory;
import com.norsalix.game.colorfy.platform.support.permission.result.PermissionResultHandler;
import com.norsalix.game.colorfy.platform.support.permission.result.PermissionResultHandlerFactory;
import com.norsalix.game.colorfy.platform.support.util.PermissionCodes;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

public class SplashActivity extends BaseActivity {
    /**
     * Decided once in onCreate and read when the next screen opens.
     */
    private boolean showMainOnFinish = false;
    private PermissionRequester permissionRequester = PermissionRequesterFactory.create();
    private PermissionResultHandler permissionResultHandler = PermissionResultHandlerFactory.create();

    private NotificationListener pictureInitListener;
    /**
     * Makes sure the ready check and the observer registration happen at most once per activity
     * instance.
     */
    private boolean initStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showMainOnFinish = getIntent().getBooleanExtra("show_draw_source_extra", false) ||
                App.shouldShowMain();

        setContentView(R.layout.activity_splash);

        // The return value is ignored, and the ready check below goes on without waiting for the
        // permission answer.
        requestStoragePermissions();

        PageTracker.setCurrentPage(PageTracker.PageType.SPLASH);

        proceedWhenReady();
    }

    private boolean requestStoragePermissions() {
        String[] allPermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return permissionRequester.request(this, allPermissions, PermissionCodes.REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the toast depends on the outcome; navigation proceeds either way.
        boolean isAccept = permissionResultHandler.handleResult(this, permissions, grantResults);
        if (isAccept) {
            DisplayUtils.showToast(Localization.getInstance().getString("500108", "Authorized success"), Toast.LENGTH_LONG);
        } else {
            DisplayUtils.showToast(Localization.getInstance().getString("500110", "Please authorize the app first, otherwise it will not work properly"), Toast.LENGTH_LONG);
        }
    }

    private void proceedWhenReady() {
        if (initStarted) {
            return;
        }
        initStarted = true;

        if (PictureManager.getInstance().isInitialized()) {
            openNextScreen();
        } else {
            pictureInitListener = new NotificationListener() {
                @Override
                public void onReceive(String eventName, NotificationData notice) {
                    openNextScreen();
                }
            };
            NotificationCenter.addObserver("picture_init_finished", pictureInitListener);
        }
    }

    /**
     * Starts the home page only when showMainOnFinish is set, and finishes the splash in every
     * case.
     */
    private void openNextScreen() {
        if (showMainOnFinish) {
            App.launchTarget = "showMainActivity";
            PageLauncher.restartToHome(SplashActivity.this);
        }
        finish();
    }

    /**
     * Left empty, so the back key does nothing while the splash waits.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Removes the observer so a late picture_init_finished notification does not reach this
        // destroyed activity.
        if (pictureInitListener != null) {
            NotificationCenter.removeObserver("picture_init_finished", pictureInitListener);
            pictureInitListener = null;
        }
        super.onDestroy();
    }
}
