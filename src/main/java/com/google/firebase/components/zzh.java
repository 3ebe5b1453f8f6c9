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
 * are queued until zza() is called and are dispatched directly after that.
 */
class zzh implements Publisher, Subscriber {
    private final Executor zzc;
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza = new HashMap<>();
    // Events published before zza() runs are held here; null once they have been dispatched.
    private Queue<Event<?>> zzb = new ArrayDeque<>();

    zzh(Executor executor) {
        this.zzc = executor;
    }

    @Override // com.google.firebase.events.Publisher
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // The check and the enqueue share one lock, so no event can slip in between the queue
            // being taken and being set to null.
            if (this.zzb != null) {
                this.zzb.add(event);
                return;
            }
        }
        // Dispatch runs outside the lock. The entry set belongs to a ConcurrentHashMap, so a
        // subscribe or unsubscribe during this loop cannot throw ConcurrentModificationException.
        for (Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
        Map<EventHandler<Object>, Executor> map = this.zza.get(event.getType());
        if (map == null) {
            return Collections.emptySet();
        }
        return map.entrySet();
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        if (!this.zza.containsKey(cls)) {
            this.zza.put(cls, new ConcurrentHashMap<>());
        }
        // Handlers are map keys, so subscribing the same handler again only replaces its executor.
        this.zza.get(cls).put((EventHandler) eventHandler, executor);
    }

    @Override // com.google.firebase.events.Subscriber
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        subscribe(cls, this.zzc, eventHandler);
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        if (this.zza.containsKey(cls)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> concurrentHashMap = this.zza.get(cls);
            concurrentHashMap.remove(eventHandler);
            // Empty maps are dropped, so publishing a type with no handlers gets the empty set.
            if (concurrentHashMap.isEmpty()) {
                this.zza.remove(cls);
            }
        }
    }

    // Stops queueing and publishes every event queued so far.
    final void zza() {
        Queue<Event<?>> queue = null;
        synchronized (this) {
            if (this.zzb != null) {
                // The queue is swapped out under the lock and replayed outside it, so publish
                // takes the direct path. Events published meanwhile may reach handlers before
                // queued ones.
                queue = this.zzb;
                this.zzb = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }
}
