/*
 * Writes launch data from global selection state into config lists held by singleton classes such
 * as ServerList, each written out by its own save call. saveServerList reads
 * GlobalStatus.selectServer, expands its address strings through OEMServerList and writes them,
 * together with OEM-level settings, into ServerList. saveGameStartSetting picks a grid width from
 * GlobalStatus.sResourceType. The recent-server, recent-agent and favorite-agent methods each
 * change one list and save it right after the change. initResourcePath derives three directory
 * paths from GlobalStatus, so it must run after sResourceType and sServerID are set.
 */
package com.zalvidor.shentu.manager;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.GameStartSetting;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerIP;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;

public class DataManager {
    /**
     * Single shared instance, created on the first getInstance call and returned on every later
     * call.
     */
    private static DataManager instance = null;

    private DataManager() {}

    public static DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    /**
     * iHostID is not read; the server comes from GlobalStatus.selectServer. Returns false without
     * touching ServerList when there is no selected server or its IP id has no entry in
     * OEMServerList, and true once saveXml has been called.
     */
    public boolean saveServerList(int iHostID) {
        //获取选中的服务器
        Server curServer = GlobalStatus.selectServer;
        if (curServer == null) {
            Tools.log("curServer == null");
            return false;
        } else {
            Tools.log("saveServerList： " + curServer.getIpId() + ":"
                    + curServer.getAreaId() + " :" + curServer.getName());
            
            //获取该服务器对应的IP列表
            ServerIP curServerIp = OEMServerList.getInstance().getServerIpById(curServer.getIpId());
            if (curServerIp == null)
                return false;
            Tools.log("saveServerList： " + curServerIp.getIpPorts());
            
            //ipports 形如 "ip:port;ip:port"
            String[] ipports = curServerIp.getIpPorts().split(";");
            if (ipports.length < 1)
                return false;
            Tools.log("saveServerList");

            ArrayList<String> serverInfos = new ArrayList<String>();
            for (int i = 0; i < ipports.length; i++) {
                String[] ipport = ipports[i].split(":");
                Tools.log("ip =" + ipports[i]);
                // Pieces without a colon are skipped; a piece with more than one colon keeps only
                // its first two parts, so "h:1:x" gives host h and port 1.
                if (ipport.length < 2)
                    continue;
                String server = curServer.getName() + "|" + ipport[0] + "|" +
                        ipport[1] + "|" + curServer.getAreaId();
                serverInfos.add(server);
            }

            // Built the same way from the jump IP id, using the jump name and jump area id; it
            // stays empty when the jump IP id has no entry, and the empty list is still written
            // below.
            ArrayList<String> jumpServerInfos = new ArrayList<String>();
            ServerIP jumpServerIp = OEMServerList.getInstance().getServerIpById(curServer.getJumpIpID());
            if (jumpServerIp != null) {
                String[] jumpipports = jumpServerIp.getIpPorts().split(";");
                if (jumpipports.length >= 1) {
                    for (int i = 0; i < jumpipports.length; i++) {
                        String[] ipport = jumpipports[i].split(":");
                        if (ipport.length < 2)
                            continue;
                        String server = curServer.getJumpName() + "|" + ipport[0] + "|" +
                                ipport[1] + "|" + curServer.getJumpAreaID();
                        jumpServerInfos.add(server);
                    }
                }
            }

            // Order matters here: parseXml and clear run before any value is set, and saveXml runs
            // only after every value below has been applied.
            ServerList.getInstance().parseXml();
            ServerList.getInstance().clear();
            
            Tools.log("curServer server id =" + curServer.getAreaId());
            ServerList.getInstance().setServerInfos(serverInfos);
            ServerList.getInstance().setJumpServerInfos(jumpServerInfos);
            ServerList.getInstance().changeMapValue("m_AreaID", String.valueOf(curServer.getAreaId()));
            ServerList.getInstance().changeMapValue("m_GroupID", OEMServerList.getInstance().getMapInfo("groupid"));
            ServerList.getInstance().changeMapValue("m_AgentID", OEMServerList.getInstance().getMapInfo("agentid"));
            ServerList.getInstance().changeMapValue("m_MiniClientUrl", OEMServerList.getInstance().getMapInfo("miniclient"));
            ServerList.getInstance().changeMapValue("m_MiniClientUrl2", OEMServerList.getInstance().getMapInfo("miniclient2"));
            // A non-empty oem value from Config takes precedence over the oemid entry of the OEM
            // list.
            if (Config.getInstance().getOem() != null && !Config.getInstance().getOem().isEmpty())
                ServerList.getInstance().changeMapValue("m_oemID", Config.getInstance().getOem());
            else
                ServerList.getInstance().changeMapValue("m_oemID", OEMServerList.getInstance().getMapInfo("oemid"));
            ServerList.getInstance().changeMapValue("m_RegisterUrl", OEMServerList.getInstance().getMapInfo("register"));
            ServerList.getInstance().changeMapValue("m_ContactUsUrl", OEMServerList.getInstance().getMapInfo("contactus"));
            ServerList.getInstance().changeMapValue("m_ChgePswdUrl", OEMServerList.getInstance().getMapInfo("changepasswd"));
            ServerList.getInstance().changeMapValue("m_FindPswdUrl", OEMServerList.getInstance().getMapInfo("findpasswd"));
            ServerList.getInstance().changeMapValue("m_PromoterID", Config.getInstance().getSubAgentID());
            
            //推广ID对应名称
            if (OEMServerList.getInstance().getMapInfo("subname") != null)
            	ServerList.getInstance().changeMapValue("m_PromoterName", OEMServerList.getInstance().getMapInfo("subname"));
            
            // When usewndregister is null no m_CloudGateList value is written; subname above
            // follows the same rule for m_PromoterName.
            if (OEMServerList.getInstance().getMapInfo("usewndregister") != null)
                ServerList.getInstance().changeMapValue("m_CloudGateList", OEMServerList.getInstance().getMapInfo("usewndregister"));
            ServerList.getInstance().changeMapValue("m_WXAPPID", GlobalStatus.WechatAPPID);
            // Written only when the url is neither null nor empty; otherwise no value is set for
            // this key.
            String url = OEMServerList.getInstance().getMapInfo("recordupdownloadurl");
            if (url != null && !url.equals(""))
                ServerList.getInstance().changeMapValue("m_RecordUpDownloadUrl", url);
            // Unlike the optional keys around it, m_DownloadResUrl is always written, falling back
            // to an empty string.
            if (OEMServerList.getInstance().getMapInfo("downmmpkurl") != null)
        	    ServerList.getInstance().changeMapValue("m_DownloadResUrl", OEMServerList.getInstance().getMapInfo("downmmpkurl"));
            else
                ServerList.getInstance().changeMapValue("m_DownloadResUrl", "");
            // The server's own resource id is used unless it is empty or "0"; in that case the
            // OEM-level userresourceid is used instead.
            if (curServer.getUserResourceId().isEmpty() || curServer.getUserResourceId().equals("0") )
                ServerList.getInstance().changeMapValue("m_UserResourceID", OEMServerList.getInstance().getMapInfo("userresourceid"));
            else
                ServerList.getInstance().changeMapValue("m_UserResourceID", curServer.getUserResourceId());
            ServerList.getInstance().changeMapValue("m_Telephone", OEMServerList.getInstance().getMapInfo("tel"));
            ServerList.getInstance().changeMapValue("m_Wechat", OEMServerList.getInstance().getMapInfo("wx"));
            ServerList.getInstance().changeMapValue("m_QQ", OEMServerList.getInstance().getMapInfo("qq"));
            //上传统计信息URL
            if (OEMServerList.getInstance().getMapInfo("datatrackurl") != null)
        	    ServerList.getInstance().changeMapValue("m_TrackingDataUrl", OEMServerList.getInstance().getMapInfo("datatrackurl"));
            // Like the datatrackurl key above, the crash stack url is written only when the OEM
            // list has a value for it.
            if (OEMServerList.getInstance().getMapInfo("crashstackurl") != null)
        	    ServerList.getInstance().changeMapValue("m_CrashStackUrl", OEMServerList.getInstance().getMapInfo("crashstackurl"));
            ServerList.getInstance().saveXml();
        }
        return true;
    }

