/*
 * Shows two download progress rows in one dialog. Each row has two title labels, a percentage
 * label, a clipped progress bar over a full background bar, and a glow image that marks the fill
 * edge. onCreate inflates the layout by name, sizes the views and keeps references to them. update
 * then rewrites all six values at once and positions both glows through setPos.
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
 * Download对话框
 */
public class DownloadDialog extends BaseDialog {

    private TextView tvTitle1;
    private TextView tvTitle2;
    private TextView tvTitle3;
    private TextView tvTitle4;
    private TextView tvProgress1;
    private TextView tvProgress2;
    /**
     * These are the foreground bars, whose ClipDrawable level tracks each row's percent; the
     * matching glow images are moved along them by setPos.
     */
    private ImageView ivProgressBar1;
    private ImageView ivProgressBar2;
    private ImageView ivGlow1;
    private ImageView ivGlow2;


    public DownloadDialog(Context context) {
        super(context, UIUtil.getStyleId(context, "DialogCustom"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(UIUtil.getLayoutId(getContext(), "st_dialog_download"), null);
        this.setContentView(layout);

        RelativeLayout Rl = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RlMain"));
        UIUtil.setVisibleSize(Rl, 588, 364);

        Rl = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RlCenter"));
        UIUtil.setVisibleWidth(Rl, 502);

        tvTitle1 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle1"));
        UIUtil.setTextSize(tvTitle1, 24);
        tvTitle2 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle2"));
        UIUtil.setTextSize(tvTitle2, 24);
        tvTitle3 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle3"));
        UIUtil.setTextSize(tvTitle3, 24);
        tvTitle4 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle4"));
        UIUtil.setTextSize(tvTitle4, 24);

        tvProgress1 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvProcess1"));
        UIUtil.setTextSize(tvProgress1, 24);
        tvProgress2 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvProcess2"));
        UIUtil.setTextSize(tvProgress2, 24);
        ivProgressBar1 = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProgressBar1"));
        UIUtil.setVisibleSize(ivProgressBar1, 502, 20);
        ivProgressBar2 = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProgressBar2"));
        UIUtil.setVisibleSize(ivProgressBar2, 502, 20);
        ivGlow1 = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvGlow1"));
        UIUtil.setVisibleSize(ivGlow1, 20, 52);
        ivGlow2 = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvGlow2"));
        UIUtil.setVisibleSize(ivGlow2, 20, 52);
        // Both background bars are set to level 10000, the top of the ClipDrawable range, so they
        // are drawn in full behind the foreground bars.
        ImageView iv = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProcessBg1"));
        UIUtil.setVisibleSize(iv, 502, 20);
        ((ClipDrawable) iv.getDrawable()).setLevel(10000);
        iv = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProcessBg2"));
        UIUtil.setVisibleSize(iv, 502, 20);
        ((ClipDrawable) iv.getDrawable()).setLevel(10000);
    }

    public void setDialogWindowAttr() {
    }

    /**
     * Every view is used without a null check, so this must not be called before onCreate has run,
     * or the first setText throws a NullPointerException.
     */
    public void update(String title1, String title2, int process1, String title3, String title4, int process2) {
        tvTitle1.setText(title1);
        tvTitle2.setText(title2);
        tvTitle3.setText(title3);
        tvTitle4.setText(title4);
        // The labels show the raw number, so a value such as -1 or 120 still appears as text even
        // though the bar ignores it.
        String textProgress = process1 + "%";
        tvProgress1.setText(textProgress);
        textProgress = process2 + "%";
        tvProgress2.setText(textProgress);
        // A percent maps to the 0..10000 ClipDrawable level by multiplying by 100, so 73 gives
        // 7300. Each bar keeps its last level when its value falls outside 0..100.
        if (process1 >= 0 && process1 <= 100) {
            ClipDrawable drawable = (ClipDrawable) ivProgressBar1.getDrawable();
            drawable.setLevel(process1 * 100);
        }
        if (process2 >= 0 && process2 <= 100) {
            ClipDrawable drawable = (ClipDrawable) ivProgressBar2.getDrawable();
            drawable.setLevel(process2 * 100);
        }
        setPos(ivProgressBar1, ivGlow1, process1);
        setPos(ivProgressBar2, ivGlow2, process2);
    }

    private void setPos(ImageView bg, ImageView iv, int progress) {
        if (bg == null || iv == null) {
            return;
        }

        // Zero measured widths mean the views have not been laid out yet, so the glow is hidden
        // and is not placed until a later update after layout.
        if (bg.getMeasuredWidth() == 0 || iv.getMeasuredWidth() == 0) {
            iv.setVisibility(View.INVISIBLE);
            return;
        }

        // The glow is shown only for progress from 1 to 99; at 0, at 100 and for out-of-range
        // values there is no partial edge to mark.
        if (progress <= 0 || progress >= 100) {
            iv.setVisibility(View.INVISIBLE);
            return;
        }

        iv.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams curParams = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
        // Centres the glow on the fill edge: a bar measured at 600 px, a 24 px glow and progress
        // 25 give 600*25/100 - 24/2 = 138. Integer division truncates each term.
        curParams.leftMargin = bg.getMeasuredWidth() * progress / 100 - iv.getMeasuredWidth() / 2;
        iv.setLayoutParams(curParams);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
