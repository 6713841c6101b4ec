/*
 * Builds a camera screen in code: a live preview with filter and sticker effects, a shutter, a
 * one-minute video recorder, and a review stage that shows the photo or loops the video with
 * retake, save, share and publish actions. Taps are routed by onClick, which compares the clicked
 * view by reference; takePhoto and startVideoRecording set captureMode, and the capture taps are
 * refused until resetCapture puts it back to -1. The photo arrives asynchronously through the
 * preview's listener and is shown on an overlay, while a finished recording is played back through
 * a looping ExoPlayer. Bars and the effect panel slide with translation animations whose state is
 * kept in the *Shown flags, and several paths cast the context to StudyPoemActivity, BaseActivity
 * or Activity. First-use guide overlays are shown until dismissed, remembered through SpUtils per
 * phone number.
 */
package com.fenmezo.gushi.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.util.BitmapUtils;
import app.core.util.ImageLoader;
import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.FilterAdapter;
import com.fenmezo.gushi.adapter.StickerAdapter;
import com.fenmezo.gushi.bean.inner.FilterBean;
import com.fenmezo.gushi.bean.inner.StickerBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.alsavio.CustomPlayerView;
import com.soldador.manager.AudioManager;
import com.soldador.manager.EventTracker;
import com.callerex.mediarecorder.audio.AudioRecord;
import com.callerex.mediarecorder.camera.CameraPreviewView;
import com.callerex.mediarecorder.encoder.MediaEncode;
import com.callerex.mediarecorder.shader.PROGRAM;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that is also the click listener for every button it creates; onClick tells the
 * buttons apart by reference, so a new button needs both setOnClickListener(this) and its own
 * branch there.
 */
public class CameraCaptureView extends RelativeLayout implements View.OnClickListener {

    private ImageView shutterFlash;
    /**
     * Camera facing index handed to CameraPreviewView.switchCamera; it starts at 0 and
     * switchCamera toggles it between 0 and 1.
     */
    private int cameraFacing = 0;
    private CameraPreviewView cameraPreview;
    private ImageView flipCameraButton;// 翻转摄像头Button
    private ImageView flipCameraSideButton;// 翻转摄像头Button
    private ImageView finishButton;// 隐藏/展示控制栏Button
    private ImageView shareButton;// 分享Button
    private ImageView backButton;// 返回Button
    private RecordProgressImageView recordButton;// 录像按钮
    private ImageView shutterButton;// 拍照Button
    private RelativeLayout filterBar;// 滤镜/贴纸Tab栏
    private ImageView filterTab;// 滤镜Tab
    private ImageView stickerTab;// 贴纸Tab
    private RelativeLayout controlBar;// 控制栏
    private RelativeLayout effectPanel;// 滤镜面板
    private ImageView effectPanelToggle;// 收起效果面板
    private ImageView pictureTab;
    private ImageView videoTab;
    private RecyclerView filterList;// 滤镜列表
    private FilterAdapter filterAdapter;
    private List<FilterBean> filterBeans;// 滤镜列表数据
    private List<StickerBean> stickerBeans;// 贴纸列表数据
    private StickerAdapter stickerAdapter;
    private LinearLayout actionBar;// 重新录制与保存Button组所属LinearLayout
    private ImageView shareSaveButton;// 分享给家长按钮
    private ImageView saveButton;// 保存按钮
    private ImageView retakeButton;// 重新录制按钮
    private DotView recordDot;// 录制时的闪烁标记
    private LinearLayout recordInfoBar;// 闪烁标记布局
    private ShadowTextView recordTimeText;// 录制时间
    private CustomPlayerView previewPlayer;// 预览当前视频
    /**
     * Created lazily by applySticker or startVideoRecording and set to null by stopRecording. A
     * sticker chosen before recording reaches the video because applySticker creates the encoder
     * that startVideoRecording then reuses; after a stop the next call builds a new one.
     */
    private MediaEncode mediaEncoder;
    private CaptureListener captureListener;
    /**
     * Decoded once in initViews and given to the preview there and to the encoder at every
     * recording start; refreshWatermark decodes it again if it is null or recycled.
     */
    private Bitmap watermark;//水印图
    private FileDataSource fileSource;
    private DefaultExtractorsFactory extractorsFactory;
    private DefaultDataSourceFactory dataSourceFactory;
    private SimpleExoPlayer exoPlayer;
    private DefaultLoadControl loadControl;
    private DefaultTrackSelector trackSelector;
    private Player.DefaultEventListener playerListener;
    /**
     * Last photo delivered by the preview callback; saveImage writes it to disk and release
     * recycles it.
     */
    private Bitmap capturedBitmap;
    /**
     * Paths of the latest recording and saved photo; they are what the listener receives on share
     * and publish.
     */
    private String videoPath, imagePath;

    private ShadowView guideShadowTop;
    private ShadowView guideShadowBottom;
    private ImageView guideImageTop;
    private ImageView guideImageBottom;
    private ImageView filterGuideImage;
    private ImageView stickerGuideImage;

    private AudioRecord audioRecord;
    /**
     * Preference keys read and written through SpUtils, built per phone number in initViews; an
     * empty stored value means that guide has not been dismissed yet.
     */
    private String guideKey = "";
    private String filterGuideKey = "";
    private String stickerGuideKey = "";
    private static final String SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/gsEdu/video/";

    /**
     * True from startVideoRecording until stopRecording; onClick uses it to decide whether a
     * record tap starts or stops, and resetCapture uses it to stop a running recording.
     */
    private boolean recording = false;
    private int captureMode = -1;// -1:无拍摄 1：拍照 2:拍视频
    /**
     * Set on the main thread once saveImage has written the file, so later share or publish taps
     * reuse imagePath instead of writing again; takePhoto clears it for each new photo.
     */
    private boolean imageSaved = false;
    /**
     * Set by a flip tap and read by the next focus callback, which then leaves the effect panel
     * open.
     */
    private boolean flipPending = false;
    /**
     * Guards switchCamera for the 300 ms the white overlay is up, so rapid taps cannot switch
     * twice.
     */
    private boolean switchingCamera = false;
    /**
     * Blocks record-button taps for one second after recording starts or stops.
     */
    private boolean busy = false;

    private int previewWidth;
    private int previewHeight;
    private Context context;

    /**
     * The preview size is fixed here and sizes every full-preview child; initViews builds the
     * whole view tree, the effect lists and the player before the constructor returns.
     */
    public CameraCaptureView(Context context, int previewWidth, int previewHeight) {
        super(context);
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.context = context;
        this.initViews(context);
    }

