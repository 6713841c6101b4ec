/*
 * Entry screen that offers login, guest (tourist) entry, or entry as the already logged-in
 * account, over an animated background run by GyroTracker. initView decides which buttons are
 * visible from the session state, and repeats that decision when LoginManager reports a finished
 * login. Activity results are passed on to LoginManager. Each path into the app releases the
 * animation, starts HomeActivity with a tourist flag and finishes; login music starts on resume
 * and stops on stop.
 */
package com.fenmezo.gushi.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.view.AnimButton;
import com.fenmezo.gushi.ui.weiget.LoginAEBackground2;
import com.bumptech.glide.Glide;
import com.soldador.manager.AudioManager;
import com.soldador.manager.DialogManager;
import com.soldador.manager.EventTracker;
import com.soldador.manager.GyroTracker;
import com.soldador.manager.LoginManager;
import com.wys.cp.PlatformSdk;
import com.fenmezo.gushi.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private LoginAEBackground2 backgroundView;

    private AnimButton logoutButton;
    private AnimButton touristButton;
    private AnimButton loginButton;
    private ImageView logoView;
    /**
     * Sent to HomeActivity as the "tourist" extra; it is true only when the guest button was used.
     */
    private boolean isTourist;
    private LoginManager loginManager;
    private GyroTracker animator;

    /**
     * The animation is released before leaving, and the flag travels to the home screen in the
     * intent.
     */
    private void enterHome() {
        releaseAnimation();
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        intent.putExtra("tourist", isTourist);
        startActivity(intent);
        finish();
    }

    /**
     * Stops the tracker and clears the field, then recycles the background view.
     */
    private void releaseAnimation() {

        if (animator != null) {
            animator.stop();
            animator = null;
        }
        backgroundView.recycle();
    }

    @Override
    public void onRequestFailed(int requestCode, String message) {
        super.onRequestFailed(requestCode, message);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the LoginManager created in initView.
        loginManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Login shows the login options without leaving the screen; the callback set in
            // initView updates the buttons afterwards.
            case R.id.iv_login:
                isTourist = false;
                loginManager.showLoginOptions();
                EventTracker.onEvent(this, "clickLoginRegistered");
                break;
            // This button is visible only while logged in, and it enters home as a non-tourist.
            case R.id.iv_account:
                UserSessionManager.getInstance().isGradeChoose();
                isTourist = false;
                enterHome();
                break;
            case R.id.iv_tourist:
                isTourist = true;
                EventTracker.onEvent(this, "clickTourists");
                enterHome();
                break;

        }

    }

    @Override
    protected void onDestroy() {
        // enterHome has already stopped the animator and cleared it, so this check keeps the
        // background from being recycled a second time when the activity is destroyed after
        // leaving.
        if (animator != null) {
            releaseAnimation();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioManager.getInstance().playBgm("login", AudioManager.Effects.LOGIN_BGM);
        // While logged in, the shop guide dialog is shown on every resume.
        if (UserSessionManager.getInstance().isLogin()) {
            new DialogManager().showShopGuideDialog(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Music stops in onStop rather than onPause, so it keeps playing while another window only
        // partly covers this screen.
        AudioManager.getInstance().stopBgm("login", AudioManager.Effects.LOGIN_BGM);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        // The platform SDK is initialised before LoginManager is created below.
        PlatformSdk.getInstance().init(this);
        RelativeLayout rootView = findViewById(R.id.rl_container);
        backgroundView = findViewById(R.id.ae_background);

        logoutButton = findViewById(R.id.iv_account);
        touristButton = findViewById(R.id.iv_tourist);
        loginButton = findViewById(R.id.iv_login);
        logoView = findViewById(R.id.iv_logo);

        touristButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // When logged in, only the account button shows; otherwise login and guest show and
        // account is hidden. The login callback below applies the same rule.
        if (UserSessionManager.getInstance().isLogin()) {
            loginButton.setVisibility(View.GONE);
            touristButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            touristButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        }
        Glide.with(LoginActivity.this)
                .load(R.mipmap.logo_login)
                .into(logoView);
        loginManager = new LoginManager(this, new LoginManager.LoginCallback() {
            @Override
            public void onLoginFinished() {
                if (UserSessionManager.getInstance().isLogin()) {
                    loginButton.setVisibility(View.GONE);
                    touristButton.setVisibility(View.GONE);
                    logoutButton.setVisibility(View.VISIBLE);
                } else {
                    loginButton.setVisibility(View.VISIBLE);
                    touristButton.setVisibility(View.VISIBLE);
                    logoutButton.setVisibility(View.GONE);
                }
            }
        });
        // Started with the background view; releaseAnimation stops it.
        animator = new GyroTracker(backgroundView);
        animator.start(this);
    }
}
