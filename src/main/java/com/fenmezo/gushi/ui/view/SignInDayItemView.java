/*
 * A single day cell of a sign-in list, built by inflating a layout into this RelativeLayout and
 * keeping its day text, key icon, key count and check mark. setData fills the cell from a
 * SignInItem. applyStyle switches between an enlarged "today" look and the normal background.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.SignInListBean;

/**
 * 签到列表自定义View
 */

public class SignInDayItemView extends RelativeLayout {

    private ImageView icon;
    private RelativeLayout background;
    private TextView keynumText;
    private TextView dayText;
    private ImageView checkIcon;

    public SignInDayItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInDayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated views are placed under this view, which is why the
        // findViewById calls below find them.
        inflater.inflate(R.layout.layout_sign_in_item, this, true);


        background = findViewById(R.id.signin_day_item_background);
        dayText = findViewById(R.id.signin_day_num_text);
        icon = findViewById(R.id.signin_key_icon);
        keynumText = findViewById(R.id.signin_key_num_text);
        checkIcon = findViewById(R.id.signin_day_item_check_icon);
    }

    /**
     * Style 2 selects the enlarged look; any other value only swaps the background. The else
     * branch does not restore sizes, so a cell styled 2 and then restyled keeps its enlarged
     * layout params.
     */
    public void applyStyle(int  style, float scale) {
        if (style == 2) {
            background.setBackgroundResource(R.mipmap.signin_today_item_bg);

            // 设置条目宽高
            ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
            layoutParams.width = (int) (ScreenUtil.scaleForScreen(150) * scale);
            layoutParams.height = (int) (ScreenUtil.scaleForScreen(162) * scale);

            //设置日期文字
            RelativeLayout.LayoutParams dayTextParams = (RelativeLayout.LayoutParams) dayText.getLayoutParams();
            dayText.getPaint().setTextSize(ScreenUtil.scaleForScreen(24)*scale);
            dayTextParams.topMargin = (int) (ScreenUtil.scaleForScreen(2)*scale);


            //设置key的图标
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            iconParams.width = (int) (ScreenUtil.scaleForScreen(138)*scale);
            iconParams.height = (int) (ScreenUtil.scaleForScreen(92)*scale);
            iconParams.topMargin = (int) (ScreenUtil.scaleForScreen(39)*scale);


            //key 数量
            RelativeLayout.LayoutParams keyTextParams = (RelativeLayout.LayoutParams) keynumText.getLayoutParams();
            keynumText.getPaint().setTextSize(ScreenUtil.scaleForScreen(24)*scale);
            keyTextParams.leftMargin = (int) (ScreenUtil.scaleForScreen(101)*scale);
            keyTextParams.topMargin = (int) (ScreenUtil.scaleForScreen(26)*scale);


            //签到完成图
            RelativeLayout.LayoutParams checkIconParams = (RelativeLayout.LayoutParams) checkIcon.getLayoutParams();
            // The check icon takes the same size as the background so the mark covers the whole
            // cell.
            checkIconParams.width = (int) (ScreenUtil.scaleForScreen(150)*scale);
            checkIconParams.height = (int) (ScreenUtil.scaleForScreen(162)*scale);


            requestLayout();
        } else {
            background.setBackgroundResource(R.mipmap.signin_normal_item_bg);
        }
    }

    /**
     * A null item leaves the view unchanged. State 1 shows the check mark and any other state
     * hides it. The count reads as "X" followed by the number, such as "X2". A count of exactly 2
     * picks the double-key icon, and every other count, including 0, uses the normal one.
     */
    public void setData(SignInListBean.SignInList.SignInItem item) {
        if (item != null) {
            dayText.setText(item.getDay());
            if (item.getState() == 1) {
                checkIcon.setVisibility(VISIBLE);
            } else {
                checkIcon.setVisibility(GONE);
            }
            int keynum = item.getKeynum();
            keynumText.setText("X" + keynum);
            if (keynum == 2) {
                icon.setImageResource(R.mipmap.signin_double_key);
            } else {
                icon.setImageResource(R.mipmap.signin_normal_key);
            }
        }
    }

}
