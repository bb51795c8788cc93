/*
 * Callback pair that reports which requested permissions were granted and which were denied.
 */
package com.jx.smartlock.permission;

public interface PermissionListener {

    void permissionGranted(@android.support.annotation.NonNull String[] permission);

    void permissionDenied(@android.support.annotation.NonNull String[] permission);

}
