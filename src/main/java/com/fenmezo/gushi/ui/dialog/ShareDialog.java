/*
 * Offers four share targets. On a tap it checks that the needed app is installed, then hands the
 * ShareBean's share data to ShareUtil, either as a web page or as a music item depending on the
 * type given at construction. The caller's UMShareListener is passed straight through, so share
 * results go to the caller, not to this dialog. The dialog dismisses itself as soon as a share has
 * been started; when the app is missing it shows a toast and stays open.
 */
package com.fenmezo.gushi.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.ShareBean;
import com.callerex.extralib.share.ShareUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

    private TextView tipText;
    private TextView titleText;
    private TextView hintText;
    private TextView noteText;
    private TextView countText;
    private ImageView closeButton;
    private LinearLayout qqButton;
    private LinearLayout qzoneButton;
    private LinearLayout wechatButton;
    private LinearLayout wechatCircleButton;

    /**
     * Type 1 shares a web page and type 2 a music item. The constructor stores any int, and any
     * other value makes share do nothing.
     */
    private final static int TYPE_BAIGUSHI = 1;
    private final static int TYPE_YINGSHI = 2;
    private int shareType = TYPE_BAIGUSHI;
    private UMShareListener shareListener;
    private ShareBean shareBean;

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        RelativeLayout rootLayout = findViewById(R.id.rt_root);
        qqButton = findViewById(R.id.ll_qq);
        qqButton.setOnClickListener(this);
        qzoneButton = findViewById(R.id.ll_qzone);
        qzoneButton.setOnClickListener(this);
        wechatButton = findViewById(R.id.ll_wechat);
        wechatButton.setOnClickListener(this);
        wechatCircleButton = findViewById(R.id.ll_wechat_circle);
        wechatCircleButton.setOnClickListener(this);
        titleText = findViewById(R.id.tv_share_title);
        titleText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_default));
        hintText = findViewById(R.id.tv_share_hint);
        hintText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_yellow));
        noteText = findViewById(R.id.tv_share_note);
        noteText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_yellow));
        tipText = findViewById(R.id.tv_tip);
        tipText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_yellow));
        countText = findViewById(R.id.tv_share_count);
        countText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.text_size_yellow));
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        // Edits the button's existing params in place, which keeps its layout rules. The cast
        // needs the close button's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // Sets equal negative left and bottom margins. The top and right margins are set to 0,
        // replacing whatever the layout file gave them. No layout listener is needed, because
        // nothing here depends on measured sizes.
        params2.setMargins(-ScreenUtil.getDimensionPx(R.dimen.size_share_close_rightmargin), 0, 0, -ScreenUtil.getDimensionPx(R.dimen.size_share_close_rightmargin));
    }

    /**
     * type should be TYPE_BAIGUSHI or TYPE_YINGSHI. The Context is later cast to Activity, so it
     * must be one.
     */
    public ShareDialog(Context context, ShareBean shareBean, int type, UMShareListener shareListener) {
        super(context);
        this.shareBean = shareBean;
        shareType = type;
        this.shareListener = shareListener;
    }

    private void share(SHARE_MEDIA type) {

        // Neither branch runs for an unknown type, yet onClick still dismisses afterwards.
        if (shareType == TYPE_BAIGUSHI)
            shareLink(type);
        else if (shareType == TYPE_YINGSHI)
            shareAudio(type);
    }

    private void shareLink(SHARE_MEDIA type) {
        // shareBean and its getShare() must be non-null here. The url, title, content and logo go
        // to ShareUtil in that order.
        ShareUtil.shareWebPage((Activity) context, shareBean.getShare().getUrl()
                , shareBean.getShare().getTitle(), shareBean.getShare().getContent(), shareBean.getShare().getLogo(), type, shareListener);
    }

    private void shareAudio(SHARE_MEDIA type) {
        // Passes the audio URL ahead of the page URL. The argument order differs from shareLink,
        // with logo before content.
        ShareUtil.shareMusic((Activity) context, shareBean.getShare().getAudio_url(), shareBean.getShare().getUrl(), shareBean.getShare().getTitle(), shareBean.getShare().getLogo(), shareBean.getShare().getContent(), type, shareListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.ll_qq:
                // QQ and Qzone both need the QQ app, and WeChat and Moments need the WeChat app. A
                // missing app keeps the dialog open with a toast, so another target can be tried.
                if (ShareUtil.isQqInstalled(context)) {
                    share(SHARE_MEDIA.QQ);
                    // Dismissed right after share returns; results still reach the caller through
                    // shareListener.
                    dismiss();
                    break;
                } else
                    showToast("未安装QQ");
                break;
            case R.id.ll_qzone:
                if (ShareUtil.isQqInstalled(context)) {
                    share(SHARE_MEDIA.QZONE);
                    dismiss();
                    break;
                } else
                    showToast("未安装QQ");
                break;
            case R.id.ll_wechat:
                if (ShareUtil.isWeChatInstalled(context)) {
                    share(SHARE_MEDIA.WEIXIN);
                    dismiss();
                    break;
                } else
                    showToast("未安装微信");
                break;
            case R.id.ll_wechat_circle:
                if (ShareUtil.isWeChatInstalled(context)) {
                    share(SHARE_MEDIA.WEIXIN_CIRCLE);
                    dismiss();
                    break;
                } else
                    showToast("未安装微信");
                break;
        }
    }

}
