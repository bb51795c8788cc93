/*
 * Result of a user login: account id, access token, refresh key and a time value, all fixed at
 * construction. App.saveLocalUserVo stores each of them in preferences under keys named after
 * these fields.
 */
package com.renvovio.api.vo;

import java.io.Serializable;

public class UserLoginResponseVo implements Serializable {
    private long id;
    private String token;
    private String refresh_key;
    private long time;

    public UserLoginResponseVo(long id, String token, String refresh_key, long time) {
        this.id = id;
        this.token = token;
        this.refresh_key = refresh_key;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshKey() {
        return refresh_key;
    }

    public long getTime() {
        return time;
    }
}
