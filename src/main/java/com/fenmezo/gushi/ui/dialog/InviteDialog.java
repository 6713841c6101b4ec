/*
 * Shows the invite dialog: the invite rule, the invite code with a copy button, counts of invited
 * friends and keys, and a three-per-row list of invited phones built from the InviteInfobean
 * passed in. The constructor fills every view once from that bean, so later changes to the bean
 * are not shown. The copy button puts the code text on the clipboard and shows a toast with the
 * outcome. The more button toggles a popup above it. The two close icons differ: only
 * iv_invite_close calls the InviteListener before dismissing.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.util.ScreenUtil;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.InvitePhoneAdapter;
import com.fenmezo.gushi.bean.inner.InvitePhoneBean;
import com.fenmezo.gushi.bean.response.InviteInfobean;
import com.fenmezo.gushi.ui.view.XRecyclerView;

import java.util.ArrayList;

public class InviteDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleText;
    private ImageView closeButton;
    private RelativeLayout inviteLayout;
    private RelativeLayout listLayout;
    private TextView inviteCountText;
    private TextView usedKeyText;
    private TextView ruleText;
    private TextView inviteCodeText;
    private TextView inviteKeyText;
    private TextView copyButton;
    private ImageView moreButton;
    /**
     * Replaced by a new PopupWindow each time showPopup shows one; the old reference is kept only
     * so popupOpen can tell whether it is still open or was just closed.
     */
    private PopupWindow popupWindow;
    private XRecyclerView recyclerView;
    private ImageView dismissButton;
    private InviteListener callback;
    private InviteInfobean inviteInfo;
    private InvitePhoneAdapter phoneAdapter;


    public interface InviteListener {
        void onClose();
    }

    /**
     * Views are looked up and filled inside the constructor, and the findViewById results are used
     * at once, so the layout must already be in place when this runs; a null inviteInfo gives an
     * empty list and leaves the texts as the layout defines them.
     */
    public InviteDialog(Context context, InviteInfobean inviteInfo, InviteListener callback) {
        super(context);
        this.inviteInfo = inviteInfo;
        this.callback = callback;
        initViews();
    }

    /**
     * Any exception, for example a null ClipboardManager, is caught and reported as false, so the
     * caller's failure toast covers every error path.
     */
    private boolean copyToClipboard(String text) {
        try {
            ClipboardManager cm = (ClipboardManager) getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", text);
            cm.setPrimaryClip(clipData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Groups the invited phones into rows of three
    private ArrayList<InvitePhoneBean> toPhoneBeans(ArrayList<InviteInfobean.InvitePhone> list) {
        ArrayList<InvitePhoneBean> phoneBeans = new ArrayList<InvitePhoneBean>();

        if (list != null) {
            // Steps by three so each bean holds one row; with 7 phones i takes 0, 3 and 6, giving
            // three beans, and the last holds only a left phone because i+1 and i+2 are out of
            // range. A null list gives an empty result.
            for (int i = 0; i < list.size(); i += 3) {
                InvitePhoneBean bean = new InvitePhoneBean();
                bean.setLeftPhone(list.get(i));

                if (i+1 < list.size()) {
                    bean.setMidPhone(list.get(i+1));
                }

                if (i+2 < list.size()) {
                    bean.setRightPhone(list.get(i+2));
                }

                phoneBeans.add(bean);
            }
        }

        return phoneBeans;
    }
    /**
     * Records the text length before and after each appended number, so each span covers exactly
     * the digits. With count 12 and key 3, the prefix is 8 characters, so the count span is
     * [8,10); the middle text adds 10 more, so the key span is [20,21). A negative number's minus
     * sign falls inside its span.
     */
    private SpannableStringBuilder buildInviteCountText(int count, int key) {
        StringBuilder inviteCountBuilder = new StringBuilder();
        inviteCountBuilder.append("成功邀请好友  ");
        int indexStartCount = inviteCountBuilder.length();
        inviteCountBuilder.append(count);
        int indexEndCount = inviteCountBuilder.length();
        inviteCountBuilder.append("  位，获得钥匙  ");
        int indexStartkeyCount = inviteCountBuilder.length();
        inviteCountBuilder.append(key);
        int indexEndkeyCount = inviteCountBuilder.length();
        inviteCountBuilder.append("  把");
        Log.d("wys", "[formatInviteCount]" +
                "indexStartCount:" + indexStartCount +
                ",indexEndCount:"+indexEndCount+
                ",indexStartkeyCount:"+indexStartkeyCount+
                ",indexEndkeyCount:"+indexEndkeyCount);
        SpannableStringBuilder builder = new SpannableStringBuilder(inviteCountBuilder);

        ForegroundColorSpan countColorSpan = new ForegroundColorSpan(Color.parseColor("#ff881f"));
        AbsoluteSizeSpan countSizeSpan = new AbsoluteSizeSpan(ScreenUtil.getDimensionPx(R.dimen.text_size_body_level_6));
        ForegroundColorSpan keyColorSpan = new ForegroundColorSpan(Color.parseColor("#ff881f"));
        AbsoluteSizeSpan keySizeSpan = new AbsoluteSizeSpan(ScreenUtil.getDimensionPx(R.dimen.text_size_body_level_6));
        // Each range gets its own span objects because setting the same span object a second time
        // only moves it to the new range, which would leave the first number unstyled.
        builder.setSpan(countColorSpan, indexStartCount, indexEndCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(countSizeSpan, indexStartCount, indexEndCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(keyColorSpan, indexStartkeyCount, indexEndkeyCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(keySizeSpan, indexStartkeyCount, indexEndkeyCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Same index technique as buildInviteCountText: the prefix is 7 characters, so with usedKey 5
     * the orange, larger span covers [7,8).
     */
    private SpannableStringBuilder buildUsedKeyText(int usedKey) {
        StringBuilder usedKeyBuilder = new StringBuilder();
        usedKeyBuilder.append("已使用钥匙  ");
        int indexStart = usedKeyBuilder.length();
        usedKeyBuilder.append(usedKey);
        int indexEnd = usedKeyBuilder.length();
        usedKeyBuilder.append("  把");
        SpannableStringBuilder builder = new SpannableStringBuilder(usedKeyBuilder);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff881f"));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ScreenUtil.getDimensionPx(R.dimen.text_size_body_level_6));
        builder.setSpan(colorSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(sizeSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Applies dimension-based padding and text sizes to each view, wires the click listeners, and
     * then binds the data. Text sizes are set on each view's Paint directly.
     */
    private void initViews() {
        RelativeLayout container = findViewById(R.id.content_layout);
        int pdd = ScreenUtil.getDimensionPx(R.dimen.profile_content_pdd);
        int pdu = ScreenUtil.getDimensionPx(R.dimen.profile_content_pdu);
        int pdb = ScreenUtil.getDimensionPx(R.dimen.profile_content_pdu);

        inviteLayout = findViewById(R.id.rl_invite_layout);
        inviteLayout.setPadding(pdd, pdu, pdd, pdb);

        listLayout = findViewById(R.id.ll_list_layout);
        listLayout.setPadding(pdd, pdu, pdd, pdb);

        titleText = findViewById(R.id.tv_desc1);
        titleText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.unlock_title_text_size));

        inviteCountText = findViewById(R.id.tv_title);
        inviteCountText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.invite_desc_text_size));

        usedKeyText = findViewById(R.id.tv_label);
        usedKeyText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.invite_desc_text_size));

        ruleText = findViewById(R.id.tv_desc);
        ruleText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.invite_desc_text_size));

        inviteCodeText = findViewById(R.id.tv_code);
        inviteCodeText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.dialog_key_level2_text_size));

        inviteKeyText = findViewById(R.id.tv_invite_key);
        inviteKeyText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.invite_desc_text_size));

        copyButton = findViewById(R.id.btn_copy);
        copyButton.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.invite_desc_text_size));

        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
        // to be turned back on afterwards; swapping these two lines would leave the copy text
        // jagged.
        TextPaint paint = copyButton.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);
        copyButton.setOnClickListener(this);

        closeButton = findViewById(R.id.iv_invite_close);
        closeButton.setOnClickListener(this);

        TextView listText = findViewById(R.id.tv_list_desc);

        moreButton = findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.rv_list);
        View emptyView = findViewById(R.id.tv_empty);
        recyclerView.setEmptyView(emptyView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        dismissButton = findViewById(R.id.iv_close);
        dismissButton.setOnClickListener(this);
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) dismissButton.getLayoutParams();
        // Negative left and bottom margins shift the dismiss button outward by
        // dialog_close_wrapsize on those two sides, so it overhangs the content edge.
        closeParams.setMargins(-ScreenUtil.getDimensionPx(R.dimen.dialog_close_wrapsize), 0, 0,
                -ScreenUtil.getDimensionPx(R.dimen.dialog_close_wrapsize));

        // Both branches set an adapter, so the recycler view always has one; without data it is
        // given a null list.
        if (inviteInfo != null) {
            ruleText.setText(inviteInfo.getRule());
            phoneAdapter = new InvitePhoneAdapter(getContext(), toPhoneBeans(inviteInfo.getList()));
            recyclerView.setAdapter(phoneAdapter);
            inviteCountText.setText(buildInviteCountText(inviteInfo.getInviteCount(), inviteInfo.getInviteKey()));
            usedKeyText.setText(buildUsedKeyText(inviteInfo.getUsedKey()));
            inviteCodeText.setText(inviteInfo.getInviteCode());
        } else {
            phoneAdapter = new InvitePhoneAdapter(getContext(), null);
            recyclerView.setAdapter(phoneAdapter);
        }
    }

    /**
     * Acts as a toggle: a second tap while the popup is open only dismisses it. That tap closes it
     * as an outside touch just before it arrives here, so a popup closed that recently counts as
     * open; after any other outside touch, the next tap shows it again.
     */
    private void showPopup(View anchor) {
        if (popupOpen(popupWindow)) {
            popupWindow.dismiss();
            return;
        }

        View popupView = View.inflate(getContext(), R.layout.pop_invite_main, null);
        TextView desc1 = popupView.findViewById(R.id.tv_pop_desc1);
        desc1.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.invite_desc_text_size));
        desc1.setTextColor(ScreenUtil.getColor2(R.color.dark_brown));

        TextView desc2 = popupView.findViewById(R.id.tv_pop_desc2);
        desc2.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.invite_desc_text_size));
        desc2.setTextColor(ScreenUtil.getColor2(R.color.dark_brown));

        // Measures the popup at its natural size before it is shown, because the placement below
        // needs its width and height ahead of time.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();

        popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The popup is not focusable, so taps still reach the dialog underneath. The transparent
        // background together with outside-touchable lets a touch outside close it, and that is
        // what the toggle in this method relies on.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        watchPopup(popupWindow);

        // Caps the horizontal shift at 120 px, however large the dimension resolves on a dense
        // screen.
        int offset = ScreenUtil.getDimensionPx(R.dimen.popup_offset);
        if (offset > 120) {
            offset = 120;
        }

        // The offsets are relative to the anchor's bottom-left corner. For a 300×200 popup, an
        // offset of 120, a 60 px anchor and a top offset of 20: x is -180, so the popup starts 180
        // px left of the anchor; y is -240, so its bottom sits 20 px below the anchor's top and it
        // appears above the button.
        popupWindow
                .showAsDropDown(anchor,
                        - popupWidth + offset,
                        - popupHeight
                                - anchor.getMeasuredHeight()
                                + ScreenUtil.getDimensionPx(R.dimen.unlock_close_top_offset));
    }

    /**
     * Sizes the window to fill the screen, centred, so the layout's own background and margins
     * decide what the user sees.
     */
    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.btn_copy:
                // Copies whatever text the code view currently shows, so when there was no
                // inviteInfo it copies the layout's default text.
                if (copyToClipboard(inviteCodeText.getText().toString())) {
                    showToast("复制成功");
                } else {
                    showToast("复制失败");
                }
                break;

            case R.id.iv_more:
                showPopup(moreButton);
                break;

            case R.id.iv_invite_close:
                // The listener is told before the dialog dismisses; the iv_close button dismisses
                // without notifying anyone.
                callback.onClose();
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_invite_main_layout;
    }
}
