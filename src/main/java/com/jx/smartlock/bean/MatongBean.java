package com.jx.smartlock.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 设备列表的二级条目: 楼层下的一把门锁
 */
public class MatongBean implements MultiItemEntity {
    private String title;

    public MatongBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
