/*
 * Sizes a view from a drawable's pixel dimensions without loading the image's pixels.
 */
package com.zalvidor.shentu.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.zalvidor.shentu.util.UIUtil;

/**
 * 按图片原始尺寸(1280x720 设计稿)缩放设置控件大小
 */
public class UIViewAutoSize {
    public static void autoSize(Context context, int drawableId, View view) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating a bitmap.
        // inScaled=false keeps the stored pixel size instead of scaling it for screen density.
        opt.inJustDecodeBounds = true;
        opt.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), drawableId, opt);
        UIUtil.setVisibleSize(view, opt.outWidth, opt.outHeight);
    }
}
