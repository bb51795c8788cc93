/*
 * Starts the stand-ins of the servers the app talks to, once per run, on 127.0.0.1, and points the
 * app's settings at them: smartlock.server (lock server), doorbell.server (doorbell cloud) and
 * doorbell.device (the doorbell's AP-mode config address). The cloud holds the account that
 * ui.MainActivity signs in with.
 * Call start() before the app's classes are first used.
 */
package com.jx.smartlock.standin;

import com.renvovio.standin.DoorbellCloud;
import com.renvovio.standin.DoorbellLan;

public final class StandIns {
    public static final LockServer LOCK = new LockServer();
    public static final DoorbellCloud CLOUD = new DoorbellCloud();
    public static final DoorbellLan LAN = new DoorbellLan();

    private StandIns() {
    }

    public static synchronized void start() {
        try {
            System.setProperty("smartlock.server", LOCK.start());
            System.setProperty("doorbell.server", CLOUD.start());
            if (CLOUD.account("user@mail.example") == null) CLOUD.addAccount("user@mail.example", "YOUR_PASSWORD");
            System.setProperty("doorbell.device", LAN.start());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
