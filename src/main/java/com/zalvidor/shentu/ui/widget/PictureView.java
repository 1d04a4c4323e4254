/*
 * Custom view that draws one raw resource image stretched over the whole display. On each onDraw
 * it opens the resource by id, decodes it with RGB_565 into mBitmap, closes the stream and draws
 * it into a rectangle of the screen's pixel width and height. deleteBitmap recycles that bitmap
 * and drops the activity reference, after which onDraw draws nothing because mContext is null.
 */
package com.zalvidor.shentu.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalvidor.shentu.util.Tools;

import java.io.IOException;
import java.io.InputStream;

/**
 * 加载置入的本地图片
 */
public class PictureView extends View {

    private Activity mContext = null;
    private Bitmap mBitmap = null;
    private int mPicture;

    public PictureView(Activity context, int picture){
        super(context);
        this.mContext = context;
        this.mPicture = picture;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if(displayMetrics != null){
            //为了提高显示效率特设置如下参数
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel with no alpha channel, so a 1080x1920 image takes
            // about 4 MB instead of about 8 MB as ARGB_8888.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            //需要pixel的内存空间很小
            //并且对于Bitmap io可以被共享的decoder
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            if(this.mContext != null && this.mContext.getResources() != null) {
                InputStream is = this.mContext
                        .getResources().openRawResource(this.mPicture);
                this.mBitmap = BitmapFactory.decodeStream(is, null, opt);
                try {
                    is.close();
                } catch (IOException e) {
                    Tools.printExceptionInfo(e);
                }
                // The target rectangle is the display size, not this view's size, so the image is
                // scaled to fill the screen whatever its own aspect ratio.
                RectF rect = new RectF(0, 0,
                        displayMetrics.widthPixels, displayMetrics.heightPixels);
                if (this.mBitmap != null && rect != null) {
                    canvas.drawBitmap(this.mBitmap, null, rect, null);
                }
            }
        }
    }

    public void deleteBitmap(){
        if(this.mBitmap != null){
            if(!this.mBitmap.isRecycled()){
                this.mBitmap.recycle();
                // The reference is cleared only when this call recycles the bitmap; one that was
                // already recycled keeps its reference.
                this.mBitmap = null;
            }
        }
        this.mContext = null;
        System.gc();
    }
}