    /**
     * 初始化界面
     */
    private void initViews(Context context) {
        // Page timing started here is ended by onPageEnd in release.
        EventTracker.onPageStart("pagePhoto");
        // Each guide key is prefixed with the session phone number, so a dismissed guide is
        // remembered per phone number on this device.
        this.guideKey = UserSessionManager.getInstance().getPhone() + "_guide_key_guide";
        this.filterGuideKey = UserSessionManager.getInstance().getPhone() + "_guide_key_filter";
        this.stickerGuideKey = UserSessionManager.getInstance().getPhone() + "_guide_key_sticker";
        int dp50 = ScreenUtil.getDimensionPx(R.dimen.dp_50);
        watermark = BitmapFactory.decodeResource(context.getResources(), R.mipmap.watermark);
        // 创建预览界面
        this.cameraPreview = new CameraPreviewView(context, this.previewWidth, this.previewHeight);
        LayoutParams cameraPreviewLayoutParams = new LayoutParams(this.previewWidth, this.previewHeight);
        cameraPreviewLayoutParams.addRule(CENTER_IN_PARENT);
        cameraPreview.setLayoutParams(cameraPreviewLayoutParams);
        // The photo comes back through this callback, not from takePhoto; it is kept for saving
        // and shown via the main handler so the view changes run on the main thread whichever
        // thread calls back.
        cameraPreview.setOnTakePhotoListener((bitmap) -> {
            capturedBitmap = bitmap;
            App.getMainHandler().post(() -> showCapturedPhoto(bitmap));
        });
        // Focus events post showFocusIndicator with the focus rectangle; that method also
        // collapses the effect panel unless a flip tap just happened.
        cameraPreview.setFocusListener(rect -> App.getMainHandler().post(() -> showFocusIndicator(rect)));
        cameraPreview.setWatermark(watermark);
        addView(cameraPreview);

        // Hidden until startPlayback; while it is visible, showFocusIndicator ignores focus
        // events.
        previewPlayer = new CustomPlayerView(context);
        LayoutParams previewPlayerLayoutParams = new LayoutParams(this.previewWidth, this.previewHeight);// 视频布局参数
        previewPlayerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewPlayer.setBackgroundColor(0xff000000);
        previewPlayer.setLayoutParams(previewPlayerLayoutParams);
        previewPlayer.setVisibility(View.GONE);
        addView(previewPlayer);


        // 相机切换动画ImageView
        cameraSwitchOverlay = new ImageView(context);
        // The overlay covers exactly the preview area and serves twice: as a white cover during
        // switchCamera and as the frozen photo after a capture.
        LayoutParams cameraSwitchOverlayLayoutParams = new LayoutParams(this.previewWidth, this.previewHeight);
        cameraSwitchOverlayLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cameraSwitchOverlay.setLayoutParams(cameraSwitchOverlayLayoutParams);
        cameraSwitchOverlay.setVisibility(View.GONE);
        this.addView(cameraSwitchOverlay);

        // 拍照时屏幕闪动动画
        shutterFlash = new ImageView(context);
        // Full-preview white layer that takePhoto fades in and out as a shutter flash.
        LayoutParams shutterFlashLayoutParams = new LayoutParams(this.previewWidth, this.previewHeight);
        shutterFlash.setBackgroundResource(R.color.bg_white);
        shutterFlashLayoutParams.addRule(CENTER_IN_PARENT);
        shutterFlash.setLayoutParams(shutterFlashLayoutParams);
        shutterFlash.setVisibility(View.GONE);
        this.addView(shutterFlash);

        // 初始化控制栏
        controlBar = new RelativeLayout(context);
        // The bar is dp_50 tall, the same distance hideControlBar moves it up, so hiding takes it
        // just off the top edge.
        LayoutParams controlBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp50);
        controlBar.setLayoutParams(controlBarLayoutParams);
        // 返回Button,位于左侧
        int dp20 = (int) ScreenUtil.scaleForScreen(20);
        backButton = new ImageView(context);
        LayoutParams backButtonLayoutParams = new LayoutParams(dp50, dp50);
        backButtonLayoutParams.leftMargin = dp20;
        backButton.setLayoutParams(backButtonLayoutParams);
        ImageLoader.loadResIdInContext(context, R.drawable.btn_play_game_back_three, backButton);
        this.backButton.setOnClickListener(this);
        controlBar.addView(backButton);
        // 隐藏/展示控制栏Button，位于右侧
        finishButton = new ImageView(context);
        LayoutParams finishButtonLayoutParams = new LayoutParams(dp50, dp50);
        finishButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        finishButtonLayoutParams.rightMargin = dp20;
        finishButton.setLayoutParams(finishButtonLayoutParams);
        Glide.with(context).load(R.drawable.ic_minimize_arrow).into(finishButton);
        this.finishButton.setOnClickListener(this);
        controlBar.addView(finishButton);
        // 翻转摄像头Button,位于右侧
        int dp40 = (int) ScreenUtil.scaleForScreen(40);
        flipCameraButton = new ImageView(context);
        LayoutParams cameraSwitchButtonLayoutParams = new LayoutParams(dp50, dp50);
        cameraSwitchButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A right margin of dp40 + dp50 puts this button left of finishButton with a dp20 gap;
        // shareButton below uses the same spot, and the two swap visibility between capture and
        // review.
        cameraSwitchButtonLayoutParams.rightMargin = dp40 + dp50;
        flipCameraButton.setLayoutParams(cameraSwitchButtonLayoutParams);
        Glide.with(context).load(R.drawable.ic_flip_camera).into(flipCameraButton);
        this.flipCameraButton.setOnClickListener(this);
        controlBar.addView(flipCameraButton);
        // 分享按钮
        dp40 = (int) ScreenUtil.scaleForScreen(40);
        shareButton = new ImageView(context);
        LayoutParams pictureTabLayoutParams2 = new LayoutParams(dp50, dp50);
        pictureTabLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pictureTabLayoutParams2.rightMargin = dp40 + dp50;
        shareButton.setLayoutParams(pictureTabLayoutParams2);
        Glide.with(context).load(R.drawable.ic_camera_share).into(shareButton);
        // Invisible while idle; takePhoto and stopRecording reveal it and resetCapture hides it
        // again.
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setOnClickListener(this);

        controlBar.addView(shareButton);
        this.addView(controlBar);
        // 初始化拍照Button,位于右侧
        int shutterWidth = ScreenUtil.getDimensionPx(R.dimen.dp_72);
        int dp_40 = (int) ScreenUtil.scaleForScreen(40);
        int recordButtonSize = ScreenUtil.getDimensionPx(R.dimen.dp_88);
        shutterButton = new ImageView(context);
        shutterButton.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams shutterButtonParams = new LayoutParams(shutterWidth, shutterWidth);
        shutterButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Puts the shutter above the vertical middle of the preview and the record button just
        // below it; e.g. with previewHeight 1080, shutterWidth 72, dp_40 40 and scaleForScreen(10)
        // equal to 10, the margin is 540 - 72 - 20 + 10 = 458.
        shutterButtonParams.topMargin = (int) ((previewHeight / 2 - shutterWidth) - (dp_40 / 2) + ScreenUtil.scaleForScreen(10));
        shutterButtonParams.rightMargin = dp_40;
        shutterButton.setLayoutParams(shutterButtonParams);
        Glide.with(context).load(R.drawable.ic_shutter_gold).into(shutterButton);
        this.addView(shutterButton);
        // 初始化开始录制Button,位于右侧
        this.recordButton = new RecordProgressImageView(context);
        LayoutParams recordButtonLayoutParams = new LayoutParams(recordButtonSize, recordButtonSize);
        recordButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Sixty seconds is also the limit enforced by the time callback below.
        recordButton.setDuration(60 * 1000);
        recordButtonLayoutParams.topMargin = (int) (((int) (previewHeight / 2) + dp_40 / 2) - ScreenUtil.scaleForScreen(18));
        recordButtonLayoutParams.rightMargin = (int) (dp_40 - ScreenUtil.scaleForScreen(8));
        recordButton.setLayoutParams(recordButtonLayoutParams);
        Glide.with(context).load(R.drawable.ic_record_start_gold).into(recordButton);
        // Elapsed milliseconds arrive here and are moved to the main thread; e.g. 5300 shows
        // 00:05, and once the value reaches 60000 the recording stops with playback and the
        // control bar slides back.
        recordButton.setOnTimeCallback(time -> App.getMainHandler().post(() -> {
            recordTimeText.setText(formatDuration(time));
            if (time >= 60 * 1000) {
                stopRecording(true);
                showControlBar();
            }
        }));
        this.addView(recordButton);

