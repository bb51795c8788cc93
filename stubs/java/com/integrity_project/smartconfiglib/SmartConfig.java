/*
 * Stand-in for the SmartConfig library, which broadcasts the router's SSID and password so that an
 * unconfigured device can join. No packets leave this machine: while transmitting, the credentials are
 * held in getTransmitted() ({ssid, password}, null when stopped) for a stand-in device to pick up.
 */
package com.integrity_project.smartconfiglib;

public class SmartConfig {
    private static String[] transmitted;
    private final SmartConfigListener listener;
    private final String password;
    private final String ssid;

    public SmartConfig(SmartConfigListener listener, byte[] freeData, String password, byte[] key,
                       String gateway, String ssid, byte b, String s) {
        this.listener = listener;
        this.password = password;
        this.ssid = ssid;
    }

    public void transmitSettings() throws Exception {
        synchronized (SmartConfig.class) {
            transmitted = new String[]{ssid, password};
        }
        listener.onSmartConfigEvent(SmartConfigListener.SmtCfgEvent.TRANSMIT_STARTED, null);
    }

    public void stopTransmitting() throws Exception {
        synchronized (SmartConfig.class) {
            transmitted = null;
        }
        listener.onSmartConfigEvent(SmartConfigListener.SmtCfgEvent.TRANSMIT_STOPPED, null);
    }

    public static synchronized String[] getTransmitted() {
        return transmitted;
    }
}
