// Stand-in for the BLE library (cn.com.heaton.blelibrary 2.x API): its log helper.
package cn.com.heaton.blelibrary.ble;

import android.util.Log;

public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
