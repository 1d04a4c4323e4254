// Stand-in for the WeChat open SDK (not rebuilt): a response from WeChat, carried in an intent's extras.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/**
 * Concrete here; in the WeChat SDK, BaseResp is abstract and subclasses supply getType.
 */
public class BaseResp {
    public static final String KEY_TYPE = "wx_command_type";
    public static final String KEY_ERR_CODE = "wx_err_code";
    public static final String KEY_ERR_STR = "wx_err_str";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    protected int type;

    public int getType() {
        return type;
    }

    public void fromBundle(Bundle bundle) {
        type = bundle.getInt(KEY_TYPE);
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
    }
}
