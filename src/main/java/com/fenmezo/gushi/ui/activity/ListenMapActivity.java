/*
 * Shows a horizontally scrolling map of items for one category and sizes the map to fit them.
 * handleIntent reads the category id and starts the content width at the screen width. initView
 * builds the views, sizes them once with that width, asks ListenMapPresenter to load the category
 * and shows a waiting dialog. The presenter answers through showListenMap, which resizes the map
 * for the item count through computeWidth and fitMapSize and fills or refreshes the list adapter.
 * Tapping an item opens ListenDetailActivity, and the background music plays only while the screen
 * is resumed.
 */
package com.fenmezo.gushi.ui.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.util.ImageLoader;
import app.core.util.LogUtil;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.ListenMapTagAdapter;
import com.fenmezo.gushi.adapter.base.ItemClickListener;
import com.fenmezo.gushi.bean.response.ListenMapBean;
import com.fenmezo.gushi.presenter.ListenMapPresenter;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.iview.ListenMapView;
import com.fenmezo.gushi.ui.view.XRecyclerView;
import com.soldador.manager.AudioManager;

import java.util.ArrayList;

public class ListenMapActivity extends BaseActivity implements ListenMapView, View.OnClickListener {

    /**
     * Category id from the "cateId" extra, 0 when the extra is absent; it is sent to the presenter
     * on the first load and on every retry.
     */
    private int cateId;
    /**
     * Width in pixels shared by the container, the page strip and the content frame; computeWidth
     * overwrites it and fitMapSize then clamps it.
     */
    private int contentWidth;
    private ImageView mapHeader;
    private ImageView mapBackground;
    private XRecyclerView listView;
    private ImageView closeButton;
    private ImageView authorAvatar;
    private ImageView personAvatar;
    private ImageView leftDecor;
    private ImageView rightDecor;
    private RelativeLayout mapContainer;
    private ListenMapPresenter presenter;

    private LinearLayout pageStrip;
    private FrameLayout contentFrame;

    private ListenMapTagAdapter adapter;


    private void exitPage() {
        finish();
    }

