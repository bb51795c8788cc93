/*
 * Wraps WifiManager for access-point setup: scanning nearby networks, filtering them by name,
 * building open or WPA configurations and joining a network. Both listing methods go through
 * scanResults, which requests a scan and returns the latest stored results. connectToTargetWiFi
 * prefers a network already saved on the phone. Only when there is none does it build a new
 * configuration, choosing the security type from the scan.
 */
package com.renvovio.iviewssample.apconfig;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.renvovio.api.Utils;

import java.util.ArrayList;
import java.util.List;

public class WiFiAdmin {
    private WifiManager wifiManager;

    public WiFiAdmin(Context context) {
        // Uses the application context so that holding this object does not keep an activity
        // alive.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 手机当前连接的WiFi，没有时为""
     */
    public static String currentWifi(Context context) {
        return Utils.getWifiName(context);
    }

    /**
     * 附近名称包含head的WiFi，同名只取一个
     */
    public ArrayList<ScanResult> getScanResultsWithHead(String head) {
        ArrayList<ScanResult> list = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (ScanResult result : scanResults()) {
            // names tracks the SSIDs already taken, so when several access points share a name
            // only the first in scan order is returned; the match is case-sensitive.
            if (result.SSID != null && result.SSID.contains(head) && !names.contains(result.SSID)) {
                names.add(result.SSID);
                list.add(result);
            }
        }
        return list;
    }

    /**
     * 附近的WiFi名称，不含设备自己的AP
     */
    public ArrayList<String> getNearbyWiFiWithoutSelf(Context context) {
        ArrayList<String> list = new ArrayList<>();
        for (ScanResult result : scanResults()) {
            String ssid = result.SSID == null ? "" : result.SSID.replaceAll("\"", "");
            // Quotes are stripped, and empty or hidden names are dropped; any name containing
            // BaseActivity.AP_HEAD is skipped, and duplicates appear once.
            if (!TextUtils.isEmpty(ssid) && !ssid.contains(BaseActivity.AP_HEAD) && !list.contains(ssid)) {
                list.add(ssid);
            }
        }
        return list;
    }

    private List<ScanResult> scanResults() {
        // startScan only requests a new scan; getScanResults returns what is available now, which
        // may come from an earlier scan.
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        // A null result becomes an empty list so callers can always iterate.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * type 1 无密码，3 WPA
     */
    public WifiConfiguration createWifiInfo(ScanResult scanResult, String pwd, int type) {
        return createWifiInfo(scanResult.SSID, pwd, type);
    }

    private WifiConfiguration createWifiInfo(String ssid, String pwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // Any quotes already in the name are removed, then the whole name is wrapped once, the
        // quoted form WifiConfiguration expects for SSIDs.
        config.SSID = "\"" + ssid.replaceAll("\"", "") + "\"";
        // Any type other than 3 builds an open network, and pwd is ignored.
        if (type == 3) {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * 添加并连接网络
     */
    public boolean addNetwork(WifiConfiguration config) {
        int id = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and enableNetwork is then skipped; passing true
        // disables the other configured networks so this one is chosen.
        return id != -1 && wifiManager.enableNetwork(id, true);
    }

    /**
     * 连接到配网的目标WiFi
     */
    public boolean connectToTargetWiFi(String ssid, String pwd) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // A saved network with the same name is reused as is, so its stored password takes
                // precedence over pwd.
                if (config.SSID != null && config.SSID.replaceAll("\"", "").equals(ssid)) {
                    return wifiManager.enableNetwork(config.networkId, true);
                }
            }
        }
        // The first guess is WPA when a password was given and open when not; a scan match
        // overrides it, e.g. capabilities "[WPA2-PSK-CCMP][ESS]" contain "WPA" and select 3.
        int type = TextUtils.isEmpty(pwd) ? 1 : 3;
        for (ScanResult result : scanResults()) {
            if (ssid.equals(result.SSID)) {
                type = result.capabilities != null && result.capabilities.contains("WPA") ? 3 : 1;
                break;
            }
        }
        return addNetwork(createWifiInfo(ssid, pwd, type));
    }
}
