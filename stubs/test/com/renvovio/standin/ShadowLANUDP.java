/*
 * Stand-in for the native LAN search library behind com.renvovio.api.LANUDP: no library is loaded. A search
 * asks the stand-in doorbell (StandIns.LAN) from its own thread every 200 ms, as a phone on its current
 * Wi-Fi, and hands each new answer, with the device's address (host of doorbell.device), to the callback
 * until stopSearch() or the next search.
 */
package com.renvovio.standin;

import com.jx.smartlock.standin.StandIns;
import com.renvovio.api.LANUDP;
import com.renvovio.api.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.URI;

@Implements(value = LANUDP.class, isInAndroidSdk = false)
public class ShadowLANUDP {
    private static Thread search;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Callers pass the device code first, then the search type ("searching" or "config"). */
    @Implementation
    protected static synchronized int startSearch(String code, String searchType, LANUDP.LANUDPCallback callback) {
        stopSearch();
        String wifi = Utils.getWifiName(RuntimeEnvironment.getApplication());
        search = new Thread(() -> {
            String last = null;
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    String answer = StandIns.LAN.answer(code, searchType, wifi);
                    if (answer != null && !answer.equals(last)) {
                        last = answer;
                        String ip = URI.create(System.getProperty("doorbell.device")).getHost();
                        callback.callback(ip, answer.getBytes(), answer.getBytes().length);
                    }
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                // stopped
            }
        });
        search.setDaemon(true);
        search.start();
        return 0;
    }

    @Implementation
    protected static synchronized int stopSearch() {
        if (search != null) {
            search.interrupt();
            search = null;
        }
        return 0;
    }
}
