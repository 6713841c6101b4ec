/*
 * Builds, in code, a view with a row of numbers containing blank cells and five draggable option
 * tiles below it. The constructor fills the data lists, then buildLayout adds a 300-pixel-high top
 * panel with a stretched background and a centred row of eleven cells, three of them blank, plus
 * the option tiles along the bottom edge. Touch handling starts a drag only when the top-most
 * child under the finger is tagged as an option, moves it with the finger and ends it on release
 * or cancel.
 */
package com.fenmezo.gushi.game.tricks;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.fenmezo.gushi.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TricksGame extends RelativeLayout {

    enum GameDragState {
        IDLE,
        DRAGGING,
    }

    private View draggedView;
    private int touchSlop;
    private float lastTouchX;
    private float lastTouchY;
    GameDragState state;
    RelativeLayout panel;
    ImageView backgroundImage;
    TextView lastOption;
    List<String> optionLabels;
    /**
     * Each entry is a one-key map whose key is its own list index, so entry i is read with
     * get(i).get(i).
     */
    List<Map<Integer, String>> numberLabels;
    Context context;
    /**
     * When true, no new drag can begin.
     */
    boolean locked;

    public TricksGame(Context context) {
        this(context, null);
    }

    private void buildLayout() {
        int optionSize = (int) getResources().getDimension(R.dimen.el_option_h_w);
        panel = new RelativeLayout(context);
        panel.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 300
                )
        );

        backgroundImage = new ImageView(context);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context).load(R.drawable.rrb).into(backgroundImage);
        backgroundImage.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        panel.addView(backgroundImage);

        LinearLayout numberRow = new LinearLayout(context);
        numberRow.setGravity(Gravity.CENTER_HORIZONTAL);
        numberRow.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        ((RelativeLayout.LayoutParams)numberRow.getLayoutParams()).addRule(CENTER_IN_PARENT);
        for (int i = 0; i < numberLabels.size(); i++) {
            TextView textView = new TextView(context);
            // 第 1、3、7 项显示为空白格
            if (i == 1 || i == 3 || i == 7) {
                textView.setLayoutParams(
                        new LinearLayout.LayoutParams(optionSize, optionSize)
                );
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(2131492887);
            } else {
                // Entry i maps i to i+1, so cell 0 shows 1 and cell 10 shows 11; the blank cells
                // 1, 3 and 7 would have shown 2, 4 and 8.
                textView.setText(numberLabels.get(i).get(i));
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                itemParams.setMargins(0, 0, 5, 0);
                textView.setLayoutParams(itemParams);
            }
            numberRow.addView(textView);
        }
        panel.addView(numberRow);


        for (int i = 0; i < optionLabels.size(); i++) {
            TextView textView = new TextView(context);
            // startDragOnOption only starts a drag on a child carrying this exact tag value.
            textView.setTag(R.id.tag, "option");
            textView.setText(optionLabels.get(i));

            RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                    optionSize, optionSize
            );
            textView.setBackgroundResource(R.drawable.el_option_bg);
            if (i != 0) {
                itemParams.addRule(RelativeLayout.RIGHT_OF, lastOption.getId());
            }
            itemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textView.setGravity(Gravity.CENTER);
            // The left margin grows 150 per option: 100, 250, 400, 550 and 700 for the five tiles.
            itemParams.setMargins(i * 150 + 100, 0, 20, 20);
            textView.setLayoutParams(itemParams);
            lastOption = textView;
            // Options are added straight to this layout, not to the panel, so they are siblings
            // the touch handler can scan.
            addView(textView);
        }
        // The panel is added last, so it is the top-most child and the first one hit-tested.
        addView(panel);
    }

    public TricksGame(final Context context, AttributeSet attrs) {
        super(context, attrs);
        optionLabels = new ArrayList<>();
        this.context = context;
        initData();
        // initData must run first: buildLayout reads both lists and this.context, and either one
        // still null would throw NullPointerException.
        buildLayout();
    }


    private void initData() {
        optionLabels = new ArrayList<>();
        optionLabels.add("一");
        optionLabels.add("二");
        optionLabels.add("三");
        optionLabels.add("四");
        optionLabels.add("五");
        numberLabels = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            Map<Integer, String> numberLabel = new HashMap<>();
            numberLabel.put(i, (i + 1) + "");
            numberLabels.add(numberLabel);
        }
    }

    private boolean startDragOnOption(MotionEvent ev) {
        boolean result = false;

        if (locked) {
            return false;
        }
        Rect hitRect = new Rect();
        // Only the first child containing the touch decides: if it lacks the option tag the method
        // returns false at once, so a touch inside the panel's area never reaches an option
        // beneath it.
        for (int i = getChildCount() - 1; i >= 0; --i) {

            final View child = getChildAt(i);
            hitRect.set(
                    (int) child.getX(),
                    (int) child.getY(),
                    (int) child.getX() + child.getWidth(),
                    (int) child.getY() + child.getHeight()
            );
            if (hitRect.contains(
                    (int) ev.getX(),
                    (int) ev.getY()
            )) {
                if (child.getTag(R.id.tag) == null) {
                    return false;
                }
                String tag = (String) child.getTag(R.id.tag);
                if (!"option".equals(tag)) {
                    return false;
                }
                result = true;
                draggedView = child;
                float dragStartX = draggedView.getX();
                float dragStartY = draggedView.getY();
                break;
            }
        }
        if (!result) {
            return false;
        }
        // A hit still returns false while a drag is already in progress.
        return state != GameDragState.DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (startDragOnOption(event)) {
                    state = GameDragState.DRAGGING;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless a drag was started on ACTION_DOWN.
                if (state == GameDragState.DRAGGING && draggedView != null) {
                    // Deltas are truncated to int while the last position keeps fractions, so part
                    // of each step is lost.
                    int dx = (int) (event.getX() - lastTouchX);
                    int dy = (int) (event.getY() - lastTouchY);

                    if((Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        ViewCompat.offsetLeftAndRight(draggedView, dx);
                        ViewCompat.offsetTopAndBottom(draggedView, dy);
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Release and cancel only end the drag; the tile stays where it was dropped and no
            // listener is told.
            case MotionEvent.ACTION_UP:
                if (state == GameDragState.DRAGGING) {
                    state = GameDragState.IDLE;
                }
                break;
        }
        return true;
    }
}
