/*
 * Feeds operation items to a looping ViewPager through LoopPagerAdapter. It builds a fresh
 * HomeOperateItemView for each page and passes the listener down, so item and banner clicks reach
 * it. Page-selection and scroll-state changes are first handled by the base class. They are then
 * forwarded to the listener, and scroll-state changes go out only when there is more than one
 * page.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.fenmezo.gushi.adapter.base.LoopPagerAdapter;
import com.fenmezo.gushi.bean.response.HomeOperateBean;
import com.fenmezo.gushi.ui.view.HomeOperateItemView;

import java.util.List;

public class HomeOperateAdapter extends LoopPagerAdapter<HomeOperateBean.HomeOperateItemBean> {

    private HomeOperateListener listener;

    public HomeOperateAdapter(Context context, List<HomeOperateBean.HomeOperateItemBean> items, ViewPager pager, HomeOperateListener listener) {

        super(context, items, pager);

        this.listener = listener;
    }

    private View createItemView(HomeOperateBean.HomeOperateItemBean item) {

        HomeOperateItemView view = new HomeOperateItemView(context);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        view.setOperateData(item);

        view.setOperateItemListener(listener);

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Each call builds a new view for items.get(position); destroyItem only removes it from
        // the container, so views are not reused.
        View view = createItemView(items.get(position));

        container.addView(view);

        return view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        super.onPageScrollStateChanged(state);

        if (listener != null) {

            if (getCount() > 1) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

        super.onPageSelected(position);

        if (listener != null) {

            if (getCount() > 1) {
                // With more than one page, the first and last pages are folded onto count-2 and 1
                // before the shift down by one. For a count of 5, pages 0, 2 and 4 are reported as
                // 2, 1 and 0.
                if (position == 0) {
                    position = getCount() - 2;
                } else if (position == getCount() - 1) {
                    position = 1;
                }
            }

            listener.onPageChanged(position - 1);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    public interface HomeOperateListener {

        void onOperateItemClick(HomeOperateBean.HomeOperateItemBean itemBean);

        void onBannerClick();

        void onPageChanged(int position);

        void onPageScrollStateChanged(int state);
    }
}
