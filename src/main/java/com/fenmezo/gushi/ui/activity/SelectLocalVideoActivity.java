/*
 * Lets the user pick one video from the device and returns its path to the caller. initViews sets
 * up a three-column grid, shows a loading dialog and starts a background thread that gathers local
 * videos. The result is posted back to the UI thread, where the loading dialog closes and the
 * adapter is built. A tap marks one position as selected, and confirm returns the selected path
 * under "path" with RESULT_OK. The destroyed flag lets the posted callback skip UI work once the
 * activity is gone.
 */
package com.fenmezo.gushi.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import app.core.util.ScreenUtil;
import app.core.util.VideoUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.LocalVideoAdapter;
import com.fenmezo.gushi.adapter.base.ItemClickListener;
import com.fenmezo.gushi.bean.inner.LocalVideoBean;
import com.fenmezo.gushi.ui.dialog.LoadingDialog2;
import com.fenmezo.gushi.ui.view.XRecyclerView;

import java.util.ArrayList;

public class SelectLocalVideoActivity extends AppCompatActivity implements View.OnClickListener{

  private ImageView backButton;
  private TextView confirmButton;
  private XRecyclerView videoList;
  private Toast toast;
  private LocalVideoAdapter videoAdapter;

  private LoadingDialog2 loadingDialog;
  /**
   * Set in onDestroy and checked before the loader's callback touches views.
   */
  private volatile boolean destroyed;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131427372);

    initViews();
  }

  @Override
  protected void onDestroy() {
    destroyed = true;
    dismissLoading();
    super.onDestroy();
  }

  /**
   * The query runs off the UI thread so the screen stays responsive; only handing over the list
   * happens on the UI thread.
   */
  private void loadLocalVideos() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        final ArrayList<LocalVideoBean> videos = VideoUtil.getLocalVideos(SelectLocalVideoActivity.this, 61000L);

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The activity may finish while the query runs, and returning here avoids touching its
            // dialog or views afterwards.
            if (destroyed) {
              return;
            }
            dismissLoading();
            showVideos(videos);
          }
        });
      }
    }).start();
  }

  /**
   * A new adapter is made on each call. The listener only records the tapped position and leaves
   * the selection display to the adapter.
   */
  private void showVideos(final ArrayList<LocalVideoBean> videos) {
    videoAdapter = new LocalVideoAdapter(this, videos);
    videoAdapter.setOnItemClickListener(new ItemClickListener<LocalVideoBean>() {
      @Override
      public void onItemClick(View view, LocalVideoBean item, int position) {
        videoAdapter.setSelectedPosition(position);
      }
    });
    videoList.setAdapter(videoAdapter);
  }

  public void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  public void initViews() {
    backButton = findViewById(R.id.back_btn);
    confirmButton = findViewById(R.id.confirm_btn);
    backButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);

    videoList = findViewById(R.id.recycler_view);
    GridLayoutManager manager = new GridLayoutManager(this, 3);
    videoList.setLayoutManager(manager);

    showLoading();
    loadLocalVideos();
  }

  /**
   * Cancels any earlier toast so a new message replaces the old one. The custom view fills
   * vertically and slides from 200 px below to 100 px above its place over 2 seconds.
   */
  public void showToast(String msg) {
    if (toast != null) {
      toast.cancel();
      toast = null;
    }
    toast = new Toast(this);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setGravity(Gravity.FILL_VERTICAL, 0, 0);
    View toastRoot = getLayoutInflater().inflate(2131427514, null);
    TextView content = toastRoot.findViewById(R.id.tv_toast_content);
    content.setText(msg);
    content.setTextColor(Color.WHITE);
    content.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100593));
    content.getPaint().setFakeBoldText(false);
    toast.setView(toastRoot);
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(toastRoot, "translationY", 200, -100);
    objectAnimator.setDuration(2000);
    toast.show();
    objectAnimator.start();
  }

  /**
   * One dialog is reused across calls, with its message and colour reset each time.
   */
  public void showLoading() {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog2(this);
    }
    loadingDialog.setMessage("");
    loadingDialog.setProgressColors(Color.LTGRAY);
    loadingDialog.show();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.confirm_btn:
        // An empty path means nothing is selected yet, so the user is asked to choose one and the
        // screen stays open.
        String path = videoAdapter.getSelectedPath();
        if (TextUtils.isEmpty(path)) {
          showToast("请先选择视频");
        } else {
          Intent intent = new Intent();
          intent.putExtra("path", path);
          // The caller reads the chosen file path from the "path" extra of this result.
          setResult(RESULT_OK, intent);
          finish();
        }
        break;
    }
  }
}
