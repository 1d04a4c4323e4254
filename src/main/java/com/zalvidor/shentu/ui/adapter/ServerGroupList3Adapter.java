/*
 * Lists server-group titles, each drawn over a background image that marks whether it is the
 * selected group. addTitle appends a title, setSelectItem picks the highlighted position, and
 * getView binds the title and background for each position. Layout, view and drawable ids are
 * resolved through UIUtil from string names. The first group is highlighted from construction
 * until setSelectItem or clear changes that.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;

/**
 * 服务器组列表
 *
 */
public class ServerGroupList3Adapter extends BaseAdapter {
    private Context context;
    private ArrayList<ListItem> list;
    /**
     * Starts at 0 so the first row is highlighted. clear sets -1, which matches no position.
     */
    private int selectItemIndex;
    public ServerGroupList3Adapter(Context mContext) {
        context = mContext;
        selectItemIndex = 0;
        list = new ArrayList<ListItem>();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the title and background at position, reusing convertView and the holder stored in its
     * tag when one is passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context, "st_listview_servergroup"), null);
            listItemView = new ListItemView();

            listItemView.TextTite = (TextView) convertView.findViewById(UIUtil.getViewId(context, "TextTitle"));
            listItemView.ImgBg = (ImageView) convertView.findViewById(UIUtil.getViewId(context, "ImageBg"));

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        //设置文本和图片
        String title = list.get(position).getTitle();
        listItemView.TextTite.setText(title);

        //更换背景
        if (selectItemIndex == position) {
            UIUtil.setImageViewBackground(context, listItemView.ImgBg, UIUtil.getDrawableId(context, "st_image_087"));
        } else {
            UIUtil.setImageViewBackground(context, listItemView.ImgBg, UIUtil.getDrawableId(context, "st_image_088"));
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    private class ListItemView {
        TextView TextTite;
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
     * Only stores the index; rows change when the list binds them again.
     */
    public void setSelectItem(int index) {
        selectItemIndex = index;
    }

    /**
     * Appends at the end, so the new row's position equals the previous count.
     */
    public void addTitle(String title) {
        ListItem listItem = new ListItem();
        listItem.setTitle(title);
        list.add(listItem);
    }

    /**
     * Resets the selection to -1 rather than the constructor's 0, so after clearing and refilling
     * no group is highlighted until setSelectItem is called.
     */
    public void clear() {
        selectItemIndex = -1;
        list.clear();
    }
}
