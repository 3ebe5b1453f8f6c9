package com.norsalix.game.colorfy.platform.support.permission.result;

import android.app.Activity;

/**
 * Reads the answer to a permission request.
 */
public interface PermissionResultHandler {
    /**
     * Returns true when every requested permission was granted.
     */
    boolean handleResult(Activity activity, String[] permissions, int[] grantResults);
}
