/*
 * Shows numbered rows of invited phone numbers, up to three per row, on top of BaseListAdapter,
 * which gets the row layout and holder from getItemLayoutId and createViewHolder. The holder finds
 * and sizes its text views once in initViews. bindData then fills a row using the position and
 * itemCount it inherits from BaseViewHolder.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.base.BaseListAdapter;
import com.fenmezo.gushi.adapter.base.BaseViewHolder;
import com.fenmezo.gushi.bean.inner.InvitePhoneBean;
import com.fenmezo.gushi.bean.response.InviteInfobean;
import app.core.util.ScreenUtil;

import java.util.ArrayList;

public class InvitePhoneAdapter extends BaseListAdapter<InvitePhoneAdapter.InvitePhoneViewHolder, InvitePhoneBean> {

    public InvitePhoneAdapter(Context context, ArrayList<InvitePhoneBean> datas) {

        super(context, datas);
    }

    @Override
    protected int getItemLayoutId() {

        return R.layout.item_invite_code;
    }

    @Override
    protected InvitePhoneViewHolder createViewHolder(View itemView) {

        return new InvitePhoneViewHolder(itemView);
    }

    public class InvitePhoneViewHolder extends BaseViewHolder<InvitePhoneBean> {

        private TextView idText; //编号
        private TextView leftPhone;
        private TextView midPhone;
        private TextView rightPhone;
        private View divider;

        public InvitePhoneViewHolder(View itemView) {

            super(itemView);
        }

        @Override
        public void initViews() {

            idText = itemView.findViewById(R.id.id);
            leftPhone = itemView.findViewById(R.id.left_phone);
            midPhone = itemView.findViewById(R.id.mid_phone);
            rightPhone = itemView.findViewById(R.id.right_phone);

            // Text sizes are set directly on each view's Paint, in pixels read from dimension
            // resources, rather than through the TextView's own size.
            idText.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.px29));
            leftPhone.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.px35));
            midPhone.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.px35));
            rightPhone.getPaint().setTextSize(ScreenUtil.getDimensionPx(R.dimen.px35));

            divider = itemView.findViewById(R.id.divider);
        }

        @Override
        public void bindData(InvitePhoneBean itemBean) {

            // The divider is hidden only on the last row. It is set visible again otherwise,
            // because holders are reused for other positions.
            if (position == itemCount - 1) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // Numbers run from 1 to 99 and then cap. Position 98 shows 99, while position 99 and
            // every later one shows 99+.
            if (position >= 99) {
                idText.setText("99+");
            } else {
                idText.setText(String.valueOf(position + 1));
            }

            if (itemBean != null) {

                InviteInfobean.InvitePhone left = itemBean.getLeftPhone();

                InviteInfobean.InvitePhone mid = itemBean.getMidPhone();

                InviteInfobean.InvitePhone right = itemBean.getRightPhone();

                // Any of the three slots may be null. Empty text is set explicitly so a reused row
                // never keeps a phone from an earlier bind.
                if (left != null) {
                    leftPhone.setText(left.getMobile());
                } else {
                    leftPhone.setText("");
                }

                if (mid != null) {
                    midPhone.setText(mid.getMobile());
                } else {
                    midPhone.setText("");
                }

                if (right != null) {
                    rightPhone.setText(right.getMobile());
                } else {
                    rightPhone.setText("");
                }
            }
        }
    }
}
