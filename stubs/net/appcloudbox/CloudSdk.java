// Stand-in for the outside ad network SDK's entry point: there is no ad network here.
package net.appcloudbox;

/**
 * The ad SDK switch.
 */
public class CloudSdk {
    private static final CloudSdk instance = new CloudSdk();

    private boolean enabled = true;

    public static CloudSdk getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
