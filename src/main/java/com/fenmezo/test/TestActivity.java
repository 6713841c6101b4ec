/*
 * A test screen that exercises platform SDK login and payment, loading the sign-in list and
 * creating sign-ins, an unlock dialog that fetches product info, agreement text with two clickable
 * spans, and an avatar crop-and-load flow. Network calls go through ApiClient, which delivers
 * typed JsonCallback results. Creating a sign-in reloads the list, and that reload refreshes an
 * already open SignInDialog instead of opening a second one. Dialog fields are kept so each show
 * method can skip or reuse a dialog that is already on screen. Crop steps chain through
 * onActivityResult, which keeps photoUri and cropUri in fields between calls.
 */
package com.fenmezo.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import app.core.util.DeviceUtils;
import app.core.util.ImageCropper;
import app.core.util.LogUtil;

import com.fenmezo.businesscommon.callback.IPayCallback;
import com.fenmezo.businesscommon.callback.DetailCallback;
import com.fenmezo.businesscommon.model.DetailInfo;
import com.fenmezo.businesscommon.model.ItemInfo;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.ProductInfoBean;
import com.fenmezo.gushi.bean.response.SignInListBean;
import com.fenmezo.gushi.config.RoundedCornersTransformation;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.PersonalCenterActivity;
import com.fenmezo.gushi.ui.activity.SplashVideoActivity;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.ProfileEditDialog;
import com.fenmezo.gushi.ui.dialog.SignInDialog;
import com.fenmezo.gushi.ui.dialog.UnlockDialog;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wys.cp.PlatformSdk;

import java.io.File;

public class TestActivity extends BaseActivity {
    private ImageView avatarView;
    /**
     * Source image for cropping; the 1001 branch sets it from the returned Intent, and the 1000
     * branch reuses whatever it holds.
     */
    private Uri photoUri;
    /**
     * Target file of the latest crop; it is written before the cropper starts and read back when
     * the 1002 result arrives.
     */
    private Uri cropUri;
    private ProfileEditDialog agreementDialog;
    private SignInDialog clockInDialog;
    private UnlockDialog payDialog;


    /**
     * Mode passed to the unlock dialog; but8 toggles it before showing the dialog, so the first
     * press shows mode 2.
     */
    int payType = 1;
    /**
     * Sent as poetryId when the unlock dialog's purchase option asks for product info.
     */
    private int productId = 73;

    /**
     * Builds the item for the but1 payment, with only its id set.
     */
    private ItemInfo createPayParams() {
        ItemInfo params = new ItemInfo();
        params.id = "1";
        return params;
    }

    /**
     * Fetches the sign-in list, then opens the sign-in dialog or refreshes the open one; failures
     * go to the activity's onRequestFailed.
     */
    private void loadSignInList() {

        ApiClient.request("clockin/list", "clockin/list", new RequestParams(), new JsonCallback<SignInListBean>(SignInListBean.class) {

            @Override
            public void onFailure(int code, String msg) {
                onRequestFailed(code, msg);
            }

            @Override
            public void onSuccess(SignInListBean resultInfo) {
                showClockInDialog(resultInfo);
            }
        });
    }

    /**
     * Runs after product info arrives; it closes the unlock dialog if one was created and does not
     * read the info.
     */
    private void dismissProductDialog(ProductInfoBean info) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    public void initView() {
        // The SDK is set up here, before any button can call its login, pay or isLoggedIn.
        PlatformSdk.getInstance().init(this);
        avatarView = findViewById(R.id.iv_avatar);

        TextView tv_agreement = findViewById(R.id.tv_agreement);
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());//不设置 没有连接事件
        // A transparent highlight keeps a tapped span from showing a coloured background.
        tv_agreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tv_agreement.setText(buildAgreementText());

