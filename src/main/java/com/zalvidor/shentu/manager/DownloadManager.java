/*
 * Runs the client update sequence as a step machine on the main thread: client version, engine
 * library, agent list, then server list, update info, official and server resources, an optional
 * test library, and game start. setDownloadStep stores the step, resets the mirror index and calls
 * runStep, which starts one download with a Done callback. listener wraps each download and
 * re-posts its callbacks to the main looper. It drops results whose step has since changed. On
 * failure it retries the same step with the next mirror until the mirrors run out, then shows a
 * retry dialog. AGENT_LIST and OEMSERVERLIST end by posting a fragment change instead of calling
 * nextStep, so the flow waits there until another caller sets the next step. serverFileSize,
 * sumSize and doneSize are shared between the progress callbacks and the checks that follow a
 * download.
 */
package com.zalvidor.shentu.manager;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.BaseFileData;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.ExtraFileData;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.OfficialFileData;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.db.XmlStore;
import com.zalvidor.shentu.eventbus.ChangeFragmentEvent;
import com.zalvidor.shentu.model.FileDetailInfo;
import com.zalvidor.shentu.model.STError;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.DownloadUtil;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UnzipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 更新流程: 客户端版本 -> 引擎库 -> 代理列表; 选择代理 -> 区服列表; 开始游戏 -> 更新信息 -> 官方资源 -> 区服资源 -> (测试服引擎库) -> 进入游戏
 */
public class DownloadManager {
    /**
     * The single manager; all step state lives on it.
     */
    private static DownloadManager instance = null;

    /**
     * Every download result is posted through this handler, so step, urlIndex and the size
     * counters change only on the main thread, apart from serverFileSize.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Turns error codes into the tip text that fail shows and reports.
     */
    private final STError stError = new STError();
    /**
     * May be null. fail, showProgress and finish check for that, but downloadApp, downloadSo and
     * soDownloadFailed call it directly, so it must be set before those steps run.
     */
    private MainActivity activity;
    /**
     * post compares callbacks against this value, so changing it abandons any download still
     * running for the old step.
     */
    private Constants.DownloadStep step = Constants.DownloadStep.NULL;
    /**
     * The chosen server. It decides whether the test library is used, names the directory of the
     * server resources, and is saved by finish.
     */
    private int serverId = 0;
    // 区服列表所属的代理ID (切换游戏版本时 GlobalStatus.sGameID 会被重置)
    private String agentId = "";
    // 当前使用的镜像地址下标
    private int urlIndex = 0;
    // 服务器返回的文件大小
    private long serverFileSize = 0;
    // 本阶段要下载的总大小和已下载的大小
    private long sumSize = 0;
    /**
     * Counts only files that are fully installed. showProgress adds the bytes of the file in
     * progress when it computes the total.
     */
    private long doneSize = 0;

    private DownloadManager() {
    }

    /**
     * Created on first use and kept for the life of the process.
     */
    public static DownloadManager getInstance() {
        if (instance == null)
            instance = new DownloadManager();
        return instance;
    }

    /**
     * Must be called before the APP, NATIVE_SO or FINISH steps, which use the activity for
     * dialogs, preferences and starting the game.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public Constants.DownloadStep getDownloadStep() {
        return step;
    }

    /**
     * Should be set before UPDATEINFO, since resourceUrl, nextStep and finish read it during the
     * later steps.
     */
    public void setServerId(int id) {
        serverId = id;
    }

    /// 区服变化后, 额外资源列表指向该区服的目录
    public void changeServerID() {
        ExtraFileData.getInstance().setExtraPath(GlobalStatus.sExtraPath);
    }

    /**
     * Resetting urlIndex makes the new step start at its first mirror. The step runs synchronously
     * inside this call.
     */
    public void setDownloadStep(Constants.DownloadStep downloadStep) {
        step = downloadStep;
        urlIndex = 0;
        runStep();
    }

    /// 重试当前步骤
    public void retry() {
        // Keeps the step and starts again from its first mirror. fail does not change the step, so
        // this repeats exactly what failed.
        urlIndex = 0;
        runStep();
    }

