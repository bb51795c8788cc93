/*
 * Holds one device's name, uid, push value and database id. The head and live URLs arrive
 * Base64-encoded and are decoded once in the constructor, so the getters return plain text.
 */
package com.renvovio.api.vo;

import android.util.Base64;
import android.util.Log;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private String name;
    private String uid;
    private String headUrl;
    private String liveUrl;
    private int push;
    /**
     * Stays -1 unless the first constructor or setId sets it.
     */
    private long id=-1;

    /**
     * A headUrl that fails to decode is logged and leaves headUrl null, so the constructor does
     * not fail.
     */
    public DeviceInfo(long id, String uid, String name, int push, String headUrl) {
        this.name = name;
        this.uid = uid;
        this.id = id;
        this.push = push;
        try {
            this.headUrl = new String(Base64.decode(headUrl,Base64.DEFAULT));
            Log.d("DeviceInfo>>", "DeviceInfo: "+this.headUrl);
        }catch (Exception e){
            Log.e("DeviceInfo>>", "DeviceInfo: imgUrl error" );
        }
    }

    /**
     * Unlike the first constructor, a decode failure here throws to the caller; id stays -1.
     */
    public DeviceInfo(String name, String uid, String headUrl) {
        this.name = name;
        this.uid = uid;
        this.headUrl = new String(Base64.decode(headUrl,Base64.DEFAULT));
    }

    /**
     * Both URLs must be valid Base64. The decoded bytes become text in the platform default
     * charset.
     */
    public DeviceInfo(String name, String uid, String headUrl, String liveUrl, int push) {
        this.name = name;
        this.uid = uid;
        this.headUrl = new String(Base64.decode(headUrl,Base64.DEFAULT));
        this.liveUrl = new String(Base64.decode(liveUrl,Base64.DEFAULT));
        this.push = push;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }


    public long getId() {
        return id;
    }

    /**
     * Takes an int, which is widened to the long field.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public int getPush() {
        return push;
    }

    public void setPush(int push) {
        this.push = push;
    }
}
