package com.zalvidor.shentu.ui.fragment;

/**
 * 区服列表样式2: 没有自己的布局和美术, 显示样式5的界面
 */
public class STServerListStyle2Fragment extends STServerListStyle5Fragment {
}
