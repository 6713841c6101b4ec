/*
 * Personal center screen that scales a fixed 1560x1020 design to the screen and switches six
 * fragments in one container from a tab view. initView computes a single scale factor, applies it
 * to every image, margin and the fragment frame, then shows the personal-info fragment first. Each
 * show method lazily creates its fragment, adds it once, hides the current one, shows the new one,
 * records it in currentFragment and logs a click event. Leaving, by either the back key or the
 * back button, saves a changed nickname from the info fragment and returns to HomeActivity.
 */
package com.fenmezo.gushi.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.fragment.AboutFragment;
import com.fenmezo.gushi.fragment.BlankFragment;
import com.fenmezo.gushi.fragment.MyShowTabFragment;
import com.fenmezo.gushi.fragment.PersonalInfoFragment;
import com.fenmezo.gushi.fragment.SettingsFragment;
import com.fenmezo.gushi.fragment.WebFragment;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.view.PersonalCenterTabView;
import com.soldador.manager.EventTracker;

public class PersonalCenterActivity extends BaseActivity {

    private ImageView backButton;
    private RelativeLayout rootLayout;

    /**
     * The fragment now shown; each show method compares it by reference so that re-selecting the
     * same tab is skipped.
     */
    private BaseFragment currentFragment;
    private PersonalInfoFragment avatarFragment;
    private BlankFragment poetryCardFragment;
    private WebFragment studyReportFragment;
    private SettingsFragment setFragment;
    private MyShowTabFragment myShowFragment;
    private AboutFragment aboutUsFragment;
    private FrameLayout contentFrame;

    private PersonalCenterTabView tabView;

    /**
     * Compares the nickname in the info fragment with the session's, and only a different one is
     * sent through updateNickname and stored in the session. If the info fragment was never
     * created, nothing is saved before leaving.
     */
    private void saveAndExit() {
        if (avatarFragment != null) {
            String pendingName = avatarFragment.getNickname();
            if (!pendingName.equals(UserSessionManager.getInstance().getNickname())) {
                avatarFragment.updateNickname(pendingName);
                UserSessionManager.getInstance().setNickname(pendingName);
            }

        }
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Follows the same steps as the other five show methods: create on first use, add once, hide
     * the current fragment, show this one, commit, then update currentFragment and log the event.
     * Re-selecting the fragment already shown returns before hide, show, commit and logging, so
     * re-tapping a tab logs nothing.
     */
    private void showAboutUs() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (aboutUsFragment == null) {
            aboutUsFragment = new AboutFragment();
        }
        if (!aboutUsFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_fragment_container, aboutUsFragment);
        }
        if (currentFragment != null && currentFragment == aboutUsFragment) {
            return;
        }
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.show(aboutUsFragment);
        fragmentTransaction.commit();

