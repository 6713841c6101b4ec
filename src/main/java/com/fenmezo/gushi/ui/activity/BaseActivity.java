/*
 * Base screen for the app's activities. onCreate sets up a landscape, fullscreen, screen-on,
 * immersive window, inflates the layout from getLayoutId, and then calls the hooks onBundleReady,
 * handleIntent, initView and onAfterCreate in that order. It holds the loading, message, confirm
 * and share dialogs, and it reapplies the immersive system UI flags after dialogs, errors and
 * permission requests. Permission requests keep granted and denied callbacks in two maps keyed by
 * request code, which onRequestPermissionsResult reads later. An exit broadcast, registered in
 * onCreate and unregistered in onDestroy, finishes the activity.
 */
package com.fenmezo.gushi.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import anet.channel.util.Utils;
import app.core.net.ApiClient;
import app.core.net.ShareCallback;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.ShareBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.dialog.ConfirmDialog;
import com.fenmezo.gushi.ui.dialog.LoadingDialog;
import com.fenmezo.gushi.ui.dialog.MessageDialog;
import com.fenmezo.gushi.ui.dialog.ShareDialog;
import com.fenmezo.gushi.ui.iview.BaseView;
import com.fenmezo.gushi.ui.iview.LoadingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    /**
     * Set to this in onCreate, so it is null until onCreate runs.
     */
    protected BaseActivity currentActivity;
    /**
     * Callbacks stored by requestPermission and requestPermissions2 when the system must be asked.
     * They are read in onRequestPermissionsResult and stay in the map afterwards, so reusing a
     * request code replaces the earlier callback.
     */
    private Map<Integer, Runnable> grantedCallbacks = new HashMap<>();
    private Map<Integer, Runnable> deniedCallbacks = new HashMap<>();

    /**
     * Resource id passed to setContentView in onCreate, after the window flags are set.
     */
    public abstract int getLayoutId();

    /**
     * Called from onCreate after the layout is inflated and handleIntent has run, so views can be
     * looked up here.
     */
    public abstract void initView();

    /**
     * Created in onCreate, so showLoading does nothing before onCreate. The other three dialogs
     * are created on first use.
     */
    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;
    private ShareDialog shareDialog;
    private ConfirmDialog confirmDialog;

    /**
     * Only LoadingType.LIBAI shows the loading dialog; other types skip the switch and only
     * reapply immersive mode.
     */
    public void showLoading(LoadingType type) {
        switch (type) {
            case LIBAI:
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                break;
        }
        setImmersiveMode();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The message dialog is created once and reused. The cancelable varargs are passed through
     * unchanged to MessageDialog.setCancelable.
     */
    public void showMessage(String msg, int... cancelable) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this);
        }
        messageDialog.setMessage(msg);
        messageDialog.setCancelable(cancelable);
        messageDialog.show();
        setImmersiveMode();
    }

    /**
     * Returns early while the dialog is already visible, so repeated errors do not stack dialogs.
     * The dialog is built once, with a listener that forwards confirmation to onConfirmClicked.
     */
    private void showConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) return;
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    onConfirmClicked();
                }
            });
        }

        confirmDialog.show();
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Empty default run when the confirm dialog is confirmed; subclasses override it to react.
     */
    protected void onConfirmClicked() {
    }

    public void dismissMessage() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    /**
     * Accepts null and dialogs that are already hidden.
     */
    public void dismissIfShowing(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    //显示分享页
    public void requestShare(int type, int id, UMShareListener shareListener) {
        // Fetches share data for the given type and id. A failure goes through onRequestFailed and
        // so ends as a toast.
        ApiClient.requestShareInfo(type, id, new ShareCallback() {
            @Override
            public void onError(int code, String msg) {
                onRequestFailed(code, msg);
            }

            @Override
            public void onSuccess(ShareBean shareBean) {
                showShareDialog(shareBean, type, shareListener);
                // Reapplies the immersive flags 300 ms after the share dialog is shown.
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setImmersiveMode();
                    }
                }, 300);
            }
        });
    }

    //显示分享页
    private void showShareDialog(ShareBean shareBean, int type, UMShareListener shareListener) {
        // Any previous share dialog is dismissed and dropped, so each request shows a fresh dialog
        // built from the new ShareBean.
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        // Type 5 gives ShareDialog mode 2; every other type gives mode 1.
        shareDialog = new ShareDialog(this, shareBean, type == 5 ? 2 : 1, shareListener);
        shareDialog.show();
        dismissMessage();
    }

    @Override
    public void onRequestFailed(int code, String msg) {
        // Passes showMessage=false, so a failed request ends as a toast rather than the confirm
        // dialog, unless the code is 309.
        onRequestError(code, msg, false);
    }

    /**
     * On Android 8.0 and later, asks PackageManager whether this app may request package installs.
     * Earlier versions have no such check, so the result is true.
     */
    public boolean canInstallPackages() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                return true;
            }
            return false;
        }
        return true;
    }

    public void requestPermission(int requestCode, String permission, Runnable grantedRunnable, Runnable deniedRunnable) {
        // 检查权限,这里Android版本小于6.0也直接调用success即可

        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23 permissions are granted at install time, so the granted callback is
            // posted to the main handler without asking.
            App.getMainHandler().post(grantedRunnable);
            return;
        }

        if (hasPermission(permission)) {
            App.getMainHandler().post(grantedRunnable);
        } else {
            // The callbacks are stored before the system request, because the answer arrives later
            // in onRequestPermissionsResult under the same request code.
            grantedCallbacks.put(requestCode, grantedRunnable);
            deniedCallbacks.put(requestCode, deniedRunnable);
            // 权限验证结果会被返回到activity的onRequestPermissionsResult方法中
            requestPermissions(new String[]{permission}, requestCode);
            // Reapplies the immersive flags 150 ms after the system permission request is
            // launched.
            App.getMainHandler().postDelayed(this::restoreImmersiveModeAfterPermission, 150);
        }
    }

    /**
     * 请求多个权限
     */
    public void requestPermissions2(int requestCode, String[] permissions, Runnable grantedRunnable, Runnable deniedRunnable) {
        // Same flow as requestPermission. The granted callback runs without asking only if every
        // permission in the array is already held.
        if (Build.VERSION.SDK_INT < 23) {
            App.getMainHandler().post(grantedRunnable);
            return;
        }

        if (hasPermissions(permissions)) {
            App.getMainHandler().post(grantedRunnable);
        } else {
            grantedCallbacks.put(requestCode, grantedRunnable);
            deniedCallbacks.put(requestCode, deniedRunnable);
            requestPermissions(permissions, requestCode);

            App.getMainHandler().postDelayed(this::restoreImmersiveModeAfterPermissions, 150);
        }
    }

    /**
     * 请求多个权限后恢复沉浸式
     */
    private void restoreImmersiveModeAfterPermissions() {
        setImmersiveMode();
    }

    /**
     * 请求单个权限后恢复沉浸式
     */
    private void restoreImmersiveModeAfterPermission() {
        setImmersiveMode();
    }

    /**
     * 服务器端报错
     */
    @Override
    public void onRequestError(int code, String msg, boolean showMessage) {
        // Code 309 clears the session by saving an empty UserInfo, opens LoginActivity and
        // finishes this screen. It returns before the loading and message dialogs are dismissed.
        if (code == 309) {
            showToast(msg);
            UserSessionManager.getInstance().updateUserInfo(new UserInfo());

            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        dismissLoading();
        dismissMessage();
        // When showMessage is true, msg is only logged and the generic confirm dialog is shown;
        // msg itself appears only in the toast branch.
        if (showMessage && code != 309) {
            Log.d("wys", "[disposeErrorRequest] msg:" + msg);
            showConfirmDialog();
        } else {
            showToast(msg);
        }

        setImmersiveMode();
    }

    /**
     * Below API 23 this is always true. Otherwise it is true only when checkSelfPermission reports
     * PERMISSION_GRANTED.
     */
    public boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            int res = checkSelfPermission(permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Stops at the first permission that is not granted. An empty array returns true, because the
     * loop never runs.
     */
    public boolean hasPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            for (String p : permissions) {
                int res = checkSelfPermission(p);
                if (res != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Cleared when a toast animation starts and set again when it ends, so showToast calls made
     * while a toast is animating are dropped.
     */
    private boolean toastEnabled = true;

    public void showToast(String msg) {
        if (!toastEnabled) return;
        // The cast relies on android.R.id.content being a FrameLayout, which lets the toast be
        // positioned with FrameLayout.LayoutParams.
        final FrameLayout contentView = (FrameLayout) getContentView();
        final TextView textViewl = new TextView(this);
        textViewl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textViewl.setGravity(Gravity.CENTER);
        //设置View的背景图片
        textViewl.setBackgroundResource(R.mipmap.bg_toast);
        //设置父布局参数（FrameLayout.LayoutParams）主要是设置子View在父View里的位置（靠左、靠右、居中）
        FrameLayout.LayoutParams layoutParmas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置其位置居中
        layoutParmas.gravity = Gravity.CENTER_HORIZONTAL;
        textViewl.setLayoutParams(layoutParmas);
        textViewl.setText(msg);
        textViewl.setTextColor(Color.WHITE);
        textViewl.getPaint().setTextSize(ScreenUtil.scaleForScreen(28));
        textViewl.getPaint().setFakeBoldText(false);
        contentView.addView(textViewl);
        // The view sits at the top of the content frame, centred horizontally, and the animation
        // slides it by a Y offset. With a screen height of 1080, height is 540, so the toast moves
        // from 640 px down to 440 px down over 2.5 s.
        int height = ScreenUtil.getScreenHeight() / 2;
        TranslateAnimation anim = new TranslateAnimation(0, 0, height + 100, height - 100);
        anim.setDuration(2500);
        // Fill before and fill after keep the toast at the animated offsets, so it does not flash
        // at the top of the frame before or after the slide.
        anim.setFillAfter(true);
        anim.setFillBefore(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                toastEnabled = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The TextView is removed when the animation ends, so each toast adds exactly one
                // temporary child to the content frame.
                contentView.removeView(textViewl);
                toastEnabled = true;
            }
        });
        textViewl.startAnimation(anim);
    }

    /**
     * Sets the flag back on so the next showToast displays even if a toast animation has not
     * reported its end.
     */
    public void resetToastEnabled() {
        toastEnabled = true;
    }

    protected View getContentView() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. From KitKat on it
     * uses SYSTEM_UI_FLAG_IMMERSIVE; on older versions it uses LOW_PROFILE. Any exception from
     * setSystemUiVisibility is swallowed.
     */
    public void setImmersiveMode() {
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 隐藏状态栏和底部虚拟按键
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;

        }
        try {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so the share SDK receives the result of the screens it
        // launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty hook called in onCreate after the layout and loading dialog exist, and before
     * handleIntent and initView.
     */
    public void onBundleReady(Bundle savedInstanceState) {
    }

    /**
     * Empty hook that receives the launch intent in onCreate, before initView.
     */
    public void handleIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;

        //退出的广播
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("action.exit");
        // Paired with unregisterReceiver in onDestroy. Any "action.exit" broadcast finishes every
        // BaseActivity that has been created and not yet destroyed.
        registerReceiver(exitReceiver, exitFilter);

        Window activityWindow = getWindow();
        WindowManager.LayoutParams attributes = activityWindow.getAttributes();
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activityWindow.setAttributes(attributes);

        // Must run before setContentView below, because Android rejects window feature requests
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Every subclass is locked to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setImmersiveMode();

        setContentView(getLayoutId());

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        onBundleReady(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {

            handleIntent(intent);
        }

        initView();

        onAfterCreate();

        // Notifies the push SDK on each activity creation, using the context held by
        // anet.channel.util.Utils.
        PushAgent.getInstance(Utils.context).onAppStart();
    }

    /**
     * Empty hook; it is the last subclass callback in onCreate, after initView.
     */
    public void onAfterCreate() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(exitReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent.onPause and onResume are paired with the activity lifecycle for analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reapplied on every resume, because returning from another screen or the settings app can
        // show the system bars again.
        setImmersiveMode();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every result must be granted for the granted callback to run. An interrupted request
        // with an empty grantResults is handled as denied.
        if (allGranted(grantResults)) {
            Runnable runnable = grantedCallbacks.get(requestCode);
            if (runnable != null) {
                App.getMainHandler().post(runnable);
            }
        } else {
            Runnable deniedRunnable = deniedCallbacks.get(requestCode);
            if (deniedRunnable != null) {
                App.getMainHandler().post(deniedRunnable);
            }

            // After posting the denied callback, a dialog that cannot be cancelled offers to open
            // the permission settings. Its dismiss listener reapplies immersive mode.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请开启相关权限");
            builder.setNegativeButton("取消", BaseActivity::dismissDialog);
            builder.setPositiveButton("开启权限", this::onOpenPermissionSettings);
            builder.setCancelable(false);
            builder.setOnDismissListener(this::onPermissionDialogDismiss);
            builder.create().show();
            setImmersiveMode();
        }
    }

    /**
     * An empty array counts as denied. For example, {GRANTED, DENIED} returns false at the second
     * entry, and {GRANTED, GRANTED} returns true.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onPermissionDialogDismiss(DialogInterface d) {
        setImmersiveMode();
    }

    /**
     * Build.BRAND is lowercased and matched: redmi and xiaomi open the MIUI editor, meizu opens
     * its security app, huawei and honor open the system manager, and any other brand opens the
     * standard app details screen.
     */
    private void onOpenPermissionSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        String brand = Build.BRAND;
        if (TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils
                .equals(brand.toLowerCase(),
                        "xiaomi")) {
            openMiuiPermissionSettings();
        } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
            openMeizuPermissionSettings();
        } else if (TextUtils.equals(brand.toLowerCase(), "huawei")
                || TextUtils.equals(brand.toLowerCase(), "honor")) {
            openHuaweiPermissionSettings();
        } else {
            startActivity(createAppDetailsIntent());
        }
    }

    /**
     * Tries the MIUI PermissionsEditorActivity first, then AppPermissionsEditorActivity if
     * starting it throws, and finally the standard app details screen.
     */
    private void openMiuiPermissionSettings() {
        try {
            Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            appIntent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            appIntent.putExtra("extra_pkgname", getPackageName());
            startActivity(appIntent);
        } catch (Exception e) {
            try {
                Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                appIntent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                appIntent.putExtra("extra_pkgname", getPackageName());
                startActivity(appIntent);
            } catch (Exception miuiException) {
                startActivity(createAppDetailsIntent());
            }
        }
    }

    private void openMeizuPermissionSettings() {
        // 打开魅族的安全管理
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Passes a fixed package name string, unlike the other branches, which use
            // getPackageName().
            intent.putExtra("packageName", "com.fenmezo.gushi");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(createAppDetailsIntent());
        }
    }

    /**
     * Opens the main permission manager screen and passes no package name. If starting it throws,
     * it falls back to the app details screen.
     */
    private void openHuaweiPermissionSettings() {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(createAppDetailsIntent());
        }
    }

    /**
     * From API 9 it uses the APPLICATION_DETAILS_SETTINGS action with a package: URI. Older
     * versions target the InstalledAppDetails component with the package passed as an extra. The
     * two conditions together cover every SDK value.
     */
    private Intent createAppDetailsIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return localIntent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("BaseActivity", "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("BaseActivity", "onRestoreInstanceState");
    }

    /**
     * Created when the instance is constructed, so it already exists when onCreate registers it.
     */
    private ExitReceiver exitReceiver = new ExitReceiver();

    class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.finish();
        }
    }

    /**
     * Handles ACTION_CLOSE_SYSTEM_DIALOGS and uses its "reason" extra to call onHomePressed,
     * onRecentAppsPressed or onLockPressed. An "assist" reason is only logged, and any other
     * action or reason does nothing.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("HomeReceiver", "onReceive: action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Log.i("HomeReceiver", "reason: " + reason);

                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    // 短按Home键
                    Log.i("HomeReceiver", "homekey");
                    onHomePressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    // 长按Home键 或者 activity切换键
                    Log.i("HomeReceiver", "long press home key or activity switch");
                    onRecentAppsPressed();
                } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                    // 锁屏
                    Log.i("HomeReceiver", "lock");
                    onLockPressed();
                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    Log.i("HomeReceiver", "assist");
                }
            }
        }
    }

    /**
     * Extra key and the reason values that HomeKeyReceiver compares against.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

    /**
     * Empty hook called for the "homekey" reason.
     */
    public void onHomePressed() {
    }

    /**
     * Empty hook called for the "recentapps" reason.
     */
    public void onRecentAppsPressed() {
    }

    /**
     * Empty hook called for the "lock" reason.
     */
    public void onLockPressed() {

    }
}
