/*
 * Shows the user agreement with an HTML-formatted title and body, plus an accept button and a
 * close button. Unlike the other dialogs, it inflates its layout in the constructor, so setContent
 * and setTitle work as soon as the object exists. Accepting records the choice in SharedPreference
 * and tells MainActivity to close the agreement. Closing asks MainActivity for an OK_EXIT alert
 * instead of closing anything itself.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.ui.activity.MainActivity;

/**
 * 用户协议的对话框
 */
public class UserProtocolDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvContent = null;
    private TextView tvTitle = null;

    public UserProtocolDialog(Context context) {
        super(context, R.style.DialogNoTitle);

        // Inflation happens here rather than in onCreate, so every view lookup below already finds
        // its view.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.st_dialog_userprotocol, null);
        this.setContentView(layout);

        tvContent = (TextView) findViewById(R.id.TextUserAgreement);
        tvTitle = ( TextView ) findViewById( R.id.TvProtocolTitle );
        Button btnAgreeUserProtocol = ( Button )findViewById( R.id.BtnAcceptUserProtocol );
        btnAgreeUserProtocol.setOnClickListener(this);

        Button btClose = ( Button )findViewById( R.id.BtnCloseProtocol );
        btClose.setOnClickListener(this);

        // If acceptance was stored earlier, only the accept button stays visible and it is
        // relabelled. With no current activity the preference is not read, and both buttons stay
        // as laid out.
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if ( activity != null )
        {
            boolean accept = SharedPreference.getInstance().getAccptUserProtocol( activity );
            if ( accept )
            {
                btClose.setVisibility(View.INVISIBLE);
                btnAgreeUserProtocol.setText("确定");
            }
        }
    }

    public void setContent( String Content )
    {
        if ( tvContent != null )
        {
            // Html.fromHtml turns markup in the string into styled text, so tags are rendered
            // rather than shown.
            tvContent.setText(Html.fromHtml( Content ));
        }
    }

    public void setTitle( String Title )
    {
        if ( tvTitle != null )
        {
            tvTitle.setText( Html.fromHtml( Title ) );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setDialogWindowAttr() {
        getWindow().setBackgroundDrawable(getBitMap(R.drawable.image55));
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.BtnAcceptUserProtocol  )
        {
            // The acceptance flag is written before the dialog is dismissed and before
            // MainActivity is told. Both the write and the dismiss happen even if the current
            // activity is not a MainActivity.
            SharedPreference.getInstance().setAcceptUserProtocol( MainApplication.getInstance().getCurrentActivity(), true);

            dismiss();
            Activity activity = MainApplication.getInstance().getCurrentActivity();
            if ( activity != null && activity instanceof MainActivity )
            {
                MainActivity mainActivity = ( MainActivity )activity;
                mainActivity.closeUserProtocol();
            }
        }
        else if ( v.getId() == R.id.BtnCloseProtocol  )
        {
            //提示用户是否确定要退出游戏
            Activity activity = MainApplication.getInstance().getCurrentActivity();
            // Nothing happens on close unless the current activity is a MainActivity, and this
            // dialog stays open while the exit alert is shown.
            if ( activity != null && activity instanceof MainActivity )
            {
                MainActivity mainActivity = ( MainActivity )activity;
                mainActivity.showAlertDialog( Constants.AlertDialogType.OK_EXIT,"您确定要拒绝用户协议吗? 拒绝后将直接退出客户端, 无法进入游戏哦");
            }
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

}
