/*
 * Provides the shared base for the app's screens. onCreate sets full-screen window flags, inflates
 * the subclass layout, then calls the initBundle, handleIntent, initView and initData hooks in
 * that order. The class keeps one field each for the loading, message, retry, share and permission
 * dialogs, and closes any still showing in onDestroy. Permission requests store grant and deny
 * runnables by request code, and onRequestPermissionsResult posts the matching one to the main
 * handler. Request errors funnel through onRequestError, which sends the user to login, shows a
 * retry dialog or shows a custom toast, and most dialog changes are followed by
 * applyImmersiveMode.
 */
package com.fenmezo.gushi.ui.activity.base;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import anet.channel.util.Utils;

import app.core.net.ApiClient;
import app.core.net.ShareCallback;

import app.core.util.ChannelUtils;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.ShareBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.LoginActivity;
import com.fenmezo.gushi.ui.dialog.ErrorDialog;
import com.fenmezo.gushi.ui.dialog.LoadingDialog2;
import com.fenmezo.gushi.ui.dialog.PoemLoadingDialog;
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
     * Set to this in onCreate, so it is null before that call; it gives inner classes and lambdas
     * a short reference to the activity.
     */
    protected BaseActivity activity;
    protected final String tag = getClass().getSimpleName();
    /**
     * Read once per instance when the field initializer runs, using the application context, and
     * compared only in isSpecialChannel.
     */
    protected String channel = ChannelUtils.getChannel(App.getContext());

    private LoadingDialog2 messageDialog;
    private ShareDialog shareDialog;
    private ErrorDialog retryDialog;
    private PoemLoadingDialog loadingDialog;
    //创建toast对象
    private Toast toast;

    /**
     * Grant and deny runnables keyed by permission request code; entries are never removed here,
     * and a later request with the same code overwrites them.
     */
    private Map<Integer, Runnable> grantedCallbacks = new HashMap<>();
    private Map<Integer, Runnable> deniedCallbacks = new HashMap<>();

    private AlertDialog permissionDialog;

    /**
     * 请求错误后可重试对话框
     */
    private void showRetryDialog() {
        // Returns early while the dialog is visible so repeated errors do not stack dialogs; the
        // instance is created once and reused afterwards.
        if (retryDialog != null && retryDialog.isShowing()) {
            return;
        }
        if (null == retryDialog) {
            retryDialog = new ErrorDialog(this, new ErrorDialog.ErrorListener() {
                @Override
                public void onRetry() {
                    // Delegates to the activity's onRetry hook, which does nothing unless a
                    // subclass overrides it.
                    BaseActivity.this.onRetry();
                }
            });
        }
        retryDialog.showErrorType(1);
        retryDialog.show();
    }

    /**
     * 分享dialog
     */
    private void showShareDialog(ShareBean bean, int type, UMShareListener shareListener) {
        // Any earlier share dialog is dismissed and dropped, so only one exists; a new one is
        // built on every call with the latest bean.
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        // Share type 5 passes 2 to the dialog, and every other type passes 1.
        if (type == 5) {
            shareDialog = new ShareDialog(this, bean, 2, shareListener);
        } else {
            shareDialog = new ShareDialog(this, bean, 1, shareListener);
        }
        shareDialog.show();
        // Closes any message dialog that is still up once the share dialog is on screen.
        dismissMessageDialog();
    }

    /**
     * <p class="note">请求权限</p>
     *
     * @param requestCode
     * @param grantRunnable  已授予权限的回调
     * @param deniedRunnable 权限被拒绝的回调
     */
    public void requestPermission(int requestCode, String permission, Runnable grantRunnable, Runnable deniedRunnable) {
        // Below API 23 runtime permissions do not exist, so the grant runnable is posted at once
        // without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Posting rather than calling directly makes the runnable run on the main thread after
            // this method returns, the same as in the pre-23 case.
            App.getMainHandler().post(grantRunnable);
            return;
        }

        if (isPermissionGranted(permission)) {
            App.getMainHandler().post(grantRunnable);
        } else {
            // The callbacks must be stored before requestPermissions, because
            // onRequestPermissionsResult looks them up by this same request code.
            grantedCallbacks.put(requestCode, grantRunnable);
            deniedCallbacks.put(requestCode, deniedRunnable);

            requestPermissions(new String[]{permission}, requestCode);
            // Sets the full-screen flags again 150 ms after the system request dialog is launched.
            App.getMainHandler().postDelayed(() -> applyImmersiveMode(), 150);
        }
    }

    /**
     * Follows the same flow as requestPermission for several permissions. The grant runnable is
     * posted at once only when every permission is already granted; otherwise the whole array is
     * requested under one code.
     */
    public void requestPermissions2(int requestCode, String[] permissions, Runnable grantRunnable, Runnable deniedRunnable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            App.getMainHandler().post(grantRunnable);
            return;
        }

        if (isAllPermissionsGranted(permissions)) {
            App.getMainHandler().post(grantRunnable);
        } else {
            grantedCallbacks.put(requestCode, grantRunnable);
            deniedCallbacks.put(requestCode, deniedRunnable);

            requestPermissions(permissions, requestCode);
            App.getMainHandler().postDelayed(() -> applyImmersiveMode(), 150);
        }
    }

    public void requestShare(int type, int id, UMShareListener shareListener) {
        // Fetches the share info first. onSuccess shows the dialog for the returned bean, and
        // onError goes through onRequestFailed, which ends in a toast.
        ApiClient.requestShareInfo(type, id, new ShareCallback() {
            @Override
            public void onSuccess(ShareBean shareBean) {
                showShareDialog(shareBean, type, shareListener);
                // Runs 300 ms later so the flags are set again after the share dialog has been
                // shown.
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyImmersiveMode();
                    }
                }, 300);
            }

            @Override
            public void onError(int code, String retMsg) {
                BaseActivity.this.onRequestFailed(code, retMsg);
            }
        });
    }

    /**
     * Kept as a public alias, so callers and onRequestError all end in the custom toast.
     */
    public void showToast(String message) {
        showCustomToast(message);
    }

    /**
     * Cancels the previous toast before building a new one, so rapid calls replace the message
     * instead of queuing toasts.
     */
    public void showCustomToast(String message) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = new Toast(this);
        toast.setDuration(2500);
        toast.setGravity(Gravity.FILL_VERTICAL, 0, 0);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.transient_notification, null);
        TextView tv = view.findViewById(R.id.message);
        tv.setText(message);
        tv.setTextColor(Color.WHITE);
        tv.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.em15));
        tv.getPaint().setFakeBoldText(false);
        toast.setView(view);

        // Slides the toast view from 200 px below to 100 px above its laid-out position over 2000
        // ms, starting right after show.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 200, -100);
        objectAnimator.setDuration(2000);
        toast.show();
        objectAnimator.start();
    }

    /**
     * Creates the dialog once and reuses it; each call replaces its message and progress colors,
     * and resId may be empty.
     */
    public void showMessageDialog(String toastMessage, int... resId) {
        if (null == messageDialog) {
            messageDialog = new LoadingDialog2(this);
        }
        messageDialog.setMessage(toastMessage);
        messageDialog.setProgressColors(resId);
        messageDialog.show();
        applyImmersiveMode();
    }

    /**
     * Only LIBAI shows anything: a new poem loading dialog is created whenever none is visible.
     * Any other type only sets the immersive flags again.
     */
    public void showLoading(LoadingType loadingType) {
        switch (loadingType) {
            case LIBAI:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    return;
                }

                loadingDialog = new PoemLoadingDialog(this);
                loadingDialog.show();
                break;
        }
        applyImmersiveMode();
    }

    /**
     * 错误处理方法
     *
     * @param errorCode    接口返回的错误状态码
     * @param message      接口返回的错误提示信息
     * @param showDialog   是否弹框提示
     */
    @Override
    public void onRequestError(int errorCode, String message, boolean showDialog) {
        // 登陆过期
        if (errorCode == 309) {
            // The stored user is replaced with an empty UserInfo, login opens and this activity
            // finishes; the method returns before setting the immersive flags again.
            showToast(message);
            UserSessionManager.getInstance().updateUserInfo(new UserInfo());
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        } else {
            // For other codes, any loading and message dialogs are closed first, so the retry
            // dialog or toast is not left underneath them.
            dismissLoading();
            dismissMessageDialog();
            // showDialog chooses between the retry dialog, whose button calls onRetry, and a toast
            // with the server message; onRequestFailed always passes false.
            if (showDialog && errorCode != 309) {
                Log.d("wys", "[disposeErrorRequest] msg:" + message);
                showRetryDialog();
            } else {
                showToast(message);
            }
        }
        applyImmersiveMode();
    }

    /**
     * 是否允许安装包权限
     *
     * @return
     */
    public boolean canRequestInstallPackages() {
        // From API 26 the answer comes from the package manager's install permission check; older
        // versions always report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断是否拥有单个权限
     * <p>
     * 6.0 permission granted before
     *
     * @param permission 需要检测的权限
     * @return true 已经授权
     */
    public boolean isPermissionGranted(String permission) {
        // Below API 23 permissions are granted at install time, so true is returned without a
        // check.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    public boolean isAllPermissionsGranted(String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            for (String per : permissions) {
                if (!isPermissionGranted(per)) {
                    return false;
                }
            }
            return true;
        }
    }

    public void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestFailed(int errorCode, String message) {
        // Always takes the toast path. For example, onRequestFailed(500, msg) closes the dialogs
        // and shows msg, while code 309 still goes to login.
        onRequestError(errorCode, message, false);
    }

    protected View getContentView() {
        // Returns the content frame under the decor view that holds the layout set by
        // setContentView.
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK, so share flows that return through an activity
        // result can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 当activity被创建时被调用。
     *
     * @param savedInstanceState 存放activity的一些状态，第一次被创建时，值为Ｎull。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // 设置全屏模式
        final Window window = getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        // Hides the navigation bar through the window attributes before any content is set;
        // applyImmersiveMode sets the decor view flags as well.
        attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.setAttributes(attrs);
        // requestWindowFeature must run before setContentView or the platform throws, which is why
        // the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on for as long as this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        applyImmersiveMode();

        // Subclasses supply the layout. Once it is set, the hooks run in a fixed order: saved
        // state, launching intent, views, then data, so initView can already find its views.
        int layoutId = getLayoutId();
        setContentView(layoutId);

        initBundle(savedInstanceState);
        Intent intent = getIntent();
        // handleIntent is skipped only when there is no intent.
        if (intent != null) {
            handleIntent(intent);
        }
        initView();
        initData();
        // 应用统计
        PushAgent.getInstance(Utils.context).onAppStart();
    }

    /**
     * @return 返回布局资源id
     */
    public abstract int getLayoutId();

    public void initBundle(Bundle savedInstanceState) {
    }

    public void handleIntent(Intent intent) {
    }

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public void initData() {
    }

    public void onPreload() {
    }

    @Override
    protected void onDestroy() {
        // Closes every dialog field that is still showing, so none is left attached to a destroyed
        // window.
        super.onDestroy();
        // Dialogs still open are closed when the activity is destroyed.
        dismissMessageDialog();
        dismissLoading();
        dismissRetryDialog();
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume so the analytics library can time the
        // session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result decides. If it is granted, the stored grant runnable is
        // posted, otherwise the deny runnable; a missing runnable is ignored.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Runnable runnable = grantedCallbacks.get(requestCode);
            if (runnable != null) {
                App.getMainHandler().post(runnable);
            }
        } else {
            Runnable runnable = deniedCallbacks.get(requestCode);
            if (runnable != null) {
                App.getMainHandler().post(runnable);
            }

            // At most one settings prompt is shown; a further denial while it is visible only runs
            // the deny callback.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("请开启相关权限")
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton("开启权限", (dialog, which) -> {
                        dialog.dismiss();

                        // The positive button picks a settings screen by the lowercased
                        // Build.BRAND, and every brand not listed gets the app details page.
                        if (TextUtils.equals(Build.BRAND.toLowerCase(), "redmi")
                                || TextUtils.equals(Build.BRAND.toLowerCase(), "xiaomi")) {
                            openXiaomiPermissionSettings();
                        } else if (TextUtils.equals(Build.BRAND.toLowerCase(), "meizu")) {
                            openMeizuPermissionSettings();
                        } else if (TextUtils.equals(Build.BRAND.toLowerCase(), "huawei")
                                || TextUtils.equals(Build.BRAND.toLowerCase(), "honor")) {
                            openHuaweiPermissionSettings();
                        } else {
                            startActivity(createAppDetailsIntent());
                        }
                    })
                    .setCancelable(false)
                    .setOnDismissListener(dialog -> {
                        // Sets the immersive flags again whichever button closed the dialog.
                        applyImmersiveMode();
                    });
            permissionDialog = builder.create();
            permissionDialog.show();
            applyImmersiveMode();
        }
    }


    private Intent createAppDetailsIntent() {
        Intent intent = new Intent();
        //将新任务的标志添加到此intent
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 9 and later, opens the app details screen through a package URI built from this
        // app's package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            //直接打开该应用详情设置页
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            // The other branch targets the settings app's installed-app screen by class name and
            // passes the package as an extra.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return intent;
    }

    /**
     * 打开小米的权限设置
     */
    private void openXiaomiPermissionSettings() {
        // Tries two editor activities in turn, with the app details page as the last resort; a
        // failure to start one throws and moves on to the next.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivity(intent);
            } catch (Exception e1) {
                startActivity(createAppDetailsIntent());
            }
        }
    }

    //打开魅族
    private void openMeizuPermissionSettings() {
        // If no activity handles the vendor action, startActivity throws and the generic app
        // details page opens instead.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.fenmezo.gushi");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(createAppDetailsIntent());
        }
    }

    //打开华为
    private void openHuaweiPermissionSettings() {
        // Addresses the component by package and class name; when it cannot be started, the app
        // details page opens instead.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(createAppDetailsIntent());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("BaseActivity", "onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        applyImmersiveMode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("BaseActivity", "onSaveInstanceState");
    }

    /**
     * 应用沉浸式模式
     */
    public void applyImmersiveMode() {
        // The flag set depends on whether the SDK is at least KITKAT. It is applied to the decor
        // view, and any exception from that call is swallowed.
        final int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 0x00000800 | 0x00000400 | 0x00000200
                | 0x00000100
                | 0x00000004 | 0x00000002
                : 0x00000007 | 0x00000400 | 0x00000200 | 0x00000100;
        try {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } catch (Exception e) {
        }
    }

    /**
     * 取消重试对话框
     */
    public void dismissRetryDialog() {
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
    }

    protected boolean isSpecialChannel() {
        // True only for these four channel strings; equals is called on the literals, so a null
        // channel gives false.
        return "bubugao".equals(channel) || "youxuepai".equals(channel) ||
                "readboy".equals(channel) || "xiwo".equals(channel);
    }

    /**
     * Called when the user taps retry in the error dialog; empty by default.
     */
    protected void onRetry() {
    }

    /**
     * 广播接收者
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("HomeReceiver", "onReceive: action: " + action);
            // Handles only ACTION_CLOSE_SYSTEM_DIALOGS. Its reason extra is matched against four
            // strings and dispatched to the hooks below, and assist is only logged.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // 攔截home 鍵系統會發出android.intent.action.CLOSE_SYSTEM_DIALOGS  Action的廣播
                String reason = intent.getStringExtra("reason");
                Log.i("HomeReceiver", "reason: " + reason);

                // The literal is the receiver of equals, so a missing reason extra matches no
                // branch.
                if ("homekey".equals(reason)) {
                    Log.i("HomeReceiver", "homekey");
                    onHomeKeyPressed();
                    // 攔截到Home鍵後的操作方法
                } else if ("recentapps".equals(reason)) {
                    Log.i("HomeReceiver", "long press home key or activity switch");
                    onRecentAppsPressed();
                } else if ("lock".equals(reason)) {
                    Log.i("HomeReceiver", "lock");
                    onLockScreen();
                } else if ("assist".equals(reason)) {
                    Log.i("HomeReceiver", "assist");
                }
            }
        }
    }

    /**
     * 攔截到Home鍵後的操作方法  --重寫此方法即可
     */
    public void onHomeKeyPressed() {
    }

    /**
     * 攔截到long按下Home鍵後的操作方法 --重寫此方法即可
     */
    public void onRecentAppsPressed() {
    }

    /**
     * 按power鍵的操作方法 --重寫此方法即可
     */
    public void onLockScreen() {
    }

}
