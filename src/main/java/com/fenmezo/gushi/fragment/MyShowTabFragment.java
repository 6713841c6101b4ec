/*
 * Hosts three child fragments as tabs in R.id.fl_container and owns the manage, cancel and delete
 * buttons that act on whichever child is shown. Each show method creates its child on first use,
 * adds it once, hides the previous child and shows the new one in one transaction. It then
 * restyles the three tab labels so the selected one is taller and has larger text. currentFragment
 * is the state that routes the manage, cancel and delete actions to the matching child's method.
 * MyShowListFragment calls updateButtons and resetButtons to keep the button row in step with its
 * content. The video tab is shown first, from onActivityCreated.
 */
package com.fenmezo.gushi.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.ui.dialog.ConfirmDialog;
import com.soldador.manager.EventTracker;

/**
 * 我的共享页面
 */
public class MyShowTabFragment extends BaseFragment implements View.OnClickListener {

    private TextView photoTab;
    private TextView videoTab;
    private TextView listTab;
    private TextView manageButton;
    private TextView cancelButton;
    private TextView deleteButton;
    /**
     * The child now shown, or null before the first show call. It is compared by reference with
     * the three child fields to pick which one to act on.
     */
    private Fragment currentFragment;
    private MyShowFragment photoFragment;
    private MyShowFragment2 videoFragment;
    private MyShowListFragment myShowFragment;
    private ConfirmDialog deleteDialog;
    /**
     * Size multiplier computed in initView and applied to every width, height, margin and text
     * size set here. It stays 1 if initView has not run.
     */
    private float scale = 1f;

    /**
     * Asks the current child to leave its selection or manage state, using each child's own
     * method. It is called both on tab switches and on cancel. It must run while currentFragment
     * still points at the outgoing child.
     */
    private void hideCurrentFragment() {

        if (currentFragment == videoFragment) {
            videoFragment.refreshAdapter();
        } else if (currentFragment == photoFragment) {
            photoFragment.clearSelection();
        } else if (currentFragment == myShowFragment) {
            myShowFragment.clearList();
        }
    }

    /**
     * 删除选中的视频
     */
    private void deleteSelectedItems() {

        // Runs after the dialog is confirmed and hands the action to the current child.
        // MyShowListFragment checks for an empty selection itself.
        if (currentFragment == videoFragment) {
            videoFragment.deleteSelected();
        } else if (currentFragment == photoFragment) {
            photoFragment.shareSelected();
        } else if (currentFragment == myShowFragment) {
            myShowFragment.deleteSelected();
        }
    }

    /**
     * Puts the current child into its selection mode. For the list tab this is pauseList, which
     * calls adapter.enterSelectionMode.
     */
    private void enterManageMode() {

        if (currentFragment == videoFragment) {
            videoFragment.pausePlayers();
        } else if (currentFragment == photoFragment) {
            photoFragment.stopAdapter();
        } else if (currentFragment == myShowFragment) {
            myShowFragment.pauseList();
        }
    }

