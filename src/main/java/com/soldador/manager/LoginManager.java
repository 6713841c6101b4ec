/*
 * Runs a multi-dialog login and profile flow for a BaseActivity and acts as the RegruleView for
 * the LoginRequest presenter built in the constructor. loadData starts the rule request, and
 * showRegrule then shows either a rules dialog or channel-dependent login options. Each option
 * leads to a platform SDK login or a phone login that is handed to the presenter. The other view
 * callbacks move the flow on: they open the profile dialog, start the code countdown, or finish by
 * saving an avatar value, notifying LoginCallback, resetting ActManager.isShowed and dismissing
 * every dialog. Avatar editing goes from picker to permission, camera or gallery, crop and upload,
 * and the host activity must forward its results to handleActivityResult.
 */
package com.soldador.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.core.util.ChannelUtils;
import app.core.util.ImageCropper;
import app.core.util.SpUtils;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

import com.fenmezo.businesscommon.callback.DetailCallback;
import com.fenmezo.businesscommon.model.DetailInfo;
import com.fenmezo.gushi.bean.response.RegruleInfoBean;
import com.fenmezo.gushi.bean.response.UploadAuthBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.presenter.LoginRequest;
import com.fenmezo.gushi.ui.activity.LoginActivity;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.BottomSheetDialog;
import com.fenmezo.gushi.ui.dialog.ChannelDialog;
import com.fenmezo.gushi.ui.dialog.LoginDialog;
import com.fenmezo.gushi.ui.dialog.ProfileEditDialog;
import com.fenmezo.gushi.ui.dialog.ProgressDialog;
import com.fenmezo.gushi.ui.dialog.ProtocolDialog;
import com.fenmezo.gushi.ui.dialog.SkipInfoDialog;
import com.fenmezo.gushi.ui.dialog.ShareDialog2;
import com.fenmezo.gushi.ui.iview.RegruleView;
import com.callerex.extralib.oss.OssUploader;
import com.callerex.extralib.oss.UploadListener;
import com.wys.cp.PlatformSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 登陆相关
 */

public class LoginManager implements RegruleView {

    private BaseActivity activity;
    private LoginCallback callback;
    private LoginDialog phoneDialog;
    private SkipInfoDialog confirmDialog;
    private ProfileEditDialog profileDialog;
    private BottomSheetDialog pickerDialog;
    /**
     * Holds the last platform SDK login result and is overwritten even with null. It prefills the
     * profile dialog and supplies imageUrl when a login completes.
     */
    private DetailInfo userInfo;
    /**
     * photoUri is the crop source (the camera target or the gallery pick) and cropUri is the crop
     * output. Both must survive from launching the external activity until handleActivityResult
     * runs.
     */
    private Uri photoUri, cropUri;
    /**
     * Path of the latest crop output, set only by createAvatarUri and passed to the profile dialog
     * once the crop decodes.
     */
    private String avatarPath;
    private LoginRequest presenter;
    private ShareDialog2 rulesDialog;
    private ProtocolDialog protocolDialog;
    private ChannelDialog thirdPartyDialog;

    public LoginManager(BaseActivity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.presenter = new LoginRequest(this);
    }

