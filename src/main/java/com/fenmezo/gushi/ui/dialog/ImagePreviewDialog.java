/*
 * Shows one image full screen through Glide, and hands share and download actions back to the
 * caller along with the image's position. setData stores the URL and position that the button
 * handlers later read, and tapping the image itself closes the dialog.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.view.XRoundImageView;
import com.bumptech.glide.Glide;
import com.soldador.manager.EventTracker;

/**
 * 放大图片对话框
 */
public class ImagePreviewDialog extends BaseDialog
    implements View.OnClickListener {

  private XRoundImageView photoView;
  private ImageView shareButton;
  private ImageView downloadButton;

  private ImageActionListener listener;
  private String imageUrl;
  private int position;

  public ImagePreviewDialog(Context context,
      ImageActionListener listener) {
    super(context);
    this.listener = listener;
  }

  /**
   * photoView must already be found, so initView has to run before this call. An empty or null URL
   * keeps whatever image was loaded before, but imageUrl and position are overwritten either way.
   */
  public void setData(String imageUrl, int position) {
    this.imageUrl = imageUrl;
    this.position = position;
    Log.d("wys", "[setData] url:" + imageUrl);

    if (!TextUtils.isEmpty(imageUrl)) {
      Glide.with(context).load(imageUrl).into(photoView);
    }
  }

  @Override
  protected void initView() {
    // The back key and outside taps are both disabled, so tapping the image is the way this dialog
    // closes itself.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    lp.gravity = Gravity.CENTER;
    getWindow().setAttributes(lp);

    photoView = findViewById(R.id.photo_view);
    photoView.setOnClickListener(this);
    shareButton = findViewById(R.id.share_button);
    shareButton.setOnClickListener(this);
    downloadButton = findViewById(R.id.download_button);
    downloadButton.setOnClickListener(this);
  }

  @Override
  protected int getLayoutId() {
    return 2131427357;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.photo_view:
        dismiss();
        break;
      case R.id.share_button:
        // Share and download leave the dialog open, and listener must be non-null here. The
        // tracking event is sent after the callback returns.
        listener.onShare(position);
        EventTracker.onEvent(getContext(), "clickPersonalMyShow_photo_share");
        break;
      case R.id.download_button:
        listener.onDownload(imageUrl, position);
        EventTracker.onEvent(getContext(), "clickPersonalMyShow_photo_download");
        break;
      default:
        break;
    }
  }

  public interface ImageActionListener {
    void onShare(int position);

    void onDownload(String imageUrl, int position);
  }
}
