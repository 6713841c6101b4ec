/*
 * Base pager adapter that imitates endless paging by padding the items with a copy of the last
 * item in front and a copy of the first at the end, then registering itself as the pager's page
 * listener. When scrolling settles on a padding page, it jumps without animation to the real page
 * that copy stands for, so swiping past either end keeps moving in the same direction.
 */
package com.fenmezo.gushi.adapter.base;

import android.content.Context;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *    desciption:解决ViewPager无限循环滑动 Bug：最后一页切到第一页是向前滑动，第一页切到最后一页是向后滑动的问题
 *
 *    图片轮播适配器
 */


public abstract class LoopPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    protected Context context;
    protected ViewPager viewPager;
    protected List<T> items;

    //构造函数
    public LoopPagerAdapter(Context context, List<T> items, ViewPager viewPager) {
        this.context = context;
        this.items = new ArrayList<>();
        this.viewPager = viewPager;

        if (items != null) {
            this.items.addAll(items);
            List<T>  newItems = new LinkedList<>();
            // Padding is added only for two or more items: [A, B, C] becomes [C, A, B, C, A].
            if (this.items.size() > 1) {
                //添加首尾元素
                T firstItem = this.items.get(0);
                T lastItem = this.items.get(this.items.size() - 1);

                this.items.add(0, lastItem);
                this.items.add(firstItem);
            }
        }
        this.viewPager.setAdapter(this);
        if (this.items != null && this.items.size() >= 3) {
            // Once padding exists, index 1 is the first real item.
            this.viewPager.setCurrentItem(1, false);//从0开始计数,第一次显示第一张图片
        }
        this.viewPager.addOnPageChangeListener(this);
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int currentItem = viewPager.getCurrentItem();
            // With [C, A, B, C, A] (count 5), settling on 0 jumps to 3, the real C, and settling
            // on 4 jumps to 1, the real A.
            if (currentItem == 0) {
                //第一张(实际是倒数第二张),跳转至倒数第二张
                        viewPager.setCurrentItem(getCount() - 2, false);
            } else if (currentItem == getCount() - 1) {
                    //最后一张(实际是第二张)
                        viewPager.setCurrentItem(1, false);//第二张当至首页
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }


}
