/*
 * Shows a full-screen dialog with a transparent window, four option rows and a close button; a row
 * tap calls one listener method and then dismisses. Which row is made visible depends on the
 * channel string that ChannelUtils returns.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.util.ChannelUtils;
import com.fenmezo.gushi.R;

public class ChannelDialog extends BaseDialog implements View.OnClickListener {

  private LinearLayout huaweiLayout;
  private LinearLayout vendorLayout;
  private LinearLayout bubugaoLayout;
  private LinearLayout xiaomiLayout;


  private ImageView closeView;
  private ChannelActionListener listener;


  public ChannelDialog(Context context, ChannelActionListener listener) {
    super(context);
    this.listener = listener;
  }


  @Override
  protected void initView() {
    getWindow()
        .setBackgroundDrawableResource(android.R.color.transparent);//干掉4角黑色  可以使用自己写的框框
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.gravity = Gravity.CENTER;
    getWindow().setAttributes(lp);
    // Taps outside the panel do not close it; the close button and the row taps dismiss it
    // explicitly.
    setCanceledOnTouchOutside(false);
    closeView = findViewById(R.id.close_view);
    closeView.setOnClickListener(this);
    huaweiLayout = findViewById(R.id.ll_1of4);
    vendorLayout = findViewById(R.id.ll_2of4);


    huaweiLayout.setOnClickListener(this);
    vendorLayout.setOnClickListener(this);

    bubugaoLayout = findViewById(R.id.ll_3of4);
    bubugaoLayout.setOnClickListener(this);


    xiaomiLayout = findViewById(R.id.ll_4of4);
    xiaomiLayout.setOnClickListener(this);


    // Only the row that matches the channel is set VISIBLE. For any other value, null included, no
    // row's visibility is changed here, and the second row is never touched, so those states come
    // from the layout.
    String channel = ChannelUtils.getChannel(getContext());

    if ("bubugao".equals(channel)) {
      bubugaoLayout.setVisibility(View.VISIBLE);
    } else if ("huawei".equals(channel)) {
      huaweiLayout.setVisibility(View.VISIBLE);
    } else if ("xiaomi".equals(channel)) {
      xiaomiLayout.setVisibility(View.VISIBLE);
    }


  }

  @Override
  public void onClick(View view) {
    // The mapping is not in row order: row 1 calls onQuaternaryOption, row 2 onSecondaryOption,
    // row 3 onPrimaryOption and row 4 onTertiaryOption. The callback runs before dismiss, and
    // listener must be non-null for any row tap.
    switch (view.getId()) {
      case R.id.close_view:
        dismiss();
        break;
      case R.id.ll_1of4:
        listener.onQuaternaryOption();
        dismiss();
        break;
      case R.id.ll_2of4:
        listener.onSecondaryOption();
        dismiss();
        break;
      case R.id.ll_3of4:
        listener.onPrimaryOption();
        dismiss();
        break;
      case R.id.ll_4of4:
        listener.onTertiaryOption();
        dismiss();
        break;
      default:
        break;
    }
  }

  @Override
  protected int getLayoutId() {
    return 2131427426;
  }

  public interface ChannelActionListener {
    void onPrimaryOption();

    void onSecondaryOption();

    void onTertiaryOption();

    void onQuaternaryOption();


  }
}
