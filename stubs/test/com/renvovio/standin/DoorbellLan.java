/*
 * Stand-in for a Wi-Fi doorbell's LAN side (setting doorbell.device). Until it has a home Wi-Fi it sits
 * on its own access point ("DingDing-..."), hears SmartConfig transmissions and takes the AP-mode post
 * (POST /No_content "__SL_P_ULD=<ssid>_SSIDPASSWORD_<pwd>", answered 204). With the credentials it joins
 * that Wi-Fi and reports itself online to the cloud stand-in. It answers LAN searches (ShadowLANUDP)
 * from phones on the network it is on: status "0" before it got the credentials, "config" after.
 */
package com.renvovio.standin;

import com.integrity_project.smartconfiglib.SmartConfig;
import com.jx.smartlock.standin.JsonServer;
import com.jx.smartlock.standin.StandIns;

import org.json.JSONObject;

import java.util.Map;

public class DoorbellLan extends JsonServer {
    private static final String HEAD = "__SL_P_ULD=", SEPARATOR = "_SSIDPASSWORD_";
    private String uid, ap, ssid, password;

    /** Powers a new, unconfigured device with this uid on its access point ap; a null uid means no device. */
    public synchronized void power(String uid, String ap) {
        this.uid = uid;
        this.ap = ap;
        ssid = password = null;
    }

    /** The home Wi-Fi the device got, {ssid, password}, or null. */
    public synchronized String[] credentials() {
        return ssid == null ? null : new String[]{ssid, password};
    }

    /** The device's answer to a LAN search from a phone on Wi-Fi phoneWifi; null when it doesn't hear it. */
    synchronized String answer(String code, String searchType, String phoneWifi) throws Exception {
        String[] heard = SmartConfig.getTransmitted();
        if (uid != null && ssid == null && heard != null) {
            join(heard[0], heard[1]);
        }
        if (uid == null || !code.equals("DOORBELL2") || !phoneWifi.equals(ssid == null ? ap : ssid)) {
            return null;
        }
        return new JSONObject().put("command", searchType).put("code", code).put("index", "1")
                .put("status", ssid == null ? "0" : "config").put("uid", uid).put("other", "DOORBELL").toString();
    }

    private void join(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        StandIns.CLOUD.reportOnline(uid, System.currentTimeMillis() / 1000);
    }

    @Override
    protected synchronized Reply answer(String method, String path, Map<String, String> query, String token, String body) {
        int at = body.indexOf(SEPARATOR);
        if (uid == null || !path.equals("/No_content") || !body.startsWith(HEAD) || at < 0) {
            return new Reply(400, "");
        }
        join(body.substring(HEAD.length(), at), body.substring(at + SEPARATOR.length()));
        return new Reply(204, "");
    }
}
