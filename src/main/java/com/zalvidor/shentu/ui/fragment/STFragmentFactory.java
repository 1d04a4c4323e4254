/*
 * Maps a layout type to a new fragment instance, served through a single factory that getInstance
 * creates on first use.
 */
package com.zalvidor.shentu.ui.fragment;

import com.zalvidor.shentu.constants.Constants;

public class STFragmentFactory {

    private static STFragmentFactory instance = null;

    private STFragmentFactory() {
    }

    public static STFragmentFactory getInstance() {
        if (instance == null) {
            instance = new STFragmentFactory();
        }
        return instance;
    }

    /**
     * 根据布局创建相应Fragment
     */
    public STBaseFragment create(Constants.LayoutType layoutType) {
        STBaseFragment fragment;
        switch (layoutType) {
            case AGNET_LIST:
                fragment = new STAgentListStyleFragment();
                break;
            case MULTI_SERVER_LIST:
                fragment = new STServerListMultiFragment();
                break;
            case SINGLE_SELECT_SERVER:
                fragment = new STServerListStyle1Fragment();
                break;
            case SINGLE_SELECT_SERVER2:
                fragment = new STServerListStyle2Fragment();
                break;
            case SINGLE_SELECT_SERVER3:
                fragment = new STServerListStyle3Fragment();
                break;
            case SINGLE_SELECT_SERVER5:
                fragment = new STServerListStyle5Fragment();
                break;
            case SINGLE_SELECT_SERVER6:
                fragment = new STServerListStyle6Fragment();
                break;
            default:
                fragment = new STServerListStyle1Fragment();
                break;
        }
        return fragment;
    }
}
