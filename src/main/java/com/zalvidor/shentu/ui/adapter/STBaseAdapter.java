/*
 * Holds the shared state of simple title lists: the title items and one selected index, with
 * counting, lookup, adding and selection done here, while subclasses build the rows in getView.
 * init must run first because it creates the list, and until then getCount would throw on the null
 * field.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 标题列表的适配器基类, 子类提供 getView
 */
public abstract class STBaseAdapter extends BaseAdapter {
    protected Context context;
    protected ArrayList<ListItem> list;
    /**
     * -1 means no row is selected; init and clear both reset it to that.
     */
    protected int selectItemIndex;

    protected void init(Context context) {
        this.context = context;
        this.selectItemIndex = -1;
        this.list = new ArrayList<ListItem>();
    }

    public static class ListItemView {
        public TextView tvTitle;
        public ImageView ivBg;
    }

    public static class ListItem {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addTitle(String title) {
        ListItem item = new ListItem();
        item.title = title;
        list.add(item);
    }

    public void setSelectItem(int index) {
        selectItemIndex = index;
    }

    public void clear() {
        // Resetting the selection here stops an index from the old contents from highlighting a
        // row in the new ones.
        selectItemIndex = -1;
        list.clear();
    }
}
