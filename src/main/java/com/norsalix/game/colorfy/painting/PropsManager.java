package com.norsalix.game.colorfy.painting;

import com.ihs.commons.config.AppConfig;
import com.norsalix.game.colorfy.activities.settings.SettingsStorage;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.painting.tool.PropType;

import java.util.Random;

/**
 * Props for the picture being painted: whether the prop buttons show, whether props drop by
 * themselves, how often, which prop comes next and where it falls.
 */
public class PropsManager {
    private String imagePath;
    private Random random = new Random();

    public PropsManager(String imagePath) {
        this.imagePath = imagePath;
        // A new day starts with the full daily allowance of free props.
        if (DisplayUtils.isNewDay("daily_props_count_update")) {
            PropManager.resetDailyProps();
        }
    }

    public boolean isPropsEnabled() {
        return SettingsStorage.getInstance().isPropItemsEnabled() && AbTestConfig.isToolTestEnabled();
    }

    public boolean isAutoDropEnabled() {
        return isPropsEnabled() && getDropInterval() > 0;
    }

    /**
     * Milliseconds before the next prop drops. The config value is in seconds.
     */
    public int getDropInterval() {
        return AppConfig.getInt(30, "Application", "BucketAndBomb", "tools_drop_interval") * 1000;
    }

    public PropType nextProp() {
        return PropManager.pickPropVariant(PropManager.pickRandomProp());
    }

    /**
     * Where the next prop falls, as a fraction of the screen width that keeps it on screen.
     */
    public float getFallStartX() {
        return 0.1f + random.nextFloat() * 0.6f;
    }

    /**
     * Nothing is held beyond the settings, which are read on demand.
     */
    public void release() {
    }
}
