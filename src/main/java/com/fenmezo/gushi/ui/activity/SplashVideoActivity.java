/*
 * Plays a bundled logo clip and then a story clip from assets before sending the user to
 * LoginActivity, and meanwhile asks the server for an upgrade. Two ExoPlayer instances are
 * prepared together in initPlayers. The logo player's end event hands the shared player view to
 * the story player and flips inLogoPhase, which decides which player onResume and onStop act on.
 * An upgrade result arriving through showUpgrade is shown at once after the logo phase, or else
 * deferred until the story player first reaches READY. While the upgrade dialog is up,
 * upgradeShowing blocks goToLogin, and the update button leads either to a store app or to
 * downloadApk followed by installApk.
 */
package com.fenmezo.gushi.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.core.net.ApiClient;
import app.core.net.listener.DownloadListener;
import app.core.util.AppMarketUtil;
import app.core.util.ChannelUtils;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.presenter.UserUpgradeRequest;
import com.fenmezo.gushi.bean.response.UpgradeBean;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.ProgressDialog;
import com.fenmezo.gushi.ui.iview.UpgradeView;
import com.alsavio.CustomPlayerView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.wys.cp.PlatformSdk;

import java.io.File;

/**
 * Screen shown at launch; as an UpgradeView it receives upgrade results from UserUpgradeRequest
 * through showUpgrade.
 */
public class SplashVideoActivity extends BaseActivity implements UpgradeView {
    /**
     * Released when the logo ends, after which inLogoPhase is false, so resumeVideo and pauseVideo
     * stop touching it.
     */
    private SimpleExoPlayer logoPlayer;
    private SimpleExoPlayer storyPlayer;
    private AssetDataSource logoDataSource;
    private AssetDataSource storyDataSource;
    private DefaultTrackSelector trackSelector;
    private DefaultLoadControl loadControl;
    private RelativeLayout container;
    private DefaultDataSourceFactory dataSourceFactory;
    private DefaultExtractorsFactory extractorsFactory;
    private Player.DefaultEventListener logoListener;
    private Player.DefaultEventListener storyListener;
    /**
     * Written by downloadApk and read by installApk, so an install can only follow a completed
     * download.
     */
    private File apkFile;
    private CustomPlayerView playerView;
    private UserUpgradeRequest statsHelper;
    private TextView skipView;

