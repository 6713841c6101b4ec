/*
 * Pages VListenCardItemBean cards in a ViewPager, building a new ListCardItemView for each page
 * and removing it when the page is destroyed. Every card shares one click listener, which forwards
 * the card's position to the OnCardClickListener set from outside.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fenmezo.gushi.bean.inner.VListenCardItemBean;
import com.fenmezo.gushi.ui.view.ListCardItemView;
import app.core.util.LogUtil;

import java.util.ArrayList;

public class ListCardPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<VListenCardItemBean> cards;
    private OnCardClickListener listener;
    /**
     * The listener field is read at click time, so a listener set after the cards are created
     * still gets clicks. With no listener set, clicks are dropped.
     */
    private ListCardItemView.CardClickListener itemClickListener =
            new ListCardItemView.CardClickListener() {
                @Override
                public void onCardClick(int position) {

                    if (listener != null) {
                        listener.onCardClick(position);
                    }
                }
            };

    public ListCardPagerAdapter(Context context, ArrayList<VListenCardItemBean> cards) {

        this.context = context;
        this.cards = cards;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        LogUtil.log("dev", "[destroyItem]++++++");

        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        // A null card list gives zero pages, so createCardView is never asked for an index.
        if (cards != null) {
            return cards.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LogUtil.log("dev", "[instantiateItem]++++++");

        ListCardItemView item = createCardView(position);

        container.addView(item);

        return item;
    }

    private ListCardItemView createCardView(int position) {

        ListCardItemView item = new ListCardItemView(context);

        // The card at this position must exist; the pager asks only for positions below getCount.
        item.setData(cards.get(position));

        item.setCardItemClickListener(itemClickListener);

        return item;
    }

    public void setOnCardClickListener(OnCardClickListener listener) {
        this.listener = listener;
    }

    public interface OnCardClickListener {
        void onCardClick(int position);
    }
}
