/*
 * Eagerly created singleton over two boolean preferences in the "Key_Settings_Storage" store.
 * Reads fall back to a default from AppConfig until a value has been written. Writing the items
 * switch also posts a notification so listeners can show or hide props.
 */
package com.norsalix.game.colorfy.activities.settings;

import com.ihs.commons.utils.NotificationData;
import com.ihs.commons.config.AppConfig;
import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

public class SettingsStorage {
    private static final SettingsStorage instance = new SettingsStorage();
    private final String storageName = "Key_Settings_Storage";
    private final String vibrationKey = "Key_Vibration_Enabled";
    private final String propItemsKey = "Key_PropItems_Enabled";

    public static SettingsStorage getInstance() {
        return instance;
    }

    public boolean isSettingsEnabled() {
        // Read from AppConfig alone with false passed as the fallback; no stored preference
        // affects it.
        return AppConfig.getBoolean(false, new String[]{"Application", "FeatureSwitch", "SettingsEnable"});
    }

    public boolean isVibrationEnabled() {
        // The AppConfig value, itself given true as its fallback, is used only while no preference
        // is stored under vibrationKey.
        return PrefUtils.getBoolean(storageName, vibrationKey, AppConfig.getBoolean(true, new String[]{"Application", "SettingsConfig", "vibrationDefaultSwitch"}));
    }

    public synchronized void setVibrationEnabled(boolean enabled) {
        PrefUtils.putBoolean(storageName, vibrationKey, enabled);
    }

    public boolean isPropItemsEnabled() {
        return PrefUtils.getBoolean(storageName, propItemsKey, AppConfig.getBoolean(true, new String[]{"Application", "SettingsConfig", "itemsDefaultSwitch"}));
    }

    public synchronized void setPropItemsEnabled(boolean enabled) {
        PrefUtils.putBoolean(storageName, propItemsKey, enabled);
        NotificationData data = new NotificationData();
        data.putBoolean("key_visible", enabled);
        // Observers of this event get the new value under "key_visible".
        NotificationCenter.post("key_props_visibility_change", data);
    }
}
