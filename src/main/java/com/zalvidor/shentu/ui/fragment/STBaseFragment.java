/*
 * Shared base for the app's fragments: it keeps the hosting MainActivity, offers empty hooks for
 * subclasses and holds the start-game flow. startGame checks protocol consent and a nonzero server
 * ID, then downloads at once when OEMServerList knows the ID, or first asks a web API which server
 * it was merged into. A merged ID replaces GlobalStatus.sServerID and leads to
 * startDownloadResource, while any failed lookup clears the recent server and shows an alert.
 * startDownloadResource resolves GlobalStatus.selectServer, sets DownloadManager to its UPDATEINFO
 * step and opens the download dialog.
 */
package com.zalvidor.shentu.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hzyotoy.base.util.ScreenUtil;
import com.zalvidor.shentu.util.UIUtil;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.eventbus.ChangeFragmentEvent;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.OkHttpUtil;
import com.zalvidor.shentu.util.Tools;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.json.JSONTokener;

public class STBaseFragment extends Fragment {
    protected int touchCount;
    protected long touchTime;

    protected MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (MainActivity) context;
    }

    /**
     * Empty hook that subclasses override.
     */
    public void initView() {
    }

    public void updateUI() {
    }

    /**
     * 获取合服后的服id
     */
    protected void getAfterMergeServerID() {
        String url = "http://api.gameserver.example/gameserverapi.do?mod=gameserverapi&act=getmergetoserverid&GameServerID=" + GlobalStatus.sServerID;
        // The reply is JSON. State "1" carries the merged-to ID, while any other state, a parse
        // error or a failed request goes to getMergedServerIDFailure.
        OkHttpUtil.getInstance().get(url, new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(long totalSize, String content) {
                try {
                    JSONTokener jsonParser = new JSONTokener(content);
                    JSONObject obj = (JSONObject) jsonParser.nextValue();

                    String state = obj.getString("state");
                    if (state.equals("1")) {//获得目标区id
                        String afterMergedID = obj.getString("mergetoserverid");
                        if (afterMergedID != null) {
                            // A non-numeric ID throws NumberFormatException, which the catch below
                            // turns into a failure.
                            GlobalStatus.sServerID = Integer.parseInt(afterMergedID);
                            //获取区信息成功,下载数据
                            startDownloadResource();
                        }
                    } else {
                        Tools.log("get merged server id failure");
                        getMergedServerIDFailure();
                    }
                } catch (Exception e) {
                    Tools.printExceptionInfo(e);
                    getMergedServerIDFailure();
                }
            }

            @Override
            public void onProcess(long alreadySize, long totalSize) {

            }

            @Override
            public void onFailed(String url, String failInfo) {
                getMergedServerIDFailure();
            }
        });
    }

    /**
     * Drops the stored recent server, then tells the user to choose another one from the list.
     */
    protected void getMergedServerIDFailure() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DataManager.getInstance().deleteRecentServer();
                    if (activity != null) {
                        activity.showAlertDialog(Constants.AlertDialogType.NULL, "该区已经被合并至其他区, 请在右侧服务器列表重新选区");
                    }
                }
            });
        }
    }

    /**
     * 开始下载数据
     */
    protected void startDownloadResource() {
        // A null result means the ID is not in the loaded server list; the alert is shown and
        // nothing is downloaded.
        GlobalStatus.selectServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (GlobalStatus.selectServer == null) {
            activity.showAlertDialog(Constants.AlertDialogType.NULL, "该区服信息出错");
        } else {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //下载更新
                        GlobalStatus.sEnterGame = true;
                        DownloadManager.getInstance().setServerId(GlobalStatus.sServerID);
                        DownloadManager.getInstance().changeServerID();
                        DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);
                        if (activity != null) {
                            EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.NO));

                            activity.showDownloadResourceDialog();

                            activity.updateDownloadResourceDialog("正在下载版本文件", "进度:", 0, "更新阶段: 更新官方资料", "进度:", 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the scroll-bar image when the items would fill the view. With a 300-pixel image and
     * 50-pixel items, showItems is 6, so 6 or more items make it visible. The view must already be
     * measured and the item height nonzero.
     */
    protected void showScrollBarImage(ImageView iv, int itemHeightDp, int sumNum) {
        int oneItemHeightPx = ScreenUtil.dp2px(getContext(), itemHeightDp);
        int showItems = (int) Math.ceil((double) iv.getMeasuredHeight() / oneItemHeightPx);

        if (sumNum >= showItems) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void closeUserProtocol() {

    }

    public void setCopyRight() {
        TextView tv = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvCopyRight"));
        if (tv != null) {
            tv.setText(Config.getInstance().getCopyRight());
        }
    }

    /**
     * The dialog opens only when a protocol text is configured and the user has not yet accepted
     * it.
     */
    protected void checkAgreedUserProtocol() {
        if (!Config.getInstance().getUserProtocol().isEmpty()) {
            if (!SharedPreference.getInstance().getAccptUserProtocol(this.activity)) {
                UserProtocolDialog userProtocolDialog = new UserProtocolDialog(this.activity);
                userProtocolDialog.setTitle("用户服务协议");
                userProtocolDialog.setContent(Config.getInstance().getUserProtocol());
                userProtocolDialog.setDialogWindowAttr();
                userProtocolDialog.show();
            }
        }
    }

    /**
     * Checks run in order: accepted protocol, then a chosen server (ID 0 means none), then whether
     * the ID is in OEMServerList. An unknown ID goes through the merge lookup rather than failing.
     */
    protected void startGame() {
        if (!SharedPreference.getInstance().getAccptUserProtocol(this.activity)) {
            activity.showToast("请勾选同意下方的服务协议, 才可进入游戏哦");
        } else {
            if (GlobalStatus.sServerID == 0) {
                activity.showToast("请先选择一个游戏版本");
            } else {
                Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
                if (server == null) {
                    getAfterMergeServerID();
                } else {
                    startDownloadResource();
                }
            }
        }
    }
}