    /// 进入流程中的下一步
    public void nextStep() {
        // Steps without a case here (AGENT_LIST, OEMSERVERLIST, FINISH, NULL) do nothing. For
        // example, after EXTRA_FILES on a test server the next step is TEST_SO_VERSION, and
        // otherwise it is FINISH.
        switch (step) {
            // The client check reaches NATIVE_SO_VERSION either directly or through APP.
            case CLIENT_VERSION:
            case APP:
                setDownloadStep(Constants.DownloadStep.NATIVE_SO_VERSION);
                break;
            case NATIVE_SO_VERSION:
            case NATIVE_SO:
                setDownloadStep(Constants.DownloadStep.AGENT_LIST);
                break;
            case UPDATEINFO:
                setDownloadStep(Constants.DownloadStep.OFFICIAL_CATALOG);
                break;
            case OFFICIAL_CATALOG:
                setDownloadStep(Constants.DownloadStep.OFFICIAL_FILES);
                break;
            case OFFICIAL_FILES:
                setDownloadStep(Constants.DownloadStep.EXTRA_CATALOG);
                break;
            case EXTRA_CATALOG:
                setDownloadStep(Constants.DownloadStep.EXTRA_FILES);
                break;
            case EXTRA_FILES:
                setDownloadStep(OEMServerList.getInstance().isTestServer(serverId)
                        ? Constants.DownloadStep.TEST_SO_VERSION : Constants.DownloadStep.FINISH);
                break;
            case TEST_SO_VERSION:
            case TEST_SO:
                setDownloadStep(Constants.DownloadStep.FINISH);
                break;
            default:
                break;
        }
    }

    /**
     * Every temporary file shares one directory, so each step uses its own file name. The
     * directory is created on every call.
     */
    private String tempPath(String name) {
        String dir = MainApplication.getInstance().getWritablePath() + "/temp";
        FileUtil.createDir(dir);
        return dir + "/" + name;
    }

    /**
     * Runs for the first attempt, for each retry, and for each later mirror with urlIndex already
     * raised. Each case rebuilds its URL from urlIndex.
     */
    private void runStep() {
        Tools.log("download step = " + step);
        switch (step) {
            case CLIENT_VERSION:
                // Only one mirror is used for the client version, so a single failure reports
                // CLIENT_VERSION_DOWN.
                download(Config.getInstance().getClientVersionUrl(), new File(tempPath("ClientVersion.xml")),
                        Constants.ErrorCode.CLIENT_VERSION_DOWN, new Done() {
                    public void run(long length) {
                        // tempPath gives the same path the file was downloaded to.
                        if (!AppInfo.getInstance().parseRemoteVersion(new File(tempPath("ClientVersion.xml")))) {
                            fail(Constants.ErrorCode.CLIENT_VERSION_DOWN);
                        } else if (AppInfo.getInstance().getRemoteClientVersion() > AppInfo.getInstance().getClientVersion()
                                && Constants.IS_AUTO_UPDATE) {
                            setDownloadStep(Constants.DownloadStep.APP);
                        } else {
                            nextStep();
                        }
                    }
                });
                break;
            case APP:
                downloadApp();
                break;
            case NATIVE_SO_VERSION:
                // The version file is stored at SoInfo's own version path. It is then parsed, and
                // needUpgrade chooses between downloading the library and moving on.
                download(Config.getInstance().getSoVersionUrl(), new File(SoInfo.getInstance().getVersionPath()),
                        Constants.ErrorCode.SO_XML_DOWN, new Done() {
                    public void run(long length) {
                        SoInfo.getInstance().parseXML(new File(SoInfo.getInstance().getVersionPath()));
                        if (SoInfo.getInstance().needUpgrade()) {
                            setDownloadStep(Constants.DownloadStep.NATIVE_SO);
                        } else {
                            nextStep();
                        }
                    }
                });
                break;
            case NATIVE_SO:
                downloadSo();
                break;
            case AGENT_LIST:
                // Success does not call nextStep. The agent list layout is shown, and the flow
                // waits for a later step to be set.
                download(Config.getInstance().getAgentListUrl(), new File(AgentList.getInstance().getPath()),
                        Constants.ErrorCode.AGENT_LIST_DOWN, new Done() {
                    public void run(long length) {
                        AgentList.getInstance().parseXml(new File(AgentList.getInstance().getPath()));
                        EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.AGNET_LIST));
                    }
                });
                break;
            case OEMSERVERLIST:
                downloadOEMServerList();
                break;
            case UPDATEINFO:
                downloadUpdateInfo();
                break;
            case OFFICIAL_CATALOG:
            case EXTRA_CATALOG:
                downloadCatalog();
                break;
            case OFFICIAL_FILES:
            case EXTRA_FILES:
                downloadResource();
                break;
            case TEST_SO_VERSION:
                // urlIndex selects the test version URL, and getTestSoUrlNum() mirrors are tried
                // before TEST_SO_XML_DOWN is reported.
                download(SoInfo.getInstance().getTestSoUrl(urlIndex), new File(TestSoInfo.getInstance().getVersionPath()),
                        Constants.ErrorCode.TEST_SO_XML_DOWN, SoInfo.getInstance().getTestSoUrlNum(), new Done() {
                    public void run(long length) {
                        TestSoInfo.getInstance().parseXML(new File(TestSoInfo.getInstance().getVersionPath()));
                        if (TestSoInfo.getInstance().isUpgradeTestSo(activity)) {
                            setDownloadStep(Constants.DownloadStep.TEST_SO);
                        } else {
                            nextStep();
                        }
                    }
                });
                break;
            case TEST_SO:
                downloadTestSo();
                break;
            case FINISH:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread with the downloaded length, and only while the step it was started
     * for is still current.
     */
    private interface Done {
        void run(long length);
    }

