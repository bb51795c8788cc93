/*
 * Declares a native session API from its own library. start takes a uid, a password and a callback
 * for incoming data, length and type; the other calls take an int session id. Success is 0, and
 * each error code is negative.
 */
package com.renvovio.api;

public class IVIEWSAVAPIs {
	static {
		System.loadLibrary("IVIEWSAVAPIs");
	}
	
	public final static int SUCCESS = 0;
	public final static int ERROR_CONNECT = -2;
	public final static int ERROR_DISCONNECT = -4;
	public final static int ERROR_DEVICE_OFFLINE = -5;

	public interface AVAPISCallback {
		void callback(byte[] data, int length, int type);
	}
    
    public static native int start(String uid, String password, AVAPISCallback callback);
    public static native int getType(int sessionId);
    public static native int stop(int sessionId);
    public static native int send(int sessionId, int type, byte[] data, int length);
}