    /**
     * Returns the result of GameStartSetting.save(); parse runs before the setters and save runs
     * after them. Grid width by resource type: null, empty or "resource3" gives 48, "resource4"
     * gives 60, and any other value gives 64.
     */
    public boolean saveGameStartSetting() {
        GameStartSetting.getInstance().parse();
        if (GlobalStatus.sResourceType == null || GlobalStatus.sResourceType.isEmpty())
            GameStartSetting.getInstance().setGridWidth(48);
        else {
            if (GlobalStatus.sResourceType.equals("resource3"))
                GameStartSetting.getInstance().setGridWidth(48);
            else if (GlobalStatus.sResourceType.equals("resource4"))
                GameStartSetting.getInstance().setGridWidth(60);
            else
                GameStartSetting.getInstance().setGridWidth(64);
        }
        GameStartSetting.getInstance().setPackageName(AppInfo.getInstance().getPackageName());
        return GameStartSetting.getInstance().save();
    }

    /**
     * Does nothing when AgentList has no agent for GlobalStatus.sGameID; otherwise it adds that
     * agent to the recent list and saves the list at once.
     */
    public void saveRecentAgentList() {
        Agent agent = AgentList.getInstance().getAgentByGameID(GlobalStatus.sGameID);
        if (agent != null) {
            RecentLoginAgentList.getInstance().addAgent(agent);
            RecentLoginAgentList.getInstance().saveXml();
        }
    }

