/*
 * Manages four dialogs: alert, loading, download and APK download. Each is created lazily and
 * shown on the activity that MainApplication currently tracks. A cached dialog is rebuilt whenever
 * it belongs to a different activity than the current one. Alert button presses come back here
 * with the dialog's type, which picks an action: finishing the current activity, retrying or
 * advancing the download, or reopening the user agreement.
 */
package com.zalvidor.shentu.manager;

import android.app.Activity;
import android.app.Dialog;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.dialog.DownloadDialog;
import com.zalvidor.shentu.ui.dialog.LoadingDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;

/**
 * 显示对话框, 处理警告对话框的按钮
 */
public class DialogManager {
    private static DialogManager instance = null;

    private CustomAlertDialog alertDialog;
    private LoadingDialog loadingDialog;
    private DownloadDialog downloadDialog;
    private DownloadApkDialog downloadApkDialog;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null)
            instance = new DialogManager();
        return instance;
    }

    private Activity activity() {
        return MainApplication.getInstance().getCurrentActivity();
    }

    /// 对话框属于已关闭的界面时重新创建
    private boolean isStale(Dialog dialog) {
        // Compared against the current activity on every call; for example, after the activity is
        // recreated, getOwnerActivity still returns the old one, so a new dialog is built.
        return dialog == null || dialog.getOwnerActivity() != activity();
    }

    private void own(Dialog dialog) {
        dialog.setOwnerActivity(activity());
        // Not cancelable, so the back key cannot dismiss it and skip the alert's buttons.
        dialog.setCancelable(false);
    }

    public void showAlertDialog(Constants.AlertDialogType type, String content) {
        if (isStale(alertDialog)) {
            alertDialog = new CustomAlertDialog(activity());
            own(alertDialog);
        }
        // The button text, content and type are set on every call, so a reused dialog shows the
        // new content and type each time.
        alertDialog.show();
        alertDialog.setOkAndCancelBtnText("确定", "取消");
        alertDialog.setContent(content);
        alertDialog.setAlertType(type);
    }

    public void showLoadingDialog(String explain) {
        if (isStale(loadingDialog)) {
            loadingDialog = new LoadingDialog(activity());
            own(loadingDialog);
        }
        loadingDialog.show();
        loadingDialog.setDialogWindowAttr();
        loadingDialog.setExplain(explain);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showDownloadDialog() {
        if (isStale(downloadDialog)) {
            downloadDialog = new DownloadDialog(activity());
            own(downloadDialog);
        }
        downloadDialog.show();
    }

    public void updateDownloadDialog(String title1, String title2, int process1, String title3, String title4, int process2) {
        // Calls show first, so an update also brings the dialog back if it was dismissed or the
        // activity changed.
        showDownloadDialog();
        downloadDialog.update(title1, title2, process1, title3, title4, process2);
    }

    public void dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    public void showDownloadApkDialog(String title) {
        if (isStale(downloadApkDialog)) {
            downloadApkDialog = new DownloadApkDialog(activity());
            own(downloadApkDialog);
        }
        downloadApkDialog.show();
        downloadApkDialog.setTitle(title);
        // Progress restarts at 0 each time this dialog is shown.
        downloadApkDialog.setProcess(0);
    }

    public void setApkDownloadProcess(int value) {
        // Progress updates sent before the first show are dropped.
        if (downloadApkDialog != null) {
            downloadApkDialog.setProcess(value);
        }
    }

    public void dismissDownloadApkDialog() {
        if (downloadApkDialog != null) {
            downloadApkDialog.dismiss();
        }
    }

    private void exit() {
        Activity activity = activity();
        // With no current activity there is nothing to finish.
        if (activity != null) {
            activity.finish();
        }
    }

    public void clickAlertDialogOK(Constants.AlertDialogType type) {
        switch (type) {
            // EXIT and OK_EXIT both close the current activity on OK.
            case EXIT:
            case OK_EXIT:
                exit();
                break;
            case RETRY_DOWNLOAD:
                DownloadManager.getInstance().retry();
                break;
            // DOWNLOAD_NEXT and CONTINUE both move DownloadManager to its next step.
            case DOWNLOAD_NEXT:
            case CONTINUE:
                DownloadManager.getInstance().nextStep();
                break;
            default:
                break;
        }
    }

    public void clickAlertDialogCancel(Constants.AlertDialogType type) {
        switch (type) {
            case OK_EXIT:
                // 不拒绝协议, 重新打开用户协议
                UserProtocolDialog dialog = new UserProtocolDialog(activity());
                // This dialog is created anew on each cancel and is not cached like the other
                // dialogs.
                dialog.setTitle("用户服务协议");
                dialog.setContent(Config.getInstance().getUserProtocol());
                dialog.setDialogWindowAttr();
                dialog.show();
                break;
            case RETRY_DOWNLOAD:
                // Cancel on a failed download closes the current activity instead of retrying.
                exit();
                break;
            default:
                break;
        }
    }
}
