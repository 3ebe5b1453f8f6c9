package com.norsalix.game.colorfy.framework.upgrade;

import com.norsalix.game.colorfy.framework.utils.PrefUtils;

import java.util.List;

/**
 * A named set of data upgrades that runs once per install. A preference flag under the task's
 * name records that it ran.
 */
public abstract class UpgradeTask {
    private static final String PREF_FILE = "upgrade_tasks";

    protected abstract List<Runnable> createTasks();

    protected abstract String getName();

    /**
     * Runs the tasks in order unless this name already ran; the flag is set after the last one.
     */
    public void run() {
        if (PrefUtils.getBoolean(PREF_FILE, getName(), false)) {
            return;
        }
        for (Runnable task : createTasks()) {
            task.run();
        }
        PrefUtils.putBoolean(PREF_FILE, getName(), true);
    }
}
