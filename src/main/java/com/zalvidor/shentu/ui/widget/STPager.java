/*
 * PagerAdapter whose pages are the given View objects themselves. instantiateItem adds the view at
 * a position to the container and returns it as the page key, isViewFromObject matches that key by
 * identity, and destroyItem removes the view again. The list passed in is stored as is, so addView
 * also grows the caller's list.
 */
package com.zalvidor.shentu.ui.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager 适配器
 **/
public class STPager extends PagerAdapter{

    private List<View> stViewList = new ArrayList<>();

    private STPager(){

    }

    public STPager(List<View> myViewList){
        this.stViewList = myViewList;
    }

    public void addView(View view){
        this.stViewList.add(view);
    }

    @Override
    public int getCount() {
        return this.stViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(this.stViewList.get(position));
        return this.stViewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Positions past the end of the list are skipped instead of throwing.
        if(this.stViewList.size() > position) {
            container.removeView(this.stViewList.get(position));
        }
    }
}