    private void showDeleteDialog() {

        // A new dialog is built only when none exists or the last one is closed, so repeated
        // delete taps do not stack dialogs. Only confirming runs deleteSelectedItems.
        if (null == deleteDialog || !deleteDialog.isShowing()) {

            deleteDialog = new ConfirmDialog(getContext(), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {

                    deleteSelectedItems();
                }
            });
            deleteDialog.show();
        }
    }

    /**
     * Switches to the list tab. The same sequence is used in showPhotoList and showVideoList.
     */
    private void showMyShowList() {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (null == myShowFragment) {
            myShowFragment = new MyShowListFragment();
        }

        // The isAdded check keeps the same instance from being added to the container twice when
        // the tab is revisited.
        if (!myShowFragment.isAdded()) {
            transaction.add(R.id.fl_container, myShowFragment);
        }

        // Clicking the tab that is already shown returns before commit, so the transaction is
        // dropped and the tab styles stay the same.
        if (currentFragment == myShowFragment) {
            return;
        }

        if (null != currentFragment) {
            transaction.hide(currentFragment);
            // This runs before currentFragment is reassigned on the next line, so it clears the
            // state of the outgoing child.
            hideCurrentFragment();
        }

        // The assignment inside the call updates currentFragment in the same step that the new
        // child is shown.
        transaction.show(currentFragment = myShowFragment);
        transaction.commit();

        photoTab.setSelected(false);
        // Unselected tabs use h_30 height and text size 24, and the selected tab uses h_36 and 26,
        // each multiplied by scale. Example: with scale 1.2, the selected tab's text size is
        // scaleForScreen(26) * 1.2.
        photoTab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.h_30) * scale);
        photoTab.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * scale);

        videoTab.setSelected(false);
        videoTab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.h_30) * scale);
        videoTab.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * scale);

        listTab.setSelected(true);
        listTab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.h_36) * scale);
        listTab.getPaint().setTextSize(ScreenUtil.scaleForScreen(26) * scale);
        // Each tab logs its own analytics event, and only when the tab actually changes, because
        // of the early return above.
        EventTracker.onEvent(getContext(), "clickPersonalMyShow_poetrytoday");
    }

    /**
     * Same sequence as showMyShowList, but the photo tab is selected.
     */
    private void showPhotoList() {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (null == photoFragment) {
            photoFragment = new MyShowFragment();
        }

        if (!photoFragment.isAdded()) {
            transaction.add(R.id.fl_container, photoFragment);
        }

        if (currentFragment == photoFragment) {
            return;
        }

        if (null != currentFragment) {
            transaction.hide(currentFragment);
            hideCurrentFragment();
        }

        transaction.show(currentFragment = photoFragment);
        transaction.commit();

        photoTab.setSelected(true);
        photoTab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.h_36) * scale);
        photoTab.getPaint().setTextSize(ScreenUtil.scaleForScreen(26) * scale);

        videoTab.setSelected(false);
        videoTab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.h_30) * scale);
        videoTab.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * scale);

        listTab.setSelected(false);
        listTab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.h_30) * scale);
        listTab.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * scale);
        EventTracker.onEvent(getContext(), "clickPersonalMyShow_photo");
    }

    /**
     * Same sequence as showMyShowList, but the video tab is selected. This is the tab shown first.
     */
    private void showVideoList() {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (null == videoFragment) {
            videoFragment = new MyShowFragment2();
        }

        if (!videoFragment.isAdded()) {
            transaction.add(R.id.fl_container, videoFragment);
        }

        if (currentFragment == videoFragment) {
            return;
        }

        if (null != currentFragment) {
            transaction.hide(currentFragment);
            hideCurrentFragment();
        }

        transaction.show(currentFragment = videoFragment);
        transaction.commit();

        photoTab.setSelected(false);
        photoTab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.h_30) * scale);
        photoTab.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * scale);

        videoTab.setSelected(true);
        videoTab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.h_36) * scale);
        videoTab.getPaint().setTextSize(ScreenUtil.scaleForScreen(26) * scale);

        listTab.setSelected(false);
        listTab.getLayoutParams().height = (int) (ScreenUtil.getDimensionPx(R.dimen.h_30) * scale);
        listTab.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * scale);
        EventTracker.onEvent(getContext(), "clickPersonalMyShow_video");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_show_tab;
    }

    @Override
    public void initView(View view) {
        // scale is the larger of the screen width and height ratios to the 1560 by 1020 base.
        // Example: with ratios 1.1 and 0.9, scale is 1.1, so each tab's width becomes
        // scaleForScreen(150) * 1.1, cut down to an int.
        float amendedWidth = ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560);
        float amendedHeight = ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020);
        scale = Math.max(amendedWidth, amendedHeight);
        RelativeLayout header = view.findViewById(R.id.ll_title_view);
        header.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(46) * scale);
        // This is the same LayoutParams object whose height was just set, so the margins are added
        // to it.
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
        headerParams.topMargin = (int) (ScreenUtil.scaleForScreen(20) * scale);
        headerParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(27) * scale);
        photoTab = view.findViewById(R.id.tv_photo);
        photoTab.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(150) * scale);
        videoTab = view.findViewById(R.id.tv_video);
        videoTab.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(150) * scale);
        listTab = view.findViewById(R.id.tv_my_show_list);
        listTab.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(150) * scale);
        manageButton = view.findViewById(R.id.tv_manage);
        cancelButton = view.findViewById(R.id.tv_cancel);
        deleteButton = view.findViewById(R.id.tv_delete);
        RelativeLayout.LayoutParams manageParams = (RelativeLayout.LayoutParams) manageButton.getLayoutParams();
        manageParams.width = (int) (ScreenUtil.scaleForScreen(90) * scale);
        manageParams.height = (int) (ScreenUtil.scaleForScreen(40) * scale);
        manageParams.rightMargin = (int) (ScreenUtil.scaleForScreen(24) * scale);
        RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
        cancelParams.width = (int) (ScreenUtil.scaleForScreen(90) * scale);
        cancelParams.height = (int) (ScreenUtil.scaleForScreen(40) * scale);
        cancelParams.rightMargin = (int) (ScreenUtil.scaleForScreen(24) * scale);
        cancelButton.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(90) * scale);
        cancelButton.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(40) * scale);
        RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
        deleteParams.width = (int) (ScreenUtil.scaleForScreen(90) * scale);
        deleteParams.height = (int) (ScreenUtil.scaleForScreen(40) * scale);
        deleteParams.rightMargin = (int) (ScreenUtil.scaleForScreen(20) * scale);
        manageButton.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * scale);
        cancelButton.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * scale);
        deleteButton.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * scale);
        // All six views share onClick, which switches on the view id.
        photoTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        listTab.setOnClickListener(this);
        manageButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Hides the whole button row. MyShowListFragment calls it when its list is empty.
     */
    public void resetButtons() {

        manageButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * true shows cancel and delete, and false shows only manage. This matches what the manage and
     * cancel clicks set directly.
     */
    public void updateButtons(boolean selectionEnabled) {

        if (selectionEnabled) {
            manageButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            manageButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * The video list is the default tab; calling it here ensures the tab views already exist from
     * initView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showVideoList();
    }

    @Override
    public void onClick(View v) {

        // Manage and cancel set the same visibility as updateButtons(true) and
        // updateButtons(false), then tell the current child to enter or leave selection mode.
        switch (v.getId()) {
            case R.id.tv_manage:
                manageButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                enterManageMode();
                EventTracker.onEvent(getContext(), "clickPersonalMyShow_manage");
                break;
            case R.id.tv_cancel:
                manageButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                // Cancel goes through the same hideCurrentFragment path as a tab switch, so the
                // child leaves selection mode.
                hideCurrentFragment();
                break;
            case R.id.tv_delete:
                // Delete leaves the buttons as they are. The dialog and the child decide what
                // happens next.
                showDeleteDialog();
                EventTracker.onEvent(getContext(), "clickPersonalMyShow_delete");
                break;
            case R.id.tv_photo:
                showPhotoList();
                break;
            case R.id.tv_video:
                showVideoList();
                break;
            case R.id.tv_my_show_list:
                showMyShowList();
                break;
            default:
                break;
        }
    }
}
