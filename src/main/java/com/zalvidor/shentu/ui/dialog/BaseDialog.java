/*
 * Base dialog that keeps its construction context so subclasses can load a BitmapDrawable by
 * resource ID through UIUtil.getBitMap.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.zalvidor.shentu.util.UIUtil;

/**
 * 对话框基类
 */
public class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected BitmapDrawable getBitMap(int imageID) {
        return UIUtil.getBitMap(mContext, imageID);
    }
}
