/*
 * Shows a progress dialog built from fixed R resources, with a single text line that callers can
 * change through setExplain.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvidor.shentu.R;

/**
 * 进度条对话框
 */
public class LoadingDialog extends BaseDialog {

    /**
     * Found in onCreate; setExplain drops the text while this is still null.
     */
    private TextView mTextExplain = null;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogNoTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout1 = inflater.inflate(R.layout.st_dialog_progress, null);
        this.setContentView(layout1);

        mTextExplain = ( TextView ) findViewById(R.id.TextExplain);
    }

    public void setDialogWindowAttr() {
        // Replaces the window background with a drawable resource loaded through the inherited
        // getBitMap.
        getWindow().setBackgroundDrawable(getBitMap(R.drawable.launcher_1851400078));
    }

    public void setExplain( String info )
    {
        if ( mTextExplain != null )
        {
            mTextExplain.setText( info );
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
