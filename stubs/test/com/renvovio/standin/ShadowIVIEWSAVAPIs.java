/*
 * Stand-in for the doorbell SDK's native session library behind com.renvovio.api.IVIEWSAVAPIs: sessions go
 * to the DoorbellDevice stand-ins (see there).
 */
package com.renvovio.standin;

import com.renvovio.api.IVIEWSAVAPIs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = IVIEWSAVAPIs.class, isInAndroidSdk = false)
public class ShadowIVIEWSAVAPIs {

    /**
     * Robolectric runs this empty body instead of the real class's static initializer, so that
     * initializer never runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int start(String uid, String password, IVIEWSAVAPIs.AVAPISCallback callback) {
        return DoorbellDevice.start(uid, password, callback);
    }

    @Implementation
    protected static int getType(int sessionId) {
        return DoorbellDevice.getType(sessionId);
    }

    @Implementation
    protected static int stop(int sessionId) {
        return DoorbellDevice.stop(sessionId);
    }

    @Implementation
    protected static int send(int sessionId, int type, byte[] data, int length) {
        return DoorbellDevice.send(sessionId, type, data, length);
    }
}
