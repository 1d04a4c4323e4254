package com.zalvidor.shentu.ui.fragment;

import android.view.MotionEvent;

/**
 * 界面触摸监听, 由 MainActivity 转发触摸事件
 */
public interface STTouchListener {
    /**
     * Returns nothing, so a listener cannot mark the event consumed.
     */
    void onTouchEvent(MotionEvent event);
}
