package com.zentaria.systemutils;

/**
 * Events of the running program (TextConverter reports 2 after each parse); nothing here listens
 * for them.
 */
public final class SystemState {

    private SystemState() {
    }

    public static void notifyEvent(int event) {
    }
}
