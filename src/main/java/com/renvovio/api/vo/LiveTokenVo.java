/*
 * Holds the answer to a live-view token request (message, access scope, token, permission and
 * validity window), filled through setters; only the token can be read back.
 */
package com.renvovio.api.vo;

import java.io.Serializable;

public class LiveTokenVo implements Serializable {
    private String message;
    private String asc;          //访问权限，"other" 为分享用户
    private String token;
    private String permission;
    /**
     * startTime and endTime are stored as given; no unit or ordering is checked here.
     */
    private long startTime;
    private long endTime;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAsc(String asc) {
        this.asc = asc;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
