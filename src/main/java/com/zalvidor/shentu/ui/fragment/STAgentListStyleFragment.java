/*
 * Builds a three-column server picker: a left expandable list with a recent-login group and a
 * favorites group, a center list of seven fixed server-group titles, and a right list of the
 * agents in the chosen group. The selected group position lives in agentGroupIndex.
 * selectAgentGroup and refreshAgentGroupList write it, and refreshAgentList, both selectAgent
 * variants and the favorite button read it. Each start runs initView to create fresh adapters,
 * then init to add the titles, then updateUI, which fills every list through
 * refreshAgentGroupList. Picking an agent copies its OEM URL and ID into global state and moves
 * DownloadManager to its OEMSERVERLIST step.
 */
package com.zalvidor.shentu.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hzyotoy.base.util.ScreenUtil;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.ui.adapter.AgentListAdapter;
import com.zalvidor.shentu.ui.adapter.RecentLoginListAdapter;
import com.zalvidor.shentu.ui.adapter.ServerGroupList3Adapter;

import java.util.ArrayList;
import java.util.List;

public class STAgentListStyleFragment extends STBaseFragment {

    /**
     * Guards updateUI so the version labels and lists are filled once per start; onStop clears it
     * again.
     */
    private boolean alreadyUpdateUI = false;

    private RecentLoginListAdapter recentListAdapter;
    private ExpandableListView expandableListView;
    private ServerGroupList3Adapter agentGroupAdapter;
    private AgentListAdapter agentListAdapter;

