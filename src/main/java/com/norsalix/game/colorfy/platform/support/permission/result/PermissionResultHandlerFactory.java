package com.norsalix.game.colorfy.platform.support.permission.result;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Creates the permission result handler.
 */
public class PermissionResultHandlerFactory {

    public static PermissionResultHandler create() {
        return new PermissionResultHandler() {
            @Override
            public boolean handleResult(Activity activity, String[] permissions, int[] grantResults) {
                // A cancelled request comes back with no results and counts as refused.
                if (grantResults.length == 0) {
                    return false;
                }
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
