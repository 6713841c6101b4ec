/*
 * Edits the signed-in user's profile: nickname, sex, grade and avatar, plus logout, phone binding
 * or password setting, and redeeming a gift code. initView scales every control by one ratio taken
 * from the screen size, fills the controls from UserSessionManager and wires the listeners. Each
 * edit goes to UserPresenter.updateUserInfo as a one-key map, and the presenter's results come
 * back through the UserView callbacks. A new avatar goes through photo capture or gallery pick,
 * then a 480x480 square crop, then an upload to object storage with short-lived credentials. The
 * fields cameraUri, cropUri and avatarPath carry state between those steps.
 */
package com.fenmezo.gushi.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

import app.core.util.ImageCropper;
import app.core.util.NicknameGenerator;
import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.presenter.UserPresenter;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.bean.response.GradeListBean;
import com.fenmezo.gushi.bean.response.RedeemCodeExplainBean;
import com.fenmezo.gushi.bean.response.UploadAuthBean;
import com.fenmezo.gushi.bean.response.UserBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.LoginActivity;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.ChangePasswordDialog;
import com.fenmezo.gushi.ui.dialog.BottomSheetDialog;
import com.fenmezo.gushi.ui.dialog.GradePickerDialog;
import com.fenmezo.gushi.ui.dialog.RedeemCodeDialog;
import com.fenmezo.gushi.ui.dialog.ProgressDialog;
import com.fenmezo.gushi.ui.iview.UserView;
import com.fenmezo.gushi.ui.view.AvatarCheckView;
import com.soldador.manager.EventTracker;
import com.soldador.manager.LoginManager;
import com.callerex.extralib.oss.OssUploader;
import com.callerex.extralib.oss.UploadListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener, UserView {
    private TextView logoutText;
    private TextView bindPhoneText;

    /**
     * The label depends only on whether the session has a phone: with one it offers password
     * setting, without one it offers binding. It is called again after the bind dialog finishes.
     */
    public void refreshBindPhoneText(){
        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getPhone())){
            bindPhoneText.setText("设置密码");
        }else {
            bindPhoneText.setText("绑定手机");
        }
    }

    AvatarCheckView avatarView;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_personal_info_v3;
    }


    EditText nicknameEdit;

    RadioGroup sexGroup;
    RadioButton maleRadio;

    TextView gradeText;

    String sex;

    RadioButton femaleRadio;

    private UserPresenter presenter;
    private ChangePasswordDialog passwordDialog;
    private GradePickerDialog gradeDialog;

    private RedeemCodeDialog redeemDialog;
    private RedeemCodeExplainBean redeemExplain;
    private TextView redeemText;

    @Override
    public void initView(View view) {

        // The larger of the two ratios is used for every size below. For example, if scaleX is 1.2
        // and scaleY is 1.1, scale is 1.2, and the avatar's base size of scaleForScreen(148) is
        // multiplied by 1.2.
        float scaleX = (float) ScreenUtil.getScreenWidth() / (float) (ScreenUtil.scaleForScreen(1560));
        float scaleY = (float) ScreenUtil.getScreenHeight() / (float) (ScreenUtil.scaleForScreen(1020));
        float scale = Math.max(scaleX, scaleY);
        avatarView = view.findViewById(R.id.comment_check);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        params.width = (int) (ScreenUtil.scaleForScreen(148) * scale);
        params.height = (int) (ScreenUtil.scaleForScreen(148) * scale);
        params.leftMargin = (int) (ScreenUtil.scaleForScreen(91) * scale);
        params.topMargin = (int) (ScreenUtil.scaleForScreen(34) * scale);

        // The layout params are changed in place and not set back on the view, so these values
        // depend on the first layout pass that follows.
        TextView nicknameText = view.findViewById(R.id.nickname);
        nicknameText.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * scale);
        params = (RelativeLayout.LayoutParams) nicknameText.getLayoutParams();
        params.topMargin = (int) (ScreenUtil.scaleForScreen(43) * scale);
        params.leftMargin = (int) (ScreenUtil.scaleForScreen(70) * scale);

        nicknameEdit = view.findViewById(R.id.info_edit);
        nicknameEdit.getPaint().setTextSize(ScreenUtil.scaleForScreen(30) * scale);
        nicknameEdit.setPadding((int) (ScreenUtil.scaleForScreen(11) * scale),
                0,
                0,
                0);
        params = (RelativeLayout.LayoutParams) nicknameEdit.getLayoutParams();
        params.width = (int) (ScreenUtil.scaleForScreen(360) * scale);
        params.height = (int) (ScreenUtil.scaleForScreen(62) * scale);
        params.topMargin = (int) (ScreenUtil.scaleForScreen(20) * scale);
        params.leftMargin = (int) (ScreenUtil.scaleForScreen(70) * scale);

        TextView sexText = view.findViewById(R.id.sex);
        sexText.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * scale);
        params = (RelativeLayout.LayoutParams) sexText.getLayoutParams();
        params.width = (int) (ScreenUtil.scaleForScreen(148) * scale);
        params.leftMargin = (int) (ScreenUtil.scaleForScreen(91) * scale);
        params.topMargin = (int) (ScreenUtil.scaleForScreen(20) * scale);

        sexGroup = view.findViewById(R.id.sex_group);
        params = (RelativeLayout.LayoutParams) sexGroup.getLayoutParams();
        params.width = (int) (ScreenUtil.scaleForScreen(148) * scale);
        params.leftMargin = (int) (ScreenUtil.scaleForScreen(91) * scale);
        params.topMargin = (int) (ScreenUtil.scaleForScreen(20) * scale);

        maleRadio = view.findViewById(R.id.male);
        maleRadio.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(60) * scale);
        maleRadio.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(60) * scale);

        femaleRadio = view.findViewById(R.id.female);
        RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) femaleRadio.getLayoutParams();
        layoutParams.width = (int) (ScreenUtil.scaleForScreen(60) * scale);
        layoutParams.height = (int) (ScreenUtil.scaleForScreen(60) * scale);
        layoutParams.leftMargin = (int) (ScreenUtil.scaleForScreen(28) * scale);

        TextView gradeLabel = view.findViewById(R.id.grade_text);
        gradeLabel.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * scale);
        params = (RelativeLayout.LayoutParams) gradeLabel.getLayoutParams();
        params.leftMargin = (int) (ScreenUtil.scaleForScreen(70) * scale);
        params.topMargin = (int) (ScreenUtil.scaleForScreen(20) * scale);


        gradeText = view.findViewById(R.id.edit_count);
        gradeText.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * scale);
        gradeText.setPadding((int) (ScreenUtil.scaleForScreen(11) * scale),
                0,
                0,
                0);
        params = (RelativeLayout.LayoutParams) gradeText.getLayoutParams();
        params.width = (int) (ScreenUtil.scaleForScreen(360) * scale);
        params.height = (int) (ScreenUtil.scaleForScreen(62) * scale);
        params.leftMargin = (int) (ScreenUtil.scaleForScreen(70) * scale);
        params.topMargin = (int) (ScreenUtil.scaleForScreen(20) * scale);

        gradeText.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        // A missing nickname falls back to one generated from the phone number, shown in the edit
        // field but not sent to the server until edited.
        gradeText.setText(UserSessionManager.getInstance().getUserGradeName());
        String nickname = UserSessionManager.getInstance().getNickname();

        if (TextUtils.isEmpty(nickname)) {
            nickname = NicknameGenerator.generateNickname(UserSessionManager.getInstance().getPhone());
        }

        nicknameEdit.setText(nickname);

        // Any value other than "male", including none, checks the female button. The check happens
        // before the listener is attached, so it does not send a sex update.
        if ("male".equals(UserSessionManager.getInstance().getSex())) {
            sexGroup.check(maleRadio.getId());
        } else {
            sexGroup.check(femaleRadio.getId());
        }

        // A stored avatar that starts with "http" is loaded from its URL; otherwise a default
        // avatar id saved per phone number is used; failing both, the bundled image is shown.
        String defaultAvatarId = SpUtils.getString("default_avatar_id_" + UserSessionManager.getInstance().getPhone());
        String avatar = UserSessionManager.getInstance().getAvatar();
        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http")) {
            avatarView.setSrc(avatar);
        } else {
            if (!TextUtils.isEmpty(defaultAvatarId)) {
                avatarView.setSrc(defaultAvatarId);
            } else {
                avatarView.setSrc(R.mipmap.my6);
            }
        }


        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the female button counts as male; each change is sent
                // to the server at once.
                if (checkedId == femaleRadio.getId()) {
                    sex = "female";
                } else {
                    sex = "male";
                }
                updateSex();
            }
        });

        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action saves. A blank trimmed entry falls back to a generated name
                // and then to a fixed default, so an empty nickname is never sent. Returning false
                // keeps the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String nickName = nicknameEdit.getText()
                            .toString()
                            .trim();

                    String phone = UserSessionManager.getInstance().getPhone();
                    if (TextUtils.isEmpty(nickName)){
                        nickName = NicknameGenerator.generateNickname(phone);
                    }

                    if (TextUtils.isEmpty(nickName)) {
                        nickName = "天真无邪小诗仙";
                    }

                    nicknameEdit.setText(nickName);
                    updateNickname(nickName);
                }

                return false;
            }
        });

        logoutText = view.findViewById(R.id.tv_logout);
        logoutText.getPaint()
                .setTextSize(ScreenUtil.getDimensionPx(R.dimen.dimen_15sp) * scale);
        logoutText.getPaint()
                .setFlags(logoutText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        params = (RelativeLayout.LayoutParams) logoutText.getLayoutParams();
        // The int cast binds before the multiply, so the scaled base is truncated first and then
        // negated, giving a negative right margin.
        params.rightMargin = (int) (-(int) ScreenUtil.scaleForScreen(10) * scale);
        params.topMargin = (int) (ScreenUtil.scaleForScreen(60) * scale);
        logoutText.setOnClickListener(this);

        bindPhoneText = view.findViewById(R.id.tv_bind);
        bindPhoneText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.dimen_15sp) * scale);
        bindPhoneText.getPaint().setFlags(bindPhoneText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ((RelativeLayout.LayoutParams) bindPhoneText.getLayoutParams()).topMargin = (int) (ScreenUtil.scaleForScreen(60) * scale);
        bindPhoneText.setOnClickListener(this);
        ((RelativeLayout.LayoutParams) bindPhoneText.getLayoutParams()).leftMargin = (int) (ScreenUtil.scaleForScreen(15) * scale);
        if (TextUtils.isEmpty(UserSessionManager.getInstance().getPhone())){
            bindPhoneText.setText("绑定手机");
        }else {
            bindPhoneText.setText("设置密码");
        }

        redeemText = view.findViewById(R.id.tv_redeem);
        redeemText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.dimen_15sp) * scale);
        redeemText.getPaint().setFlags(redeemText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ((RelativeLayout.LayoutParams) redeemText.getLayoutParams()).topMargin = (int) (ScreenUtil.scaleForScreen(60) * scale);
        redeemText.setOnClickListener(this);

        // The presenter is created last, after every view it can call back into exists. The redeem
        // explanation is requested early so it is cached before the dialog opens.
        presenter = new UserPresenter(this);
        presenter.fetchRedeemExplain();

    }

    @Override
    public void onLogout() {
        // Replaces the session with an empty UserInfo before opening the login screen and
        // finishing the host activity, so nothing of the old user remains.
        UserInfo emptyInfo = new UserInfo();
        UserSessionManager.getInstance().updateUserInfo(emptyInfo);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void showRedeemExplain(RedeemCodeExplainBean explainBean) {
        // Caches the explanation for later dialogs and also applies it to a dialog that is already
        // open.
        redeemExplain = explainBean;
        if (redeemDialog != null) {
            redeemDialog.setExplainBean(redeemExplain);
        }
    }

    @Override
    public void showUser(UserBean userBean) {

    }

    @Override
    public void showRedeemResult(String msg) {
        // Any redeem result closes the dialog; the message is only shown when it is not empty.
        if (redeemDialog != null && redeemDialog.isShowing()) {
            redeemDialog.dismiss();
        }

        if (!TextUtils.isEmpty(msg)) {
            showError(msg);
        }
    }

    /**
     * Sends only the nickname field, so the other profile fields are left as they are.
     */
    public void updateNickname(String nickName) {
        Map<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        presenter.updateUserInfo(params);
    }

    /**
     * Crop output URI; always points to the file at avatarPath, which createAvatarUri sets at the
     * same time.
     */
    private Uri cropUri;
    /**
     * Source image for the crop: the capture target for a photo, or the picked content URI for a
     * gallery image.
     */
    private Uri cameraUri;
    private String cameraPath;
    private String avatarPath;
    /**
     * Created once on first tap and reused afterwards.
     */
    private BottomSheetDialog avatarDialog;

    private LoginManager bindPhoneDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(className, "[onActivityResult]  requestCode：" + requestCode + "，resultCode：" + resultCode);
        // A cancelled or failed camera, gallery or crop step ends the flow with no change.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The request codes match the calls: takePhoto uses 256, pickFromGallery uses 257 and both
        // crops use 258. Each crop asks for a 1:1 aspect and a 480x480 output written to a new
        // timestamped file.
        if (requestCode == 256) {// 拍照
            cropUri = createAvatarUri();
            Log.d(className, "[onActivityResult] mUri:" + cameraUri);
            ImageCropper.crop(this, cameraUri, cropUri,
                    1, 1, 480, 480, 258);
        } else if (requestCode == 257) {// 选择照片
            cameraUri = data.getData();
            cropUri = createAvatarUri();
            ImageCropper.crop(this,
                    cameraUri,
                    cropUri,
                    1, 1, 480, 480,
                    258);
        } else if (requestCode == 258) {// 裁剪完毕
            Log.d(className, "[onActivityResult] cropImageUri:" + cropUri);
            Bitmap bitmap = ImageCropper.getBitmap(cropUri, getContext());
            // The decode is only a check that the crop produced a readable image; the upload reads
            // the file from avatarPath, not the bitmap.
            if (bitmap != null) {
                avatarView.setSrc(cropUri);
                uploadAvatar(avatarPath);
            }
        }
    }

    /**
     * Uploads in two steps: first it asks the "oss/jur" endpoint for temporary storage credentials
     * and a target path, then it uploads the file under that path plus ".png". Only after the
     * upload succeeds is headPic set to that object key on the profile. Each failure closes the
     * progress dialog and goes through onRequestFailed.
     */
    private void uploadAvatar(String imagePath){
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("上传中...");
        progressDialog.show();

        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "1");
        ApiClient.request("oss/jur",
                "oss/jur", requestParams, new JsonCallback<UploadAuthBean>(UploadAuthBean.class) {
                    @Override
                    public void onSuccess(UploadAuthBean uploadAuthBean) {
                        String token = uploadAuthBean.getResponse().getCredentials().getSecurityToken();
                        String accessKey = uploadAuthBean.getResponse().getCredentials().getAccessKeyId();
                        String securitKey = uploadAuthBean.getResponse().getCredentials().getAccessKeySecret();
                        String objectKey = uploadAuthBean.getFilePath() + ".png";
                        OssUploader.upload(getContext(), token, accessKey, securitKey,
                                objectKey, imagePath, new UploadListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onProgress(long currentSize, long totalSize) {
                                        // The fraction is in the 0 to 1 range: 512 of 2048 bytes
                                        // gives 0.25.
                                        float percent = currentSize * 1.0f;
                                        float progress = percent / totalSize;
                                        progressDialog.setProgress(progress);
                                    }

                                    @Override
                                    public void onSuccess(String eTag, String requestId) {
                                        progressDialog.dismiss();
                                        Map<String, String> params = new HashMap<>();
                                        params.put("headPic", objectKey);
                                        presenter.updateUserInfo(params);
                                    }

                                    @Override
                                    public void onFailure(Exception clientException, Exception serviceException) {
                                        if (clientException != null) {
                                            clientException.printStackTrace();
                                        }
                                        if (serviceException != null) {
                                            serviceException.printStackTrace();
                                        }
                                        progressDialog.dismiss();
                                        onRequestFailed(-1,"头像上传失败，请检查您的网络后重试");
                                    }
                                });
                    }
                    @Override
                    public void onFailure(int appErr, String errMsg) {
                        progressDialog.dismiss();
                        onRequestFailed(appErr, errMsg);
                    }
                });
    }

    private Uri createAvatarUri(){
        // A timestamp makes each crop target a new file, and missing parent directories are
        // created. This also sets avatarPath, which the upload after cropping depends on.
        avatarPath = Environment.getExternalStorageDirectory().getPath() + "/gsEdu/avatar/" + System.currentTimeMillis() +".png";
        File avatar =new File(avatarPath);
        if (!avatar.getParentFile().exists()){
            avatar.getParentFile().mkdirs();
        }
        return Uri.fromFile(avatar);
    }

    @Override
    public void onClick(View view) {
        // Each tappable view set up in initView gets its own action here.
        switch (view.getId()) {
            case R.id.tv_logout:
                showLogoutDialog();
                break;
            case R.id.tv_bind:
                // Checked on each tap, so the action follows the phone state at tap time even if
                // the label has not been refreshed.
                if (TextUtils.isEmpty(UserSessionManager.getInstance().getPhone())){
                    goToBindPhone();
                }else {
                    //设置密码
                    showSetPasswordDialog();
                }
                break;
            case R.id.edit_count:
                loadGrades();
                break;
            case R.id.comment_check:
                showAvatarDialog();
                break;
            case R.id.tv_redeem:
                showRedeemDialog();
                break;
        }

    }

    private void goToBindPhone() {
        // The bind manager is created once; its callback refreshes the label after binding. The
        // tracking event is sent on every tap.
        if (bindPhoneDialog ==null){
            bindPhoneDialog = new LoginManager((BaseActivity) getActivity(), new LoginManager.LoginCallback() {
                @Override
                public void onLoginFinished() {
                    refreshBindPhoneText();
                }
            });
        }
        bindPhoneDialog.showPhoneBindDialog();
        EventTracker.onEvent(App.getContext(),"clickPersonalBindingMobilePhone");
    }

    private void showAvatarDialog() {
        if (avatarDialog == null) {
            avatarDialog = new BottomSheetDialog(getContext(), new BottomSheetDialog.BottomSheetListener() {
                @Override
                public void onPickPhoto() {
                    // Gallery picking asks for storage access only; the camera path also asks for
                    // the camera permission.
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissionsWithCallbacks(1001, perms, new Runnable() {
                        @Override
                        public void run() {
                            ImageCropper.pickFromGallery(PersonalInfoFragment.this,
                                    257);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            showError("权限未开启");
                        }
                    });

                }

                @Override
                public void onTakePhoto() {
                    final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

                    requestPermissionsWithCallbacks(1000, perms, new Runnable() {
                        @Override
                        public void run() {
                            // Permissions are checked again before capture, and any missing one
                            // shows the same error as a denial.
                            if (hasAllPermissions(perms)) {
                                cameraPath = Environment.getExternalStorageDirectory().getPath() + "/gsEdu/camera/" + System.currentTimeMillis() + ".png";
                                File cameraFile = new File(cameraPath);
                                if (!cameraFile.getParentFile().exists()) {
                                    cameraFile.getParentFile().mkdirs();
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    cameraUri = FileProvider.getUriForFile(getContext(), "com.fenmezo.gushi.fileprovider", cameraFile);
                                } else {
                                    cameraUri = Uri.fromFile(cameraFile);
                                }

                                ImageCropper.takePhoto(PersonalInfoFragment.this, cameraUri, 256);
                            } else {
                                showError("权限未开启");
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            showError("权限未开启");
                        }
                    });

                }
            });
        }

        avatarDialog.show();

    }

    private void showSetPasswordDialog() {
        showPasswordDialog();
    }

    private void showRedeemDialog() {

        // A new dialog is built on each open unless one is already showing, so a double tap does
        // not stack dialogs.
        if (redeemDialog != null && redeemDialog.isShowing()) {
            return;
        }

        redeemDialog = new RedeemCodeDialog(getContext(), new RedeemCodeDialog.RedeemCodeDialogListener() {
            @Override
            public void onSubmit(String code) {

                // An empty code is rejected here and no request is sent.
                if (TextUtils.isEmpty(code)) {
                    showError("礼品码不能为空");
                    return;
                }
                presenter.redeemCode(code);
            }
        });
        redeemDialog.show();

        // Without a cached explanation it is fetched now, and showRedeemExplain applies it to this
        // dialog when it arrives.
        if (redeemExplain == null) {
            presenter.fetchRedeemExplain();
        } else {
            redeemDialog.setExplainBean(redeemExplain);
        }
    }

    private void loadGrades() {
        presenter.fetchGradeList();
    }

    @Override
    public void showGradeList(final List<GradeListBean.GradeListItem> grades) {
        // Preselects the first item flagged as selected, or the first item if none is. For
        // example, flags false, true, true give index 1.
        int checked = 0;
        for (int i = 0; i < grades.size(); i++) {
            GradeListBean.GradeListItem gradeItem = grades.get(i);
            if (gradeItem.isIsSelect()) {
                checked = i;
                break;
            }
        }

        // The list is scanned before this check, so a second response while a dialog is open is
        // simply dropped.
        if (gradeDialog != null && gradeDialog.isShowing()) {
            return;
        }

        gradeDialog = new GradePickerDialog(getContext(), grades, new GradePickerDialog.OnGradeSelectedListener() {
            @Override
            public void onGradeSelected(int position, String gradeName) {
                gradeDialog.dismiss();
                gradeText.setText(gradeName);

                // The grade id is read from the same list by the picked position, so the dialog
                // must report positions into this list.
                int gradeId = grades.get(position)
                        .getGradeId();

                Map<String, String> params = new HashMap<>();
                params.put("userGradeId", gradeId + "");
                // The grade name is saved to the session before the server confirms, so the label
                // survives a reload even if the request fails.
                UserSessionManager.getInstance().setUserGradeName(gradeName);
                presenter.updateUserInfo(params);
            }
        }, checked);
        gradeDialog.show();
    }

    /**
     * Applies the same fallbacks as the Done handler: the trimmed entry, then a name generated
     * from the phone, then the fixed default.
     */
    public String getNickname() {
        String nickName = nicknameEdit.getText().toString().trim();
        String phone = UserSessionManager.getInstance().getPhone();
        if (TextUtils.isEmpty(nickName)) {
            nickName = NicknameGenerator.generateNickname(phone);
        }

        if (TextUtils.isEmpty(nickName)) {
            nickName = "天真无邪小诗仙";
        }

        return nickName;
    }

    private void updateSex() {
        Map<String, String> params = new HashMap<>();
        // Sends the value set by the radio listener, which always runs just before this.
        params.put("sex", sex);
        presenter.updateUserInfo(params);
    }

    private void showPasswordDialog() {
        // Created once and reused; its success callback does nothing.
        if (passwordDialog == null) {
            passwordDialog = new ChangePasswordDialog(getContext(), new ChangePasswordDialog.PasswordChangeListener() {
                @Override
                public void onSuccess() {
                }
            });
        }

        passwordDialog.show();
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确定要退出当前账户吗？");
        builder.setNegativeButton("取消", (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });
        // Confirming only asks the presenter to log out; the session is cleared later in onLogout.
        // Cancel just closes the dialog.
        builder.setPositiveButton("退出", (dialogInterface, which) -> {
            dialogInterface.dismiss();            presenter.logout();
        });
        builder.create()
                .show();
    }

}
