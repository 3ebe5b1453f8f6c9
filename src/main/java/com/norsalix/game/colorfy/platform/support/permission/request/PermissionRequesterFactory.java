/*
 * Builds a PermissionRequester that checks each requested permission against the activity and asks
 * the system only for the ones still missing. The caller must check the returned boolean to know
 * whether a result callback will come.
 */
package com.norsalix.game.colorfy.platform.support.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the permission requester. The support library handles the API levels without runtime
 * permissions.
 */
public class PermissionRequesterFactory {

    /**
     * Each call returns a new anonymous instance with no state, so nothing is shared between
     * callers.
     */
    public static PermissionRequester create() {
        return new PermissionRequester() {
            @Override
            public boolean request(Activity activity, String[] permissions, int requestCode) {
                // Only the permissions not granted yet are asked for.
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                // An empty permissions array also ends here and returns false, so no request goes
                // out.
                if (missing.isEmpty()) {
                    return false;
                }
                // The request code passes through unchanged, so the result callback can match it
                // to this call.
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
                return true;
            }
        };
    }
}
