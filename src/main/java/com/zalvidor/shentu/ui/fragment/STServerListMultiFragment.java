package com.zalvidor.shentu.ui.fragment;

/**
 * 多列表区服样式: 没有自己的布局和美术, 显示样式5的界面
 */
public class STServerListMultiFragment extends STServerListStyle5Fragment {
}
