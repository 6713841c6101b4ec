/*
 * Keeps six tabs from the personalcentertab layout in a single-selection state and reports taps on
 * them. initViews sizes every tab for the screen and marks the first tab selected. onClick
 * notifies the listener for the tapped tab and then calls selectTab, which gives the previous
 * selection the unselected look and gives the tapped tab the larger selected look. selectedTab is
 * the shared state; it always refers to exactly one tab, starting with tab1.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

public class PersonalCenterTabView extends RelativeLayout implements View.OnClickListener {
    private TextView tab1, tab2, tab3, tab4, tab5, tab6;
    /**
     * Set to tab1 during construction and never null afterwards; selectTab reads it before
     * switching.
     */
    private TextView selectedTab;
    private TabChangeListener tabChangeListener;

    /**
     * Delegates to the three-argument constructor, which inflates and sizes the tabs.
     */
    public PersonalCenterTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Tapping the tab that is already selected changes nothing. Otherwise the old tab is enabled
     * and given 28-unit text, the unselected size and the unselected background. The new tab is
     * disabled and given 34-unit text and the selected size. Because it is disabled, the selected
     * tab does not fire another click.
     */
    private void selectTab(TextView tab) {
        if (tab == selectedTab) {
            return;
        }
        // Same scale factor as initViews: the larger of the width and height ratios against a 1560
        // by 1020 reference, so sizes stay consistent with the initial layout.
        float ratio = Math.max(ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560), ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020));
        selectedTab.setEnabled(true);
        selectedTab.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * ratio);
        selectedTab.setBackgroundResource(R.drawable.personalcentertab_unselected);
        selectedTab.getLayoutParams().width = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabwith) * ratio);
        selectedTab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabheight) * ratio);

        tab.setEnabled(false);
        tab.getPaint().setTextSize(ScreenUtil.scaleForScreen(34) * ratio);
        tab.setBackgroundResource(R.drawable.personalcentertab_selected);
        tab.getLayoutParams().width = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabwithselect) * ratio);
        tab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabheightselect) * ratio);
        selectedTab = tab;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the root and attaches the result, so the tab ids are found
        // among this view's descendants.
        inflater.inflate(R.layout.personalcentertab, this, true);
        float ratio = Math.max(ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560), ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020));
        // The first separator is as wide as a selected tab.
        findViewById(R.id.tabSplit1).getLayoutParams().width = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabwithselect) * ratio);
        tab1 = findViewById(R.id.userInfoTab1);
        tab1.setOnClickListener(this);
        tab1.getPaint().setTextSize(ScreenUtil.scaleForScreen(34) * ratio);
        tab1.setBackgroundResource(R.drawable.personalcentertab_selected);
        // The cast requires the tab's parent to be a RelativeLayout; any other parent makes it
        // throw ClassCastException.
        LayoutParams params1 = (LayoutParams) tab1.getLayoutParams();
        params1.width = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabwithselect) * ratio);
        params1.height = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabheightselect) * ratio);
        params1.bottomMargin = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabmargin) * ratio);
        // Tab1 starts selected: it is disabled and has the selected background, text size and
        // dimensions, matching what selectTab applies.
        tab1.setEnabled(false);
        selectedTab = tab1;

        // Tabs 2 to 5 start unselected, with 28-unit text and the unselected size, plus the same
        // bottom margin as tab1.
        tab2 = findViewById(R.id.userInfoTab2);
        tab2.setOnClickListener(this);
        tab2.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * ratio);
        LayoutParams params2 = (LayoutParams) tab2.getLayoutParams();
        params2.bottomMargin = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabmargin) * ratio);
        params2.width = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabwith) * ratio);
        params2.height = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabheight) * ratio);

        tab3 = findViewById(R.id.userInfoTab3);
        tab3.setOnClickListener(this);
        tab3.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * ratio);
        ((LayoutParams) tab3.getLayoutParams()).bottomMargin = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabmargin) * ratio);
        tab3.getLayoutParams().width = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabwith) * ratio);
        tab3.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabheight) * ratio);

        tab4 = findViewById(R.id.userInfoTab4);
        tab4.setOnClickListener(this);
        tab4.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * ratio);
        ((LayoutParams) tab4.getLayoutParams()).bottomMargin = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabmargin) * ratio);
        tab4.getLayoutParams().width = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabwith) * ratio);
        tab4.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabheight) * ratio);

        tab5 = findViewById(R.id.userInfoTab5);
        tab5.setOnClickListener(this);
        tab5.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * ratio);
        ((LayoutParams) tab5.getLayoutParams()).bottomMargin = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabmargin) * ratio);
        tab5.getLayoutParams().width = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabwith) * ratio);
        tab5.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabheight) * ratio);

        // Unlike tabs 1 to 5, tab6 gets no bottom margin.
        tab6 = findViewById(R.id.userInfoTab6);
        tab6.setOnClickListener(this);
        tab6.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * ratio);
        tab6.getLayoutParams().width = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabwith) * ratio);
        tab6.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.personalcentertabheight) * ratio);
    }

    @Override
    public void onClick(View v) {
        // The listener hears the tap before the selection changes, so during its callback
        // selectedTab still refers to the previous tab. Ids other than the six tabs are ignored.
        switch (v.getId()) {
            case R.id.userInfoTab6:
                if (tabChangeListener != null) {
                    tabChangeListener.onTab6Click();
                }
                selectTab(tab6);
                break;
            case R.id.userInfoTab2:
                if (tabChangeListener != null) {
                    tabChangeListener.onTab2Click();
                }
                selectTab(tab2);
                break;
            case R.id.userInfoTab3:
                if (tabChangeListener != null) {
                    tabChangeListener.onTab3Click();
                }
                selectTab(tab3);
                break;
            case R.id.userInfoTab4:
                if (tabChangeListener != null) {
                    tabChangeListener.onTab4Click();
                }
                selectTab(tab4);
                break;
            case R.id.userInfoTab5:
                if (tabChangeListener != null) {
                    tabChangeListener.onTab5Click();
                }
                selectTab(tab5);
                break;
            case R.id.userInfoTab1:
                if (tabChangeListener != null) {
                    tabChangeListener.onTab1Click();
                }
                selectTab(tab1);
                break;
        }
    }

    public void setTabChangeListener(TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * One callback per tab, called from onClick for the tab that was tapped.
     */
    public interface TabChangeListener {
        void onTab1Click();

        void onTab2Click();

        void onTab3Click();

        void onTab4Click();

        void onTab5Click();

        void onTab6Click();
    }

    /**
     * Builds and sizes all tabs during construction, so the view is ready as soon as it is
     * inflated.
     */
    public PersonalCenterTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
