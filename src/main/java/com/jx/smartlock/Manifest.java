/*
 * Holds permission name strings as constants; the device fragment passes C2D_MESSAGE as the
 * required sender permission when registering its receiver.
 */
package com.jx.smartlock;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jx.smartlock.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.renvovio.iviewssample.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.renvovio.iviewssample.permission.MIPUSH_RECEIVE";
    }
}
