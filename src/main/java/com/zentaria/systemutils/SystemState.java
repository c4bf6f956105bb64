package com.zentaria.systemutils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Events of the running program, counted by kind (TextConverter reports 2 after each parse).
 */
public final class SystemState {

    private static final Map<Integer, AtomicLong> EVENTS = new ConcurrentHashMap<>();

    private SystemState() {
    }

    public static void notifyEvent(int event) {
        EVENTS.computeIfAbsent(event, k -> new AtomicLong()).incrementAndGet();
    }
}
