/*
 * Lets the user pick a server group and then a server from that group. onStart runs initView,
 * which creates both adapters and wires the clicks, and then updateUI, which fills the groups from
 * OEMServerList and selects the first one. Picking a group clears GlobalStatus.sServerID and
 * refills the grid. Picking a server writes its area ID, name and resource type into the static
 * GlobalStatus fields and then calls DataManager and DownloadManager. selectServerGroupIndex is
 * the shared state that ties a grid position back to its group.
 */
package com.zalvidor.shentu.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.adapter.ServerGroupList3Adapter;
import com.zalvidor.shentu.ui.adapter.ServerListAdapter3;

import java.util.ArrayList;
import java.util.List;

/**
 * 区服列表样式3: 左侧版本列表, 右侧区服格子
 */
public class STServerListStyle3Fragment extends STBaseFragment {
    private ServerGroupList3Adapter serverGroupAdapter;
    private ServerListAdapter3 serverAdapter;
    /**
     * The group whose servers the grid shows. selectServer uses it to look up the tapped server,
     * so it must be set in the same step that refills the grid.
     */
    private int selectServerGroupIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.st_fragment_single_server_list3, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the adapters and listeners are rebuilt each time. Views are
        // found through the activity, which works because onCreateView has already put the layout
        // in place.
        initView();
        updateUI();
    }

    @Override
    public void initView() {
        ListView lvGroup = (ListView) activity.findViewById(R.id.LvServerGroup);
        serverGroupAdapter = new ServerGroupList3Adapter(activity);
        lvGroup.setAdapter(serverGroupAdapter);
        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectServerGroup(position);
            }
        });

        GridView gvServer = (GridView) activity.findViewById(R.id.GvServer);
        serverAdapter = new ServerListAdapter3(activity);
        gvServer.setAdapter(serverAdapter);
        gvServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectServer(position);
            }
        });

        activity.findViewById(R.id.BtnStartGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame();
            }
        });
        setCopyRight();
    }

    @Override
    public void updateUI() {
        ((TextView) activity.findViewById(R.id.TvAppVersion)).setText("App v" + AppInfo.getInstance().getVersionName());
        ((TextView) activity.findViewById(R.id.TvSoVersion)).setText("Nav v" + SoInfo.getInstance().getName());

        // Clearing first keeps a restart from appending the group titles a second time.
        serverGroupAdapter.clear();
        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
        for (ServerGroup group : serverGroups) {
            serverGroupAdapter.addTitle(group.getName());
        }
        serverGroupAdapter.notifyDataSetChanged();
        // With no groups, nothing is selected and the freshly created grid adapter stays empty.
        // Calling selectServerGroup(0) here would index into an empty list.
        if (!serverGroups.isEmpty()) {
            selectServerGroup(0);
        }
        checkAgreedUserProtocol();
    }

    private void selectServerGroup(int index) {
        selectServerGroupIndex = index;
        // Setting the ID to 0 drops any server picked in the previous group. The label is reset to
        // a prompt to choose a server, so no stale choice remains when switching groups.
        GlobalStatus.sServerID = 0;
        GlobalStatus.sGroupAppID = OEMServerList.getInstance().getServerGroups().get(index).getAppID();
        serverGroupAdapter.setSelectItem(index);
        // The group list must be redrawn for the new highlight to appear.
        serverGroupAdapter.notifyDataSetChanged();

        serverAdapter.clear();
        List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(index);
        for (Server server : servers) {
            // Each cell gets the server's name, its new flag, its status and its recommend flag,
            // in the same order as getServerListByGroupIndex returns them.
            serverAdapter.addTitle(server.getName(), server.getIsNew(), server.getStatus(), server.getIsRecommand());
        }
        serverAdapter.notifyDataSetChanged();
        ((TextView) activity.findViewById(R.id.TvServerName)).setText("请先选择要进入的区服");
    }

    private void selectServer(int index) {
        // The grid position maps directly to the list index because the grid was filled in list
        // order. For example, tapping the third cell while group 1 is shown gives
        // getServerListByGroupIndex(1).get(2).
        Server server = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex).get(index);
        GlobalStatus.sServerID = server.getAreaId();
        GlobalStatus.sServerName = server.getName();
        GlobalStatus.sResourceType = server.getResType();
        // These calls come only after all three GlobalStatus fields hold the new server's values.
        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();

        serverAdapter.setSelectItem(index);
        serverAdapter.notifyDataSetChanged();
        ((TextView) activity.findViewById(R.id.TvServerName)).setText(server.getName());
    }
}