    //是否logo播放阶段
    private boolean inLogoPhase = true;
    //logo播放准备好
    private boolean logoReady = false;
    /**
     * Set only by showUpgrade with a non-null bean; the story listener reads it to decide whether
     * to pause for the prompt.
     */
    private boolean upgradeReceived = false;//已收到升级信息
    /**
     * Keeps the story listener's pause-and-prompt to a single time.
     */
    private boolean storyStarted = false;//童话就绪时是否已弹出升级
    /**
     * True from the moment the dialog is shown until cancel, a store hand-off for a non-forced
     * update, or installApk; goToLogin refuses to leave while it is true, and resumeVideo shows
     * the dialog again.
     */
    private boolean upgradeShowing = false;//升级是否已显示
    /**
     * Goes false when the story ends; the cancel button uses it to choose between resuming the
     * story and leaving for login.
     */
    private boolean storyPlaying = false;//童话是否正在播放
    /**
     * Kept because the dialog may be built long after showUpgrade returns; showUpgradeDialog reads
     * it without a null check, so it must be set before any call there.
     */
    private UpgradeBean upgradeBean;


    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Chooses the target by sd: true puts the file under gsEdu on the external storage root, false
     * puts it in app-private files. Missing parent directories are created before the download
     * starts. The progress dialog is shown on start and updated with a fraction; on completion it
     * gives way to the install prompt, and on error the upgrade dialog is shown again so the user
     * can retry.
     */
    private void downloadApk(String url, boolean sd) {
        if (sd) {
            apkFile = new File(Environment.getExternalStorageDirectory(), "/gsEdu/upgrade.apk");
        } else {
            apkFile = new File(getFilesDir(), "app.apk");
        }
        File parentFile = apkFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("下载中");
        ApiClient.download(url, apkFile, new DownloadListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(long progress, long total) {
                // Progress is passed as a fraction of total: 512 of 2048 bytes gives 0.25.
                dialog.setProgress((progress * 1.0f) / total);
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
                showInstallDialog();
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                showToast(msg);
                showUpgradeDialog();
            }
        });
    }

    /**
     * Builds two independent players, each with its own renderers; only the logo player uses the
     * trackSelector and loadControl fields. Both sources are prepared here so the story clip is
     * buffered while the logo plays. The story player starts paused, and the player view begins on
     * the logo player.
     */
    private void initPlayers() {
        /*轨道选择器*/
        trackSelector = new DefaultTrackSelector();
        /*加载控制*/
        loadControl = new DefaultLoadControl();
        /*播放器*/
        logoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, loadControl);
        storyPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());
        /*指定数据源*/
        logoDataSource = new AssetDataSource(this);
        storyDataSource = new AssetDataSource(this);
        /*数据流工厂*/
        dataSourceFactory = new DefaultDataSourceFactory(this, "lock guess");
        /*创建音视频流提取器*/
        extractorsFactory = new DefaultExtractorsFactory();
        try {
            /*打开assets流用于播放*/
            logoDataSource.open(new DataSpec(Uri.parse("file:///android_asset/video/logo.mp4")));
            storyDataSource.open(new DataSpec(Uri.parse("file:///android_asset/video/story.mp4")));
        } catch (AssetDataSource.AssetDataSourceException e) {
            e.printStackTrace();
        }
        /**媒体资源组件*/
        ExtractorMediaSource logoMediaSource = new ExtractorMediaSource(logoDataSource.getUri(), dataSourceFactory, extractorsFactory, null, null);
        ExtractorMediaSource storyMediaSource = new ExtractorMediaSource(storyDataSource.getUri(), dataSourceFactory, extractorsFactory, null, null);
        try {
            logoDataSource.close();
            storyDataSource.close();
        } catch (AssetDataSource.AssetDataSourceException e) {
            e.printStackTrace();
        }
        /*播放监听器*/
        logoListener = new Player.DefaultEventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                super.onPlayerError(error);
                error.printStackTrace();
                goToLogin();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
                // logoReady makes the auto-start happen once; a later READY, which also fires when
                // playWhenReady changes, passes by.
                if (playbackState == Player.STATE_READY && !logoReady) {
                    logoPlayer.setPlayWhenReady(true);
                    logoReady = true;
                } else if (playbackState == Player.STATE_ENDED) {
                    // Only a logo that actually reached READY hands over. The story player was
                    // already prepared, so setting playWhenReady starts it on the shared view, and
                    // the skip button becomes visible only from here.
                    if (logoReady) {
                        container.setBackgroundColor(Color.BLACK);
                        skipView.setVisibility(View.VISIBLE);
                        logoPlayer.setPlayWhenReady(false);
                        logoPlayer.release();
                        playerView.setPlayer(storyPlayer);
                        storyPlayer.setPlayWhenReady(true);
                        inLogoPhase=false;
                    }
                    logoReady = false;
                }
            }
        };
        storyListener = new Player.DefaultEventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                super.onPlayerError(error);
                error.printStackTrace();
                goToLogin();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
                // Reaching the end leaves for login, which does nothing while the upgrade dialog
                // is showing; in that case cancel calls goToLogin itself, because storyPlaying is
                // now false.
                if (playbackState == Player.STATE_ENDED) {
                    storyPlaying = false;
                    goToLogin();
                } else if (playbackState == Player.STATE_READY) {
                    storyPlaying = true;
                    // If the upgrade result arrived during the logo phase, the story is paused on
                    // its first READY and the dialog is shown. Without storyStarted, cancel's
                    // setPlayWhenReady(true) would fire READY again and reopen the prompt.
                    if (upgradeReceived && !storyStarted) {
                        storyPlayer.setPlayWhenReady(false);
                        storyStarted = true;
                        Log.e("SplashVideoActivity222","listenerStory");
                        showUpgradeDialog();
                    }
                }
            }
        };
        /*添加监听*/
        logoPlayer.addListener(logoListener);
        storyPlayer.addListener(storyListener);
        /*准备视频*/
        logoPlayer.prepare(logoMediaSource);
        storyPlayer.prepare(storyMediaSource);
        /*初始化播放组件*/
        playerView.hideController();
        playerView.setUseController(true);
        playerView.setPlayer(logoPlayer);
        storyPlayer.setPlayWhenReady(false);

    }

    /**
     * Requires apkFile from a finished download. When installs are allowed, upgradeShowing is
     * cleared and the APK goes to the system installer, through a FileProvider content URI on
     * Android 7.0 and later or a file URI before, and the activity finishes. Otherwise the
     * permission is requested under code 10100: a grant retries the install, and a denial opens
     * the unknown-sources settings page.
     */
    private void installApk() {
        /*是否允许安装应用*/
        if (canRequestInstallPackages()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // android7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(this, "com.fenmezo.gushi.fileprovider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            upgradeShowing = false;
            startActivity(intent);
            finish();
        } else {
            requestPermission(10100, Manifest.permission.REQUEST_INSTALL_PACKAGES, () -> installApk(), () -> {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10101);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings page installApk runs again and re-checks the permission, so
        // the user is asked again if installs are still not allowed.
        if (requestCode == 10101) {
            installApk();
        }
    }

    /**
     * Created once by showUpgradeDialog and reused; resumeVideo reads it to keep the story paused
     * while the prompt is up.
     */
    Dialog dialog;
    AlertDialog.Builder dialogBuilder;

    @Override
    protected void onDestroy() {
        if (storyPlayer != null) {
            storyPlayer.release();
        }
        if (logoPlayer != null) {
            logoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseVideo();
    }

    /**
     * After the logo phase, the story resumes only if the dialog is not on screen. A prompt that
     * is still pending (upgradeShowing) is shown again, for instance when the user comes back from
     * a store app during a forced update.
     */
    private void resumeVideo() {
        if (inLogoPhase) {
            if (!logoPlayer.getPlayWhenReady()) {
                logoPlayer.setPlayWhenReady(true);
            }
        } else {
            if (!storyPlayer.getPlayWhenReady()) {
                //如果dialog为空或没有显示则播放
                if (dialog == null || (dialog != null && !dialog.isShowing())) {
                    storyPlayer.setPlayWhenReady(true);
                }
            }
            if(upgradeShowing){
                showUpgradeDialog();
            }
        }
    }

    private void pauseVideo() {
        if (inLogoPhase) {
            if (logoPlayer.getPlayWhenReady()) {
                logoPlayer.setPlayWhenReady(false);
            }
        } else {
            if (storyPlayer.getPlayWhenReady()) {
                storyPlayer.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Builds the dialog once from upgradeBean and reuses it, so later calls only show it again.
     * Back presses and outside touches cannot cancel it. The cancel button exists only for
     * non-forced updates, so a forced update leaves only the update button.
     */
    private void showUpgradeDialog() {
        //如果已经显示则不显示
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(upgradeBean.getDes());
            dialogBuilder.setTitle("应用升级 V" + upgradeBean.getVersion());
            // The channel picks the route: on oppo and huawei the matching store app opens if it
            // is installed. Otherwise, as on every other channel, the APK is downloaded, to
            // external storage when storage permission is granted and to app-private storage when
            // it is refused. For a forced update, upgradeShowing stays true after the store opens,
            // so resumeVideo shows the prompt again on return.
            dialogBuilder.setPositiveButton("更新", (dialog12, which) -> {
                switch (ChannelUtils.getChannel(this)) {
                    case "oppo":
                        if (AppMarketUtil.isAppInstalled(this, "com.oppo.market")) {
                            AppMarketUtil.openAppMarket(this, getPackageName(), "com.oppo.market");
                            if (!upgradeBean.isForceUpdate())
                                upgradeShowing = false;
                        } else {
                            if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                requestPermission(10099, Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> downloadApk(upgradeBean.getUrl(), true),
                                        () -> downloadApk(upgradeBean.getUrl(), false));
                            } else {
                                downloadApk(upgradeBean.getUrl(), true);
                            }
                        }

                        break;
                    case "huawei":
                        if (AppMarketUtil.isAppInstalled(this, "com.huawei.appmarket")) {
                            AppMarketUtil.openAppMarket(this, getPackageName(), "com.huawei.appmarket");
                            if (!upgradeBean.isForceUpdate())
                                upgradeShowing = false;
                        } else {
                            if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                requestPermission(10099, Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> downloadApk(upgradeBean.getUrl(), true),
                                        () -> downloadApk(upgradeBean.getUrl(), false));
                            } else {
                                downloadApk(upgradeBean.getUrl(), true);
                            }
                        }
                        break;
                    default:
                        if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestPermission(10099, Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> downloadApk(upgradeBean.getUrl(), true),
                                    () -> downloadApk(upgradeBean.getUrl(), false));
                        } else {
                            downloadApk(upgradeBean.getUrl(), true);
                        }
                        break;
                }
            });
            if (!upgradeBean.isForceUpdate()) {
                // Cancel clears upgradeShowing before calling goToLogin, which would otherwise
                // return early.
                dialogBuilder.setNegativeButton("取消", (dialog1, which) -> {
                    dialog1.dismiss();
                    upgradeShowing = false;
                    if (!storyPlaying) {
                        //和强制升级一样的操作了继续播放视屏
                        goToLogin();
                    } else {
                        //升级窗取消,而视屏在播放,继续播放视屏
                        storyPlayer.setPlayWhenReady(true);
                    }
                });
            }
            dialogBuilder.setCancelable(false);
            dialog = dialogBuilder.create();
        }
        upgradeShowing = true;
        dialog.show();
    }

    private void showInstallDialog() {
        // Shown after a download completes; the install button leads to installApk, and any
        // dismissal restores immersive mode through applyImmersiveMode.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("下载完成，去安装");
        builder.setPositiveButton("安装", (d, w) -> {
            d.dismiss();
            installApk();
        });
        builder.setOnDismissListener(dialogInterface -> applyImmersiveMode());
        builder.setCancelable(false);
        builder.create().show();
    }

    private void goToLogin() {
        // Returns early while the upgrade prompt is up, so neither the story ending nor the skip
        // button can leave during it. Otherwise both players are stopped and released, and login
        // opens in place of this activity.
        if (upgradeShowing) {
            return;
        }
        if (storyPlayer != null) {
            storyPlayer.setPlayWhenReady(false);
            storyPlayer.release();
        }
        if (logoPlayer != null) {
            logoPlayer.setPlayWhenReady(false);
            logoPlayer.release();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void initView() {
        // Starts the platform SDK and, for a logged-in session, loads user info, then sets up the
        // players and the skip button. The upgrade check is sent on every channel except huawei.
        PlatformSdk.getInstance().init(this);
        statsHelper = new UserUpgradeRequest(this);
        if (UserSessionManager.getInstance().isLogin()) {
            statsHelper.loadUserInfo();
        }
        playerView = findViewById(R.id.playerview);
        skipView = findViewById(R.id.tv_skip);
        container = findViewById(R.id.container);
        //init player
        initPlayers();
        //set view
        skipView.setOnClickListener(v -> {
            goToLogin();
        });
        skipView.getPaint().setFakeBoldText(true);

        if (!"huawei".equals(ChannelUtils.getChannel(this))) {
            statsHelper.checkUpgrade(ChannelUtils.getVersionName(this));
        }

    }

    @Override
    public void showUpgrade(UpgradeBean bean) {
        Log.d("SplashVideoActivity222","[onUpgradeCallback] ");
        if (null == bean) return;
        upgradeReceived = true;
        upgradeBean = bean;
        Log.e("SplashVideoActivity222","onUpgradeCallback "+inLogoPhase);
        if (!inLogoPhase) {
            showUpgradeDialog();
        }
    }
}
