/*
 * Lists server titles in a grid-style cell layout, marking the selected one with its own
 * background image. addTitle filters each title through Tools.StringFilter and appends it as a new
 * row. setSelectItem and clear move or drop the highlight, and getView draws the title and
 * background for each position. Layout, view and drawable ids are all resolved through UIUtil from
 * string names.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;

/**
 * 区服列表
 *
 */
public class ServerListAdapter3 extends BaseAdapter {

    private Context context;
    private ArrayList<ListItem> list;

    /**
     * Highlighted position. It starts at 0, so the first server is marked, and clear sets it to
     * -1, which matches no row.
     */
    private int selectItemIndex;
    public ServerListAdapter3(Context context) {
        this.context = context;
        selectItemIndex = 0;
        list = new ArrayList<ListItem>();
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

    /**
     * Binds one cell, reusing convertView and its tagged holder when possible; title and
     * background are reset on every call because recycled cells keep old values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context, "st_grid_view_adapter_style3"), null);
            listItemView = new ListItemView();

            listItemView.TextTitle = (TextView) convertView.findViewById(UIUtil.getViewId(context, "TextTitle"));
            listItemView.ImgBg = (ImageView) convertView.findViewById(UIUtil.getViewId(context, "ImageBg"));

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        //设置文本和图片
        listItemView.TextTitle.setText(list.get(position).getTitle());
        // Example: with selectItemIndex 2, cell 2 gets st_image_091 and every other cell gets
        // st_image_092.
        if (selectItemIndex == position) {
            UIUtil.setImageViewBackground(context, listItemView.ImgBg, UIUtil.getDrawableId(context, "st_image_091"));
        } else {
            UIUtil.setImageViewBackground(context, listItemView.ImgBg, UIUtil.getDrawableId(context, "st_image_092"));
        }

        return convertView;
    }

    /**
     * Holder for one cell's title and background views, stored as the cell view's tag.
     */
    private class ListItemView {
        TextView TextTitle;
        ImageView ImgBg;
    }

    private class ListItem {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Only stores the index; cells repaint when the list binds them again.
     */
    public void setSelectItem(int index) {
        selectItemIndex = index;
    }

    /**
     * The title passes through Tools.StringFilter first, so the text shown can differ from the
     * argument. The row is appended at the position equal to the previous count.
     */
    public void addTitle(String title, boolean isNew, int status, boolean isRecommend) {
        String outTitle = Tools.StringFilter(title);
        ListItem listItem = new ListItem();

        listItem.setTitle(outTitle);
        list.add(listItem);
    }

    /**
     * Empties the rows and sets the selection to -1, so after refilling no cell is highlighted
     * until setSelectItem is called.
     */
    public void clear() {
        selectItemIndex = -1;
        list.clear();
    }
}