    /**
     * Unlike the other dialogs, the picker is built once and reused. Each choice asks the activity
     * for permissions with a grant action and a deny action, and every deny reports through
     * onRequestFailed.
     */
    private void showPickerDialog() {
        if (pickerDialog == null) {
            pickerDialog = new BottomSheetDialog(activity, new BottomSheetDialog.BottomSheetListener() {
                @Override
                public void onPickPhoto() {
                    //相册
                    final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    activity.requestPermissions2(1001, permissions,
                            new Runnable() {//授权成功
                                @Override
                                public void run() {
                                    // 273 is the request code that handleActivityResult treats as
                                    // a gallery pick.
                                    ImageCropper.openGallery(activity, 273);
                                }
                            },
                            new Runnable() {//拒绝授权
                                @Override
                                public void run() {
                                    onRequestFailed(-1, "权限未开启");
                                }
                            }
                    );
                }

                @Override
                public void onTakePhoto() {
                    //相机
                    final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    activity.requestPermissions2(1000, permissions,
                            new Runnable() {//授权成功
                                @Override
                                public void run() {
                                    // The grant action checks all three permissions again before
                                    // touching external storage and reports a failure if any of
                                    // them is missing.
                                    if (activity.isAllPermissionsGranted(permissions)) {
                                        // Each shot gets a file named with the current time in
                                        // milliseconds under the camera folder of external
                                        // storage. Missing parent folders are created first.
                                        String photoFileString = Environment.getExternalStorageDirectory().
                                                getPath() + "/gsEdu/camera/" + System.currentTimeMillis() + ".png";
                                        File f = new File(photoFileString);
                                        if (!f.getParentFile().exists()) {
                                            f.getParentFile().mkdirs();
                                        }
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            photoUri = FileProvider.getUriForFile(activity, "com.fenmezo.gushi.fileprovider", f);
                                        } else {
                                            photoUri = Uri.fromFile(f);
                                        }
                                        // photoUri stays in the field because the camera writes
                                        // the picture there and the 272 branch of
                                        // handleActivityResult crops from it.
                                        ImageCropper.openCamera(activity, photoUri, 272);
                                    } else {
                                        onRequestFailed(-1, "权限未开启");
                                    }
                                }
                            },
                            new Runnable() {//拒绝授权
                                @Override
                                public void run() {
                                    onRequestFailed(-1, "权限未开启");
                                }
                            }
                    );
                }
            });
        }
        pickerDialog.show();
    }

    /**
     * Reached when the profile step is skipped. Confirming ends the flow the same way the success
     * callbacks do.
     */
    private void showConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new SkipInfoDialog(activity, new SkipInfoDialog.SkipInfoListener() {
            @Override
            public void onConfirm() {
                LoginManager.this.callback.onLoginFinished();
                ActManager.isShowed = false;
                dismissDialogs();
            }
        });
        confirmDialog.show();
    }

    /**
     * Rebuilt on every call unless it is already showing. On confirm, a chosen avatar is uploaded
     * first; otherwise the name and invite code are sent right away.
     */
    private void showProfileDialog() {
        if (profileDialog != null && profileDialog.isShowing()) {
            return;
        }
        profileDialog = new ProfileEditDialog(activity, new ProfileEditDialog.ProfileEditListener() {
            @Override
            public void onSkip() {
                showConfirmDialog();
            }

            @Override
            public void onConfirm(String nickName, String inviteCode, String avatarSrc) {
                // With an avatar, uploadAvatar reads the name and invite code back from the dialog
                // after the upload finishes, and these arguments go unused.
                if (!TextUtils.isEmpty(avatarSrc)) {
                    uploadAvatar(avatarSrc);
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("nickName", nickName);
                map.put("inviteCode", inviteCode);
                presenter.updateUser(map);
            }

            @Override
            public void onAvatarClick() {
                showPickerDialog();
            }

            @Override
            public void close() {
                LoginManager.this.callback.onLoginFinished();
                ActManager.isShowed = false;
                dismissDialogs();
            }
        });
        profileDialog.show();
        //展示用户设置信息
        if (userInfo != null) {
            profileDialog.fillUserInfo(userInfo);
        }
    }

    /**
     * Works in two steps: it fetches temporary credentials from oss/jur, then uploads the file
     * with them. The progress dialog is dismissed on every success and failure path.
     */
    private void uploadAvatar(final String filePath) {

        final ProgressDialog uploadDialog = new ProgressDialog(activity);
        uploadDialog.setMessage("上传中...");
        uploadDialog.show();

        RequestParams param = new RequestParams();
        param.put("type", "1");
        ApiClient.request("oss/jur","oss/jur", param, new JsonCallback<UploadAuthBean>(UploadAuthBean.class) {
            @Override
            public void onSuccess(UploadAuthBean bean) {
                //基于STS服务签名文件上传
                String sessionToken = bean.getResponse().getCredentials().getSecurityToken();
                String ak = bean.getResponse().getCredentials().getAccessKeyId();
                String sk = bean.getResponse().getCredentials().getAccessKeySecret();
                // The object name is the server-given path plus .png, and the same name is sent as
                // headPic, so the user record points at the uploaded object.
                final String objectName = bean.getFilePath() + ".png";

                OssUploader.upload(activity, sessionToken, ak, sk, objectName, filePath, new UploadListener() {
                    @Override
                    public void onSuccess(String eTag, String requestId) {
                        uploadDialog.dismiss();
                        Map<String, String> map = new HashMap<>();
                        map.put("headPic", objectName);
                        // The name and invite code are read from the profile dialog when the
                        // upload completes, so that dialog must still exist at that point.
                        map.put("nickName", profileDialog.getNameText());
                        map.put("inviteCode", profileDialog.getContentText());
                        presenter.updateUser(map);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long prospress, long maxsize) {
                        // Converts bytes to a fraction of the total; for example, 512 of 1024
                        // bytes gives 0.5.
                        uploadDialog.setProgress((prospress * 1.0f) / maxsize);
                    }

                    // Either exception may be null. Both are only printed, and the user sees a
                    // single network message through onRequestFailed.
                    @Override
                    public void onFailure(Exception clientExcepion, Exception serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常，如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            serviceException.printStackTrace();
                        }
                        uploadDialog.dismiss();
                        onRequestFailed(-1, "头像上传失败，请检查您的网络后重试");
                    }
                });

            }

            @Override
            public void onFailure(int code, String message) {
                uploadDialog.dismiss();
                onRequestFailed(code, message);
            }
        });
    }

    /**
     * Dismisses every dialog created so far but keeps the references, so later show calls reuse or
     * replace them.
     */
    private void dismissDialogs() {
        if (phoneDialog != null) {
            phoneDialog.dismiss();
        }
        if (profileDialog != null) {
            profileDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (pickerDialog != null) {
            pickerDialog.dismiss();
        }
        if (protocolDialog != null) {
            protocolDialog.dismiss();
        }
        if (thirdPartyDialog != null) {
            thirdPartyDialog.dismiss();
        }
        if (rulesDialog != null) {
            rulesDialog.dismiss();
        }
    }

    /**
     * Each call creates a new timestamped target under the avatar folder, records its path in
     * avatarPath and returns a plain file Uri for the crop output.
     */
    private Uri createAvatarUri() {
        String avatarFileString = Environment.getExternalStorageDirectory().
                getPath() + "/gsEdu/avatar/" + System.currentTimeMillis() + ".png";
        avatarPath = avatarFileString;
        File af = new File(avatarFileString);
        if (!af.getParentFile().exists()) {
            af.getParentFile().mkdirs();
        }
        return Uri.fromFile(af);
    }

    /**
     * Despite its name, this RegruleView callback takes a union id and opens the phone dialog with
     * it, so a later code login carries that id.
     */
    @Override
    public void showToast(String unionId) {
        showLoginDialog(unionId);
    }

    /**
     * Two specific channels get login type 3; every other channel gets type 2.
     */
    private void showLoginDialog(String unionId) {
        String channel = ChannelUtils.getChannel(App.getContext());
        if ("bubugao".equals(channel) || "xiaomi".equals(channel)) {
            showPhoneLoginWithCallback(3, unionId);
        } else {
            showPhoneLoginWithCallback(2, unionId);
        }
    }

    /**
     * Opens phone login with an empty union id.
     */
    private void showPhoneLoginDialog(int type) {
        showPhoneLoginWithCallback(type, "");
    }

    /**
     * Returns early while the phone dialog is showing; otherwise a new dialog replaces the old
     * reference. The login type is applied after show().
     */
    private void showPhoneLoginWithCallback(int type, final String unionId) {
        if (phoneDialog != null && phoneDialog.isShowing()) {
            return;
        }
        phoneDialog = new LoginDialog(activity, new LoginDialog.LoginDialogListener() {
            @Override
            public void onSkip() {
                showProfileDialog();
                //弹窗埋点
                EventTracker.onEvent(App.getContext(), "clickLoginskip");
            }

            @Override
            public void onPasswordLogin(String phone, String password) {
                // Starts a password login and shows the activity's blocking message dialog, which
                // the result callbacks dismiss.
                presenter.loginWithPassword(phone, password);
                activity.showMessageDialog("", -1);
            }

            @Override
            public void onBindLogin(String phone, String code) {
                // Bind and code login validate in the same order: phone present, code present,
                // phone is 1 followed by ten digits, code exactly six digits. The first failure
                // shows a toast and stops. For example, a ten-digit phone fails the third check.
                if (TextUtils.isEmpty(phone)) {
                    phoneDialog.showToast("请填写手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    phoneDialog.showToast("请填写验证码");
                    return;
                }
                if (!phone.matches("^(1)\\d{10}$")) {
                    phoneDialog.showToast("请输入正确的手机号");
                    return;
                }
                if (!code.matches("^\\d{6}$")) {
                    phoneDialog.showToast("验证码格式错误");
                    return;
                }
                // Once both fields pass, this calls bindTel rather than a login call.
                presenter.bindTel(phone, code);
                activity.showMessageDialog("", -1);
            }

            @Override
            public void onSendCode(String phone) {
                // Sending a code only checks that the phone is non-empty, not that it is well
                // formed.
                if (TextUtils.isEmpty(phone)) {
                    phoneDialog.showToast("请填写手机号");
                    return;
                }
                presenter.sendCode(phone);
            }

            @Override
            public void onProtocolClick(ProtocolDialog.Type type) {
                //隐私政策、用户服务协议
                showProtocolDialog(type);
            }

            @Override
            public void onCodeLogin(String phone, String code) {
                if (TextUtils.isEmpty(phone)) {
                    phoneDialog.showToast("请填写手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    phoneDialog.showToast("请填写验证码");
                    return;
                }
                if (!phone.matches("^(1)\\d{10}$")) {
                    phoneDialog.showToast("请输入正确的手机号");
                    return;
                }
                if (!code.matches("^\\d{6}$")) {
                    phoneDialog.showToast("验证码格式错误");
                    return;
                }
                // Uses the unionId captured when this dialog was built, which is empty when the
                // dialog was opened through showPhoneLoginDialog.
                presenter.loginWithUnionId(phone, code, unionId);
                activity.showMessageDialog("", -1);
            }
        });
        phoneDialog.show();
        phoneDialog.setLoginType(type);
    }


    @Override
    public void showRegrule(RegruleInfoBean result) {
        // The rules are used only when the flag is set and the list is non-empty; otherwise the
        // normal login options appear.
        if (result != null && result.isFlag() &&
                result.getRule() != null && result.getRule().size() > 0) {
            StringBuilder content = new StringBuilder();
            ArrayList<String> rule = result.getRule();
            // Joins the lines with a newline between each pair and none at the end, so the list a,
            // b becomes a, newline, b.
            for (int i = 0; i < rule.size(); i++) {
                content.append(rule.get(i));
                if (i != rule.size() - 1) {
                    content.append("\n");
                }
            }
            //展示规则弹窗
            showRulesDialog(content.toString());
        } else {
            //展示登录选项
            showLoginOptions();
        }
    }

    /**
     * Offers three options: platform SDK login reported as type 3 with detail.author, a
     * channel-dependent switch to the chooser or phone login, and platform SDK login reported as
     * type 5 with detail.text.
     */
    private void showRulesDialog(String content) {
        if (rulesDialog != null && rulesDialog.isShowing()) {
            return;
        }
        rulesDialog = new ShareDialog2(activity, content, new ShareDialog2.OptionListener() {
            @Override
            public void onOptionOne() {
                //布布部落授权
                PlatformSdk.getInstance().login(activity, new DetailCallback() {
                    @Override
                    public void onDetailLoaded(DetailInfo detail) {
                        // userInfo is overwritten even when detail is null, so a later success
                        // callback saves no avatar value for this attempt.
                        userInfo = detail;
                        if (detail != null) {
                            presenter.thirdPartyLogin(3, detail.author, detail.title, detail.audioUrl);
                            Log.d("LoginManager", "[loginSucc]  nickName：" + detail.audioUrl +
                                    ",openId:" + detail.title + ",unionid:" + detail.author);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        onRequestFailed(errCode, errMsg);
                    }
                });
                //弹窗埋点
                EventTracker.onEvent(App.getContext(), "clickLoginBubugao");
            }

            @Override
            public void onOptionTwo() {
                //展示手机号登录、或三方登录
                if ("huawei".equals(ChannelUtils.getChannel(activity))) {
                    showThirdPartyLogin();
                } else {
                    //展示手机号登录
                    showPhoneLoginDialog(1);
                }
                // Only option two dismisses the rules dialog here; the SDK options do not.
                rulesDialog.dismiss();
            }

            @Override
            public void onOptionThree() {
                PlatformSdk.getInstance().login(activity, new DetailCallback() {
                    @Override
                    public void onDetailLoaded(DetailInfo detail) {
                        userInfo = detail;
                        if (detail != null) {
                            presenter.thirdPartyLogin(5, detail.text, detail.title, detail.audioUrl);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        onRequestFailed(errCode, errMsg);
                    }
                });
            }
        });
        rulesDialog.show();
    }

    /**
     * A login chooser with four routes: platform SDK as type 3, phone login type 1, platform SDK
     * as type 5, and platform SDK followed by checkAccountAuth(1, detail.author) instead of a
     * direct login.
     */
    private void showThirdPartyLogin() {
        if (thirdPartyDialog != null && thirdPartyDialog.isShowing()) {
            return;
        }
        thirdPartyDialog = new ChannelDialog(activity, new ChannelDialog.ChannelActionListener() {
            @Override
            public void onPrimaryOption() {
                //布布部落授权
                PlatformSdk.getInstance().login(activity, new DetailCallback() {
                    @Override
                    public void onDetailLoaded(DetailInfo detail) {
                        userInfo = detail;
                        if (detail != null) {
                            presenter.thirdPartyLogin(3, detail.author, detail.title, detail.audioUrl);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        onRequestFailed(errCode, errMsg);
                    }
                });
                //弹窗埋点
                EventTracker.onEvent(App.getContext(), "clickLoginBubugao");
            }

            @Override
            public void onSecondaryOption() {
                //展示手机号登录
                EventTracker.onEvent(activity, "clickLoginMobilePhone");
                showPhoneLoginDialog(1);
            }

            @Override
            public void onTertiaryOption() {
                PlatformSdk.getInstance().login(activity, new DetailCallback() {
                    @Override
                    public void onDetailLoaded(DetailInfo detail) {
                        userInfo = detail;
                        if (detail != null) {
                            presenter.thirdPartyLogin(5, detail.text, detail.title, detail.audioUrl);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        onRequestFailed(errCode, errMsg);
                    }
                });
            }

            @Override
            public void onQuaternaryOption() {
                //华为账号
                //三方登录埋点
                EventTracker.onEvent(activity, "clickLoginHuawei");

                PlatformSdk.getInstance().login(activity, new DetailCallback() {
                    @Override
                    public void onDetailLoaded(DetailInfo detail) {
                        userInfo = detail;
                        if (detail != null) {
                            presenter.checkAccountAuth(1, detail.author);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        onRequestFailed(errCode, errMsg);
                    }
                });
            }
        });
        thirdPartyDialog.show();
    }

    /**
     * Created fresh unless it is already showing. The protocol type is applied after show().
     */
    private void showProtocolDialog(ProtocolDialog.Type type) {
        if (protocolDialog != null && protocolDialog.isShowing()) {
            return;
        }
        protocolDialog = new ProtocolDialog(activity);
        protocolDialog.show();
        protocolDialog.showProtocol(type);
    }

    /**
     * Three named channels get the chooser dialog; any other channel goes straight to phone login
     * type 1.
     */
    public void showLoginOptions() {
        String channel = ChannelUtils.getChannel(App.getContext());
        if ("huawei".equals(channel) ||
                "bubugao".equals(channel) ||
                "xiaomi".equals(channel)) {
            showThirdPartyLogin();
        } else {
            showPhoneLoginDialog(1);
        }
    }

    /**
     * Entry point of the flow. It starts the presenter's rule request, and showRegrule is the view
     * callback that takes the resulting RegruleInfoBean.
     */
    public void loadData() {
        presenter.loadRegRule();
    }

    /**
     * Must be called from the activity's result handling, and non-OK results are ignored. Codes
     * 272 (camera) and 273 (gallery) both crop into a fresh avatar file at 1:1 and 480 by 480
     * under code 274. Code 274 then shows avatarPath in the profile dialog if the crop decodes.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 272) {
            cropUri = createAvatarUri();
            ImageCropper.cropImage(activity, photoUri, cropUri, 1, 1, 480, 480, 274);
        } else if (requestCode == 273) {
            // The gallery returns its pick in the intent. The camera does not, because it wrote to
            // the Uri chosen beforehand.
            photoUri = data.getData();
            cropUri = createAvatarUri();
            ImageCropper.cropImage(activity, photoUri, cropUri, 1, 1, 480, 480, 274);
        } else if (requestCode == 274) {
            // A null decode leaves the avatar in the profile dialog unchanged.
            if (ImageCropper.decodeImage(cropUri, activity) != null) {
                //展示头像
                profileDialog.setAvatarSrc(avatarPath);
            }
        }
    }

    /**
     * A success path that ends the flow. It saves userInfo.imageUrl under a per-phone key when
     * both exist, then notifies the callback, resets ActManager.isShowed and dismisses all
     * dialogs.
     */
    @Override
    public void showRetry() {
        activity.dismissMessageDialog();
        //保存头像到本地
        String phone = UserSessionManager.getInstance().getPhone();
        if (userInfo != null && !TextUtils.isEmpty(phone)) {
            SpUtils.getDefault(activity).putString2("default_avatar_id_" + phone, userInfo.imageUrl);
        }
        callback.onLoginFinished();
        ActManager.isShowed = false;
        dismissDialogs();
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        activity.dismissMessageDialog();
        // true opens the profile dialog and keeps the flow running; false ends the flow exactly as
        // showRetry does.
        if (enabled) {
            //完善用户信息
            showProfileDialog();
            return;
        }
        //保存头像到本地
        String phone = UserSessionManager.getInstance().getPhone();
        if (userInfo != null && !TextUtils.isEmpty(phone)) {
            SpUtils.getDefault(activity).putString2("default_avatar_id_" + phone, userInfo.imageUrl);
        }
        callback.onLoginFinished();
        ActManager.isShowed = false;
        dismissDialogs();
    }

    /**
     * Only true has an effect: it starts the resend countdown on the phone dialog, which must
     * already exist.
     */
    @Override
    public void setSubmitLoading(boolean loading) {
        if (loading) {
            //倒计时
            phoneDialog.startCountdown();
        }
    }

    /**
     * Falls back to the login options.
     */
    @Override
    public void showEmptyView() {
        showLoginOptions();
    }

    /**
     * Opens the profile dialog. The callback fires here only when the host is a LoginActivity,
     * while the profile dialog is still open.
     */
    @Override
    public void hideEmptyView() {
        activity.dismissMessageDialog();
        //登录成功,弹出资料设置弹窗
        showProfileDialog();
        if (activity instanceof LoginActivity) {
            callback.onLoginFinished();
        }
    }

    @Override
    public void onRequestError(int code, String msg, boolean isForce) {
        activity.onRequestError(code, msg, isForce);
    }

    /**
     * Dismisses the activity's message dialog, then sends the error to the visible dialog: the
     * profile dialog first, then the phone dialog, otherwise the activity.
     */
    @Override
    public void onRequestFailed(int code, String msg) {
        activity.dismissMessageDialog();

        if (profileDialog != null && profileDialog.isShowing()) {
            profileDialog.onRequestFailed(code, msg);
            return;
        }
        if (phoneDialog != null && phoneDialog.isShowing()) {
            phoneDialog.onRequestFailed(code, msg);
            return;
        }
        activity.onRequestFailed(code, msg);
    }

    /**
     * Opens the phone dialog with login type 2, the same type the union-id path uses for channels
     * outside the two special ones.
     */
    public void showPhoneBindDialog() {
        //展示只有绑定手机号的弹窗
        showPhoneLoginDialog(2);
    }

    /**
     * Called when the flow finishes or is closed. hideEmptyView calls it only for a LoginActivity
     * host.
     */
    public interface LoginCallback {
        void onLoginFinished();
    }

}
