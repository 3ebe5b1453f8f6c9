package com.norsalix.game.colorfy.platform.support.permission.request;

import android.app.Activity;

/**
 * Asks the user for runtime permissions. The answer arrives in the activity's
 * onRequestPermissionsResult.
 */
public interface PermissionRequester {
    /**
     * Returns true when a request was sent, false when every permission is already granted.
     */
    boolean request(Activity activity, String[] permissions, int requestCode);
}