    /**
     * Position of the selected center-list group. It is 0 after refreshAgentGroupList, and it is
     * the group key passed to AgentList.getArrayList and DataManager.updateFavoriteAgentList.
     */
    private int agentGroupIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.st_fragment_agent_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Order matters: init and updateUI use the adapters that initView creates, and each start
        // replaces them with new, empty ones.
        initView();
        init();
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 再次onStart时initView会新建空的适配器, 需重新刷新
        alreadyUpdateUI = false;
    }

    @Override
    public void initView() {
        RelativeLayout leftRelative = (RelativeLayout) activity.findViewById(R.id.InnerLeftRelative);
        // Widths are fractions of the real screen width, and the three shares add up to 0.95.
        setVisibleSize(leftRelative, 0.2, "left");

        RelativeLayout centerRelative = (RelativeLayout) activity.findViewById(R.id.InnerCenterRelative);
        setVisibleSize(centerRelative, 0.15, "center");

        RelativeLayout rightRelative = (RelativeLayout) activity.findViewById(R.id.InnerRightRelative);
        setVisibleSize(rightRelative, 0.6, "right");

        ListView ListViewRight = (ListView) activity.findViewById(R.id.ListViewRight);
        // Each list view may be absent from the layout; its adapter and click listener are then
        // not set here.
        if (ListViewRight != null) {
            agentListAdapter = new AgentListAdapter(this.activity);
            ListViewRight.setAdapter(agentListAdapter);
            ListViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectAgent(position);
                }
            });
        }
        
        // The favorite toggle updates the stored list for the current group first, then flips the
        // row's star, rebuilds the favorites group and re-expands the left list so both columns
        // agree.
        if (agentListAdapter != null) {
            agentListAdapter.setOnItemBtnClickListener(new AgentListAdapter.onItemBtnListener() {
                @Override
                public void onBtnClick(int position) {
                    //更新收藏
                    DataManager.getInstance().updateFavoriteAgentList(agentGroupIndex, position);
                    agentListAdapter.changeFavoriteStatus(position);
                    agentListAdapter.notifyDataSetChanged();
                    refreshFavoriteList();
                    notifyRecentListDataChanged();
                }
            });
        }
        
        expandableListView = (ExpandableListView) activity.findViewById(R.id.ExpandableListViewServer);
        if (expandableListView != null) {
            recentListAdapter = new RecentLoginListAdapter(activity);
            expandableListView.setAdapter(recentListAdapter);
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    selectAgent(groupPosition, childPosition);
                    // Returning true marks the child click as handled.
                    return true;
                }
            });
        }

        ListView listViewCenter = (ListView) activity.findViewById(R.id.ListViewCenter);
        if (listViewCenter != null) {
            agentGroupAdapter = new ServerGroupList3Adapter(activity);
            listViewCenter.setAdapter(agentGroupAdapter);
            listViewCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectAgentGroup(position);
                }
            });
        }
    }

    /**
     * Sets v's width to scale times the real pixel width, truncated: a 1920-pixel screen with
     * scale 0.2 gives 384. While the width is still 0 the layout width is left as is. v's layout
     * params must be RelativeLayout.LayoutParams or the cast throws.
     */
    private void setVisibleSize(View v, double scale, String tip) {
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            if (ScreenUtil.sRealPixelWidth != 0) {
                double width = ScreenUtil.sRealPixelWidth * scale;
                params.width = (int) width;
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * Adds the seven center-list titles and the two left-list groups. Each call adds them again,
     * so it relies on initView having just made new adapters.
     */
    public void init() {
        if (activity != null) {
            //添加服务器类型
            if (agentGroupAdapter != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A title's position becomes the group index passed to
                        // AgentList.getArrayList, so this order must match the groups that list
                        // holds.
                        agentGroupAdapter.addTitle("火爆开区");
                        agentGroupAdapter.addTitle("即将开区");
                        agentGroupAdapter.addTitle("刚刚开区");
                        agentGroupAdapter.addTitle("今日即将开区");
                        agentGroupAdapter.addTitle("今日已开区");
                        agentGroupAdapter.addTitle("未来开区");
                        agentGroupAdapter.addTitle("历史开区");
                        agentGroupAdapter.notifyDataSetChanged();
                    }
                });
            }

            //添加最近登录、我的收藏
            if (recentListAdapter != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Group 0 must be recent logins and group 1 favorites: refreshAgentList
                        // and refreshFavoriteList fill children by these positions, and
                        // selectAgent(int, int) reads them back.
                        recentListAdapter.addGroupItem("最近登录");
                        recentListAdapter.addGroupItem("我的收藏");
                        recentListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void updateUI() {
        // Labels are filled and the lists rebuilt only on the first call after a start; later
        // calls just keep the flag set.
        if (!alreadyUpdateUI) {
            //版本号
            TextView TextVersionCode = (TextView) activity.findViewById(R.id.LabelAppVersion);
            TextVersionCode.setText("App v" + AppInfo.getInstance().getVersionName());

            //so版本号
            TextView TextSoVersion = (TextView) activity.findViewById(R.id.LabelSoVersion);
            String soName = SoInfo.getInstance().getName();
            TextSoVersion.setText("Nav v" + soName);

            //刷新中间大区列表
            refreshAgentGroupList();
        }

        alreadyUpdateUI = true;
    }

    //选择大区
    private void selectAgentGroup(final int index) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentGroupAdapter.setSelectItem(index);
                    agentGroupAdapter.notifyDataSetChanged();
                    agentGroupIndex = index;
                    //刷新
                    refreshAgentList();
                    ((ListView) activity.findViewById(R.id.ListViewRight)).setSelection(0);
                    agentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    //选择最近登录、我的收藏
    private void selectAgent(final int groupPosition, final int childPosition) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Agent agent = null;
                    if (groupPosition == 0) {
                        // childPosition indexes the live list, so it must still match the rows the
                        // adapter shows; a shorter list throws IndexOutOfBoundsException.
                        agent = RecentLoginAgentList.getInstance().getArrayList().get(childPosition);
                    } else if (groupPosition == 1) {
                        agent = FavoriteAgentList.getInstance().getArrayList().get(childPosition);
                    }
                    if (agent != null) {
                        AppInfo.getInstance().setOemUrl(agent.getOemUrl());
                        GlobalStatus.sGameID = agent.getID();

                        // Records which center group was active when the agent was picked, even
                        // when the agent came from the left list.
                        AgentList.getInstance().curGroupIndex = agentGroupIndex;

                        // Set after the OEM URL and game ID so that this step works on the newly
                        // chosen agent.
                        DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
                        recentListAdapter.setSelectItem(groupPosition, childPosition);
                        recentListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    //选择各大区具体区服
    public void selectAgent(final int selectIndex) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Agent> agentList = AgentList.getInstance().getArrayList(agentGroupIndex);
                    if (agentList != null) {
                        Agent agent = agentList.get(selectIndex);
                        if (agent != null) {
                            AppInfo.getInstance().setOemUrl(agent.getOemUrl());
                            GlobalStatus.sGameID = agent.getID();

                            AgentList.getInstance().curGroupIndex = agentGroupIndex;

                            DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
                            agentListAdapter.setSelectItem(selectIndex);
                            agentListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Expands every left group so new children show without a tap, then redraws.
     */
    public void notifyRecentListDataChanged() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < recentListAdapter.getGroupCount(); i++) {
                        expandableListView.expandGroup(i);
                    }

                    recentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    
    /**
     * Resets the selection to the first group, highlighting it and setting agentGroupIndex to 0
     * before refreshAgentList reads it.
     */
    public void refreshAgentGroupList() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentGroupAdapter.setSelectItem(0);
                    agentGroupAdapter.notifyDataSetChanged();
                    agentGroupIndex = 0;
                    refreshAgentList();
                }
            });
        }
    }

    /**
     * Rebuilds all three lists: recent-login names into group 0, favorite names into group 1, then
     * the right list for agentGroupIndex. When called on the UI thread, the nested runOnUiThread
     * calls run at once, so they finish in this order.
     */
    public void refreshAgentList() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //刷新最近登录
                    List<String> list = new ArrayList<String>();
                    ArrayList<Agent> recentAgentList = RecentLoginAgentList.getInstance().getArrayList();
                    for (int i=0; i<recentAgentList.size(); i++) {
                        list.add(recentAgentList.get(i).getName());
                    }
                    recentListAdapter.addChildItem(0, list);
                    recentListAdapter.notifyDataSetChanged();

                    //刷新我的收藏
                    refreshFavoriteList();

                    notifyRecentListDataChanged();

                    //添加右侧列表
                    agentListAdapter.clear();
                    agentListAdapter.notifyDataSetChanged();
                    ArrayList<Agent> agentList = AgentList.getInstance().getArrayList(agentGroupIndex);
                    if (agentList != null) {
                        for (int i = 0; i < agentList.size(); i++) {
                            String name = agentList.get(i).getName();
                            String desc = agentList.get(i).getDesc();
                            boolean isFavorite = false;
                            // A row is a favorite when any favorite has an equal ID; for 20 agents
                            // and 5 favorites that is up to 100 comparisons.
                            for (int j=0; j<FavoriteAgentList.getInstance().getArrayList().size(); j++) {
                                if (FavoriteAgentList.getInstance().getArrayList().get(j).getID()
                                                .equals(agentList.get(i).getID())) {
                                    isFavorite = true;
                                    break;
                                }
                            }
                            boolean isNew = agentList.get(i).getIsNew();
                            boolean isHot = agentList.get(i).getIsHot();
                            agentListAdapter.addItem(name, agentList.get(i).getStartTime(), desc, isFavorite, isNew, isHot);
                        }
                        agentListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    //刷新最近登录列表左侧我的收藏列表
    public void refreshFavoriteList() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<String> mList = new ArrayList<String>();
                    ArrayList<Agent> favoriteAgentList = FavoriteAgentList.getInstance().getArrayList();
                    for (int j=0; j<favoriteAgentList.size(); j++) {
                        mList.add(favoriteAgentList.get(j).getName());
                    }
                    recentListAdapter.addChildItem(1, mList);
                    recentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
