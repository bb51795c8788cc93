/*
 * First-level entry of an expandable multi-type list; it reports item type 0, and through
 * AbstractExpandableItem it holds the MatongBean children shown when expanded.
 */
package com.jx.smartlock.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 楼层: 设备列表的一级条目, 展开后显示其下的门锁
 */
public class LouCengBean extends AbstractExpandableItem<MatongBean> implements MultiItemEntity {
    private String title;

    public LouCengBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        // Type 0 tells this level apart from MatongBean, which reports 1.
        return 0;
    }
}
