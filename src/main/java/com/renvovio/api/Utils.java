/*
 * Static helpers that build random alphanumeric strings and read the current Wi‑Fi name, DHCP
 * gateway, locale language and device brand from Android system services; no state is kept between
 * calls.
 */
package com.renvovio.api;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Locale;
import java.util.Random;

public class Utils {

    /**
     * 生成指定长度的字母数字随机串
     */
    public static String getStringRandom(int length) {
        // The pool has 62 characters, so each position is drawn uniformly from 62 choices; a
        // length of zero or less gives an empty string.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * 当前连接的WiFi名称
     */
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Returns "" rather than null when there is no connection info or the SSID is the
        // platform's unknown marker.
        if (info == null || info.getSSID() == null || info.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // The platform reports SSIDs wrapped in double quotes; removing every quote turns
        // "\"Home\"" into Home.
        return info.getSSID().replaceAll("\"", "");
    }

    /**
     * 路由网关地址
     */
    public static String getGateway(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int ip = dhcpInfo == null ? 0 : dhcpInfo.gateway;
        // The int holds the address lowest byte first, so 0x0101A8C0 formats as 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static String getLocalLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