        Log.d("wys", "[initViews] ip：" + DeviceUtils.getIpAddress());
    }

    /**
     * Shows the profile edit dialog unless one is already on screen; all of its callbacks are
     * empty.
     */
    private void showAgreementDialog() {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            return;
        }

        agreementDialog = new ProfileEditDialog(this, new ProfileEditDialog.ProfileEditListener() {

            @Override
            public void onAvatarClick() {
            }

            @Override
            public void onConfirm(String name, String bol, String boy) {
            }

            @Override
            public void onSkip() {
            }

            @Override
            public void close() {
            }
        });
        agreementDialog.show();
    }

    /**
     * When the dialog is already open, only its list is replaced; this is how the reload after a
     * sign-in updates the dialog in place.
     */
    private void showClockInDialog(SignInListBean signInInfo) {
        if (clockInDialog != null && clockInDialog.isShowing()) {
            clockInDialog.setSignInData(signInInfo.getClockinlog_list());
            return;
        }

        clockInDialog = new SignInDialog(this, true, new SignInDialog.SignInListener() {

            @Override
            public void onSignIn() {
                // Signing in sends clockin/create, whose success reloads the list and comes back
                // to this method.
                TestActivity.this.createClockIn();
            }
        });

        clockInDialog.show();
        clockInDialog.setSignInData(signInInfo.getClockinlog_list());
    }


    /**
     * Shows the unlock dialog in the given mode unless one is open; an open dialog keeps its
     * earlier mode even though payType has already changed.
     */
    private void showPayDialog(int mode) {
        if (payDialog != null && payDialog.isShowing()) {
            return;
        }

        payDialog = new UnlockDialog(this, new UnlockDialog.UnlockListener() {
            @Override
            public void onKeyUnlock() {
            }

            @Override
            public void onInviteUnlock() {
            }

            @Override
            public void onPurchaseUnlock() {
                // Purchase asks for product info with productId and type 1, and success closes
                // this dialog.
                requestProductInfo(productId, 1);
            }
        });
        payDialog.show();

        payDialog.applyMode(mode);
    }


    private void createClockIn() {
        ApiClient.request("clockin/create", "clockin/create", new RequestParams(),
                new JsonCallback<JSONObject>(JSONObject.class) {

                    @Override
                    public void onFailure(int resCode, String msg) {
                        onRequestFailed(resCode, msg);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        //签到成功后更新签到列表
                        loadSignInList();
                    }
                });
    }

    /**
     * 用户协议和隐私协议
     */
    private SpannableStringBuilder buildAgreementText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder("登录即代表您同意《用户协议》和《隐私协议》");
        // Both spans do nothing on click, so they only change how the two agreement titles look.
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#bea278"));//设置成链接颜色
                ds.setUnderlineText(false);//没有下划线
            }
        };
        ClickableSpan privacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#bea278"));//设置成链接颜色
                ds.setUnderlineText(false);//没有下划线
            }
        };
        // Indices count the characters of the text, with an exclusive end: 8 to 14 covers 《用户协议》
        // and leaves 和 at index 14 out, while 15 to 21 covers 《隐私协议》 up to the end of the
        // 21-character string. Editing the text means moving these indices.
        ssb.setSpan(userAgreement, 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacyAgreement, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }


    /**
     * Dispatches the test buttons by view id; an id with no case is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minibls:
                startActivity(new Intent(this, PersonalCenterActivity.class));
                break;
            case R.id.but1:
                // Pays with the id-only item; all of the result callbacks are empty.
                PlatformSdk.getInstance().pay(this, createPayParams(), new IPayCallback() {

                    @Override
                    public void onSuccess(String orderId, String extra) {
                    }

                    @Override
                    public void onSelected(String msg) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                break;
            case R.id.but2:
                // The login result is only logged, using the author, audioUrl and imageUrl fields
                // of the returned info.
                PlatformSdk.getInstance().login(this, new DetailCallback() {

                    @Override
                    public void onDetailLoaded(DetailInfo info) {
                        LogUtil.d("TestActivity", "[loginSucc] uid:" + info.author + ",nickname:" + info.audioUrl + ",avatar:" + info.imageUrl);

                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        LogUtil.d("TestActivity", "[loginFail] errCode:" + errCode + ",errMsg:" + errMsg);
                    }
                });
                break;
            case R.id.but3:
                // Payment is attempted only when the SDK reports a login; otherwise the branch
                // only logs.
                if (PlatformSdk.getInstance().isLoggedIn()) {
                    LogUtil.d("TestActivity", "isMiLogined is true");
                    ItemInfo params = new ItemInfo();
                    params.title = "001";
                    params.content = "001";
                    params.type = 1;

                    PlatformSdk.getInstance().pay(this, params, new IPayCallback() {
                        @Override
                        public void onSelected(String msg) {
                            LogUtil.d("TestActivity", "[payFail]+++++++++++++");
                        }

                        @Override
                        public void onSuccess(String orderId, String extra) {
                            LogUtil.d("TestActivity", "[paySuccee]+++++++++++++");
                        }

                        @Override
                        public void onComplete() {
                            LogUtil.d("TestActivity", "[cancelPay]+++++++++++++");
                        }
                    });
                } else {
                    LogUtil.d("TestActivity", "isMiLogined is false");
                }
                break;
            case R.id.but4:
                Log.d("TestActivity", "[initViews] deviceId:" + DeviceUtils.getDeviceId(this));
                break;
            case R.id.but5:
                showToast("ddd");
                break;
            case R.id.but6:
                startActivity(new Intent(this, SplashVideoActivity.class));
                break;
            case R.id.but7:
                // The sign-in list loads only for a logged-in session user; otherwise the button
                // does nothing.
                if (UserSessionManager.getInstance().isLogin()) {
                    loadSignInList();
                }
                break;
            case R.id.but8:
                // Toggles between 1 and 2, and any other value resets to 1, so starting from 1 the
                // presses show modes 2, 1, 2 and so on.
                if (payType == 1) {
                    payType = 2;
                } else {
                    payType = 1;
                }
                showPayDialog(payType);
                break;
            case R.id.but9:
                showAgreementDialog();
                break;
        }
    }

    public Uri createCropUri() {
        // The file is named by the current time in milliseconds under gsEdu/cut in external
        // storage, so two calls within the same millisecond get the same path.
        String fileName = Environment.getExternalStorageDirectory().getPath() + "/gsEdu/cut/" + System.currentTimeMillis() + ".jpg";
        File destFile = new File(fileName);
        // Creates the missing folders so the cropper has a directory to write into.
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        return Uri.fromFile(destFile);
    }

    /**
     * Sends poetryId and type to pay/productinfo; a failure is only logged, and success closes the
     * unlock dialog.
     */
    public void requestProductInfo(int poetryId, int type) {
        RequestParams params = new RequestParams();
        params.put("poetryId", poetryId);
        params.put("type", type);

        ApiClient.request("pay/productinfo", "pay/productinfo", params, new JsonCallback<ProductInfoBean>(ProductInfoBean.class) {

            @Override
            public void onFailure(int code, String msg) {
                Log.d("TestActivity", "[onFailure]  code:" + code + " ,msg:" + msg);
            }

            @Override
            public void onSuccess(ProductInfoBean resultInfo) {
                dismissProductDialog(resultInfo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored by all three branches.
        if (resultCode != RESULT_OK) return;
        // Both 1000 and 1001 start the cropper with the same arguments into a fresh cropUri and
        // pass 1002, the code the last branch handles; 1000 reuses photoUri, while 1001 first
        // takes it from the returned Intent.
        if (requestCode == 1000) {
            cropUri = createCropUri();
            ImageCropper.cropImage(this, photoUri, cropUri, 1, 1, 480, 480, 1002);
        } else if (requestCode == 1001) {
            photoUri = data.getData();
            cropUri = createCropUri();
            ImageCropper.cropImage(this, photoUri, cropUri, 1, 1, 480, 480, 1002);
        } else if (requestCode == 1002) {
            // The bitmap is decoded only to check that the crop produced a readable image; Glide
            // then loads from cropUri itself, rounding its corners by the my_corner dimension.
            Bitmap bitmap = ImageCropper.decodeBitmap(cropUri, this);
            if (bitmap == null) {
                return;
            }
            Glide.with(this)
                    .load(cropUri)
                    .apply(new RequestOptions().transform(new RoundedCornersTransformation(this, (int) getResources().getDimension(R.dimen.my_corner))))
                    .into(avatarView);
        }
    }
}
