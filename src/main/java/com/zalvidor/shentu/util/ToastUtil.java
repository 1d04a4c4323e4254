/*
 * Builds one Toast from the st_toast_view layout, centered on the screen, and lets callers set its
 * text, colours, background and duration through chained calls before show. The message lives in
 * the layout's TextMessage view, so the setters change that view rather than the Toast's own text.
 * A typical use is new ToastUtil(ctx).setMessageColor(c).Short("msg").show().
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.shentu.R;

public class ToastUtil {

    private Context mContext;
    private Toast mToast;

    private TextView TextMessage;

    public ToastUtil(Context cxt){
        this.mContext = cxt;
        LayoutInflater inflater = (LayoutInflater)cxt.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.st_toast_view, null);

        mToast = new Toast(cxt.getApplicationContext());
        // A Toast made with new and setView shows this custom view, whereas Toast.makeText would
        // use the system layout.
        mToast.setView(view);
        mToast.setGravity(Gravity.CENTER, 0,0);

        // setMessage and the duration methods assume this view was found, while the colour and
        // background setters check it for null.
        TextMessage = (TextView) view.findViewById(R.id.TextMessage);
    }

    public void setMessage(String message){
        TextMessage.setText(message);
    }
    public ToastUtil setMessageColor(int messageColor){
        if(TextMessage != null){
            TextMessage.setTextColor(messageColor);
        }
        return this;
    }
    public ToastUtil setBackgroudColor(int backgroundColor){
        if(TextMessage != null){
            TextMessage.setBackgroundColor(backgroundColor);
        }
        return this;
    }
    
    public ToastUtil setBackgroundImg(int backgroundImg){
        if(TextMessage != null){
            TextMessage.setBackgroundResource(backgroundImg);
        }
        return this;
    }
    


    public ToastUtil Short(String MSG) {

        // The constructor always assigns mToast and this class never resets it, so the else branch
        // is the one taken: the text goes into the custom view.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, MSG, Toast.LENGTH_SHORT);
        } else {
            TextMessage.setText(MSG);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        return this;
    }


    public ToastUtil Long(String MSG) {

        if (mToast == null) {
            mToast = Toast.makeText(mContext, MSG, Toast.LENGTH_LONG);
        } else {
            TextMessage.setText(MSG);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        return this;
    }

    public ToastUtil IndefiniteDuration(String MSG, int Duration) {
        
        if(mToast == null){
            mToast = Toast.makeText(mContext, MSG, Duration);
            }else{
          TextMessage.setText(MSG);
          mToast.setDuration(Duration);
            }
        return this;
    }
    
    /**
     * show and cancel act on the same Toast object, so cancel hides a toast shown by this
     * instance.
     */
    public ToastUtil show(){
        mToast.show();
        return this;
    }

    public Toast getToast(){
        return mToast;
    }

    public void cancel(){
        mToast.cancel();
    }


}
