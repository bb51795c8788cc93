/*
 * Holds one bound device as four strings fixed in the constructor; only the id and the alias are
 * exposed through getters, while group and bind time are stored only.
 */
package com.jx.smartlock.bean;

/**
 * 门锁服务器上绑定的一台设备, 别名为 "ble&蓝牙地址" 或 "wifi&uid"
 */
public class DeviceInfoBean {
    private String deviceId;
    private String deviceAlias;
    private String deviceGroup;
    private String bindTime;

    public DeviceInfoBean(String deviceId, String deviceAlias, String deviceGroup, String bindTime) {
        this.deviceId = deviceId;
        this.deviceAlias = deviceAlias;
        this.deviceGroup = deviceGroup;
        this.bindTime = bindTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }
}