    /// 下载一个文件; 结果回到主线程处理, 失败时换下一个镜像 (mirrors 个), 都失败则报 errorCode
    private void download(String url, File file, final Constants.ErrorCode errorCode, final Done done) {
        // One mirror, so the first failure goes straight to fail, or to soDownloadFailed during
        // NATIVE_SO.
        download(url, file, errorCode, 1, done);
    }

    private void download(String url, File file, final Constants.ErrorCode errorCode, final int mirrors, final Done done) {
        // Cleared so that a check cannot see the size of the previous file if this download
        // reports no progress.
        serverFileSize = 0;
        DownloadUtil.getInstance().downlod(url, file, listener(errorCode, mirrors, done));
    }

    /**
     * The step is captured now, when the download starts. The post then throws away callbacks that
     * arrive after the manager has moved on, such as a slow download from a step the user has
     * already left.
     */
    private DownloadUtil.OnDownloadListener listener(final Constants.ErrorCode errorCode, final int mirrors, final Done done) {
        final Constants.DownloadStep downloadStep = step;
        return new DownloadUtil.OnDownloadListener() {
            @Override
            public void onSuccess(final long length) {
                post(downloadStep, new Runnable() {
                    public void run() {
                        done.run(length);
                    }
                });
            }

            @Override
            public void onProcess(final long currentLength, final long fullLength) {
                // Set directly, not posted, so the size checks in the Done callbacks see the
                // latest length reported by the server.
                serverFileSize = fullLength;
                post(downloadStep, new Runnable() {
                    public void run() {
                        showProgress(currentLength, fullLength);
                    }
                });
            }

            @Override
            public void onFailed(String url, final String errorInfo) {
                Tools.log("download failed url = " + url + " info = " + errorInfo);
                post(downloadStep, new Runnable() {
                    public void run() {
                        // Kept for fail to show and report. A null error text becomes "".
                        GlobalStatus.sCheckFailureErrorMessage = errorInfo == null ? "" : errorInfo;
                        // Mirror rotation: with 3 mirrors, failures at index 0 and 1 rerun the
                        // step with index 1 and then 2. After index 2 fails, urlIndex becomes 3,
                        // which is not below 3, so the error is reported. With 1 mirror the first
                        // failure reports at once.
                        if (++urlIndex < mirrors) {
                            runStep();
                        } else if (step == Constants.DownloadStep.NATIVE_SO) {
                            soDownloadFailed();
                        } else {
                            fail(errorCode);
                        }
                    }
                });
            }
        };
    }

