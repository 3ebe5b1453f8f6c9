// Stand-in for the outside ad network's error.
package net.appcloudbox.ads.common.error;

/**
 * Why an ad was not loaded or shown.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
