/*
 * Single host activity. On creation it records the screen size, runs startup tracking and delegate
 * setup, and hands itself to DownloadManager, starting at the client-version step. Screens are
 * swapped through ChangeFragmentEvent messages on EventBus, handled on the main thread, with one
 * fragment at a time in the container. A registered STTouchListener sees touch-down events before
 * normal dispatch. It is dropped whenever the fragment changes, so a new fragment must register
 * again. Other components call its dialog, toast, agreement and enterGame methods.
 */
package com.zalvidor.shentu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.hzyotoy.base.util.ScreenUtil;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.eventbus.ChangeFragmentEvent;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.manager.TrackingManager;
import com.zalvidor.shentu.sdk.bangcle.BangcleDelegate;
import com.zalvidor.shentu.ui.fragment.STBaseFragment;
import com.zalvidor.shentu.ui.fragment.STFragmentFactory;
import com.zalvidor.shentu.ui.fragment.STTouchListener;
import com.zalvidor.shentu.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {
    private STTouchListener stTouchListener;
    private STBaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 横屏: 宽取长边
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, 720x1280 reported in portrait gives width 1280 and height 720, the
        // landscape size, whatever the current orientation.
        ScreenUtil.sRealPixelWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        ScreenUtil.sRealPixelHeight = Math.min(metrics.widthPixels, metrics.heightPixels);

        // Paired with unregister in onDestroy, so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().register(this);
        BangcleDelegate.getInstance().init(this);
        TrackingManager.getInstance().uploadMultiAppStart();
        TrackingManager.getInstance().uploadMultiPromoterID();

        DownloadManager.getInstance().setActivity(this);
        DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.CLIENT_VERSION);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeFragmentEvent(ChangeFragmentEvent event) {
        if (event.getLayoutType() == Constants.LayoutType.NO) {
            if (currentFragment != null) {
                // commitAllowingStateLoss lets the change go through even after
                // onSaveInstanceState, but the change is not kept if the activity state is
                // restored.
                getFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                currentFragment = null;
            }
            stTouchListener = null;
        } else {
            // Cleared before the new fragment is created, so only a listener that the new fragment
            // registers afterwards stays active.
            stTouchListener = null;
            currentFragment = STFragmentFactory.getInstance().create(event.getLayoutType());
            getFragmentManager().beginTransaction().replace(R.id.FragmentContainer, currentFragment).commitAllowingStateLoss();
        }
    }

    public void registerSTTouchListener(STTouchListener listener) {
        stTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is forwarded, and the event still goes on to normal dispatch, so the
        // listener observes touches but cannot consume them.
        if (stTouchListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            stTouchListener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showAlertDialog(Constants.AlertDialogType type, String content) {
        DialogManager.getInstance().showAlertDialog(type, content);
    }

    public void showDownloadResourceDialog() {
        DialogManager.getInstance().showDownloadDialog();
    }

    public void updateDownloadResourceDialog(String title1, String title2, int process1, String title3, String title4, int process2) {
        DialogManager.getInstance().updateDownloadDialog(title1, title2, process1, title3, title4, process2);
    }

    public void showToast(String message) {
        // A new ToastUtil is created on every call.
        ToastUtil toast = new ToastUtil(this);
        toast.setMessage(message);
        toast.show();
    }

    public void closeUserProtocol() {
        if (currentFragment != null) {
            currentFragment.closeUserProtocol();
        }
    }

    /// 更新完成, 加载引擎进入游戏
    public void enterGame(String soPath) {
        // soPath must be an absolute path to a native library; System.load throws
        // UnsatisfiedLinkError if it cannot be loaded.
        System.load(soPath);
    }
}
