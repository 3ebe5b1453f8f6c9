// Stand-in for the outside SDK's autopilot (remote test assignment).
package net.appcloudbox.autopilot;

/**
 * The test case the remote autopilot assigned to this user.
 */
public class Autopilot {

    /**
     * No remote service assigns one here, so the answer is empty.
     */
    public static String getAssignedCase() {
        return "";
    }
}
