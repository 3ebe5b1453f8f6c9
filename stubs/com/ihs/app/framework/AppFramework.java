// Stand-in for the outside SDK's framework flags.
package com.ihs.app.framework;

/**
 * Framework-wide flags.
 */
public class AppFramework {
    /** True when the user limited data use; callers then turn the ad SDK off. */
    public static boolean restrictedMode;
}
