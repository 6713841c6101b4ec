/*
 * Shows one image passed in through the intent and lets the user close it, share it or save it to
 * external storage. initView reads the url, cover and poetryId extras, loads the url image (or the
 * cover when url is empty) into the round view and routes all three taps to onClick. Saving goes
 * from the storage permission check through a download that drives a progress dialog to a
 * media-scan broadcast. Sharing only raises a flag, which onResume turns into a success message
 * and clears when the user comes back.
 */
package com.fenmezo.gushi.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.core.util.ImageLoader;

import app.core.net.ApiClient;
import app.core.net.callback.DownloadCallback;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.ProgressDialog;
import com.fenmezo.gushi.ui.view.XRoundImageView;
import com.soldador.manager.EventTracker;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

public class BigPhotoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView              downloadButton;
    private ImageView              shareButton;
    private XRoundImageView        photoView;
    private String                 imageUrl;
    private int                    poetryId;
    /**
     * Set when a share starts and cleared by onResume after its message is shown, so the message
     * appears once per started share.
     */
    private boolean                shareSucceeded;
    private String                 coverUrl;

    /**
     * Both branches end in downloadImage(imageUrl), either at once when permission is held or from
     * the grant callback; a denial only shows a toast. The cover url is never passed, so when url
     * was empty nothing is saved.
     */
    private void requestDownload() {
        if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(
                    10099,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    () -> downloadImage(imageUrl),
                    () -> showToast("存储权限未开启"));
        } else {
            downloadImage(imageUrl);
        }
    }

    private void downloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The name comes from poetryId only, so the same id always maps to the same path; with no
        // poetryId extra it becomes poetryId_0.png.
        File imageFile = new File(Environment.getExternalStorageDirectory(), "/gsEdu/download/pic/poetryId_" + poetryId + ".png");
        // Missing parent folders are created first so the download has a directory to write into.
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        // The dialog is built here but only shown from onStart, and both onComplete and onError
        // dismiss it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("下载中");
        ApiClient.download(url, imageFile, new DownloadCallback() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                // Multiplying by 1f forces float division, so 512 of 2048 bytes gives 0.25 rather
                // than 0; a totalBytes of 0 yields NaN or Infinity instead of throwing.
                dialog.setProgress(1f * currentBytes / totalBytes);
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
                // The scan is requested only after the file is complete, so the gallery does not
                // index a partial image.
                scanMediaFile(imageFile);
                showToast("保存成功");
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                showToast(msg);
            }
        });
    }

    private void scanMediaFile(File photo) {
        if (photo == null)
            return;
        // Broadcasting a file Uri with this action asks the media scanner to add the saved picture
        // to the media store.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    private void shareImage() {
        requestShare(3, poetryId, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                // The flag is raised at start, and the other callbacks do nothing, so onResume's
                // message depends only on a share having begun.
                shareSucceeded = true;
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the big photo itself closes the screen.
            case R.id.iv_circle:
                finish();
                break;
            case R.id.iv_share:
                shareImage();
                // Each event is logged after its action has been started.
                EventTracker.onEvent(BigPhotoActivity.this, "clickPersonalMyShow_photo_share");
                break;
            case R.id.iv_download:
                requestDownload();
                EventTracker.onEvent(BigPhotoActivity.this, "clickPersonalMyShow_photo_download");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again when the user comes back from the share target, which is where the
        // pending message is shown.
        if (shareSucceeded) {
            showToast("分享成功");
            shareSucceeded = false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_big_photo;
    }

    @Override
    public void initView() {
        imageUrl = getIntent().getStringExtra("url");
        coverUrl = getIntent().getStringExtra("cover");
        // A missing poetryId defaults to 0, which still names a download file.
        poetryId = getIntent().getIntExtra("poetryId", 0);
        photoView = findViewById(R.id.iv_circle);
        Log.d("wys", "[initViews] url:"+imageUrl+",cover:"+coverUrl);
        // The cover is the fallback image when no url was passed.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadUrlInFragmentActivity(this, imageUrl, photoView);
        } else {
            ImageLoader.loadUrlInFragmentActivity(this, coverUrl, photoView);
        }
        photoView.setOnClickListener(this);
        shareButton = findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);
        downloadButton = findViewById(R.id.iv_download);
        downloadButton.setOnClickListener(this);
    }

}
