/*
 * A test screen whose five buttons all go to the activity's single onClick. The feedback button
 * opens a ChangePasswordDialog with an empty success callback, the tricks button starts
 * TricksGameActivity, and the other three do nothing.
 */
package com.fenmezo.test;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.ChangePasswordDialog;
import com.fenmezo.gushi.ui.view.AvatarCheckView;

public class ViewTest extends BaseActivity implements View.OnClickListener {

    Button feedbackButton;
    Button primaryButton;
    Button secondaryButton;
    Button thirdButton;
    Button tricksButton;
    @Override
    public void onClick(View view) {
        // Cases are keyed on view ids, and an id with no case is ignored.
        switch (view.getId()) {
            case R.id.primary_button:
                break;
            case R.id.secondary_button:
                break;
            case R.id.third_button:
                break;
            case R.id.feed_back_button:
                new ChangePasswordDialog(this, new ChangePasswordDialog.PasswordChangeListener() {
                    @Override
                    public void onSuccess() {
                    }
                }).show();
                break;
            case R.id.tricks_button:
                startActivity(new Intent(this, TricksGameActivity.class));
                break;
        }
    }

    @Override
    public void initView() {
        AvatarCheckView avatarView = findViewById(R.id.avatar_test_view);

        secondaryButton = findViewById(R.id.secondary_button);
        primaryButton = findViewById(R.id.primary_button);
        thirdButton = findViewById(R.id.third_button);
        feedbackButton = findViewById(R.id.feed_back_button);
        tricksButton = findViewById(R.id.tricks_button);


        // onClick only sees views registered here, so a new button needs both a registration and a
        // case in onClick.
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        tricksButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_test;
    }
}