        // currentFragment is updated after the commit, and the next switch hides this fragment.
        currentFragment = aboutUsFragment;
        EventTracker.onEvent(this, "clickPersonalAboutUS");
    }

    private void showPoetryCard() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (poetryCardFragment == null) {
            poetryCardFragment = new BlankFragment();
        }
        if (!poetryCardFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_fragment_container, poetryCardFragment);
        }
        if (currentFragment != null && currentFragment == poetryCardFragment) {
            return;
        }
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.show(poetryCardFragment);
        fragmentTransaction.commit();

        currentFragment = poetryCardFragment;
        EventTracker.onEvent(this, "clickPersonalPoetryCard");
    }

    private void showMyShow() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (myShowFragment == null) {
            myShowFragment = new MyShowTabFragment();
        }
        if (!myShowFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_fragment_container, myShowFragment);
        }
        if (currentFragment != null && currentFragment == myShowFragment) {
            return;
        }
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.show(myShowFragment);
        fragmentTransaction.commit();

        currentFragment = myShowFragment;
        EventTracker.onEvent(this, "clickPersonalMyShow");
    }

    private void showSet() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (setFragment == null) {
            setFragment = new SettingsFragment();
        }
        if (!setFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_fragment_container, setFragment);
        }
        if (currentFragment != null && currentFragment == setFragment) {
            return;
        }
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.show(setFragment);
        fragmentTransaction.commit();

        currentFragment = setFragment;
        EventTracker.onEvent(this, "clickPersonalSet");
    }

    private void showStudyReport() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (studyReportFragment == null) {
            studyReportFragment = new WebFragment();
        }
        if (!studyReportFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_fragment_container, studyReportFragment);
        }
        if (currentFragment != null && currentFragment == studyReportFragment) {
            return;
        }
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.show(studyReportFragment);
        fragmentTransaction.commit();

        currentFragment = studyReportFragment;
        EventTracker.onEvent(this, "clickPersonStudyReport");
    }

    /**
     * Called from initView, so this is the first fragment shown; at that point currentFragment is
     * null and nothing is hidden.
     */
    private void showAvatar() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (avatarFragment == null) {
            avatarFragment = new PersonalInfoFragment();
        }
        if (!avatarFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_fragment_container, avatarFragment);
        }
        if (currentFragment != null && currentFragment == avatarFragment) {
            return;
        }
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.show(avatarFragment);
        fragmentTransaction.commit();

        currentFragment = avatarFragment;
        EventTracker.onEvent(this, "clickPersonAlavatar");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always saves, leaves and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    @Override
    public void initView() {
        rootLayout = findViewById(R.id.rl_container);

        // scale the 1560x1020 design so that it covers the whole screen
        final float scale = Math.max(ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560),
                ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020));

        // If scaleForScreen returned its argument as a float, a 1920x1080 screen would give scale
        // = max(1920/1560, 1080/1020) = max(1.231, 1.059) = 1.231. The root would then be
        // 1920x1255, overflowing the screen height by 175 px.
        rootLayout.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(1560) * scale);
        rootLayout.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(1020) * scale);


        ImageView background = findViewById(R.id.iv_background);
        background.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(1560) * scale);
        background.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(1020) * scale);

        backButton = findViewById(R.id.iv_back);

        RelativeLayout.LayoutParams backLP = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // The offset is half the width by which the scaled design overflows the screen, which is
        // how far the visible edge lies inside the layout when the layout is centered, plus 20
        // design units. In the 1920x1080 example the width overflow is 0, so only the 20-unit
        // offset applies.
        backLP.leftMargin = (int) ((ScreenUtil.scaleForScreen(1560) * scale - ScreenUtil.getScreenWidth()) / 2 + ScreenUtil.scaleForScreen(20));
        // The same rule applies vertically: in the example, (1255 - 1080) / 2 = 87 px, which puts
        // the button at the visible top.
        backLP.topMargin = (int) ((ScreenUtil.scaleForScreen(1020) * scale - ScreenUtil.getScreenHeight()) / 2);
        backButton.setOnClickListener(v -> saveAndExit());

        ImageView avatar = findViewById(R.id.iv_avatar_head);
        RelativeLayout.LayoutParams avatarLP = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
        // Avatar size and top offset are given in design units and multiplied by the same scale as
        // everything else.
        avatarLP.width = (int) (ScreenUtil.scaleForScreen(276) * scale);
        avatarLP.height = (int) (ScreenUtil.scaleForScreen(388) * scale);
        avatarLP.topMargin = (int) (ScreenUtil.scaleForScreen(482) * scale);

        tabView = findViewById(R.id.tv_tab_container);
        RelativeLayout.LayoutParams tabLP = (RelativeLayout.LayoutParams) tabView.getLayoutParams();
        tabLP.leftMargin = (int) (ScreenUtil.scaleForScreen(242) * scale);
        tabLP.topMargin = (int) (ScreenUtil.scaleForScreen(340) * scale);
        // Tabs 1 to 6 open info, study report, my show, poetry card, settings and about, in that
        // order.
        tabView.setTabChangeListener(new PersonalCenterTabView.TabChangeListener() {
            @Override
            public void onTab2Click() {
                showStudyReport();
            }

            @Override
            public void onTab3Click() {
                showMyShow();
            }

            @Override
            public void onTab5Click() {
                showSet();
            }

            @Override
            public void onTab4Click() {
                showPoetryCard();
            }

            @Override
            public void onTab6Click() {
                showAboutUs();
            }

            @Override
            public void onTab1Click() {
                showAvatar();
            }
        });

        // Both decorations share the same size and top offset; this one uses a left margin and the
        // other a right margin of the same amount, so they mirror each other.
        ImageView leftDecor = findViewById(R.id.iv_decor_left);
        RelativeLayout.LayoutParams leftDecorLP = (RelativeLayout.LayoutParams) leftDecor.getLayoutParams();
        leftDecorLP.width = (int) (ScreenUtil.scaleForScreen(121) * scale);
        leftDecorLP.height = (int) (ScreenUtil.scaleForScreen(226) * scale);
        leftDecorLP.topMargin = (int) (ScreenUtil.scaleForScreen(284) * scale);
        leftDecorLP.leftMargin = (int) (ScreenUtil.scaleForScreen(138) * scale);

        ImageView rightTag = findViewById(R.id.iv_decor_right);
        RelativeLayout.LayoutParams rightTagLP = (RelativeLayout.LayoutParams) rightTag.getLayoutParams();
        rightTagLP.width = (int) (ScreenUtil.scaleForScreen(121) * scale);
        rightTagLP.height = (int) (ScreenUtil.scaleForScreen(226) * scale);
        rightTagLP.topMargin = (int) (ScreenUtil.scaleForScreen(284) * scale);
        rightTagLP.rightMargin = (int) (ScreenUtil.scaleForScreen(138) * scale);

        contentFrame = findViewById(R.id.fl_fragment_container);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
        // The fragment frame is 804x492 design units with margins around it, all multiplied by the
        // scale.
        contentParams.width = (int) (ScreenUtil.scaleForScreen(804) * scale);
        contentParams.height = (int) (ScreenUtil.scaleForScreen(492) * scale);
        contentParams.leftMargin = (int) (ScreenUtil.scaleForScreen(39) * scale);
        contentParams.rightMargin = (int) (ScreenUtil.scaleForScreen(254) * scale);
        contentParams.topMargin = (int) (ScreenUtil.scaleForScreen(322) * scale);
        contentParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(56) * scale);


        ImageView topBanner = findViewById(R.id.iv_banner_top);
        ImageView bottomBanner = findViewById(R.id.iv_banner_bottom);

        RelativeLayout.LayoutParams bannerTopLp = (RelativeLayout.LayoutParams) topBanner.getLayoutParams();
        RelativeLayout.LayoutParams bannerBottomLp = (RelativeLayout.LayoutParams) bottomBanner.getLayoutParams();

        bannerTopLp.width = (int) (ScreenUtil.scaleForScreen(490) * scale);
        bannerTopLp.height = (int) (ScreenUtil.scaleForScreen(100) * scale);
        // Both banners are pushed down by half the vertical overflow, the same offset as the back
        // button, so their tops sit at the visible top when the layout is centered.
        bannerTopLp.topMargin = (int) ((ScreenUtil.scaleForScreen(1020) * scale - ScreenUtil.getScreenHeight()) / 2);


        bannerBottomLp.width = (int) (ScreenUtil.scaleForScreen(490) * scale);
        bannerBottomLp.height = (int) (ScreenUtil.scaleForScreen(240) * scale);
        bannerBottomLp.topMargin = (int) ((ScreenUtil.scaleForScreen(1020) * scale - ScreenUtil.getScreenHeight()) / 2);
        // The info fragment is shown first, and it is the one saveAndExit reads the nickname from.
        showAvatar();
    }
}
