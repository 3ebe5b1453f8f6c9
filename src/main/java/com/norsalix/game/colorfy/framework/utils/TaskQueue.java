package com.norsalix.game.colorfy.framework.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds listeners waiting for a piece of work. start() tells the listeners that the work is done,
 * and a listener set after start() is told at once; stop() drops them. notifyListeners() tells
 * all current listeners again, for work that finishes more than once.
 */
public class TaskQueue {

    public interface TaskListener {
        void onFinished();
    }

    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean started = false;

    /**
     * Replaces every listener with this one.
     */
    public void setListener(TaskListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
            if (started) {
                listener.onFinished();
            }
        }
    }

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        notifyListeners();
    }

    public void stop() {
        started = false;
        listeners.clear();
    }

    public void notifyListeners() {
        for (TaskListener listener : listeners) {
            listener.onFinished();
        }
    }
}
