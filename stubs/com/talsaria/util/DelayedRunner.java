// Stand-in for the outside SDK's delayed-message helper: a Handler with alias methods.
package com.talsaria.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler (on the main looper unless one is given) with the short names callers use for
 * delayed and pending messages.
 */
public class DelayedRunner extends Handler {

    public DelayedRunner() {
        super(Looper.getMainLooper());
    }

    public DelayedRunner(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public DelayedRunner(Looper looper) {
        super(looper);
    }

    public DelayedRunner(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    public boolean schedule(int what, long delayMillis) {
        return sendEmptyMessageDelayed(what, delayMillis);
    }

    public boolean scheduleMessage(int what, long delayMillis) {
        return sendEmptyMessageDelayed(what, delayMillis);
    }

    public boolean post(int what, long delayMillis) {
        return sendEmptyMessageDelayed(what, delayMillis);
    }

    public boolean send(int what) {
        return sendEmptyMessage(what);
    }

    public boolean post(Message msg, long delayMillis) {
        return sendMessageDelayed(msg, delayMillis);
    }

    public boolean sendDelayed(Message msg, long delayMillis) {
        return sendMessageDelayed(msg, delayMillis);
    }

    public void cancel(int what) {
        removeMessages(what);
    }

    public void cancelMessage(int what) {
        removeMessages(what);
    }

    /** Removes every callback and message with this token; null removes all. */
    public void cancel(Object token) {
        removeCallbacksAndMessages(token);
    }

    public void cancelAll(Object token) {
        removeCallbacksAndMessages(token);
    }

    public void removeAll(Object token) {
        removeCallbacksAndMessages(token);
    }

    public boolean isPending(int what) {
        return hasMessages(what);
    }

    public boolean hasMessage(int what) {
        return hasMessages(what);
    }
}
