/*
 * Both public entry points build the same popup: showListPop inflates pop_list, adds one
 * pop_list_item TextView per string, and shows it below the anchor at the anchor's width. The view
 * v is marked selected while the popup is open and deselected in the dismiss listener, so tapping
 * an item, tapping outside or pressing back all clear it.
 */
package com.jx.smartlock.view.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jx.smartlock.R;

import java.util.List;

/**
 * 消息页的筛选弹窗: 在筛选栏下面列出选项, 点中一项交给监听并关闭
 */
public class PopManager {

    public interface OnPopItemClickListener {
        void onItemClick(String item);
    }

    public static void showMessageTimePop(Activity activity, List<String> list, View v, LinearLayout anchor, OnPopItemClickListener listener) {
        showListPop(activity, list, v, anchor, listener);
    }

    public static void showMessageTypePop(Activity activity, List<String> list, View v, LinearLayout anchor, OnPopItemClickListener listener) {
        showListPop(activity, list, v, anchor, listener);
    }

    private static void showListPop(Activity activity, List<String> list, final View v, LinearLayout anchor, final OnPopItemClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.pop_list, null);
        LinearLayout llItems = (LinearLayout) contentView.findViewById(R.id.ll_pop_items);
        // Focusable true lets the popup take key input and close on back; the width is read now,
        // so an anchor that has not been laid out yet gives width 0.
        final PopupWindow popupWindow = new PopupWindow(contentView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final String item : list) {
            TextView tvItem = (TextView) inflater.inflate(R.layout.pop_list_item, llItems, false);
            tvItem.setText(item);
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener still lets a tap close the popup.
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                    popupWindow.dismiss();
                }
            });
            llItems.addView(tvItem);
        }
        // Setting a background drawable is what lets outside touches and back dismiss the popup on
        // older platforms.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setSelected(false);
            }
        });
        // Selected before showing, so the trigger is highlighted for as long as the popup is open.
        v.setSelected(true);
        popupWindow.showAsDropDown(anchor);
    }
}
