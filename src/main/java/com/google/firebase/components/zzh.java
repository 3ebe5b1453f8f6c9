/*
 * Routes events to handlers by event type and runs each handler on the executor it subscribed
 * with. Until enablePublishingAndFlushPending runs, publish only appends to pendingEvents. That
 * call takes the queue out under the lock, and after that publish looks up the handlers for the
 * event's type and gives one task per handler to that handler's executor. The object's monitor
 * guards handlerMap and pendingEvents, while each per-type ConcurrentHashMap is iterated outside
 * the lock.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Event bus: handlers are grouped by event class, each paired with the executor it runs on. Events
 * are queued until enablePublishingAndFlushPending() is called and are dispatched directly after
 * that.
 */
class zzh implements Publisher, Subscriber {
    /**
     * Used by the two-argument subscribe when the caller gives no executor.
     */
    private final Executor defaultExecutor;
    /**
     * Keyed by the exact class that getType returns, so a handler subscribed to a supertype is not
     * found for a subclass event.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
    // Events published before enablePublishingAndFlushPending() runs are held here; null once
    // they have been dispatched.
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    zzh(Executor executor) {
        this.defaultExecutor = executor;
    }

    @Override // com.google.firebase.events.Publisher
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // The check and the add share the lock with the flush, so an event either lands in the
            // queue before the flush takes it or is dispatched directly.
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // Iterates outside the lock; the ConcurrentHashMap entry set tolerates a concurrent
        // subscribe or unsubscribe, which this loop may or may not see.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // The raw cast lets the handler accept the event; each handler runs as a separate task
            // on its own executor.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> map = this.handlerMap.get(event.getType());
        if (map == null) {
            return Collections.emptySet();
        }
        // Returns the live entry set of the per-type map, not a snapshot.
        return map.entrySet();
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        // Creates the per-type map on the first subscription; subscribing the same handler again
        // replaces its executor rather than adding a second entry.
        if (!this.handlerMap.containsKey(cls)) {
            this.handlerMap.put(cls, new ConcurrentHashMap<>());
        }
        this.handlerMap.get(cls).put((EventHandler) eventHandler, executor);
    }

    @Override // com.google.firebase.events.Subscriber
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        subscribe(cls, this.defaultExecutor, eventHandler);
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        if (this.handlerMap.containsKey(cls)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> concurrentHashMap = this.handlerMap.get(cls);
            concurrentHashMap.remove(eventHandler);
            // Dropping an emptied map makes getHandlers return the empty set for that type.
            if (concurrentHashMap.isEmpty()) {
                this.handlerMap.remove(cls);
            }
        }
    }

    // Stops queueing and publishes every event queued so far.
    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> queue = null;
        synchronized (this) {
            // Only the first call finds a queue; later calls do nothing.
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        if (queue != null) {
            // pendingEvents is already null here, so each publish call dispatches instead of
            // re-queuing, and events go out in the order they were queued.
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }
}