    /**
     * Passes the whole item list and the tapped index, so the detail screen receives every item
     * together with the one to start at.
     */
    private void openDetail(int i, final ArrayList<ListenMapBean.ListenMapItemBean> items) {
        Intent intent = new Intent(this, ListenDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("poetry_list", items);
        bundle.putInt("position", i);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void fitMapSize() {

        final int dividerWidth = ScreenUtil.getDimensionPx(R.dimen.map_divide_line_height);
        final int pageWidth = ScreenUtil.getDimensionPx(R.dimen.map_page_width);

        // keep the content width between the screen width and the maximum map width
        if (contentWidth < ScreenUtil.getScreenWidth()) {
            contentWidth = ScreenUtil.getScreenWidth();
        }

        // This check runs after the screen-width floor, so if the maximum map width is smaller
        // than the screen, the maximum wins.
        if (contentWidth >= ScreenUtil.getDimensionPx(R.dimen.map_max_width)) {
            contentWidth = ScreenUtil.getDimensionPx(R.dimen.map_max_width);
        }
        LogUtil.d("ListenMapActivity", "[initMapSize] contentWidth:" + contentWidth);
        mapContainer.getLayoutParams().width = contentWidth;
        pageStrip.getLayoutParams().width = contentWidth;
        contentFrame.getLayoutParams().width = contentWidth;

        // The background width leaves room for the divider line and one page; for example, a 2140
        // px content width with a 4 px divider and a 100 px page leaves 2036 px.
        int width = contentWidth - dividerWidth - pageWidth;

        final int height = ScreenUtil.getDimensionPx(R.dimen.map_background_height);
        // Uniform scale that makes the image's intrinsic height match the target height: an 800 px
        // tall image drawn at 600 px gives 0.75. The matrix applies it to both axes, so the aspect
        // ratio is kept and any extra width is cut off by the view.
        final float scale = height * 1.0f / getResources().getDrawable(R.mipmap.background).getIntrinsicHeight();
        mapBackground.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        mapBackground.setImageMatrix(matrix);
        mapBackground.getLayoutParams().width = width;
        mapBackground.getLayoutParams().height = height;
        ((RelativeLayout.LayoutParams) leftDecor.getLayoutParams()).leftMargin = contentWidth - ScreenUtil.getDimensionPx(R.dimen.map_left_decor_right_margin);
        ((RelativeLayout.LayoutParams) rightDecor.getLayoutParams()).leftMargin = contentWidth - ScreenUtil.getDimensionPx(R.dimen.map_right_decor_right_marign);

        // The layout params above were changed in place, so a new layout pass is requested for the
        // new sizes to take effect.
        mapContainer.requestLayout();
    }


    /**
     * Content width is the list margin plus one page plus one fixed item width per item. With a 40
     * px margin, a 100 px page and 200 px items, 10 items give 2140 px, which fitMapSize then
     * clamps between the screen width and the maximum map width.
     */
    private void computeWidth(int size) {
        final int listMargin = ScreenUtil.getDimensionPx(R.dimen.map_list_margin_left_and_right);
        final int pageWidth = ScreenUtil.getDimensionPx(R.dimen.map_page_width);
        final int tudingWidth = ScreenUtil.getDimensionPx(R.dimen.itemview_width);

        final int width = listMargin + pageWidth + tudingWidth * size;
        contentWidth = width;

        fitMapSize();
    }


    @Override
    protected void onRetry() {
        super.onRetry();
        // Reloads the same category and shows the waiting dialog again, just as initView does on
        // the first load.
        presenter.loadMap(cateId);
        showMessageDialog("", -1);

    }

    @Override
    public void showListenMap(ListenMapBean.ListenMapAuthorInfo author_info, final ArrayList<ListenMapBean.ListenMapItemBean> items) {
        // The dialog shown during loading is closed first, then the map is resized for the
        // received item count.
        dismissMessageDialog();
        computeWidth(items.size());
        // Without author info, the two avatar images keep whatever they showed before.
        if (author_info != null) {
            ImageLoader.loadUrlInFragmentActivity(this, author_info.getName_url(), authorAvatar);
            ImageLoader.loadUrlInFragmentActivity(this, author_info.getPerson_url(), personAvatar);
        }
        // The adapter and its click listener are created only on the first result; later results
        // just replace the adapter's items.
        if (adapter == null) {

            adapter = new ListenMapTagAdapter(this, items);
            adapter.setOnItemClickListener(new ItemClickListener<ListenMapBean.ListenMapItemBean>() {
                @Override
                public void onItemClick(View view, ListenMapBean.ListenMapItemBean what, int i) {
                    openDetail(i, items);
                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }


    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // initView passes cateId to the presenter, so this value must already be set by then.
        cateId = intent.getIntExtra("cateId", 0);
        // Starting width used by the first fitMapSize call in initView, until the item count is
        // known.
        contentWidth = ScreenUtil.getScreenWidth();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            exitPage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen and consumes the event; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music stops here and restarts in onResume, so it plays only while this screen is in
        // front.
        AudioManager.getInstance().stopBgm("land", AudioManager.Effects.MAINLAND_BGM);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioManager.getInstance().playBgm("land", AudioManager.Effects.MAINLAND_BGM);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_map;
    }

    @Override
    public void initView() {
        mapContainer = findViewById(R.id.rl_container);

        // One strip image per entry. Each image is added at the maximum map width and the full
        // strip height, and stretched with FIT_XY.
        final int[] sources = new int[]{R.mipmap.map_back};
        pageStrip = findViewById(R.id.ll_page_strip);
        for (int i = 0; i < sources.length; i++) {

            ImageView view = new ImageView(this);
            int width = ScreenUtil.getDimensionPx(R.dimen.map_max_width);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(sources[i]);
            pageStrip.addView(view);
        }


        mapHeader = findViewById(R.id.iv_map_top);
        RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) mapHeader.getLayoutParams();
        tp.width = ScreenUtil.getDimensionPx(R.dimen.map_header_width);
        tp.height = ScreenUtil.getDimensionPx(R.dimen.map_header_height);
        // The negative margin shifts the header left, past the container's left edge.
        tp.leftMargin = -ScreenUtil.getDimensionPx(R.dimen.map_header_left_margin);
        mapHeader.setImageResource(R.mipmap.map_header);

        mapBackground = findViewById(R.id.iv_map_background);
        mapBackground.setImageResource(R.mipmap.background);
        listView = findViewById(R.id.xrv_tudingtag_list);
        // The list is horizontal, and nested scrolling is disabled so its scrolls are not passed
        // on to a scrolling parent.
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        listView.setNestedScrollingEnabled(false);
        listView.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.listview_height);

        contentFrame = findViewById(R.id.fl_fragment_container);
        contentFrame.getLayoutParams().height = ScreenUtil.getDimensionPx(R.dimen.map_background_height);

        // The close button is built in code with a fixed size from dimension resources and added
        // straight to the activity's content view; it closes the screen the same way the back key
        // does.
        closeButton = new ImageView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.getDimensionPx(R.dimen.tuding_close_width),
                ScreenUtil.getDimensionPx(R.dimen.tuding_close_height));

        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setLayoutParams(lp);
        ((ViewGroup) getContentView()).addView(closeButton);
        closeButton.setImageResource(R.mipmap.map_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });


        authorAvatar = findViewById(R.id.iv_author);
        personAvatar = findViewById(R.id.iv_person);

        leftDecor = findViewById(R.id.iv_map_left);
        rightDecor = findViewById(R.id.iv_map_right);
        // Sizes the map with the screen width before any data arrives; showListenMap resizes it
        // once the item count is known.
        fitMapSize();
        presenter = new ListenMapPresenter(this);
        presenter.loadMap(cateId);
        showMessageDialog("", -1);
    }
}
