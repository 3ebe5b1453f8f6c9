// Stand-in for the outside SDK's notification center: an observer registry on the main thread.
package com.ihs.commons.notification;

import android.os.Handler;
import android.os.Looper;

import com.ihs.commons.utils.NotificationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers named notifications to the observers added for that name, always on the main
 * thread. send* delivers at once when called on the main thread; post* always queues.
 */
public class NotificationCenter {
    private static final Map<String, List<NotificationListener>> observers = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void addObserver(String name, NotificationListener listener) {
        synchronized (observers) {
            List<NotificationListener> list = observers.get(name);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(name, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /** Removes the listener from every name. */
    public static void removeObserver(NotificationListener listener) {
        synchronized (observers) {
            for (List<NotificationListener> list : observers.values()) {
                list.remove(listener);
            }
        }
    }

    public static void removeObserver(String name, NotificationListener listener) {
        synchronized (observers) {
            List<NotificationListener> list = observers.get(name);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public static void sendNotification(String name) {
        sendNotification(name, null);
    }

    public static void sendNotification(String name, NotificationData data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(name, data);
        } else {
            post(name, data);
        }
    }

    public static void postNotification(String name) {
        post(name, null);
    }

    public static void post(final String name, final NotificationData data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(name, data);
            }
        });
    }

    private static void deliver(String name, NotificationData data) {
        List<NotificationListener> targets;
        synchronized (observers) {
            List<NotificationListener> list = observers.get(name);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        NotificationData payload = data != null ? data : new NotificationData();
        for (NotificationListener listener : targets) {
            // An observer removed by an earlier one in this round gets nothing.
            if (isObserving(name, listener)) {
                listener.onReceive(name, payload);
            }
        }
    }

    private static boolean isObserving(String name, NotificationListener listener) {
        synchronized (observers) {
            List<NotificationListener> list = observers.get(name);
            return list != null && list.contains(listener);
        }
    }
}
