// Stand-in for the outside SDK's request error value.
package net.appcloudbox.common.utils;

/**
 * An error code with its message.
 */
public class HttpError {
    private final int code;
    private final String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The message. */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