    /// 只处理仍属于当前步骤的结果
    private void post(final Constants.DownloadStep downloadStep, final Runnable runnable) {
        // The step is checked when the runnable runs, not when it is posted, so a step change in
        // between also discards the result.
        handler.post(new Runnable() {
            public void run() {
                if (step == downloadStep) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Reports the step ordinal, game ids, server id, tip and error detail for tracking, then
     * offers a retry dialog. The detail message is cleared afterwards so that the next failure
     * does not show stale text.
     */
    private void fail(Constants.ErrorCode errorCode) {
        String tip = stError.getTip(errorCode);
        TrackingManager.getInstance().uploadDownloadErrorInfo(String.valueOf(step.ordinal()), GlobalStatus.sGameID,
                GlobalStatus.sGroupAppID, String.valueOf(serverId), tip, errorCode.name() + " " + GlobalStatus.sCheckFailureErrorMessage);
        if (activity != null) {
            activity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, tip + "\n" + GlobalStatus.sCheckFailureErrorMessage);
        }
        GlobalStatus.sCheckFailureErrorMessage = "";
    }

    /**
     * A full length of 0 or less means the size is unknown, so nothing is shown. The percentage is
     * computed in long before the cast, for example 512 of 2048 gives 25.
     */
    private void showProgress(long current, long full) {
        if (activity == null || full <= 0) {
            return;
        }
        int percent = (int) (current * 100 / full);
        switch (step) {
            case APP:
                DialogManager.getInstance().setApkDownloadProcess(percent);
                break;
            case NATIVE_SO:
            case TEST_SO:
                activity.updateDownloadResourceDialog("正在更新游戏内容", "进度:", percent, "更新阶段: 游戏内容", "进度:", percent);
                break;
            case OFFICIAL_FILES:
            case EXTRA_FILES:
                // Total progress across the phase, for example (60 + 20) * 100 / 200 = 40. With no
                // known sum the total shows as 100.
                int total = sumSize <= 0 ? 100 : (int) ((doneSize + current) * 100 / sumSize);
                activity.updateDownloadResourceDialog("正在下载资源", "进度:", percent,
                        step == Constants.DownloadStep.OFFICIAL_FILES ? "更新阶段: 更新官方资料" : "更新阶段: 更新区服资料", "总进度:", total);
                break;
            default:
                break;
        }
    }

    /**
     * The APK is saved to the temp directory and handed to the package installer. The Done
     * callback does not call nextStep, so the update flow stops here.
     */
    private void downloadApp() {
        final File apk = new File(tempPath("shentu.apk"));
        DialogManager.getInstance().showDownloadApkDialog("正在下载最新客户端");
        download(AppInfo.getInstance().getApkUrl(), apk, Constants.ErrorCode.APP_DOWN, new Done() {
            public void run(long length) {
                DialogManager.getInstance().dismissDownloadApkDialog();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The library is downloaded to a cache path and checked against the list and the server size.
     * Only then is it copied over the installed library, so a bad download never replaces a
     * working one.
     */
    private void downloadSo() {
        final SoInfo soInfo = SoInfo.getInstance();
        activity.showDownloadResourceDialog();
        download(soInfo.getUrl(urlIndex), new File(soInfo.getSoCachePath()), Constants.ErrorCode.SO_DOWN,
                soInfo.getUrlNum(), new Done() {
            public void run(long length) {
                Constants.ErrorCode code = soInfo.checkSo(serverFileSize, length);
                if (code != Constants.ErrorCode.NULL) {
                    fail(code);
                } else if (!copyFile(new File(soInfo.getSoCachePath()), new File(soInfo.getSoPath()))) {
                    fail(Constants.ErrorCode.FILE_SAVE);
                } else {
                    // Version, size and MD5 are recorded only after the copy, so they describe the
                    // installed library. checkLastSo reads these values when a later download
                    // fails.
                    SharedPreference.getInstance().setSoVersion(activity, String.valueOf(soInfo.getVersion()));
                    SharedPreference.getInstance().setSoSize(activity, String.valueOf(soInfo.getSize()));
                    SharedPreference.getInstance().setSoMD5(activity, soInfo.getMD5());
                    DialogManager.getInstance().dismissDownloadDialog();
                    nextStep();
                }
            }
        });
    }

    /// 所有镜像都下载失败时, 上次的引擎库完好则可以继续
    private void soDownloadFailed() {
        // A result of NULL means the previous library still matches its recorded size and MD5. The
        // user may then continue with it instead of retrying.
        if (SoInfo.getInstance().checkLastSo(true, 0) == Constants.ErrorCode.NULL) {
            DialogManager.getInstance().dismissDownloadDialog();
            activity.showAlertDialog(Constants.AlertDialogType.CONTINUE, "游戏内容更新失败, 将使用上次的游戏内容继续");
        } else {
            fail(Constants.ErrorCode.SO_DOWN);
        }
    }

    /**
     * Unlike the main library, the test library is downloaded straight to its final path and
     * checked in place. Only its version is recorded.
     */
    private void downloadTestSo() {
        final TestSoInfo testSoInfo = TestSoInfo.getInstance();
        download(testSoInfo.getUrl(urlIndex), new File(testSoInfo.getSoPath()), Constants.ErrorCode.TEST_SO_DOWN,
                testSoInfo.getUrlNum(), new Done() {
            public void run(long length) {
                Constants.ErrorCode code = testSoInfo.checkTestSo(serverFileSize, length);
                if (code != Constants.ErrorCode.NULL) {
                    fail(code);
                } else {
                    SharedPreference.getInstance().setTestSoVersion(activity, String.valueOf(testSoInfo.getVersion()));
                    nextStep();
                }
            }
        });
    }

    private void downloadOEMServerList() {
        // The agent is saved here because GlobalStatus.sGameID can change before UPDATEINFO, which
        // restores it.
        agentId = GlobalStatus.sGameID;
        final File file = new File(OEMServerList.getInstance().getPath());
        FileUtil.createDir(file.getParent());
        DialogManager.getInstance().showLoadingDialog("正在获取区服列表");
        serverFileSize = 0;
        // Uses DownloadUtil's own server list call with the game id, and a single mirror.
        DownloadUtil.getInstance().downloadOEMServerList(AppInfo.getInstance().getOemUrl(), file, false, GlobalStatus.sGameID,
                listener(Constants.ErrorCode.OEMSERVERLIST_DOWN, 1, new Done() {
            public void run(long length) {
                DialogManager.getInstance().dismissLoadingDialog();
                // An unparsable list, or one without servers, is reported as
                // OEMSERVERLIST_SIZE_ZERO.
                if (!OEMServerList.getInstance().parse(file)) {
                    fail(Constants.ErrorCode.OEMSERVERLIST_SIZE_ZERO);
                    return;
                }
                // The update info URL comes from the list's mapinfo and is needed by the
                // UPDATEINFO step. Without it the flow stops with an error.
                String updateInfo = OEMServerList.getInstance().getMapInfo("updateinfo");
                if (updateInfo == null || updateInfo.isEmpty()) {
                    fail(Constants.ErrorCode.OEMSERVERLIST_UPDATEINFO);
                    return;
                }
                GlobalStatus.sUpdateInfoURL = updateInfo;
                // The "style" attribute chooses which server list fragment is shown next.
                EventBus.getDefault().post(new ChangeFragmentEvent(layoutOfStyle(OEMServerList.getInstance().getMapInfo("style"))));
            }
        }));
    }

    /// 区服列表样式: 0 多列表, 1~6 单选区服样式
    private static Constants.LayoutType layoutOfStyle(String style) {
        // A missing or non-numeric style fails parseInt and keeps 0, the multi-list. Values
        // outside 0 to 6 become 1. For example "abc" gives the multi-list, "9" gives style 1, and
        // "3" gives MULTI_SERVER_LIST plus 3. This relies on the six style layouts following
        // MULTI_SERVER_LIST in the enum.
        int index = 0;
        try {
            index = Integer.parseInt(style);
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
        if (index < 0 || index > 6) {
            index = 1;
        }
        return Constants.LayoutType.values()[Constants.LayoutType.MULTI_SERVER_LIST.ordinal() + index];
    }

    /// 更新信息: <updateinfo><official urls="镜像;镜像"/><extra urls="镜像;镜像"/></updateinfo>
    private void downloadUpdateInfo() {
        // Puts back the agent whose server list was loaded, so the resource paths below are built
        // for that agent.
        GlobalStatus.sGameID = agentId;
        Server server = GlobalStatus.selectServer;
        if (server != null) {
            // With no selected server, the previous resource type is kept.
            GlobalStatus.sResourceType = server.getResType();
        }
        // The resource paths must be set up before changeServerID reads GlobalStatus.sExtraPath.
        DataManager.getInstance().initResourcePath();
        changeServerID();
        final File file = new File(tempPath("UpdateInfo.xml"));
        serverFileSize = 0;
        DownloadUtil.getInstance().downlod(GlobalStatus.sUpdateInfoURL, file, true,
                listener(Constants.ErrorCode.UPDATEINFO_DOWN, 1, new Done() {
            public void run(long length) {
                if (!parseUpdateInfo(file)) {
                    fail(Constants.ErrorCode.UPDATEINFO_DOWN);
                } else {
                    nextStep();
                }
            }
        }));
    }

    /**
     * Each list's mirrors are cleared and refilled from every element with its tag, with the urls
     * of several elements joined into one list. The official list is handled first. If it has no
     * mirrors, the method returns false before the extra list is cleared.
     */
    private boolean parseUpdateInfo(File file) {
        BaseFileData[] lists = {OfficialFileData.getInstance(), ExtraFileData.getInstance()};
        String[] tags = {"official", "extra"};
        for (int i = 0; i < lists.length; i++) {
            lists[i].clearUrl();
            ArrayList<String> urls = new ArrayList<String>();
            for (Map<String, String> item : XmlStore.read(file, tags[i])) {
                Tools.splitUrlToList(item.get("urls"), urls);
            }
            for (String url : urls) {
                lists[i].addUrl(url);
            }
            if (lists[i].getUrlNum() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every resource helper below chooses official or server data from the current step.
     */
    private boolean isOfficial() {
        return step == Constants.DownloadStep.OFFICIAL_CATALOG || step == Constants.DownloadStep.OFFICIAL_FILES;
    }

    private BaseFileData fileData() {
        return isOfficial() ? OfficialFileData.getInstance() : ExtraFileData.getInstance();
    }

    /// 资源地址: 官方资源按资源类型, 额外资源按区服区分
    private String resourceUrl(String path) {
        // The mirror base, directory and path are joined with nothing added between them. For
        // example, base + "resource2" + "/filelist.txt" for official data, or base + "101" +
        // "/filelist.txt" for server 101.
        String dir = isOfficial() ? GlobalStatus.sResourceType : String.valueOf(serverId);
        return fileData().getUrl(urlIndex) + dir + path;
    }

    private Constants.ErrorCode code(Constants.ErrorCode official, Constants.ErrorCode extra) {
        return isOfficial() ? official : extra;
    }

    /**
     * Downloads the remote file list to a temp file. initDiffList then works out which files need
     * downloading, and the phase totals used for progress are reset.
     */
    private void downloadCatalog() {
        final File remote = new File(tempPath(isOfficial() ? "official_filelist.txt" : "extra_filelist.txt"));
        download(resourceUrl("/filelist.txt"), remote,
                code(Constants.ErrorCode.OFFICIAL_LIST_DOWN, Constants.ErrorCode.EXTRA_LIST_DOWN), fileData().getUrlNum(), new Done() {
            public void run(long length) {
                fileData().initDiffList(remote);
                sumSize = fileData().calcDownSumSize();
                doneSize = 0;
                nextStep();
            }
        });
    }

    /**
     * Installs one file per call, then calls runStep again for the next entry in the diff list.
     * The local full list is written only when the diff list is empty, so it is saved only after a
     * whole phase succeeds.
     */
    private void downloadResource() {
        final BaseFileData data = fileData();
        final String outDir = isOfficial() ? GlobalStatus.sOfficialResourcePath : GlobalStatus.sExtraPath;
        final FileDetailInfo info = data.getInfoFromDiffList();
        if (info == null) {
            FileUtil.createDir(outDir);
            data.saveFullListFile(new File(data.getPath()));
            nextStep();
            return;
        }
        // Files are downloaded under sDownResourcePath using the same relative path as in the
        // list. A path that cannot be created reports FILE_SAVE.
        final File downFile = FileUtil.createFile(GlobalStatus.sDownResourcePath + info.getPath());
        if (downFile == null) {
            fail(Constants.ErrorCode.FILE_SAVE);
            return;
        }
        download(resourceUrl(info.getPath()), downFile,
                code(Constants.ErrorCode.OFFICIAL_DOWN, Constants.ErrorCode.EXTRA_DOWN), data.getUrlNum(), new Done() {
            public void run(long length) {
                Constants.ErrorCode result = checkResource(downFile, info, length);
                if (result == Constants.ErrorCode.NULL) {
                    result = installResource(downFile, info.getPath(), outDir);
                }
                if (result != Constants.ErrorCode.NULL) {
                    fail(result);
                    return;
                }
                // The temporary file is removed only after a successful install. urlIndex is reset
                // so that the next file starts again at the first mirror.
                downFile.delete();
                doneSize += info.getSize();
                data.removeItemFromDiffList();
                urlIndex = 0;
                runStep();
            }
        });
    }

    /**
     * The first failing check decides the code, in this order: the file exists, the server size
     * equals the listed size, the downloaded length equals the listed size, and the MD5 matches.
     * For example, list 31 with server 30 gives SIZE_SERVER_NOT_EQUAL_LIST. If no progress was
     * reported, serverFileSize stays 0, which matches only a file listed with size 0.
     */
    private Constants.ErrorCode checkResource(File file, FileDetailInfo info, long length) {
        if (!file.exists()) {
            GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件不存在:" + file.getPath();
            return code(Constants.ErrorCode.OFFICIAL_NOT_EXIST, Constants.ErrorCode.EXTRA_NOT_EXIST);
        }
        if (serverFileSize != info.getSize()) {
            GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件大小不对。控制文件中文件大小:" + info.getSize() + "   服务器文件大小:" + serverFileSize;
            return code(Constants.ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST, Constants.ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_LIST);
        }
        if (length != info.getSize()) {
            GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件大小不对。控制文件中文件大小:" + info.getSize() + "   实际文件大小:" + length;
            return code(Constants.ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN, Constants.ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN);
        }
        String md5 = MD5Util.getFileMD5(file);
        // The comparison is case-sensitive. getFileMD5 returns "" on a read error, which leads to
        // the MD5 error code.
        if (!md5.equals(info.getMd5())) {
            GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件MD5不对。控制文件中MD5:" + info.getMd5() + "   实际文件MD5:" + md5;
            return code(Constants.ErrorCode.OFFICIAL_MD5, Constants.ErrorCode.EXTRA_MD5);
        }
        return Constants.ErrorCode.NULL;
    }

    /// 需要解压的解压到资源目录, 其余原样放入资源目录中列表所写的位置
    private Constants.ErrorCode installResource(File file, String path, String outDir) {
        String name = file.getName();
        if (UnzipUtil.isNeedUnzip(name)) {
            // For example "ui.zip" gives "ui", and a name without a dot is used as it is. The
            // archive is unpacked into outDir itself, not into the listed path.
            String dirName = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
            return UnzipUtil.unZip(file.getPath(), outDir, UnzipUtil.isCreateDir(dirName))
                    ? Constants.ErrorCode.NULL : Constants.ErrorCode.UNZIP_DOWNRES;
        }
        // A failed copy is reported as UNZIP_RES.
        return copyFile(file, new File(outDir + path)) ? Constants.ErrorCode.NULL : Constants.ErrorCode.UNZIP_RES;
    }

    /**
     * Overwrites dest and creates its parent directory first. On any exception it returns false
     * and may leave dest partly written.
     */
    private static boolean copyFile(File src, File dest) {
        try {
            FileUtil.createDir(dest.getParent());
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            return false;
        }
    }

    /**
     * Saves the server list, start settings and recent agent and server lists, then starts the
     * game with the test library for test servers and the normal library otherwise.
     */
    private void finish() {
        DataManager.getInstance().saveServerList(serverId);
        DataManager.getInstance().saveGameStartSetting();
        DataManager.getInstance().saveRecentAgentList();
        DataManager.getInstance().updateRecentServerList(serverId);
        DialogManager.getInstance().dismissDownloadDialog();
        if (activity != null) {
            activity.enterGame(OEMServerList.getInstance().isTestServer(serverId)
                    ? TestSoInfo.getInstance().getSoPath() : SoInfo.getInstance().getSoPath());
        }
    }
}
