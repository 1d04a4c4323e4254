/*
 * Wraps Bangcle Everisk setup in a lazily created singleton: init stores the activity, registers
 * one BangcleCallBack per report type and starts the SDK, and setGuid later replaces the default
 * GUID and enables forwarding.
 */
package com.zalvidor.shentu.sdk.bangcle;

import android.app.Activity;

import com.bangcle.everisk.core.RiskStubAPI;
import com.bangcle.everisk.core.Type;
import com.zalvidor.shentu.util.Tools;

public class BangcleDelegate {

    private static BangcleDelegate instance;

    private boolean initFlag = false;

    public Activity activity;

    /**
     * Given to the SDK during setup; the public guid field stays 0 until setGuid.
     */
    private static final long default_guid = 234241231231L;

    public long guid = 0;

    public static BangcleDelegate getInstance() {
        if (instance == null) {
            instance = new BangcleDelegate();
        }
        return instance;
    }

    /**
     * A null activity makes this a no-op, leaving initFlag false and the SDK not started.
     */
    public void init(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            registerService();
            this.initFlag = true;
        }
    }

    /**
     * 注册回调并初始化bangcle
     */
    private void registerService() {
        if (this.activity != null) {
            // The GUID and all four callbacks are registered before initBangcleEverisk is called
            // with the application context.
            RiskStubAPI.bangcleSetGuid(default_guid);
            RiskStubAPI.registerService(new BangcleCallBack(), Type.GAME_PLUGIN);
            RiskStubAPI.registerService(new BangcleCallBack(), Type.EMULATOR);
            RiskStubAPI.registerService(new BangcleCallBack(), Type.MODIFY);
            RiskStubAPI.registerService(new BangcleCallBack(), Type.SPEED);
            boolean ret = RiskStubAPI.initBangcleEverisk(activity.getApplicationContext(), "YOUR_BANGCLE_LICENSE_KEY");
            if (ret) Tools.log("init bangcle success");
            else Tools.log("init bangcle failure");
        }
    }

    /**
     * 设置用户的唯一标记
     */
    public void setGuid(long guid) {
        Tools.log("bangcle guid = " + guid);
        // A zero GUID is ignored and the previous value is kept, so callbacks stay disabled if no
        // nonzero GUID was ever set.
        if (guid != 0) {
            this.guid = guid;
            RiskStubAPI.bangcleSetGuid(guid);
        }
    }
}
