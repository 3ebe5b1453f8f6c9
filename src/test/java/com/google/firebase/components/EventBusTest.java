/*
 * Checks that events published before enablePublishingAndFlushPending are held and then delivered,
 * that each event reaches only the handlers subscribed to its type, and that unsubscribe stops
 * delivery. Each handler runs through the executor given when it subscribed, or else through the
 * executor the bus was built with. Executors and handlers both append to the shared log, so the
 * log shows which executor ran which handler.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

/** The event bus zzh: held events, per-type delivery on the handler's executor, unsubscribe. */
public class EventBusTest {

    /**
     * JUnit 4 makes a new instance for each test method, so each test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * Runs the handler at once on the caller's thread after logging "on name", so the log is
     * complete as soon as publish or the flush returns.
     */
    private Executor executor(String name) {
        return runnable -> {
            log.add("on " + name);
            runnable.run();
        };
    }

    private EventHandler<Object> handler(String name) {
        return event -> log.add(name + " got " + event.getPayload());
    }

    @Test
    public void eventsPublishedBeforeStartAreHeldThenDeliveredOnTheHandlersExecutor() {
        zzh bus = new zzh(executor("default"));
        bus.subscribe(String.class, executor("own"), handler("a"));
        bus.subscribe(String.class, handler("b"));
        bus.subscribe(Integer.class, handler("c"));

        bus.publish(new Event<>(String.class, "first"));
        // Before publishing is enabled, the published event must not reach any handler or
        // executor.
        assertTrue(log.isEmpty());

        bus.enablePublishingAndFlushPending();
        // Four entries: "a" on its own executor and "b" on the default one, two lines each. Their
        // order is not checked; the Integer handler "c" is not called for a String event.
        assertEquals(4, log.size());
        assertTrue(log.contains("on own"));
        assertTrue(log.contains("a got first"));
        assertTrue(log.contains("on default"));
        assertTrue(log.contains("b got first"));

        log.clear();
        bus.publish(new Event<>(Integer.class, 7));
        // Once enabled, publishing delivers at once; "c" subscribed without an executor, so the
        // default one runs it.
        assertEquals(List.of("on default", "c got 7"), log);
    }

    @Test
    public void anUnsubscribedHandlerGetsNothing() {
        zzh bus = new zzh(executor("default"));
        EventHandler<Object> a = handler("a");
        bus.subscribe(String.class, a);
        bus.subscribe(String.class, handler("b"));
        bus.enablePublishingAndFlushPending();

        bus.unsubscribe(String.class, a);
        bus.publish(new Event<>(String.class, "x"));
        assertEquals(List.of("on default", "b got x"), log);

        log.clear();
        // Unsubscribing from a type the handler never joined is expected to pass quietly; with no
        // Integer handlers left, the publish below logs nothing.
        bus.unsubscribe(Integer.class, a);
        bus.publish(new Event<>(Integer.class, 1));
        assertTrue(log.isEmpty());
    }
}