        this.shutterButton.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);

        // 特效面板
        int barButtonSize = ScreenUtil.getDimensionPx(R.dimen.dp_50);
        int barButtonGap = ScreenUtil.getDimensionPx(R.dimen.dp_16);
        // 底部BottomBar
        filterBar = new RelativeLayout(context);
        // Width holds both tabs, the gap and a dp_118 strip; filterTab is pinned dp_118 from the
        // right, so its left edge lands at barButtonSize + barButtonGap and the two tabs sit side
        // by side with exactly that gap.
        LayoutParams filterBarParams = new LayoutParams(barButtonSize * 2 + barButtonGap + ScreenUtil.getDimensionPx(R.dimen.dp_118), barButtonSize);
        filterBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        filterBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A negative bottom margin pushes the bar one bar-height below the bottom edge.
        // showFilterBar and hideFilterBar then move it with translationY. The action bar uses the
        // same trick.
        filterBarParams.bottomMargin = -barButtonSize;
        filterBar.setLayoutParams(filterBarParams);
        this.addView(filterBar);
        // 贴纸Tab
        stickerTab = new ImageView(context);
        LayoutParams stickerTabLayoutParams = new LayoutParams(barButtonSize, barButtonSize);
        stickerTab.setLayoutParams(stickerTabLayoutParams);
        Glide.with(context).load(R.drawable.ic_filter_tab).into(stickerTab);
        this.filterBar.addView(stickerTab);
        // 滤镜Tab
        filterTab = new ImageView(context);
        LayoutParams filterTabLayoutParams = new LayoutParams(barButtonSize, barButtonSize);
        filterTabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        filterTabLayoutParams.rightMargin = ScreenUtil.getDimensionPx(R.dimen.dp_118);
        filterTab.setLayoutParams(filterTabLayoutParams);
        Glide.with(context).load(R.drawable.ic_effect_tab).into(filterTab);
        this.filterBar.addView(filterTab);
        // 控制栏添加效果切换;滤镜
        this.filterTab.setOnClickListener(this);
        this.stickerTab.setOnClickListener(this);

        // 重新录制/分享（分享给家长）/保存
        barButtonSize = ScreenUtil.getDimensionPx(R.dimen.dp_50);
        barButtonGap = ScreenUtil.getDimensionPx(R.dimen.dp_16);
        this.actionBar = new LinearLayout(context);
        LayoutParams actionBarLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Same dp_118 right offset as the filter bar's strip, keeping the review buttons clear of
        // the capture buttons on the right.
        actionBarLayoutParams.rightMargin = ScreenUtil.getDimensionPx(R.dimen.dp_118);
        actionBarLayoutParams.bottomMargin = -barButtonSize;
        actionBar.setLayoutParams(actionBarLayoutParams);
        // 添加重新录制
        this.addView(actionBar);
        this.retakeButton = new ImageView(context);
        LinearLayout.LayoutParams retakeButtonParams = new LinearLayout.LayoutParams(barButtonSize, barButtonSize);
        retakeButton.setLayoutParams(retakeButtonParams);
        Glide.with(context).load(R.drawable.ic_retake).into(retakeButton);
        this.actionBar.addView(retakeButton);
        // 添加保存按钮
        this.saveButton = new ImageView(context);
        LinearLayout.LayoutParams saveButtonParams = new LinearLayout.LayoutParams(barButtonSize, barButtonSize);
        saveButtonParams.leftMargin = barButtonGap;
        saveButton.setLayoutParams(saveButtonParams);
        Glide.with(context).load(R.drawable.ic_photo_save).into(saveButton);
        this.actionBar.addView(saveButton);
        // 添加保分享给家长按钮
        this.shareSaveButton = new ImageView(context);
        LinearLayout.LayoutParams shareSaveButtonParams = new LinearLayout.LayoutParams(barButtonSize, barButtonSize);
        shareSaveButtonParams.leftMargin = barButtonGap;
        shareSaveButton.setLayoutParams(shareSaveButtonParams);
        Glide.with(context).load(R.drawable.ic_photo_share_to_parent).into(shareSaveButton);
        this.actionBar.addView(shareSaveButton);
        // 添加监听器
        this.retakeButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.shareSaveButton.setOnClickListener(this);

        // 效果面板数据
        int dp82 = ScreenUtil.getDimensionPx(R.dimen.dp_82);
        int modeTabSize = ScreenUtil.getDimensionPx(R.dimen.dp_100);
        int dp118 = ScreenUtil.getDimensionPx(R.dimen.dp_118);
        int sideMargin = ScreenUtil.getDimensionPx(R.dimen.dp_16);
        int filterListMargin = ScreenUtil.getDimensionPx(R.dimen.dp_20);
        effectPanel = new RelativeLayout(context);
        // The panel is dp_110 wide and screen-tall; onLayout places it just past the right edge,
        // so it stays off-screen until showEffectTab slides it left by its measured width.
        LayoutParams effectPanelLayoutParams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.dp_110), ScreenUtil.getScreenHeight());
        effectPanel.setLayoutParams(effectPanelLayoutParams);
        effectPanel.setBackgroundResource(R.color.bg_effect_panel);
        this.addView(effectPanel);
        // 翻转摄像头按钮
        this.flipCameraSideButton = new ImageView(context);
        LayoutParams flipCameraSideButtonLayoutParams = new LayoutParams(dp82, dp82);
        flipCameraSideButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        flipCameraSideButtonLayoutParams.topMargin = dp118;
        flipCameraSideButtonLayoutParams.rightMargin = sideMargin;
        Glide.with(context).load(R.drawable.ic_flip_camera_panel).into(flipCameraSideButton);
        flipCameraSideButton.setLayoutParams(flipCameraSideButtonLayoutParams);
        effectPanel.addView(flipCameraSideButton);
        // 收起效果面板
        this.effectPanelToggle = new ImageView(context);
        LayoutParams effectPanelToggleLayoutParams = new LayoutParams(dp82, dp82);
        effectPanelToggleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        effectPanelToggleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        effectPanelToggleLayoutParams.rightMargin = sideMargin;
        effectPanelToggleLayoutParams.bottomMargin = sideMargin;
        effectPanelToggle.setLayoutParams(effectPanelToggleLayoutParams);
        Glide.with(context).load(R.drawable.ic_effect_panel).into(effectPanelToggle);
        effectPanel.addView(effectPanelToggle);
        // 拍照按钮
        this.pictureTab = new ImageView(context);
        LayoutParams pictureTabLayoutParams = new LayoutParams(modeTabSize, modeTabSize);
        pictureTabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pictureTabLayoutParams.rightMargin = sideMargin;
        // Same formula as the shutter and record buttons, with dp118 and a 12 offset, so the
        // picture and video tabs line up near where those buttons sit.
        pictureTabLayoutParams.topMargin = (int) ((previewHeight / 2 - modeTabSize) - (dp118 / 2) + ScreenUtil.scaleForScreen(12));
        pictureTab.setLayoutParams(pictureTabLayoutParams);
        Glide.with(context).load(R.drawable.ic_photo_normal).into(pictureTab);
        effectPanel.addView(pictureTab);
        // 录像按钮
        this.videoTab = new ImageView(context);
        LayoutParams videoTabParams = new LayoutParams(modeTabSize, modeTabSize);
        videoTabParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoTabParams.rightMargin = sideMargin;
        videoTabParams.topMargin = (int) (((int) (previewHeight / 2) + dp118 / 2) - ScreenUtil.scaleForScreen(12));
        videoTab.setLayoutParams(videoTabParams);
        Glide.with(context).load(R.drawable.ic_video_normal).into(videoTab);
        effectPanel.addView(videoTab);
        // 效果列表
        filterList = new RecyclerView(context);
        // Lets item views draw outside the list's bounds.
        filterList.setClipChildren(false);
        LayoutParams filterListLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        filterListLayoutParams.rightMargin = filterListMargin;
        filterListLayoutParams.leftMargin = filterListMargin;
        filterList.setLayoutParams(filterListLayoutParams);
        filterList.setLayoutManager(new LinearLayoutManager(context));
        effectPanel.addView(filterList);
        // 添加点击事件监听
        effectPanelToggle.setOnClickListener(this);
        flipCameraSideButton.setOnClickListener(this);
        pictureTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        // 初始化数据源列表
        initEffects(context);

        // 初始化录制时的辅助信息：闪烁圆点、时间信息
        int margin = ScreenUtil.getDimensionPx(R.dimen.dp_118);
        recordInfoBar = new LinearLayout(context);
        LayoutParams recordInfoBarLayoutParams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.dp_96), LayoutParams.WRAP_CONTENT);
        recordInfoBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recordInfoBarLayoutParams.rightMargin = margin / 2;
        // Places the blinking dot and timer above the shutter, using the same previewHeight / 2
        // centre line.
        recordInfoBarLayoutParams.topMargin = (int) ((previewHeight / 2) - margin * 2 + ScreenUtil.scaleForScreen(30));
        recordInfoBar.setLayoutParams(recordInfoBarLayoutParams);
        recordInfoBar.setVisibility(View.GONE);
        recordInfoBar.setOrientation(LinearLayout.HORIZONTAL);
        recordInfoBar.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(recordInfoBar);
        // 添加闪烁点
        recordDot = new DotView(context);
        LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(
                ScreenUtil.getDimensionPx(R.dimen.dp_14),
                ScreenUtil.getDimensionPx(R.dimen.dp_14));
        dotLayoutParams.rightMargin = margin / 4;
        recordDot.setLayoutParams(dotLayoutParams);
        recordInfoBar.addView(recordDot);
        // 录制时间
        recordTimeText = new ShadowTextView(context);
        recordTimeText.setShadowColor(R.color.black_more_float);
        recordTimeText.setTextColor(context.getResources().getColor(R.color.bg_white));
        recordTimeText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.dp_28));
        recordTimeText.getPaint().setFakeBoldText(true);
        recordTimeText.getPaint().setAntiAlias(true);
        recordInfoBar.addView(recordTimeText);

        // 检测并提示用户录制视频
        if (TextUtils.isEmpty(SpUtils.getString(guideKey))) {
            // The capture guide runs only while its key is empty: a sound cue first, then, after
            // the first layout, a highlight around the capture buttons followed by one around the
            // effect tabs.
            AudioManager.getInstance().playEffect(AudioManager.Effects.GUIDE_CAPTURE);
            final int diff = ScreenUtil.getDimensionPx(R.dimen.dp_14);
            recordButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removed first so the overlays are built once, on the first pass in which the
                    // buttons have real positions.
                    recordButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    guideShadowTop = new ShadowView(context);
                    RectF r = new RectF();
                    // The highlight spans horizontally across the record button and vertically
                    // from the shutter's top to the record button's bottom, padded by diff on
                    // every side.
                    r.set(recordButton.getLeft() - diff,
                            shutterButton.getTop() - diff,
                            recordButton.getRight() + diff,
                            recordButton.getBottom() + diff);
                    guideShadowTop.addRects(r);
                    guideShadowBottom = new ShadowView(context);
                    r = new RectF();
                    // The second step frames the filter bar, padded the same way.
                    r.set(filterBar.getLeft() - diff,
                            filterBar.getTop() - diff,
                            filterBar.getRight() + diff,
                            filterBar.getBottom() + diff);
                    guideShadowBottom.addRects(r);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    guideShadowTop.setLayoutParams(params);
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    guideShadowBottom.setLayoutParams(params);

                    guideImageTop = new ImageView(context);
                    Glide.with(context).load(R.drawable.shutter_guide_top).into(guideImageTop);
                    params = new RelativeLayout.LayoutParams((int) ScreenUtil.scaleForScreen(680), (int) ScreenUtil.scaleForScreen(162));
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = (int) ScreenUtil.scaleForScreen(300);
                    guideImageTop.setScaleType(ImageView.ScaleType.FIT_XY);
                    guideImageTop.setLayoutParams(params);

                    guideImageBottom = new ImageView(context);
                    Glide.with(context).load(R.drawable.shutter_guide_bottom).into(guideImageBottom);
                    params = new RelativeLayout.LayoutParams((int) ScreenUtil.scaleForScreen(640), (int) ScreenUtil.scaleForScreen(101));
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.bottomMargin = (int) ScreenUtil.scaleForScreen(24);
                    params.rightMargin = (int) ScreenUtil.scaleForScreen(330);
                    guideImageBottom.setScaleType(ImageView.ScaleType.FIT_XY);
                    guideImageBottom.setLayoutParams(params);

                    CameraCaptureView.this.addView(guideShadowTop);
                    CameraCaptureView.this.addView(guideImageTop);
                    // The key is written on the first tap, before the second step shows, so
                    // leaving during step two does not bring the guide back.
                    guideShadowTop.setOnClickListener(v -> {
                        SpUtils.putStringDefault(guideKey, "1111");
                        CameraCaptureView.this.removeView(guideShadowTop);
                        CameraCaptureView.this.removeView(guideImageTop);
                        CameraCaptureView.this.addView(guideShadowBottom);
                        CameraCaptureView.this.addView(guideImageBottom);
                    });
                    guideShadowBottom.setOnClickListener(v -> {
                        CameraCaptureView.this.removeView(guideShadowBottom);
                        CameraCaptureView.this.removeView(guideImageBottom);
                    });
                }
            });
        }
        // 检测并提示用户使用滤镜
        if (TextUtils.isEmpty(SpUtils.getString(filterGuideKey))) {
            filterTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    filterTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    filterGuideImage = new ImageView(context);
                    Glide.with(context).load(R.drawable.shutter_filter_guide).into(filterGuideImage);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            (int) ScreenUtil.scaleForScreen(60),
                            (int) ScreenUtil.scaleForScreen(32));
                    // The hint's left edge starts at the horizontal midpoint of filterTab,
                    // measured inside filterBar.
                    lp.leftMargin = (filterTab.getLeft() + filterTab.getRight()) / 2;
                    filterGuideImage.setLayoutParams(lp);
                    filterBar.addView(filterGuideImage);
                }
            });
        }
        // 检测并提示用户使用贴纸
        if (TextUtils.isEmpty(SpUtils.getString(stickerGuideKey))) {
            stickerTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    filterTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    stickerGuideImage = new ImageView(context);
                    Glide.with(context).load(R.drawable.shutter_filter_guide).into(stickerGuideImage);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            (int) ScreenUtil.scaleForScreen(60),
                            (int) ScreenUtil.scaleForScreen(32));
                    lp.leftMargin = (stickerTab.getLeft() + stickerTab.getRight()) / 2;
                    stickerGuideImage.setLayoutParams(lp);
                    filterBar.addView(stickerGuideImage);
                }
            });
        }
        // 初始化播放器
        this.initPlayer();
    }

    /**
     * 初始化效果数据
     *
     * @param context
     */
    private void initEffects(Context context) {
        // 效果处理
        filterBeans = new ArrayList<>();
        // List order is the display order; each entry carries the shader PROGRAM that setFilter
        // applies to the preview.
        FilterBean normalFilterBean = new FilterBean();
        normalFilterBean.setName("normal");
        normalFilterBean.setPreviewId(R.drawable.shutter_fil_normal);
        normalFilterBean.setProgram(PROGRAM.NORMAL);
        filterBeans.add(normalFilterBean);
        FilterBean refreshFilterBean = new FilterBean();
        refreshFilterBean.setName("refresh");
        refreshFilterBean.setPreviewId(R.drawable.shutter_fil_refresh);
        refreshFilterBean.setProgram(PROGRAM.REFRESH);
        filterBeans.add(refreshFilterBean);
        FilterBean cuteFilterBean = new FilterBean();
        cuteFilterBean.setName("cute");
        cuteFilterBean.setPreviewId(R.drawable.shutter_fil_cute);
        cuteFilterBean.setProgram(PROGRAM.CUTE);
        filterBeans.add(cuteFilterBean);
        FilterBean charmingFilterBean = new FilterBean();
        charmingFilterBean.setName("charming");
        charmingFilterBean.setPreviewId(R.drawable.shutter_fil_charming);
        charmingFilterBean.setProgram(PROGRAM.CHARMING);
        filterBeans.add(charmingFilterBean);
        FilterBean illusionFilterBean = new FilterBean();
        illusionFilterBean.setName("illusion");
        illusionFilterBean.setPreviewId(R.drawable.shutter_fil_illusion);
        illusionFilterBean.setProgram(PROGRAM.ILLUSION);
        filterBeans.add(illusionFilterBean);
        // The filter adapter reports only the chosen PROGRAM, which goes straight to the preview
        // shader.
        filterAdapter = new FilterAdapter(context, filterBeans, (program) -> this.setFilter(program));
        // 贴纸处理
        stickerBeans = new ArrayList<>();
        StickerBean stickerBean;
        // The first entry has image 0, which applySticker turns into a null bitmap to remove the
        // sticker; the ids below are not in list order.
        stickerBean = new StickerBean();
        stickerBean.setPreviewId(R.drawable.shutter_fil_normal);
        stickerBean.setImgSticker(0);// 无贴图
        stickerBean.setId(1);
        stickerBeans.add(stickerBean);
        stickerBean = new StickerBean();
        stickerBean.setPreviewId(R.drawable.shutter_sticker_10);
        stickerBean.setImgSticker(R.mipmap.sticker_10);
        stickerBean.setId(8);
        stickerBeans.add(stickerBean);
        stickerBean = new StickerBean();
        stickerBean.setPreviewId(R.drawable.shutter_sticker_9);
        stickerBean.setImgSticker(R.mipmap.sticker_9);
        stickerBean.setId(6);
        stickerBeans.add(stickerBean);
        stickerBean = new StickerBean();
        stickerBean.setPreviewId(R.drawable.shutter_sticker_5);
        stickerBean.setImgSticker(R.mipmap.sticker_5);
        stickerBean.setId(5);
        stickerBeans.add(stickerBean);
        stickerBean = new StickerBean();
        stickerBean.setPreviewId(R.drawable.shutter_sticker_4);
        stickerBean.setImgSticker(R.mipmap.sticker_4);
        stickerBean.setId(4);
        stickerBeans.add(stickerBean);
        stickerBean = new StickerBean();
        stickerBean.setPreviewId(R.drawable.shutter_sticker_8);
        stickerBean.setImgSticker(R.mipmap.sticker_8);
        stickerBean.setId(3);
        stickerBeans.add(stickerBean);
        stickerBean = new StickerBean();
        stickerBean.setPreviewId(R.drawable.shutter_sticker_3);
        stickerBean.setImgSticker(R.mipmap.sticker_3);
        stickerBean.setId(2);
        stickerBeans.add(stickerBean);
        // The adapter's first value is forwarded as applySticker's id argument, which there only
        // decides the tracking event.
        stickerAdapter = new StickerAdapter(context, stickerBeans, (index, imgResId) -> {
            this.applySticker(index, imgResId);
        });
    }

    /**
     * 初始化视频播放器
     */
    private void initPlayer() {
        // One player and one file source are created here and reused for every playback; release
        // frees them.
        trackSelector = new DefaultTrackSelector();
        loadControl = new DefaultLoadControl();
        exoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), trackSelector,
                loadControl);
        dataSourceFactory = new DefaultDataSourceFactory(context, "luck guess");
        extractorsFactory = new DefaultExtractorsFactory();
        fileSource = new FileDataSource();
        // The listener only forwards state changes to the default handler.
        playerListener = new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
            }
        };
        exoPlayer.addListener(playerListener);
        // Playback controls are shown on the preview player.
        previewPlayer.setUseController(true);
    }

    /**
     * 播放视频
     */
    private void startPlayback() {
        // The player view appears 100 ms later while the source below is prepared.
        App.getMainHandler().postDelayed(() -> previewPlayer.setVisibility(View.VISIBLE), 100);
        try {
            // Closing first lets the same FileDataSource be reopened for each new recording; the
            // opened source then supplies the Uri for the media source.
            fileSource.close();
            fileSource.open(new DataSpec(Uri.parse(videoPath)));
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ExtractorMediaSource videoSource = new ExtractorMediaSource(fileSource.getUri(),
                dataSourceFactory, extractorsFactory, null, null);
        // Wrapping in LoopingMediaSource repeats the video until resetCapture or release stops
        // playback.
        final LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        exoPlayer.prepare(loopingSource);
        previewPlayer.setPlayer(exoPlayer);
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * 显示捕捉到的图片
     *
     * @param bitmap 捕捉到的图片
     */
    public void showCapturedPhoto(Bitmap bitmap) {
        // Switches to review: capture buttons disappear, the action bar slides up and the overlay
        // shows the photo at full opacity over the paused preview.
        recordButton.setVisibility(GONE);
        shutterButton.setVisibility(GONE);
        showActionBar();
        cameraSwitchOverlay.setVisibility(VISIBLE);
        cameraSwitchOverlay.setImageBitmap(bitmap);
        cameraSwitchOverlay.setAlpha(1.0f);
        cameraSwitchOverlay.clearAnimation();
        backButton.setVisibility(VISIBLE);
        finishButton.setVisibility(VISIBLE);
    }

    /**
     * 保存图片
     *
     * @param isShare 1分享，2分享给家长，其他仅保存
     */
    private void saveImage(int isShare) {
        // Each save writes a new timestamped JPEG under gsEdu/img on external storage; imagePath
        // is set at once, before the background write finishes.
        final String path = Environment.getExternalStorageDirectory().getPath() + "/gsEdu/img/"
                + System.currentTimeMillis() + "_盛世美颜.jpg";
        imagePath = path;
        // 放到子线程中去保存，防止阻塞显示
        Thread mImgThread = new Thread(() -> {
            // The write and the media-scanner broadcast run on a new thread; the listener is
            // called only after both.
            BitmapUtils.saveBitmap(capturedBitmap, path);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + path);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
            // imageSaved is posted before the share callback, so the main thread sees it set
            // first.
            App.getMainHandler().post(() -> imageSaved = true);
            // isShare 1 reports a photo share and 2 a photo publish, both with type 1; any other
            // value, such as 0 from saveCapture, only saves.
            if (isShare == 1) {
                if (captureListener != null) {
                    App.getMainHandler().post(
                            () -> captureListener.onShare(1, path)
                    );
                }
            } else if (isShare == 2) {
                if (captureListener != null) {
                    App.getMainHandler().post(
                            () -> captureListener.onPublish(1, path)
                    );
                }
            }
        });
        mImgThread.start();
    }

    /**
     * 保存拍摄的图片或视频到相册
     */
    private void saveCapture() {
        // Photos are written by saveImage; for video the encoder has already written videoPath, so
        // only the media scanner is notified. The BaseActivity cast requires such a host.
        if (captureMode == 1) {
            saveImage(0);
            App.getMainHandler().post(() -> ((BaseActivity) context).showToast("保存成功"));
        } else {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + videoPath);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
            ((BaseActivity) context).showToast("保存成功");
        }
    }

    /**
     * 使用贴纸
     */
    private void applySticker(int id, int imgResId) {
        // Ids 7 and 8 send tracking events; every id then changes the sticker the same way.
        if (id == 7) {
            EventTracker.onEvent(getContext(), "StickersMaster");
        } else if (id == 8) {
            EventTracker.onEvent(getContext(), "StickersLearn");
        }
        // Resource 0 yields null, which clears the sticker on both preview and encoder.
        Bitmap bitmap = imgResId == 0 ? null :
                BitmapFactory.decodeResource(context.getResources(), imgResId);
        // The encoder is created here if needed so that a sticker chosen before recording is also
        // drawn into the video.
        if (mediaEncoder == null) {
            mediaEncoder = new MediaEncode(context, cameraPreview.getTextureId(),
                    previewWidth, previewHeight);
        }
        cameraPreview.setSticker(bitmap);
        mediaEncoder.setSticker(bitmap);
    }

    /**
     * Shared by switchCamera, takePhoto and showCapturedPhoto; hidden and cleared by resetCapture.
     */
    private ImageView cameraSwitchOverlay;

    /**
     * 拍照
     */
    private void takePhoto() {
        // 切换到拍照模式
        captureMode = 1;
        // captureMode is set first so that shutter, picture and record taps are refused until
        // resetCapture; clearing imageSaved makes the next share or publish write this new photo.
        imageSaved = false;
        // 拍照
        cameraPreview.takePhoto();
        // 停顿预览
        cameraPreview.pausePreview();
        // 播放拍照音效
        cameraPreview.playSoundEffect((Activity) context);
        // 显示拍照覆盖图
        cameraSwitchOverlay.setVisibility(VISIBLE);
        // The flash fades white up to 0.3 alpha and back to 0 over 300 ms, then the end listener
        // hides the layer.
        shutterFlash.setVisibility(VISIBLE);
        final ObjectAnimator anim = ObjectAnimator.ofFloat(shutterFlash, "alpha", 0F, 0.3F, 0F)
                .setDuration(300);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                anim.cancel();
                shutterFlash.setAlpha(0F);
                shutterFlash.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

        });
        anim.start();
        // 隐藏翻转按钮，显示分享按钮
        App.getMainHandler().postDelayed(() -> {
            // The 301 ms delay lets the 300 ms flash finish before shareButton takes
            // flipCameraButton's place.
            flipCameraButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
        }, 301);
    }

    /**
     * 切换前后摄像头
     */
    private void switchCamera() {
        // A switch already in progress ignores further taps until the delayed reset below clears
        // the flag.
        if (switchingCamera) {
            return;
        }
        switchingCamera = true;
        // A white overlay hides the preview while the camera changes; it is cleared 300 ms later,
        // when switchingCamera is also released.
        cameraSwitchOverlay.setVisibility(VISIBLE);
        cameraSwitchOverlay.setImageResource(R.color.bg_white);
        // 切换摄像头
        cameraFacing = cameraFacing == 0 ? 1 : 0;
        // 交换摄像头
        cameraPreview.switchCamera(cameraFacing);
        cameraPreview.previewAngle(context);
        App.getMainHandler().postDelayed(() -> {
            switchingCamera = false;
            cameraSwitchOverlay.setVisibility(GONE);
            cameraSwitchOverlay.setImageResource(0);
        }, 300);
    }

    /**
     * 开启录制
     */
    private void startVideoRecording() {
        // 切换到录制视频模式
        captureMode = 2;
        // captureMode 2 makes the share and publish branches use videoPath; busy stays set for one
        // second.
        busy = true;
        // 配置视频路径
        videoPath = Environment.getExternalStorageDirectory().getPath() +
                "/gsEdu/video/" + System.currentTimeMillis() + "_盛世美颜.mp4";// 视频保存路径
        // Creates the gsEdu/video folder on first use, so it exists before the encoder writes to
        // videoPath.
        File savePath = new File(videoPath);
        if (!savePath.getParentFile().exists()) {
            savePath.getParentFile().mkdirs();
        }
        // 配置录制参数
        if (audioRecord == null) {
            // A new AudioRecord is made when needed because stopRecording releases and nulls the
            // previous one.
            audioRecord = new AudioRecord();
        }
        audioRecord.startRecord();
        if (mediaEncoder == null) {
            mediaEncoder = new MediaEncode(context, cameraPreview.getTextureId(),
                    previewWidth, previewHeight);
        }
        // 初始化录制参数
        mediaEncoder.initEncoder(cameraPreview.getEglContext(), videoPath, "video/avc", 960, 540, 44100, 2);
        mediaEncoder.setWatermark(watermark);
        mediaEncoder.startRecord();
        // PCM buffers from the recorder are handed to the encoder as they arrive, so audio and
        // video end up in the same file.
        audioRecord.setOnNativeCallbackPCMDataListener((buffer, size) -> {
            Log.e("buffer callback", "size is " + size);
            mediaEncoder.setPCMData(buffer, size);
        });
        recording = true;
        shutterButton.setVisibility(View.GONE);
        recordInfoBar.setVisibility(View.VISIBLE);
        // 开启录制动画
        recordButton.setVisibility(VISIBLE);
        // Starts the progress ring whose time callback updates the timer and enforces the 60
        // second limit.
        recordButton.start2();
        App.getMainHandler().postDelayed(() -> {
            busy = false;
        }, 1000);
    }

    /**
     * 停止录制
     */
    private void stopRecording(boolean playVideo) {
        // Stops the progress ring, then stops and releases audio, then the encoder; both are
        // nulled so the next recording builds fresh instances.
        busy = true;
        // 删除录制状态，启动预览
        recordButton.stop();
        if (audioRecord != null) {
            audioRecord.stopRecord();
            audioRecord.release();
            audioRecord = null;
        }
        if (mediaEncoder != null) {
            mediaEncoder.stopRecord();
            mediaEncoder = null;
        }
        recording = false;
        App.getMainHandler().postDelayed(() -> {
            busy = false;
        }, 1000);
        // 录制完成，预览播放视频
        backButton.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.VISIBLE);
        flipCameraButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
        showActionBar();
        shutterButton.setVisibility(GONE);
        recordButton.setVisibility(GONE);
        recordInfoBar.setVisibility(GONE);
        // resetCapture passes false, so a recording stopped by a retake is not played.
        if (playVideo) {
            App.getMainHandler().postDelayed(() -> startPlayback(), 200);
        }
    }

    /**
     * 格式化时间
     *
     * @param duration 时间长度，毫秒
     * @return 00:ss
     */
    public String formatDuration(long duration) {
        // Only whole seconds are shown: 7400 gives 00:07 and 42000 gives 00:42, while 60000 or
        // more falls to 00:00.
        int second = (int) (duration / 1000L);
        return "00:" + (second < 10 ? "0" + second : (second < 60 ? "" + second : "00"));
    }

    /**
     * 初始化界面状态
     */
    public void resetCapture() {
        // Idle is restored in this order: mode cleared, any recording stopped without playback,
        // preview resumed, effect panel closed, buttons and bars back in place, overlay and player
        // hidden, sticker and filter reset, list selections cleared.
        captureMode = -1;
        if (recording) {
            stopRecording(false);
        }
        try {
            // A failure to resume is only printed, so the rest of the reset still runs.
            cameraPreview.resumePreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (effectPanelShown) {
            restoreCameraPanel(false);
        }
        // 显示隐藏的控件
        flipCameraButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);
        shutterButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        if (!controlBarShown) {
            showControlBar();
        }
        // filterBarShown false means the bar was moved back into place, so it is pushed up again
        // for idle. showFilterBar only does this once captureMode has been set to -1 above.
        if (!filterBarShown) {
            showFilterBar();
        }
        if (actionBarShown) {
            hideActionBar();
        }
        cameraSwitchOverlay.setVisibility(View.GONE);
        cameraSwitchOverlay.setImageBitmap(null);
        previewPlayer.setVisibility(View.GONE);
        cameraSwitchOverlay.setVisibility(View.GONE);
        // The encoder, if one exists, drops its sticker too, keeping the next recording in step
        // with the preview.
        cameraPreview.setSticker(null);
        if (mediaEncoder != null) {
            mediaEncoder.setSticker(null);
        }
        // Back to the plain shader, matching the adapter selection reset below.
        cameraPreview.setFragmentShader(PROGRAM.NORMAL);
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);// 暂停视频播放
        }
        filterAdapter.resetSelection();
        stickerAdapter.clearSelection();
    }

    /**
     * 将滤镜/贴纸Tab栏上移（未拍摄时）
     */
    public void showFilterBar() {
        // Runs only when nothing has been captured, so a taken photo or recorded video keeps the
        // bar where it is.
        if (captureMode != -1) {
            return;
        }
        filterBarShown = true;
        // The move always animates from translation 0 up by scaleForScreen(130), so a second call
        // while already raised replays the whole slide.
        ObjectAnimator anim = ObjectAnimator.ofFloat(filterBar, "translationY", 0, -ScreenUtil.scaleForScreen(130));
        anim.setDuration(200);
        anim.start();
    }

    /**
     * 将滤镜/贴纸Tab栏移回原位
     */
    private void hideFilterBar() {
        // Skipped while the activity's controls are visible; the cast needs a StudyPoemActivity
        // host.
        if (((StudyPoemActivity) context).controlsVisible) {
            return;
        }
        filterBarShown = false;
        ObjectAnimator anim = ObjectAnimator.ofFloat(filterBar, "translationY",
                -ScreenUtil.scaleForScreen(130), 0);
        anim.setDuration(200);
        anim.start();

    }

    /**
     * Tracks whether the control bar sits at translation 0; resetCapture uses it to slide the bar
     * back only when hidden.
     */
    private boolean controlBarShown = true;

    /**
     * 隐藏控制栏
     */
    private void hideControlBar() {
        // Moves the bar up by its own dp_50 height, off the top edge.
        controlBarShown = false;
        ObjectAnimator anim = ObjectAnimator.ofFloat(controlBar, "translationY", 0,
                -ScreenUtil.getDimensionPx(R.dimen.dp_50));
        anim.setDuration(200);
        anim.start();
    }

    /**
     * 显示控制栏
     */
    private void showControlBar() {
        controlBarShown = true;
        ObjectAnimator anim = ObjectAnimator.ofFloat(controlBar, "translationY",
                -ScreenUtil.getDimensionPx(R.dimen.dp_50), 0);
        anim.setDuration(200);
        anim.start();
    }

    /**
     * 将重新录制/分享/保存栏移回原位
     */
    private void hideActionBar() {
        // Returns the bar from the dp_96 lift to its hidden position one dp_50 height below the
        // bottom edge.
        actionBarShown = false;
        ObjectAnimator anim = ObjectAnimator.ofFloat(actionBar, "translationY",
                -ScreenUtil.getDimensionPx(R.dimen.dp_96), 0);
        anim.setDuration(200);
        anim.start();
    }

    /**
     * True while the action bar is raised; resetCapture lowers it only then.
     */
    private boolean actionBarShown = false;

    /**
     * 将重新录制/分享/保存栏上移
     */
    private void showActionBar() {
        // Lifts the bar by dp_96 from its hidden spot below the bottom edge so the retake, save
        // and publish buttons show.
        actionBarShown = true;
        ObjectAnimator anim = ObjectAnimator.ofFloat(actionBar, "translationY", 0,
                -ScreenUtil.getDimensionPx(R.dimen.dp_96));
        anim.setDuration(200);
        anim.start();
    }

    /**
     * 显示特效面板，并切换到指定Tab
     */
    private void showEffectTab(int tab) {
        // Tab 0 shows filters and any other value stickers; detaching first makes the list rebind
        // when the tab changes.
        filterList.setAdapter(null);
        if (tab == 0) {
            filterList.setAdapter(filterAdapter);
        } else {
            filterList.setAdapter(stickerAdapter);
        }
        // Slides the panel in from its off-screen layout position by exactly its measured width.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(effectPanel, "translationX", 0f,
                -effectPanel.getMeasuredWidth());
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The capture buttons are hidden once the slide ends or is cancelled, and a
                // relayout follows the end.
                shutterButton.setVisibility(View.GONE);
                recordButton.setVisibility(GONE);
                CameraCaptureView.this.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                shutterButton.setVisibility(View.GONE);
                recordButton.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Both bars slide away at once and the panel follows 100 ms later.
        hideFilterBar();
        hideControlBar();
        App.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                anim.start();
            }
        }, 100);
        // Set right away, before the slide starts, so restoreCameraPanel can close the panel even
        // mid-animation.
        effectPanelShown = true;
    }

    private boolean effectPanelShown = false;

    /**
     * 还原相机控制面板
     */
    private void restoreCameraPanel(final boolean showPanel) {
        // Does nothing when the panel is already closed, so callers need not check.
        if (!effectPanelShown) {
            return;
        }
        effectPanelShown = false;
        // false returns to idle: the capture buttons show and 100 ms later the filter and control
        // bars slide back; true is used by the picture and video tabs, which go straight into a
        // capture and leave the buttons as that capture sets them.
        if (!showPanel) {
            shutterButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            App.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CameraCaptureView.this.showFilterBar();
                    CameraCaptureView.this.showControlBar();
                }
            }, 100);
        }
        // Slides the panel back out by its measured width to its layout position past the right
        // edge.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(effectPanel, "translationX", -effectPanel.getMeasuredWidth(), 0);
        anim.setDuration(200);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The list is emptied only on a return to idle.
                if (!showPanel) {
                    filterList.setAdapter(null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (!showPanel) {
                    filterList.setAdapter(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * 使用滤镜效果
     */
    private void setFilter(PROGRAM program) {
        // Swaps the preview's fragment shader to the chosen filter program.
        cameraPreview.setFragmentShader(program);
    }

    @Override
    public void onClick(View v) {
        // Leaving is delegated to the listener; without one the tap only records the event.
        if (v == backButton) {
            EventTracker.onEvent(context, "clickPhotoReturn");
            if (captureListener != null) {
                captureListener.onBack();
            }
        } else if (v == finishButton) {// 隐藏/展示控制栏
            // Any pending auto-hide is cancelled first, so each tap restarts the three-second
            // timer.
            this.cancelFinish();
            int delayMillis = 0;
            if (((StudyPoemActivity) context).controlsVisible) {
                ((StudyPoemActivity) context).hideControls();
            } else {
                // When idle, the filter bar slides down first and the controls wait 200 ms, the
                // length of that slide.
                if (this.captureMode == -1) {
                    hideFilterBar();
                    delayMillis = 200;
                }
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((StudyPoemActivity) context).showControls(false);
                        // The shown controls hide themselves after three seconds unless
                        // cancelFinish runs first.
                        App.getMainHandler().postDelayed(finishRunnable, 3 * 1000);
                        App.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CameraCaptureView.this.requestLayout();
                            }
                        }, 302);
                    }
                }, delayMillis);
            }
        } else if (v == filterTab) {// 展示滤镜效果ui
            EventTracker.onEvent(context, "clickPhotoFilter");
            // The first tap on a tab removes its hint and stores the key so the hint is not shown
            // again.
            if (filterGuideImage != null) {
                filterBar.removeView(filterGuideImage);
                filterGuideImage = null;
                SpUtils.putStringDefault(filterGuideKey, "1111");
            }
            this.showEffectTab(0);
        } else if (v == stickerTab) {// 展示贴纸效果ui
            EventTracker.onEvent(context, "clickPhotoSticker");
            if (stickerGuideImage != null) {
                filterBar.removeView(stickerGuideImage);
                stickerGuideImage = null;
                SpUtils.putStringDefault(stickerGuideKey, "1111");
            }
            this.showEffectTab(1);
        } else if (v == flipCameraButton || v == flipCameraSideButton) {// 翻转摄像头
            // flipPending keeps the next focus callback from collapsing the effect panel, since
            // flipCameraSideButton lives inside that panel.
            flipPending = true;
            this.switchCamera();
        } else if (v == shareButton) {// 分享
            EventTracker.onEvent(context, "clickPhotoShare");
            // A photo already saved is shared from imagePath; otherwise it is saved with share
            // mode 1, which calls the listener once written. Any mode other than 1 reports type 2
            // with videoPath.
            if (this.captureMode == 1) {
                if (imageSaved) {
                    if (captureListener != null) {
                        captureListener.onShare(1, imagePath);
                    }
                } else {
                    saveImage(1);
                }
            } else {
                if (captureListener != null) {
                    captureListener.onShare(2, videoPath);
                }
            }
        } else if (v == shutterButton) {// 拍照
            // Only an idle screen can take a photo.
            if (this.captureMode != -1) {
                return;
            }
            this.takePhoto();
            hideFilterBar();
        } else if (v == pictureTab) {// 拍照
            // Only an idle screen can take a photo; the panel slides away keeping its list, then
            // the photo is taken.
            if (this.captureMode != -1) {
                return;
            }
            EventTracker.onEvent(context, "clickPhotoPicture");
            showControlBar();
            restoreCameraPanel(true);
            this.takePhoto();
        } else if (v == recordButton) {// 录像
            // While recording, a tap stops and plays back unless busy; otherwise it starts only
            // when idle and not busy, then hides both bars.
            if (recording) {
                if (busy) {
                    return;
                }
                stopRecording(true);
                showControlBar();
            } else {
                if (busy) {
                    return;
                }
                if (this.captureMode != -1) {
                    return;
                }
                EventTracker.onEvent(context, "clickPhotoVideo");
                this.startVideoRecording();
                hideFilterBar();
                hideControlBar();
            }
        } else if (v == videoTab) {// 录像
            if (this.captureMode != -1) {
                return;
            }
            // The panel slides out over 200 ms and recording starts 300 ms after the tap.
            restoreCameraPanel(true);
            App.getMainHandler().postDelayed(() -> startVideoRecording(), 300);
        } else if (v == retakeButton) {// 重新录制
            this.resetCapture();
        } else if (v == saveButton) {// 保存
            EventTracker.onEvent(context, "clickPhotoSave");
            this.saveCapture();
        } else if (v == shareSaveButton) {// 分享（给家长）
            // Publishing follows the same save-first rule as sharing; in idle mode nothing
            // happens.
            if (this.captureMode == 1) {
                if (imageSaved) {
                    if (captureListener != null) {
                        captureListener.onPublish(1, imagePath);
                    }
                } else {
                    saveImage(2);
                }
            } else if (this.captureMode == 2) {
                if (captureListener != null) {
                    captureListener.onPublish(2, videoPath);
                }
            }
        } else if (v == effectPanelToggle) {// 收起效果面板
            // Closes the panel and restores the idle capture controls.
            this.restoreCameraPanel(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The panel is always laid out just past this view's right edge, whatever the
        // RelativeLayout rules say; showEffectTab brings it in with translationX.
        effectPanel.layout(r, 0, r + effectPanel.getMeasuredWidth(), b);
    }

    /**
     * @return 是否录制中
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * 设置拍照录制回调
     *
     * @param listener 拍照录制回调
     */
    public void setCaptureViewListener(CaptureListener listener) {
        this.captureListener = listener;
    }

    // 取消自动隐藏控制栏
    public void cancelFinish() {
        // Removes the auto-hide posted by the finish-button tap.
        App.getMainHandler().removeCallbacks(finishRunnable);
    }

    /**
     * Posted three seconds after the controls are shown; hides them through the StudyPoemActivity
     * host.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            ((StudyPoemActivity) context).hideControls();
        }
    };

    /**
     * Starts true; hideFilterBar clears it and showFilterBar sets it again, and resetCapture
     * slides the bar up only when it is false.
     */
    private boolean filterBarShown = true;

    public void refreshWatermark() {
        // Decodes the watermark again only if it is missing or recycled.
        if (watermark == null || watermark.isRecycled()) {
            watermark = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.watermark);
        }
        if (cameraPreview != null) {
            App.getMainHandler().postDelayed(() -> {
                // The preview gets it after 300 ms; the encoder picks up the field at the next
                // recording start.
                cameraPreview.setWatermark(watermark);
            }, 300);
        }
    }

    private ImageView focusIndicator;

    public void showFocusIndicator(Rect focusRect) {
        // Any focus tap collapses the effect panel to idle, except the one right after a flip tap.
        if (!flipPending) {
            restoreCameraPanel(false);
        }
        // No indicator over a frozen photo, a white switch cover or the video preview.
        if (cameraSwitchOverlay.isShown() || previewPlayer.isShown()) {
            return;
        }
        // Only one indicator exists at a time; the previous one is removed before a new one is
        // added.
        removeView(focusIndicator);
        focusIndicator = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                (int) ScreenUtil.scaleForScreen(120),
                (int) ScreenUtil.scaleForScreen(120));
        // The left position adds the preview's left offset because the preview is centred in this
        // layout; the rect's top is used as is.
        params.leftMargin = focusRect.left + cameraPreview.getLeft();
        params.topMargin = focusRect.top;
        focusIndicator.setLayoutParams(params);
        focusIndicator.setScaleType(ImageView.ScaleType.FIT_XY);
        focusIndicator.setImageResource(R.drawable.shutter_focus);
        this.addView(focusIndicator);
        playPulseAnimation(focusIndicator);
        flipPending = false;
    }

    /**
     * Pulses for 300 ms, scaling to 1.5 and dipping alpha to 0.5 and back, then fades alpha from 1
     * to 0 over 2000 ms; the view stays added until the next focus replaces it.
     */
    private void playPulseAnimation(View barImage) {
        // 缩放闪动后将目标对象渐出
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(barImage, "scaleY", 1.0f,
                1.5F, 1.0f);
        scaleY.setDuration(300);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(barImage, "scaleX", 1.0f,
                1.5F, 1.0f);
        scaleX.setDuration(300);
        ObjectAnimator show = ObjectAnimator.ofFloat(barImage, "alpha", 1.0F,
                0.5F, 1.0F);
        show.setDuration(300);
        ObjectAnimator hide = ObjectAnimator.ofFloat(barImage, "alpha", 1.0F,
                0.0F);
        hide.setDuration(2000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleY).with(show).with(scaleX);
        // The fade is chained after the alpha pulse, so it starts at 300 ms and ends about 2.3 s
        // after start.
        animatorSet.play(hide).after(show);
        animatorSet.start();
    }

    /**
     * resetCapture runs first because it still uses the preview and player; then the camera,
     * player and file source are released, the captured photo recycled and page timing ended.
     */
    public void release() {
        this.resetCapture();
        cameraPreview.release();
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.release();
        try {
            fileSource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (capturedBitmap != null) {
            capturedBitmap.recycle();
        }
        EventTracker.onPageEnd("pagePhoto");
    }

    /**
     * 拍照和录制回调接口
     */
    public interface CaptureListener {
        /**
         * 继续分享
         *
         * @param type 拍照：1，拍视频：2
         */
        void onShare(int type, String path);

        /**
         * 继续发布
         *
         * @param type 拍照：1，拍视频：2
         */
        void onPublish(int type, String path);

        /**
         * 返回，退出拍照录制界面
         */
        void onBack();
    }

}
