/*
 * Shows a download progress dialog with a title, a percentage label and a clipped progress bar,
 * plus a small glow image that rides the bar's fill edge. onCreate inflates the layout by name and
 * keeps references to these views. setProcess then updates the label, the bar's clip level and,
 * through setPos, the glow's left margin.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.util.UIUtil;

/**
 * 下载Apk的对话框
 */
public class DownloadApkDialog extends BaseDialog {

    /**
     * These view references are filled in only by onCreate, and until then setTitle and setProcess
     * skip their work.
     */
    private TextView tvTitle = null;
    private TextView tvProcess = null;
    private ImageView ivProgressBar = null;
    private ImageView ivGlow = null;

    public DownloadApkDialog(Context context) {
        super(context, UIUtil.getStyleId(context, "DialogCustom"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(UIUtil.getLayoutId(getContext(), "st_dialog_download_apk"), null);
        this.setContentView(layout);

        RelativeLayout Rl = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RlMain"));
        UIUtil.setVisibleSize(Rl, 588, 364);

        Rl = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RlCenter"));
        UIUtil.setVisibleWidth(Rl, 502);

        tvTitle = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle1"));
        UIUtil.setTextSize(tvTitle, 24);
        TextView tvTitle2 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle2"));
        UIUtil.setTextSize(tvTitle2, 24);

        tvProcess = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvProcess"));
        UIUtil.setTextSize(tvProcess, 24);
        ivProgressBar = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProgressBar"));
        UIUtil.setVisibleSize(ivProgressBar, 502, 20);
        // The glow is sized here, and the bar's clip level is then reset to 0 so the bar starts
        // empty.
        ivGlow = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvGlow"));
        UIUtil.setVisibleSize(ivGlow, 20, 52);
        ((ClipDrawable) ivProgressBar.getDrawable()).setLevel(0);

        ImageView iv = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProcessBg"));
        UIUtil.setVisibleSize(iv, 502, 24);
    }

    public void setDialogWindowAttr() {
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setProcess(int value) {
        if (tvProcess != null) {
            tvProcess.setText(String.valueOf(value) + "%");
            // ClipDrawable levels run from 0 to 10000, so a percent is multiplied by 100: 45 gives
            // level 4500 and shows 45% of the bar. Values outside 0..100 still change the label
            // but leave the bar as it was.
            if (value >= 0 && value <= 100) {
                ClipDrawable drawable = (ClipDrawable) ivProgressBar.getDrawable();
                drawable.setLevel(value * 100);
            }
        }
        setPos(ivProgressBar, ivGlow, value);
    }

    private void setPos(ImageView bg, ImageView iv, int progress) {
        if (bg == null || iv == null) {
            return;
        }

        // Measured widths are zero until the views have been laid out, so the glow stays hidden
        // until a later call made after layout.
        if (bg.getMeasuredWidth() == 0 || iv.getMeasuredWidth() == 0) {
            iv.setVisibility(View.INVISIBLE);
            return;
        }

        // At 0, at 100 and beyond that range the glow is hidden, so it shows only while the bar is
        // partly filled.
        if (progress <= 0 || progress >= 100) {
            iv.setVisibility(View.INVISIBLE);
            return;
        }

        iv.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams curParams = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
        // Centres the glow on the fill edge: with a bar measured at 500 px, a 20 px glow and
        // progress 40, the margin is 500*40/100 - 20/2 = 190.
        curParams.leftMargin = bg.getMeasuredWidth() * progress / 100 - iv.getMeasuredWidth() / 2;
        iv.setLayoutParams(curParams);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
