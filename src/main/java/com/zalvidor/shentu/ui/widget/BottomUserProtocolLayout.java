/*
 * Inflates a footer layout looked up by name and wires up its controls. Two text views open a
 * UserProtocolDialog: one shows the user agreement and the other shows the privacy text, both read
 * from Config. A check box records whether the user accepted, through SharedPreference, using the
 * application's current activity. Each view is looked up by its id name and skipped if the layout
 * lacks it, so the layout may omit any of them.
 */
package com.zalvidor.shentu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidor.shentu.util.UIUtil;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;

/**
 * 底部用户协议和隐私标题
 */
public class BottomUserProtocolLayout extends LinearLayout{

    public BottomUserProtocolLayout(final Context ct, final AttributeSet attrs) {
        super(ct, attrs);
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // which is what lets the findViewById calls below find them.
        LayoutInflater.from(ct).inflate(UIUtil.getLayoutId(ct,"st_protocol_and_private"), this);
        TextView tvUserProtocol = (TextView) this.findViewById(UIUtil.getViewId(ct, "TvUserProtocol"));
        if (tvUserProtocol != null){
            UIUtil.setTextSize(tvUserProtocol, 24);
            tvUserProtocol.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProtocolDialog dialog = new UserProtocolDialog(getContext());
                    dialog.setTitle("用户服务协议");
                    // The text is read from Config at click time, so a change to the stored
                    // agreement shows on the next click without recreating the view.
                    dialog.setContent(Config.getInstance().getUserProtocol());
                    dialog.setDialogWindowAttr();
                    dialog.show();
                }
            });
        }

        TextView tvPrivate = (TextView) this.findViewById(UIUtil.getViewId(ct, "TvPrivate"));
        if (tvPrivate != null){
            UIUtil.setTextSize(tvPrivate, 24);
            tvPrivate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProtocolDialog dialog = new UserProtocolDialog(getContext());
                    dialog.setTitle("隐私政策");
                    dialog.setContent(Config.getInstance().getPrivacy());
                    dialog.setDialogWindowAttr();
                    dialog.show();
                }
            });
        }

        CheckBox cb = (CheckBox) this.findViewById(UIUtil.getViewId(this.getContext(), "CbUserProtocol"));
        if(cb != null) {
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every toggle is stored, checked or unchecked, so the saved value follows the
                    // box's current state; nothing here sets the box from the saved value when the
                    // view is created.
                    SharedPreference.getInstance().setAcceptUserProtocol(MainApplication.getInstance().getCurrentActivity(), isChecked);
                }
            });
        }
    }

}
