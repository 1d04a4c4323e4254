/*
 * Backs a list of agent rows, each showing a title, time, description, a favourite star and an
 * optional animated hot or new badge. Callers fill it with addItem, choose the highlighted row
 * with setSelectItem and flip a star with changeFavoriteStatus, and getView reads that state each
 * time it binds a row. A tap on a star is passed to the listener registered through
 * setOnItemBtnClickListener, with the row's position. clear empties the rows and drops the
 * highlight.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

/**
 * 代理列表
 *
 */
public class AgentListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Rows in display order; a row's index here is both its position in the list and its item id.
     */
    private ArrayList<ListItem> mList;
    /**
     * Position drawn with the highlighted background. The -1 set by the constructor and by clear
     * matches no position, so no row is highlighted.
     */
    private int mSelectItemIndex;
    /**
     * Gets the favourite button of each newly inflated row view; recycled views add nothing.
     */
    private ArrayList<Button>   mBtnList;
    /**
     * Called directly from each star's click handler, so it has to be registered before any star
     * can be tapped.
     */
    private onItemBtnListener   mOnItemBtnListener;

    public AgentListAdapter(Context context) {
        mContext = context;
        mSelectItemIndex = -1;
        mList = new ArrayList<ListItem>();
        mBtnList = new ArrayList<Button>();
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the row at position, reusing convertView and its tagged holder when the list passes
     * one in. Every visual property is set on each call, because a recycled view still carries the
     * star, badge, texts and background of the row it last showed.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_agent, null);
            listItemView = new ListItemView();
            listItemView.TextTitle = (TextView) convertView.findViewById(R.id.TextTitle);
            listItemView.TextTime = (TextView)convertView.findViewById(R.id.TextTime);
            listItemView.TextDesc = (TextView)convertView.findViewById(R.id.TextDesc);
            listItemView.RelativeParent = (RelativeLayout) convertView.findViewById(R.id.RelativeParent);
            listItemView.BtnFavorite = (Button)convertView.findViewById(R.id.ImageStar);
            listItemView.ImageHot = (ImageView)convertView.findViewById(R.id.ImageHot);
            listItemView.ImageHot.setVisibility(View.INVISIBLE);
            convertView.setTag(listItemView);
            mBtnList.add(listItemView.BtnFavorite);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // A new listener is attached on every bind because the captured position is final. A
        // recycled button would otherwise report the row it was first bound to.
        listItemView.BtnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemBtnListener.onBtnClick(position);
            }
        });

        // The star follows the stored flag, so a change made by changeFavoriteStatus shows only
        // when this row is bound again.
        if (mList.get(position).getFavorite()) {
            listItemView.BtnFavorite.setBackgroundResource(R.drawable.launcher_1850700001);
        } else {
            listItemView.BtnFavorite.setBackgroundResource(R.drawable.launcher_1850700000);
        }

        // Hot takes precedence over new, so a row with both flags shows only the hot animation.
        // With neither flag the badge is made invisible but still keeps its space in the layout.
        if (mList.get(position).isHot) {
            listItemView.ImageHot.setVisibility(View.VISIBLE);
            listItemView.ImageHot.setBackgroundResource(R.drawable.st_animation_hot);
        } else if (mList.get(position).isNew) {
            listItemView.ImageHot.setVisibility(View.VISIBLE);
            listItemView.ImageHot.setBackgroundResource(R.drawable.st_animation_new);
        } else {
            listItemView.ImageHot.setVisibility(View.INVISIBLE);
        }

        // The cast requires the background set just above to be an AnimationDrawable, and
        // setOneShot(false) makes it loop. The start is posted to the current thread's looper, so
        // it runs after getView has returned rather than while the row is still being built.
        if (mList.get(position).getHot() || mList.get(position).getNew()) {
            final AnimationDrawable anim = (AnimationDrawable) listItemView.ImageHot.getBackground();
            anim.setOneShot(false);
            Handler mHandler = new Handler();
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    anim.start();
                }

            });
        }

        //设置文本
        String title = mList.get(position).getTitle();
        String lastestTime = mList.get(position).getTime();
        String descDetail = mList.get(position).getDesc();
        listItemView.TextTitle.setText(title);
        listItemView.TextTime.setText(lastestTime);
        listItemView.TextDesc.setText(descDetail);

        // Example: with mSelectItemIndex 2, only position 2 gets the highlighted background and
        // every other row gets the plain one.
        if (mSelectItemIndex == position) {
            listItemView.RelativeParent.setBackgroundResource(R.drawable.launcher_1851400109);
        } else {
            listItemView.RelativeParent.setBackgroundResource(R.drawable.launcher_1851400108);
        }

        return convertView;
    }

    /**
     * Holds one row's child views so a recycled row skips the findViewById lookups; it is stored
     * as the row view's tag.
     */
    private class ListItemView {
        RelativeLayout RelativeParent;
        TextView TextTitle;
        TextView TextTime;
        TextView TextDesc;
        Button BtnFavorite;
        ImageView ImageHot;
    }

    /**
     * Data for one row. getView reads isHot and isNew directly as well as through the getters.
     */
    private class ListItem {
        private String title;
        private String latestTime;
        private String desc;
        private boolean isFavorite;
        private boolean isNew;
        private boolean isHot;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTime() {
            return latestTime;
        }

        public void setTime(String latestTime) {
            this.latestTime = latestTime;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean getFavorite() {
            return isFavorite;
        }

        public void setFavorite(boolean isFavorite) {
            this.isFavorite = isFavorite;
        }

        public boolean getNew() {
            return isNew;
        }

        public void setNew(boolean isNew) {
            this.isNew = isNew;
        }

        public boolean getHot() {
            return isHot;
        }

        public void setHot(boolean isHot) {
            this.isHot = isHot;
        }
    }

    /**
     * Only stores the index. Rows repaint when the list binds them again, for example after
     * notifyDataSetChanged.
     */
    public void setSelectItem(int index) {
        mSelectItemIndex = index;
    }

    /**
     * Appends the row at the end, so its position equals the count before the call.
     */
    public void addItem(String title, String latestTime, String desc, boolean isFavorite, boolean isNew, boolean isHot) {
        ListItem listItem = new ListItem();
        listItem.setTitle(title);
        listItem.setTime(latestTime);
        listItem.setDesc(desc);
        listItem.setFavorite(isFavorite);
        listItem.setNew(isNew);
        listItem.setHot(isHot);
        mList.add(listItem);
    }

    public void changeFavoriteStatus(int index) {
        // An index equal to or past the count is ignored. For example, with 3 rows, index 3
        // changes nothing.
        if (index < mList.size()) {
            ListItem item = mList.get(index);
            item.setFavorite(!item.getFavorite());
        }
    }

    /**
     * Star-tap callback that receives the tapped row's position.
     */
    public interface onItemBtnListener{
        void onBtnClick(int position);
    }

    public void setOnItemBtnClickListener(onItemBtnListener onItemBtnListener) {
        mOnItemBtnListener = onItemBtnListener;
    }

    /**
     * Also resets the highlight to -1, so an old selection does not carry over to rows added
     * later.
     */
    public void clear() {
        mSelectItemIndex = -1;
        mList.clear();
    }
}
