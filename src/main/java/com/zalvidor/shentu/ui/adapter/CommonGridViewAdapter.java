/*
 * Draws each entry of the inherited item list as a title over a background image. The selected
 * position gets one background and title colour, and every other position gets another. The
 * resource ids, colour strings, text size and background height are fixed in the constructor. The
 * item list, selection index and context come from STBaseAdapter, and init receives the context.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.util.UIUtil;

public class CommonGridViewAdapter extends STBaseAdapter {
    private int bgResource;
    private int chooseBgResource;

    private String titleColor;
    private String chooseTitleColor;
    private int titleSize;

    private int bgHeight;

    /**
     * The colour arguments are strings for Color.parseColor, such as "#FF8800". An empty string
     * skips setting that colour. Neither may be null, because isEmpty is called on both.
     */
    public CommonGridViewAdapter(Context context, int bgResource, int chooseBgResource, String titleColor, String chooseTitleColor, int titleSize, int bgHeight) {
        this.bgResource = bgResource;
        this.chooseBgResource = chooseBgResource;

        this.titleColor = titleColor;
        this.chooseTitleColor = chooseTitleColor;
        this.titleSize = titleSize;

        this.bgHeight = bgHeight;

        super.init(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        // Text size and background height are applied only when a view is inflated, because reused
        // views already carry them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context, "st_list_view_server_list"), null);
            listItemView = new ListItemView();
            listItemView.tvTitle = (TextView) convertView.findViewById(UIUtil.getViewId(context, "TextTitle"));
            listItemView.ivBg = (ImageView) convertView.findViewById(UIUtil.getViewId(context, "IVBg"));
            UIUtil.setTextSize(listItemView.tvTitle, titleSize);
            UIUtil.setVisibleHeight(listItemView.ivBg, bgHeight);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        //设置文本和图片
        String title = list.get(position).getTitle();
        listItemView.tvTitle.setText(title);
        // Example: with selectItemIndex 1, position 1 gets chooseBgResource and chooseTitleColor,
        // and all other positions get bgResource and titleColor.
        if (selectItemIndex == position) {
            listItemView.ivBg.setBackgroundResource(chooseBgResource);
            // When the colour string is empty, setTextColor is skipped, so a reused view keeps the
            // title colour its previous row left.
            if (!chooseTitleColor.isEmpty()) {
                listItemView.tvTitle.setTextColor(Color.parseColor(chooseTitleColor));
            }
        } else {
            listItemView.ivBg.setBackgroundResource(bgResource);
            if (!titleColor.isEmpty()) {
                listItemView.tvTitle.setTextColor(Color.parseColor(titleColor));
            }
        }

        return convertView;
    }
}
