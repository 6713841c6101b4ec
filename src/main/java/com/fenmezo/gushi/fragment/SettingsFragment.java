/*
 * Builds the settings screen: feedback, app-market share and cache-clearing entries, plus on/off
 * switches for background music, music and an eye-protection screen mode. initView sizes every
 * view from one scale factor, picks margins that depend on the channel, and reads each switch's
 * state from SpUtils. onClick sends taps to small helpers. Each helper changes a setting, stores
 * it under the same key initView reads, and updates the switch's selected state. On Android 6.0
 * and later, the eye-protection switch first needs the draw-over-other-apps permission.
 */
package com.fenmezo.gushi.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.util.AppMarketUtil;
import app.core.util.CacheManager;
import app.core.util.ChannelUtils;
import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.config.App;
import com.soldador.manager.DialogManager;
import com.soldador.manager.ScreenMask;
import com.umeng.socialize.utils.ContextUtil;

/**
 * 设置页
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Entry rows; this fragment is their click listener.
     */
    private LinearLayout feedbackLayout, shareLayout, clearCacheLayout;
    /**
     * Switch images whose selected state mirrors the stored setting.
     */
    private ImageView bgMusicSwitch, musicSwitch;
    private ImageView eyeScreenSwitch;



    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void initView(View root) {

        // Scale factor applied to every size below. It is the larger of two ratios: screen width
        // against a 1560 base and screen height against a 1020 base. For example, ratios of 1.2
        // across and 1.0 down give dp3 = 1.2, so a base size of 100 becomes
        // ScreenUtil.scaleForScreen(100) * 1.2, truncated by the int cast.
        float dp3 = Math.max(
                ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560),
                ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020));

        feedbackLayout = root.findViewById(R.id.feed_back_layout);
        LinearLayout.LayoutParams llpFeedBack = (LinearLayout.LayoutParams) feedbackLayout.getLayoutParams();
        llpFeedBack.topMargin = (int) (ScreenUtil.scaleForScreen(20) * dp3);
        // For the "youxuepai" channel, the feedback row moves further right. Further down, the
        // share row is hidden and the clear-cache row also moves right, which spreads out the rows
        // that remain.
        if ("youxuepai".equals(ChannelUtils.getChannel(getContext()))) {
            llpFeedBack.leftMargin = (int) (ScreenUtil.scaleForScreen(172) * dp3);
        } else {
            llpFeedBack.leftMargin = (int) (ScreenUtil.scaleForScreen(102) * dp3);
        }
        ImageView feedIv = root.findViewById(R.id.feed_iv);
        // Each entry uses the same 100-unit square icon and 28-unit text, scaled by dp3.
        feedIv.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(100) * dp3);
        feedIv.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(100) * dp3);
        TextView feedTv = root.findViewById(R.id.feed_tv);
        feedTv.getPaint().setTextSize((ScreenUtil.scaleForScreen(28) * dp3));
        feedbackLayout.setOnClickListener(this);

        shareLayout = root.findViewById(R.id.share_layout);
        LinearLayout.LayoutParams llpShare = (LinearLayout.LayoutParams) shareLayout.getLayoutParams();
        llpShare.topMargin = (int) (ScreenUtil.scaleForScreen(20) * dp3);
        // The share row always uses the 130 margin; its channel check only affects its visibility,
        // a few lines below.
        llpShare.leftMargin = (int) (ScreenUtil.scaleForScreen(130) * dp3);
        ImageView shareIv = root.findViewById(R.id.share_iv);
        shareIv.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(100) * dp3);
        shareIv.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(100) * dp3);
        TextView shareTv = root.findViewById(R.id.share_tv);
        shareTv.getPaint().setTextSize((ScreenUtil.scaleForScreen(28) * dp3));
        shareLayout.setOnClickListener(this);

        if ("youxuepai".equals(ChannelUtils.getChannel(getContext()))) {
            shareLayout.setVisibility(View.GONE);
        }

        clearCacheLayout = root.findViewById(R.id.clear_cache_layout);
        LinearLayout.LayoutParams llpClearCache = (LinearLayout.LayoutParams) clearCacheLayout.getLayoutParams();
        llpClearCache.topMargin = (int) (ScreenUtil.scaleForScreen(20) * dp3);
        if ("youxuepai".equals(ChannelUtils.getChannel(getContext()))) {
            llpClearCache.leftMargin = (int) (ScreenUtil.scaleForScreen(200) * dp3);
        } else {
            llpClearCache.leftMargin = (int) (ScreenUtil.scaleForScreen(130) * dp3);
        }
        ImageView clearCacheIv = root.findViewById(R.id.clear_cache_iv);
        clearCacheIv.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(100) * dp3);
        clearCacheIv.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(100) * dp3);
        TextView clearCacheTv = root.findViewById(R.id.clear_cache_tv);
        clearCacheTv.getPaint().setTextSize((ScreenUtil.scaleForScreen(28) * dp3));
        clearCacheLayout.setOnClickListener(this);

        //eye protect mode
        LinearLayout eyeScreenLayout = root.findViewById(R.id.eye_screen_layout);
        // The three switch rows follow one pattern. Each has 60-unit side padding, a 74-unit row
        // height and a 20-unit top margin. Each holds a 48-unit icon, 28-unit text offset 22 units
        // from the icon, and a 126 by 44 switch image.
        LinearLayout.LayoutParams llpEyeScreenLayout = (LinearLayout.LayoutParams) eyeScreenLayout.getLayoutParams();
        eyeScreenLayout.setPadding((int) (ScreenUtil.scaleForScreen(60) * dp3), 0, (int) (ScreenUtil.scaleForScreen(60) * dp3), 0);
        llpEyeScreenLayout.height = (int) (ScreenUtil.scaleForScreen(74) * dp3);
        llpEyeScreenLayout.topMargin = (int) (ScreenUtil.scaleForScreen(20) * dp3);
        ImageView eyeScreenIv = root.findViewById(R.id.eye_screen_iv);
        eyeScreenIv.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(48) * dp3);
        eyeScreenIv.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(48) * dp3);
        TextView eyeScreenTv = root.findViewById(R.id.eye_screen_txt);
        eyeScreenTv.getPaint().setTextSize((ScreenUtil.scaleForScreen(28) * dp3));
        ((LinearLayout.LayoutParams) eyeScreenTv.getLayoutParams()).leftMargin = (int) (ScreenUtil.scaleForScreen(22) * dp3);
        eyeScreenSwitch = root.findViewById(R.id.eye_screen_switch);
        eyeScreenSwitch.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(126) * dp3);
        eyeScreenSwitch.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(44) * dp3);
        eyeScreenSwitch.setOnClickListener(this);

        //bg music switch
        LinearLayout bgMusicLayout = root.findViewById(R.id.bg_music_layout);
        LinearLayout.LayoutParams llpBgMusicLayout = (LinearLayout.LayoutParams) bgMusicLayout.getLayoutParams();
        bgMusicLayout.setPadding((int) (ScreenUtil.scaleForScreen(60) * dp3), 0, (int) (ScreenUtil.scaleForScreen(60) * dp3), 0);
        llpBgMusicLayout.height = (int) (ScreenUtil.scaleForScreen(74) * dp3);
        llpBgMusicLayout.topMargin = (int) (ScreenUtil.scaleForScreen(20) * dp3);
        ImageView bgMusicIv = root.findViewById(R.id.bg_music_iv);
        bgMusicIv.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(48) * dp3);
        bgMusicIv.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(48) * dp3);
        TextView bgMusicTv = root.findViewById(R.id.bg_music_txt);
        bgMusicTv.getPaint().setTextSize((ScreenUtil.scaleForScreen(28) * dp3));
        ((LinearLayout.LayoutParams) bgMusicTv.getLayoutParams()).leftMargin = (int) (ScreenUtil.scaleForScreen(22) * dp3);
        bgMusicSwitch = root.findViewById(R.id.bg_music_switch);
        bgMusicSwitch.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(126) * dp3);
        bgMusicSwitch.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(44) * dp3);
        bgMusicSwitch.setOnClickListener(this);

        //score music switch
        LinearLayout musicLayout = root.findViewById(R.id.music_layout);
        LinearLayout.LayoutParams llpMusicLayout = (LinearLayout.LayoutParams) musicLayout.getLayoutParams();
        musicLayout.setPadding((int) (ScreenUtil.scaleForScreen(60) * dp3), 0, (int) (ScreenUtil.scaleForScreen(60) * dp3), 0);
        llpMusicLayout.height = (int) (ScreenUtil.scaleForScreen(74) * dp3);
        llpMusicLayout.topMargin = (int) (ScreenUtil.scaleForScreen(20) * dp3);
        ImageView musicIv = root.findViewById(R.id.music_iv);
        musicIv.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(48) * dp3);
        musicIv.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(48) * dp3);
        TextView musicTv = root.findViewById(R.id.music_txt);
        musicTv.getPaint().setTextSize((ScreenUtil.scaleForScreen(28) * dp3));
        ((LinearLayout.LayoutParams) musicTv.getLayoutParams()).leftMargin = (int) (ScreenUtil.scaleForScreen(22) * dp3);
        musicSwitch = root.findViewById(R.id.music_switch);
        musicSwitch.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(126) * dp3);
        musicSwitch.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(44) * dp3);
        musicSwitch.setOnClickListener(this);

        // The two music switches default to on when no value is stored. The eye-screen switch
        // reads is_open_eye_screen_model with getBoolean. The setters below write these same keys.
        bgMusicSwitch.setSelected(SpUtils.getDefault(getContext()).getBooleanOrDefault("switch_bg_music", true));
        musicSwitch.setSelected(SpUtils.getDefault(getContext()).getBooleanOrDefault("switch_music", true));
        eyeScreenSwitch.setSelected(SpUtils.getDefault(getContext()).getBoolean("is_open_eye_screen_model"));
    }

    @Override
    public void onClick(View v) {
        // Each switch toggle passes the opposite of its current selected state, so the view's
        // state decides the new value.
        switch (v.getId()) {
            case R.id.feed_back_layout:
                openFeedback();
                break;
            case R.id.share_layout:
                shareApp();
                break;
            case R.id.clear_cache_layout:
                clearCache();
                break;
            case R.id.bg_music_switch:
                setBgMusicOn(!bgMusicSwitch.isSelected());
                break;
            case R.id.music_switch:
                setMusicOn(!musicSwitch.isSelected());
                break;
            case R.id.eye_screen_switch:
                applyEyeScreenMode(!eyeScreenSwitch.isSelected());
                break;
            default:
                break;
        }
    }

    /**
     * The success message is posted 500 ms later on the main handler instead of being shown at
     * once.
     */
    private void clearCache() {
        CacheManager.getInstance().clearCache(getContext());
        App.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showError("清除成功");
            }
        }, 500);

    }
    /**
     * Request code used when opening the overlay-permission settings screen.
     */
    private static final int REQUESTCODE_FOR_EYE_MODEL = 0;
    private static final String PACKAGE_URL_SCHEME = "package:";
    /**
     * On Android 6.0 (M) and later the mask needs the overlay permission. Without it, the user is
     * sent to the system settings screen and the requested state is not applied, so the tap must
     * be repeated after granting. Below M the state is applied directly.
     */
    private void applyEyeScreenMode(boolean selected) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) { //若未授权则请求权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // Before Android 8.0 (O), the intent carries a package: URI so the settings page
                // opens for this app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    String packageName = ContextUtil.getPackageName();
                    Uri uri = Uri.parse(PACKAGE_URL_SCHEME + packageName);
                    intent.setData(uri);
                }
                startActivityForResult(intent, REQUESTCODE_FOR_EYE_MODEL);
            } else {
                setMusicPlaying(selected);
            }
        } else {
            setMusicPlaying(selected);
        }
    }

    private void openFeedback() {
        DialogManager dialogManager = new DialogManager();
        dialogManager.showFeedbackDialog((getActivity()));
    }
    /**
     * Opens the app-market page for this app's package, using the market package that ChannelUtils
     * returns.
     */
    private void shareApp() {
        AppMarketUtil.openAppMarket(getActivity(), ContextUtil.getPackageName(), ChannelUtils.getMarketPackage());
    }

    /**
     * Shows or hides the ScreenMask overlay, then stores and displays the eye-screen state. The
     * switch therefore changes only after the mask call has run.
     */
    private void setMusicPlaying(boolean selected) {
        if(selected)
            ScreenMask.getInstance().show();
        else
            ScreenMask.getInstance().hide();
        setEyeScreenOn(selected);
    }
    /**
     * Stores the flag in the default SpUtils store with putBoolean2, under the key initView reads,
     * then updates the switch image.
     */
    private void setBgMusicOn(boolean on) {
        SpUtils.getDefault(App.getContext()).putBoolean2("switch_bg_music", on);
        bgMusicSwitch.setSelected(on);
    }

    private void setMusicOn(boolean on) {
        SpUtils.getDefault(App.getContext()).putBoolean2("switch_music", on);
        musicSwitch.setSelected(on);
    }

    private void setEyeScreenOn(boolean on) {
        SpUtils.getDefault(App.getContext()).putBoolean2("is_open_eye_screen_model", on);
        eyeScreenSwitch.setSelected(on);
    }

}
