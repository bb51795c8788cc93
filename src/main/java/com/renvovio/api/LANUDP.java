/*
 * Wraps a native UDP search on the local network and parses the JSON replies it reports.
 * startSearch takes a code, a search type such as SEARCH_TYPE_NORMAL or SEARCH_TYPE_CONFIG, and a
 * callback that gets the sender's ip and raw data. getUidByJson turns one reply into a fixed-slot
 * array, and isValidUid checks a uid's format.
 */
package com.renvovio.api;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LANUDP {
	private static String TAG = "LANAPI >>";

	static {
        try {
            System.loadLibrary("IVIEWSLANUDP");
        } catch (Exception e) {
            Log.e(TAG, "static initializer: " );
        }
	}

	public static final String ACTION_UDP_SEARCH_NORMAL = "com.renvovio.api.ACTION_UDP_SEARCH_NORMAL";
	public static final String ACTION_UDP_SEARCH_CONFIG = "com.renvovio.api.ACTION_UDP_SEARCH_CONFIG";
	
	public static final String SEARCH_TYPE_NORMAL = "searching";
	public static final String SEARCH_TYPE_CONFIG = "config";
	
	public static final String CODE = "DOORBELL2";
	
	public interface LANUDPCallback {
		void callback(String ip, byte[] data, int length);
	}
	
	public static native int startSearch(String code, String searchType, LANUDPCallback callback);
	
	public static native int stopSearch();

	//{"command":"searching","code":"IPCMG2","index":"254","status":"0","uid":"00001234567890"}
	//{"command":"searching","code":"IPCMG2","index":"254","status":"0","uid":"","other":"DOORBELL"}
	//{"command":"searching","code":"IPCMG2","index":"254","status":"0","uid":"0000"}
	//{"command":"searching","code":"IPCMG2","index":"254","status":"0","uid":"00001234567890"}
	public static String[] getUidByJson(String json) {
		String[] strArray = null;
		final String command = "command";
		final String code = "code";
		final String index = "index";
		final String status = "status";
		final String uid = "uid";
		final String other = "other";
		if (TextUtils.isEmpty(json)) {
		} else {
			JSONObject jsonObject = null;
			try {
				jsonObject  = new JSONObject(json);
				String commandValue = jsonObject.getString(command);
				String codeValue = jsonObject.getString(code);
				String indexValue = jsonObject.getString(index);
				String statusValue = jsonObject.getString(status);
				String uidValue = jsonObject.getString(uid);

				System.out.println("LANAPI>> >>cmd=" + commandValue+ ">>code=" + codeValue + ">>index=" + indexValue+ ">>status=" + statusValue+ ">>uid=" + uidValue);
				strArray = new String[6];
				strArray[0] = commandValue;
				strArray[1] = codeValue;
				strArray[2] = indexValue;
				strArray[3] = statusValue;
				strArray[5] = uidValue;
			} catch (JSONException e) {
				System.out.println("LANAPI>> getUidByJson error");
				e.printStackTrace();
			}
			// "other" is optional and read in its own try, so its absence leaves the five required
			// fields intact.
			if (jsonObject != null) {
				try {
					String otherValue = jsonObject.getString(other);
					if (strArray != null) {
						strArray[4] = otherValue;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return strArray;
	}

	/**
	 * Accepts exactly 20 ASCII letters or digits; the sample uid 00001234567890 has only 14
	 * characters and fails.
	 */
	public static boolean isValidUid(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return false;
		}
		return uid.matches("[0-9a-zA-Z]{20}");
	}
}
