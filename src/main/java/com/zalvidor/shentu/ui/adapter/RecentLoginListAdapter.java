/*
 * Backs an expandable list whose groups are string titles and whose children are string lists, one
 * list per group at the same index. Callers add groups with addGroupItem, fill a group with
 * addChildItem and mark one child with setSelectItem. None of these call notifyDataSetChanged, so
 * the caller must do that for the list to redraw. Rows are inflated once and reused, and each
 * child's background image is switched by whether both of its positions match the stored
 * selection.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近登录、我的收藏 (可展开列表)
 */
public class RecentLoginListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<String> groups = new ArrayList<String>();
    /**
     * Kept the same length as groups because addGroupItem appends to both, so getChildrenCount can
     * index it for every group position.
     */
    private ArrayList<List<String>> children = new ArrayList<List<String>>();
    /**
     * Both start at -1, which matches no position, so until setSelectItem is called every child
     * shows the unselected image.
     */
    private int selectGroup = -1;
    private int selectChild = -1;

    public RecentLoginListAdapter(Context context) {
        this.context = context;
    }

    public void addGroupItem(String title) {
        groups.add(title);
        children.add(new ArrayList<String>());
    }

    public void addChildItem(int groupPosition, List<String> items) {
        // A position at or past the number of added groups is silently ignored. A negative one
        // passes this check and makes set throw. The given list is stored as is, so later changes
        // by the caller show up in the rows.
        if (groupPosition < children.size()) {
            children.set(groupPosition, items);
        }
    }

    public void setSelectItem(int groupPosition, int childPosition) {
        selectGroup = groupPosition;
        selectChild = childPosition;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so children in different groups share ids; hasStableIds
        // returns false accordingly.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.st_listview_servergroup, null);
        }
        ((TextView) convertView.findViewById(R.id.TextTitle)).setText(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.st_list_view_server_list, null);
        }
        ((TextView) convertView.findViewById(R.id.TextTitle)).setText(children.get(groupPosition).get(childPosition));
        // Example: after setSelectItem(1, 2), only child 2 of group 1 gets the first drawable.
        // Both branches set the image because a reused view may still carry the selected one.
        boolean selected = groupPosition == selectGroup && childPosition == selectChild;
        ((ImageView) convertView.findViewById(R.id.IVBg)).setBackgroundResource(
                selected ? R.drawable.launcher_1851400109 : R.drawable.launcher_1851400108);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
