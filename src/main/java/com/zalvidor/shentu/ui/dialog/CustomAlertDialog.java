/*
 * Shows a two-button confirmation dialog whose style, layout, view ids and sizes are all looked up
 * by name through UIUtil. Callers set the alert type, the message and the button labels. When
 * either button is clicked, the dialog hides itself and reports the click, tagged with the stored
 * type, to the DialogManager singleton, which decides what happens next.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.util.UIUtil;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.manager.DialogManager;

/**
 * 对话框
 */
public class CustomAlertDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Assigned in onCreate and null until then, which is why setContent checks it.
     */
    private TextView tvContent = null;

    // 该对话框的类型
    private Constants.AlertDialogType mAlertType = Constants.AlertDialogType.NULL;

    public CustomAlertDialog(Context context) {
        super(context, UIUtil.getStyleId(context, "DialogCustom"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(UIUtil.getLayoutId(getContext(), "st_dialog_custom_alert"),null);
        this.setContentView(layout);

        // The same local is reused for two containers: the main panel is given 588 by 364 and the
        // top bar a height of 54.
        RelativeLayout Rl = ( RelativeLayout ) findViewById(UIUtil.getViewId(getContext(), "RlMain"));
        UIUtil.setVisibleSize( Rl, 588, 364 );

        Rl = ( RelativeLayout ) findViewById(UIUtil.getViewId(getContext(), "RlTop"));
        UIUtil.setVisibleHeight( Rl, 54 );

        tvContent = ( TextView ) findViewById(UIUtil.getViewId(getContext(), "TvContent"));
        UIUtil.setTextSize( tvContent, 24 );
        Button bt = ( Button ) findViewById(UIUtil.getViewId(getContext(), "BtnCancel"));
        bt.setOnClickListener(this);
        UIUtil.setButtonTextSize( bt, 24 );
        bt = ( Button ) findViewById(UIUtil.getViewId(getContext(), "BtnOk"));
        bt.setOnClickListener(this);
        UIUtil.setButtonTextSize( bt, 24 );
        }

    public void setDialogWindowAttr() {
    }

    /**
     * 设置对话框的OK和Cancel按钮显示的文本
     * @param okStr     显示在OK按钮上的文本
     * @param cancelStr 显示在Cancel按钮上的文本
     */
    public void setOkAndCancelBtnText(String okStr, String cancelStr)
    {
        // The buttons are looked up in the layout that onCreate sets, so this should be called
        // only after the dialog has been created.
        Button btn = ( Button ) findViewById(UIUtil.getViewId(getContext(), "BtnOk"));
        btn.setText( okStr );
        btn = ( Button ) findViewById(UIUtil.getViewId(getContext(), "BtnCancel"));
        btn.setText( cancelStr );
    }

    public void setContent( String Content )
    {
        if ( tvContent != null )
        {
            tvContent.setText( Content );
        }
    }

    /**
     * 设置对话框的类型
     */
    public void setAlertType( Constants.AlertDialogType alertType )
    {
        mAlertType = alertType;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click and compared with the clicked view's id, and
        // clicks from any other view are ignored.
        if ( v.getId() == UIUtil.getViewId(getContext(), "BtnCancel")  )
        {
            // hide() leaves the dialog undismissed, so the same instance can be shown again.
            // mAlertType is passed on as it stands, which is NULL unless setAlertType was called.
            hide();
            DialogManager.getInstance().clickAlertDialogCancel( mAlertType );
        }
        else if ( v.getId() == UIUtil.getViewId(getContext(), "BtnOk")  )
        {
            hide();
            DialogManager.getInstance().clickAlertDialogOK( mAlertType );
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
