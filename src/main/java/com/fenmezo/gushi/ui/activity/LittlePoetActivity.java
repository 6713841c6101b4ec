/*
 * Hosts two fragments in one container and switches between them: a poetry list shown first, and a
 * video recording screen that needs camera, microphone and storage permissions. Each fragment is
 * created lazily and added once, then hidden or shown, with currentFragment marking the visible
 * one. Back, from either the key or the back view, returns from recording to the list and pauses
 * the camera. From the list, back releases any created fragment and goes to HomeActivity.
 */
package com.fenmezo.gushi.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.fragment.LittlePoetFragment;
import com.fenmezo.gushi.fragment.VideoUploadFragment;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;

public class LittlePoetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView;

    /**
     * The fragment now shown; the back handling and both isShowing methods compare it by reference
     * with the two fragment fields.
     */
    private BaseFragment currentFragment;
    private LittlePoetFragment poetryFragment;
    private VideoUploadFragment recordFragment;

    /**
     * Releases the player and recording resources of whichever fragments were created, then starts
     * the home screen and finishes.
     */
    private void goHome() {
        stopFragments();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void stopFragments() {
        if (poetryFragment != null) {
            poetryFragment.releasePlayer();
        }
        if (recordFragment != null) {
            recordFragment.releaseResources();
        }
    }


    /**
     * Adds the fragment if it is not yet added. When it is already current, the method returns
     * before hide, show and commit.
     */
    private synchronized void showPoetryFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (poetryFragment == null) {
            poetryFragment = new LittlePoetFragment();
        }
        if (!poetryFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_fragment_container, poetryFragment);
        }
        if (currentFragment != null && currentFragment == poetryFragment) {
            return;
        }
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        currentFragment = poetryFragment;
        fragmentTransaction.show(currentFragment);
        fragmentTransaction.commit();
    }

    private void showRecordFragment() {
        // Every permission is checked again here. When any is missing, the fragment is not shown
        // and a toast names the first missing one, checked in the order camera, microphone,
        // storage.
        if (isPermissionGranted(Manifest.permission.CAMERA) && isPermissionGranted(Manifest.permission.RECORD_AUDIO)
                && isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (recordFragment == null) {
                recordFragment = new VideoUploadFragment();
            }
            if (!recordFragment.isAdded()) {
                fragmentTransaction.add(R.id.fl_fragment_container, recordFragment);
            }
            if (currentFragment != null && currentFragment == recordFragment) {
                return;
            }
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            currentFragment = recordFragment;
            fragmentTransaction.show(currentFragment);
            fragmentTransaction.commit();
        } else {
            if (!isPermissionGranted(Manifest.permission.CAMERA)) {
                showToast("请开启相机权限");
            } else if (!isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                showToast("请开启麦克风权限");
            } else if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showToast("请开启存储权限");
            }
        }

    }


    public void exitToHome() {
        goHome();
    }

    /**
     * Before the first fragment is shown, all three fields are null, so this method and
     * isShowingRecord both return true.
     */
    public boolean isShowingPoetry() {
        return currentFragment == poetryFragment;
    }

    public boolean isShowingRecord() {
        return currentFragment == recordFragment;
    }

    /**
     * 发布成功后回到小诗仙列表，同返回键
     */
    public void onVideoPublished() {
        showPoetryFragment();
        recordFragment.pauseCamera();
    }

    public synchronized void requestPermissionsAndRecord() {
        // Uses request code 100 for all three permissions. The first callback shows the record
        // fragment, and the second shows a toast.
        requestPermissions2(100, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, () -> {
            showRecordFragment();
        }, () -> {
            showToast("请开启权限");
        });
    }

    @Override
    public void onClick(View v) {
        // In this class, only backView is registered with this listener, in initView.
        switch (v.getId()) {
            case R.id.iv_record:
                showToast("拍摄视频");

                break;
            case R.id.iv_share:
                showToast("分享");
                break;
            case R.id.iv_back:
                if (currentFragment == poetryFragment) {
                    goHome();
                } else if (currentFragment == recordFragment) {
                    showPoetryFragment();
                    recordFragment.pauseCamera();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; when neither fragment is current, nothing else happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment == poetryFragment) {
                goHome();
            } else if (currentFragment == recordFragment) {
                showPoetryFragment();
                recordFragment.pauseCamera();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_little_poet;
    }

    @Override
    public void initView() {
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        // The poetry list is the first fragment shown.
        showPoetryFragment();
    }
}