    /**
     * Removes GlobalStatus.sServerID from the recent list only when OEMServerList no longer knows
     * that server; a server that still exists is kept. Nothing is saved when the id is absent from
     * the recent list (index -1).
     */
    public void deleteRecentServer() {
        Server curServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (curServer == null) {
            int index = RecentLoginServerList.getInstance().getServerIndex(String.valueOf(GlobalStatus.sServerID));
            if (index != -1) {
                RecentLoginServerList.getInstance().deleteMap(index);
                RecentLoginServerList.getInstance().saveXml();
            }
        }
    }

    /**
     * A server missing from OEMServerList is dropped from the recent list, as in
     * deleteRecentServer. A known server is matched by both id and name: on a match its entry is
     * updated and moved to the first index, otherwise a new entry is added, and the list is saved
     * in each changed case.
     */
    public void updateRecentServerList(int iServerID) {
        Server curServer = OEMServerList.getInstance().getServerById(iServerID);
        if (curServer == null) {
            int index = RecentLoginServerList.getInstance().getServerIndex(String.valueOf(iServerID));
            if (index != -1) {
                RecentLoginServerList.getInstance().deleteMap(index);
                RecentLoginServerList.getInstance().saveXml();
            }
        } else {
            String name = curServer.getName();
            String resType = curServer.getResType();
            // Group name, server index and both portal URLs are always passed as empty strings.
            String groupName = "";
            String serverIndex = "";
            String portalMainURL = "";
            String portalSubURL = "";
            int index = RecentLoginServerList.getInstance().getServerIndex(String.valueOf(iServerID), name);
            if (index != -1) {
                RecentLoginServerList.getInstance().updateMap(GlobalStatus.sGameID, groupName, serverIndex,
                        portalMainURL, portalSubURL, String.valueOf(iServerID), name, resType,
                        GlobalStatus.sGroupAppID
                );
                RecentLoginServerList.getInstance().AdjustIndexToFirst(index);
                RecentLoginServerList.getInstance().saveXml();
            } else {
                RecentLoginServerList.getInstance().addMap(GlobalStatus.sGameID, groupName, serverIndex, portalMainURL,
                        portalSubURL, String.valueOf(iServerID), name, resType, GlobalStatus.sGroupAppID
                );
                RecentLoginServerList.getInstance().saveXml();
            }
        }
    }

    /**
     * Toggles the agent at index within group groupIndex: it is removed from favorites if already
     * saved, otherwise added, and the list is then saved. index must lie within the group's list,
     * since ArrayList.get throws IndexOutOfBoundsException otherwise; a null group list or null
     * agent makes this a no-op.
     */
    public void updateFavoriteAgentList(int groupIndex, int index) {
        ArrayList<Agent> data = AgentList.getInstance().getArrayList(groupIndex);
        if (data != null) {
            Agent agent = data.get(index);
            if (agent != null) {
                if (FavoriteAgentList.getInstance().isSaved(agent))
                    FavoriteAgentList.getInstance().removeAgent(agent);
                else
                    FavoriteAgentList.getInstance().addAgent(agent);
                FavoriteAgentList.getInstance().saveXml();
            }
        }
    }

    /**
     * Reads sResourceType and sServerID at call time, so call this after both are set. With
     * resource type "resource4" and server id 7 the paths end in /res/resource4,
     * /downres/res/resource4/tex and /res/extra/7 under the writable path.
     */
    public void initResourcePath() {
        GlobalStatus.sOfficialResourcePath = MainApplication.getInstance().getWritablePath()
                + "/res/" + GlobalStatus.sResourceType;
        GlobalStatus.sDownResourcePath = MainApplication.getInstance().getWritablePath()
                + "/downres/res/" + GlobalStatus.sResourceType + "/tex";
        GlobalStatus.sExtraPath = MainApplication.getInstance().getWritablePath()
                + "/res/extra/" + String.valueOf(GlobalStatus.sServerID);
    }
}
