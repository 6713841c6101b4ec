/*
 * Shows a bottom-sheet picker that lists grade names on a non-cyclic wheel and reports the chosen
 * index and name. The constructor stores the list, listener and starting index, then builds
 * everything itself in initViews, which is why the initView override is empty. The wheel's
 * onSelected callback keeps selectedIndex current, and confirm uses that index to look up the
 * name. Confirm notifies without dismissing, and cancel only dismisses.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.core.util.ScreenUtil;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.GradeListBean;
import com.fenmezo.gushi.ui.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class GradePickerDialog extends BaseDialog implements View.OnClickListener {

  private List<GradeListBean.GradeListItem> grades;
  private List<String> items;
  private OnGradeSelectedListener listener;

  private TextView cancelView;
  private TextView confirmView;
  private WheelView wheelView;

  /**
   * Starts as the caller's index and then follows the wheel. It must be a valid index into items
   * when confirm is tapped, because items.get uses it directly; an empty grade list has no valid
   * index.
   */
  private int selectedIndex;

  public GradePickerDialog(
      Context context,
      List<GradeListBean.GradeListItem> grades,
      OnGradeSelectedListener listener,
      int selectedIndex) {
    // The same style resource is also used as the window animation in setupWindow.
    super(context, 2131689477);
    this.grades = grades;
    this.listener = listener;
    this.selectedIndex = selectedIndex;
    initViews();
  }

  private void initViews() {
    setupWindow();

    // Names are copied in list order, so wheel position i matches grades.get(i).
    items = new ArrayList<>();
    for (int i = 0; i < grades.size(); i++) {
      items.add(grades.get(i).getName());
    }

    cancelView = findViewById(R.id.btn_cancel);
    confirmView = findViewById(R.id.btn_confirm);
    wheelView = findViewById(R.id.wheel_view);

    wheelView.setCyclic(false);
    wheelView.setDefault(selectedIndex);
    // The cast holds because items is created as an ArrayList above.
    wheelView.setData((ArrayList<String>) items);
    wheelView.setOnSelectListener(new WheelView.WheelSelectListener() {
      @Override
      public void onSelected(int i, String s) {
        selectedIndex = i;
      }

      @Override
      public void onSelecting(int i, String s) {
        // 不需要处理
      }
    });

    cancelView.setOnClickListener(this);
    confirmView.setOnClickListener(this);

    // On notched screens the cancel text is moved in by a left margin taken from a dimension
    // resource. If the view has no layout params yet, new wrap-content margin params are created
    // to carry that margin.
    if (ScreenUtil.hasNotch()) {
      ViewGroup.MarginLayoutParams lp =
          (ViewGroup.MarginLayoutParams) cancelView.getLayoutParams();
      if (lp == null) {
        lp = new ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
      }
      lp.leftMargin = ScreenUtil.getDimensionPx(2131101950);
      cancelView.setLayoutParams(lp);
    }
  }

  private void setupWindow() {
    Window window = getWindow();
    if (window != null) {
      View decorView = window.getDecorView();
      // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges, while
      // BOTTOM gravity anchors the sheet to the bottom of the screen.
      decorView.setPadding(0, 0, 0, 0);
      WindowManager.LayoutParams params = window.getAttributes();
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      window.setAttributes(params);
      window.setGravity(Gravity.BOTTOM);
      window.setWindowAnimations(2131689477);
    }
  }

  @Override
  protected int getLayoutId() {
    return 2131427502;
  }

  @Override
  protected void initView() {
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.btn_cancel) {
      dismiss();
    } else if (id == R.id.btn_confirm) {
      // A null listener is allowed; confirm then does nothing, and the dialog stays open.
      if (listener != null) {
        listener.onGradeSelected(selectedIndex, items.get(selectedIndex));
      }
    }
  }

  public interface OnGradeSelectedListener {
    void onGradeSelected(int position, String name);
  }
}
