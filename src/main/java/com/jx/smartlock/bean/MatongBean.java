/*
 * Second-level list entry with a display title and a uid; it reports item type 1 so a multi-type
 * adapter can tell it apart from LouCengBean's type 0.
 */
package com.jx.smartlock.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 设备列表的二级条目: 楼层下的一把门锁
 */
public class MatongBean implements MultiItemEntity {
    private String title;
    private String uid;

    public MatongBean(String title, String uid) {
        this.title = title;
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
