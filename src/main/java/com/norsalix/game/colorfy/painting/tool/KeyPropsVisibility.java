/*
 * Passes the "key_visible" flag of each "key_props_visibility_change" notification to the listener
 * given at construction, until unregister removes the observer.
 */
package com.norsalix.game.colorfy.painting.tool;

import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationListener;
import com.ihs.commons.utils.NotificationData;

public class KeyPropsVisibility {
    public final VisibilityListener listener;
    private NotificationListener visibilityListener = new NotificationListener() {
        // The type is not checked, so every notification delivered to this observer is read as a
        // visibility change.
        @Override public void onReceive(String pType, NotificationData pData) {
            boolean visible = pData.getBoolean("key_visible");
            listener.onVisibilityChanged(visible);
        }
    };
    public KeyPropsVisibility(VisibilityListener listener) {
        this.listener = listener;
        NotificationCenter.addObserver("key_props_visibility_change", visibilityListener);
    }

    public void unregister() {
        NotificationCenter.removeObserver(visibilityListener);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
