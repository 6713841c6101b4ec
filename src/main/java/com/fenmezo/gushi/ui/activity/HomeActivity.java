/*
 * Runs the landscape home screen. It sizes every view from one screen-fit ratio, shows the user's
 * name and avatar, loads home counts and notices through HomePresenter, and sends card and button
 * taps to other screens. HomePresenter reports back through the HomeView methods at the bottom,
 * and those methods close the loading dialog opened after each request. Most entries first check
 * UserSessionManager for a login and otherwise open the LoginManager sheet, whose activity results
 * are forwarded in onActivityResult. Each navigation closes the loading dialog and finishes this
 * activity. Lifecycle hooks pair background music and platform SDK binding, and the back key
 * either exits through that SDK or asks before ending the app's processes.
 */
package com.fenmezo.gushi.ui.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import app.core.util.ChannelUtils;
import app.core.util.ImageLoader;
import app.core.util.ScreenUtil;
import app.core.util.StringUtils;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.HomeInfoBean;
import com.fenmezo.gushi.bean.response.SignInListBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.presenter.HomePresenter;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.SignInDialog;
import com.fenmezo.gushi.ui.iview.HomeView;
import com.fenmezo.gushi.ui.view.UserAvatarView;
import com.soldador.manager.ActManager;
import com.soldador.manager.AudioManager;
import com.soldador.manager.EventTracker;
import com.soldador.manager.LoginManager;
import com.gushi.downloader_m3u8.DownloadManager;
import com.wys.cp.PlatformSdk;

import java.util.ArrayList;
import java.util.List;

// 古诗主界面：首页卡片、签到、消息公告与入口点击逻辑。
public class HomeActivity extends BaseActivity implements View.OnClickListener, HomeView {

    /**
     * Views resolved once in initView. Every size written into their layout params there is a
     * design number times the same ratio, so they keep the design proportions on any screen.
     */
    private ImageView backgroundImage, decorImage, lotteryImage, lotteryLabel;
    private FrameLayout signInLayout, scanLayout, lotteryLayout, searchLayout;
    private RelativeLayout rootLayout, essentialCard, poetCard, listenCard, expandCard, carnivalCard, todayPoetryCard;
    private ImageView logoImage,heroImage;
    private TextView nameText, progressText, poetryCountText, poetCountText, poetryExtCountText, listenCountText;
    private UserAvatarView userAvatar;
    private ViewFlipper noticeFlipper;
    /**
     * Created near the end of initView. onClick, showNoData and the sign-in listener all call it,
     * so none of them may run before initView.
     */
    private HomePresenter presenter;
    /**
     * Built lazily by showLoginDialog and reused after that. It is null until the first login
     * prompt, which is why onActivityResult checks it.
     */
    private LoginManager loginHelper;
    /**
     * The sign-in dialog currently or most recently shown. showSignInDialog replaces it only when
     * it is null or no longer showing.
     */
    private SignInDialog signInDialog;
    /**
     * Drives the activity entry. Its callbacks reveal the lottery button or ask for login.
     */
    private ActManager lotteryManager;

    /**
     * Passed to each new SignInDialog. Nothing in this class assigns it after initialization, so
     * it stays false.
     */
    private boolean dialogFlag = false;
    /**
     * Only its margins are set in initView. showHomeInfo loads its picture from a URL in the home
     * data.
     */
    private ImageView xiaoshixianImage;

    @Override
    public int getLayoutId() {
        // initView looks up views by id in this layout and casts their params to RelativeLayout or
        // FrameLayout params. Any id or parent-type change in the layout must match those casts,
        // or a ClassCastException follows.
        return R.layout.activity_home_land;
    }

    // 补齐首页布局所需的全量控件约束，适配不同设备屏幕。
    @Override
    public void initView() {
        /* 放大比例 */
        float ratio = Math.max(ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560),
                ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020));
        ScreenUtil.scaleForScreen(1020);
        ScreenUtil.getScreenHeight();
        // ratio is the larger of screenWidth/scaled 1560 and screenHeight/scaled 1020, so the
        // 1560×1020 design covers the screen both ways and spills past one edge; e.g. quotients
        // 1.23 and 1.06 give 1.23. bottomChunk is one fifth of the height left after a 720-unit
        // band is scaled: height 1080 with the band at 900 leaves 180, so 36. The cast runs before
        // the integer division, which truncates. If the band is taller than the screen, the value
        // goes negative and pulls views up.
        int bottomChunk = (int) (ScreenUtil.getScreenHeight() - ScreenUtil.scaleForScreen(720) * ratio) / 5;
        // upChunk splits the same leftover height into thirds (60 in the example above). It is
        // used only to push the carnival hero image down inside its card.
        int upChunk = (int) (ScreenUtil.getScreenHeight() - ScreenUtil.scaleForScreen(720) * ratio) / 3;

        /* 根布局 */
        rootLayout = findViewById(R.id.rl_container);
        // Root and background both get the full scaled design size, so they can be larger than the
        // screen. Whatever overflows is left to the parent layout.
        rootLayout.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(1560) * ratio);
        rootLayout.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(1020) * ratio);

        /* 根布局背景 */
        backgroundImage = findViewById(R.id.iv_map);
        backgroundImage.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(1560) * ratio);
        backgroundImage.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(1020) * ratio);

        /* 底部装饰图 */
        decorImage = findViewById(R.id.iv_tourists);
        // Params are edited in place and never passed back through setLayoutParams. The new values
        // take effect when a later layout pass reads them; the same holds for every view below.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) decorImage.getLayoutParams();
        decorImage.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(1560) * ratio);
        decorImage.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(365) * ratio);
        // The top margin places the decor 320 scaled units above the screen bottom, but the decor
        // is 365 tall. Its lower 45 scaled units therefore fall past the screen edge.
        params.topMargin = (int) (ScreenUtil.getScreenHeight() - ScreenUtil.scaleForScreen(320) * ratio);

        /* 用户信息 */
        userAvatar = findViewById(R.id.uav_avatar);
        // The avatar is a 120-unit square. The same 195-unit left margin is reused for the light
        // icon and the essential card.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) userAvatar.getLayoutParams();
        params1.width = (int) (ScreenUtil.scaleForScreen(120) * ratio);
        params1.height = (int) (ScreenUtil.scaleForScreen(120) * ratio);
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(20) * ratio);
        params1.leftMargin = (int) (ScreenUtil.scaleForScreen(195) * ratio);
        // A tap goes through onClick, which opens the personal center only for a logged-in user
        // and shows the login sheet otherwise.
        userAvatar.setOnClickListener(this);

        nameText = findViewById(R.id.tv_name);
        // The wider right padding (53 against 16 on the left) keeps the name clear of the right
        // end of its 284-unit box.
        nameText.setPadding((int) (ScreenUtil.scaleForScreen(16) * ratio), (int) (ScreenUtil.scaleForScreen(8) * ratio), (int) (ScreenUtil.scaleForScreen(53) * ratio), 0);
        params1 = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
        params1.width = (int) (ScreenUtil.scaleForScreen(284) * ratio);
        params1.height = (int) (ScreenUtil.scaleForScreen(50) * ratio);
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(26) * ratio);
        // The negative margin shifts the name box two scaled units to the left.
        params1.leftMargin = -(int) (ScreenUtil.scaleForScreen(2) * ratio);
        // Sets a pixel size on the paint directly rather than through setTextSize, so no sp or dp
        // conversion applies. Every text view below uses the same pattern.
        nameText.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * ratio);


        // Only padding, text size, height and top margin are set, so the width still comes from
        // the layout. showHomeInfo fills in the text.
        progressText = findViewById(R.id.tv_progress);
        progressText.setPadding((int) (ScreenUtil.scaleForScreen(8) * ratio), 0, (int) (ScreenUtil.scaleForScreen(8) * ratio), 0);
        progressText.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * ratio);
        params1 = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
        params1.height = (int) (ScreenUtil.scaleForScreen(34) * ratio);
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(10) * ratio);

        FrameLayout.LayoutParams frameLayoutParams;

        //扫描二维码按钮
        scanLayout = findViewById(R.id.fl_scan);
        // The four top buttons share a 16-unit top margin and sit at right margins 212, 358, 524
        // and 690, so adding a button needs a new step in that row.
        params1 = (RelativeLayout.LayoutParams) scanLayout.getLayoutParams();
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(16) * ratio);
        params1.rightMargin = (int) (ScreenUtil.scaleForScreen(212) * ratio);
        ImageView imageView = findViewById(R.id.iv_scan);
        frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        frameLayoutParams.width = (int) (ScreenUtil.scaleForScreen(86) * ratio);
        frameLayoutParams.height = (int) (ScreenUtil.scaleForScreen(86) * ratio);
        // A label top margin of 86 equals the scan icon's height, so that label starts where the
        // icon ends. Under the 106-unit icons of the other buttons, the same 86 overlaps their
        // lower 20 units.
        imageView = findViewById(R.id.iv_scan_label);
        frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        frameLayoutParams.width = (int) (ScreenUtil.scaleForScreen(86) * ratio);
        frameLayoutParams.height = (int) (ScreenUtil.scaleForScreen(40) * ratio);
        frameLayoutParams.topMargin = (int) (ScreenUtil.scaleForScreen(86) * ratio);
        // onClick checks for a login before the camera permission is ever requested.
        scanLayout.setOnClickListener(this);

        //搜索古诗按钮
        searchLayout = findViewById(R.id.fl_search);
        params1 = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(16) * ratio);
        params1.rightMargin = (int) (ScreenUtil.scaleForScreen(358) * ratio);
        imageView = findViewById(R.id.iv_search);
        frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        frameLayoutParams.width = (int) (ScreenUtil.scaleForScreen(106) * ratio);
        frameLayoutParams.height = (int) (ScreenUtil.scaleForScreen(106) * ratio);
        imageView = findViewById(R.id.iv_search_label);
        frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        frameLayoutParams.width = (int) (ScreenUtil.scaleForScreen(82) * ratio);
        frameLayoutParams.height = (int) (ScreenUtil.scaleForScreen(40) * ratio);
        frameLayoutParams.topMargin = (int) (ScreenUtil.scaleForScreen(86) * ratio);
        // Search is login-gated in onClick and logs its event before that check.
        searchLayout.setOnClickListener(this);

        //签到按钮
        signInLayout = findViewById(R.id.fl_sign_in);
        params1 = (RelativeLayout.LayoutParams) signInLayout.getLayoutParams();
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(16) * ratio);
        params1.rightMargin = (int) (ScreenUtil.scaleForScreen(524) * ratio);
        imageView = findViewById(R.id.iv_sign_in);
        frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        frameLayoutParams.width = (int) (ScreenUtil.scaleForScreen(106) * ratio);
        frameLayoutParams.height = (int) (ScreenUtil.scaleForScreen(106) * ratio);
        imageView = findViewById(R.id.iv_sign_in_label);
        frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        frameLayoutParams.width = (int) (ScreenUtil.scaleForScreen(82) * ratio);
        frameLayoutParams.height = (int) (ScreenUtil.scaleForScreen(40) * ratio);
        frameLayoutParams.topMargin = (int) (ScreenUtil.scaleForScreen(86) * ratio);
        // Sign-in also logs before the login check. A logged-in tap asks the presenter for the
        // list instead of opening the dialog directly.
        signInLayout.setOnClickListener(this);

        //活动按钮
        lotteryLayout = findViewById(R.id.fl_lottery);
        params1 = (RelativeLayout.LayoutParams) lotteryLayout.getLayoutParams();
        params1.rightMargin = (int) (ScreenUtil.scaleForScreen(690) * ratio);
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(16) * ratio);
        lotteryImage = findViewById(R.id.iv_lottery);
        frameLayoutParams = (FrameLayout.LayoutParams) lotteryImage.getLayoutParams();
        frameLayoutParams.width = (int) (ScreenUtil.scaleForScreen(106) * ratio);
        frameLayoutParams.height = (int) (ScreenUtil.scaleForScreen(125) * ratio);
        lotteryLabel = findViewById(R.id.iv_lottery_label);
        frameLayoutParams = (FrameLayout.LayoutParams) lotteryLabel.getLayoutParams();
        frameLayoutParams.width = (int) (ScreenUtil.scaleForScreen(82) * ratio);
        frameLayoutParams.height = (int) (ScreenUtil.scaleForScreen(40) * ratio);
        frameLayoutParams.topMargin = (int) (ScreenUtil.scaleForScreen(86) * ratio);
        // This button's visibility is changed only by the onDataReady callback below. A tap is
        // routed to lotteryManager in onClick.
        lotteryLayout.setOnClickListener(this);

        // decorImage is reassigned here, so from now on the field points at the light view, not
        // the bottom decor sized above. The decor keeps the params it already received.
        decorImage = findViewById(R.id.iv_light);
        params = (RelativeLayout.LayoutParams) decorImage.getLayoutParams();
        params.width = (int) (ScreenUtil.scaleForScreen(52) * ratio);
        params.height = (int) (ScreenUtil.scaleForScreen(60) * ratio);
        // The light icon, the notice flipper and the top-row cards all add bottomChunk to their
        // top margins, so extra screen height moves them down together.
        params.topMargin = (int) (ScreenUtil.scaleForScreen(12) * ratio) + bottomChunk;
        params.leftMargin = (int) (ScreenUtil.scaleForScreen(195) * ratio);

        //公告滚动条
        noticeFlipper = findViewById(R.id.vf_notice);
        params1 = (RelativeLayout.LayoutParams) noticeFlipper.getLayoutParams();
        // The flipper is 1118 by 60 scaled units. showNotices later adds one single-line text view
        // per notice into it.
        params1.width = (int) (ScreenUtil.scaleForScreen(1118) * ratio);
        params1.height = (int) (ScreenUtil.scaleForScreen(60) * ratio);
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(12) * ratio) + bottomChunk;


        //80背古诗按钮
        essentialCard = findViewById(R.id.rl_essential);
        // This tall card (261 by 453) opens land 1 in onClick without any login check, so guests
        // can reach it.
        params1 = (RelativeLayout.LayoutParams) essentialCard.getLayoutParams();
        params1.width = (int) (ScreenUtil.scaleForScreen(261) * ratio);
        params1.height = (int) (ScreenUtil.scaleForScreen(453) * ratio);
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(21) * ratio) + bottomChunk;
        params1.leftMargin = (int) (ScreenUtil.scaleForScreen(195) * ratio);
        essentialCard.setOnClickListener(this);
        logoImage = findViewById(R.id.iv_essential);
        params1 = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
        params1.width = (int) (ScreenUtil.scaleForScreen(256) * ratio);
        params1.height = (int) (ScreenUtil.scaleForScreen(256) * ratio);
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(22) * ratio);
        // addRule adds to the rules already in the layout, so horizontal centering combines with
        // the 22-unit top margin.
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

        imageView = findViewById(R.id.iv_desc);
        params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params1.width = (int) (ScreenUtil.scaleForScreen(135) * ratio);
        params1.height = (int) (ScreenUtil.scaleForScreen(67) * ratio);
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(298) * ratio);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

        poetryCountText = findViewById(R.id.tv_essential_title);
        poetryCountText.setPadding((int) (ScreenUtil.scaleForScreen(4) * ratio), 0, (int) (ScreenUtil.scaleForScreen(4) * ratio), 0);
        poetryCountText.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * ratio);
        params1 = (RelativeLayout.LayoutParams) poetryCountText.getLayoutParams();
        // Only the top margin is set, so the text keeps its horizontal place from the layout.
        // showHomeInfo writes the poetry count into it.
        params1.topMargin = (int) (ScreenUtil.scaleForScreen(392) * ratio);

        //诗人按钮
        poetCard = findViewById(R.id.rl_poet);
        poetCard.setOnClickListener(this);
        // The small cards share a 278 by 213 size. Poet and listen start at 21 plus bottomChunk,
        // while expand and today use a plain 27, so the layout's stacking decides where those two
        // land.
        RelativeLayout.LayoutParams paramPoet = (RelativeLayout.LayoutParams) poetCard.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(278) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(213) * ratio);
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(21) * ratio) + bottomChunk;
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(30) * ratio);

        ImageView poetImageView = findViewById(R.id.iv_poet);
        paramPoet = (RelativeLayout.LayoutParams) poetImageView.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(123) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(176) * ratio);
        paramPoet.addRule(RelativeLayout.CENTER_IN_PARENT);

        poetImageView = findViewById(R.id.iv_poet_label);
        paramPoet = (RelativeLayout.LayoutParams) poetImageView.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(92) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(31) * ratio);
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(156) * ratio);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(8) * ratio);

        poetCountText = findViewById(R.id.tv_poet_count);
        poetCountText.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * ratio);
        poetCountText.setPadding((int) (ScreenUtil.scaleForScreen(4) * ratio), 0, (int) (ScreenUtil.scaleForScreen(4) * ratio), 0);

        // All three count texts sit at top 155 and left 196 inside their cards, so they line up at
        // the same corner.
        RelativeLayout.LayoutParams tvPoetCountParams = (RelativeLayout.LayoutParams) poetCountText.getLayoutParams();
        tvPoetCountParams.topMargin = (int) (ScreenUtil.scaleForScreen(155) * ratio);
        tvPoetCountParams.leftMargin = (int) (ScreenUtil.scaleForScreen(196) * ratio);
        //拓展古诗按钮
        expandCard = findViewById(R.id.rl_expand);
        expandCard.setOnClickListener(this);
        paramPoet = (RelativeLayout.LayoutParams) expandCard.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(278) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(213) * ratio);
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(27) * ratio);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(30) * ratio);

        ImageView expandImageView = findViewById(R.id.iv_expand);
        paramPoet = (RelativeLayout.LayoutParams) expandImageView.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(239) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(195) * ratio);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(13) * ratio);

        expandImageView = findViewById(R.id.iv_expand_label);
        paramPoet = (RelativeLayout.LayoutParams) expandImageView.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(92) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(31) * ratio);
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(156) * ratio);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(8) * ratio);

        poetryExtCountText = findViewById(R.id.tv_expand_count);
        poetryExtCountText.setPadding((int) (ScreenUtil.scaleForScreen(4) * ratio), 0, (int) (ScreenUtil.scaleForScreen(4) * ratio), 0);
        poetryExtCountText.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * ratio);

        RelativeLayout.LayoutParams tvExpandCountParams = (RelativeLayout.LayoutParams) poetryExtCountText.getLayoutParams();
        tvExpandCountParams.topMargin = (int) (ScreenUtil.scaleForScreen(155) * ratio);
        tvExpandCountParams.leftMargin = (int) (ScreenUtil.scaleForScreen(196) * ratio);
        //听古诗按钮
        listenCard = findViewById(R.id.rl_listen);
        listenCard.setOnClickListener(this);
        paramPoet = (RelativeLayout.LayoutParams) listenCard.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(278) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(213) * ratio);
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(21) * ratio) + (bottomChunk);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(30) * ratio);

        ImageView listenImageView = findViewById(R.id.iv_listen);
        paramPoet = (RelativeLayout.LayoutParams) listenImageView.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(160) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(188) * ratio);
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(9) * ratio);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(97) * ratio);

        listenImageView = findViewById(R.id.iv_listen_label);
        paramPoet = (RelativeLayout.LayoutParams) listenImageView.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(92) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(31) * ratio);
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(156) * ratio);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(8) * ratio);

        listenCountText = findViewById(R.id.tv_listen_count);
        listenCountText.setPadding((int) (ScreenUtil.scaleForScreen(4) * ratio), 0, (int) (ScreenUtil.scaleForScreen(4) * ratio), 0);
        listenCountText.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * ratio);
        RelativeLayout.LayoutParams tvListenCountParams = (RelativeLayout.LayoutParams) listenCountText.getLayoutParams();
        tvListenCountParams.topMargin = (int) (ScreenUtil.scaleForScreen(155) * ratio);
        tvListenCountParams.leftMargin = (int) (ScreenUtil.scaleForScreen(196) * ratio);
        //每日古诗按钮
        todayPoetryCard = findViewById(R.id.rl_today_poetry);
        todayPoetryCard.setOnClickListener(this);
        paramPoet = (RelativeLayout.LayoutParams) todayPoetryCard.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(278) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(213) * ratio);
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(27) * ratio);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(30) * ratio);

        ImageView todayPoet = findViewById(R.id.iv_sun);
        paramPoet = (RelativeLayout.LayoutParams) todayPoet.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(50) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(68) * ratio);
        paramPoet.addRule(RelativeLayout.CENTER_IN_PARENT);

        todayPoet = findViewById(R.id.iv_today_poetry_label);
        paramPoet = (RelativeLayout.LayoutParams) todayPoet.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(135) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(31) * ratio);
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(156) * ratio);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(8) * ratio);

        //小诗仙
        xiaoshixianImage = findViewById(R.id.iv_xiaoshixian);
        RelativeLayout.LayoutParams lpXiaoshixian = (RelativeLayout.LayoutParams)xiaoshixianImage.getLayoutParams();

        // Only the four 10-unit margins are set. The image's size comes from the layout and the
        // picture that showHomeInfo loads.
        lpXiaoshixian.leftMargin = (int) (ScreenUtil.scaleForScreen(10) * ratio) ;
        lpXiaoshixian.rightMargin = (int) (ScreenUtil.scaleForScreen(10) * ratio) ;
        lpXiaoshixian.topMargin = (int) (ScreenUtil.scaleForScreen(10) * ratio) ;
        lpXiaoshixian.bottomMargin = (int) (ScreenUtil.scaleForScreen(10) * ratio) ;

        //古诗游乐场
        carnivalCard = findViewById(R.id.rl_carnival);
        carnivalCard.setOnClickListener(this);
        paramPoet = (RelativeLayout.LayoutParams) carnivalCard.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(261) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(453) * ratio);
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(21) * ratio) + bottomChunk;
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(30) * ratio);
        carnivalCard.setOnClickListener(this);

        heroImage = findViewById(R.id.iv_carnival);
        paramPoet = (RelativeLayout.LayoutParams) heroImage.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(277) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(394) * ratio);
        // The hero image adds upChunk (one third of the leftover) inside a card that already added
        // bottomChunk (one fifth), so on taller screens it sits lower within the card.
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(21) * ratio) + (upChunk);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(14) * ratio);

        ImageView carnivalLabel = findViewById(R.id.iv_carnival_label);
        paramPoet = (RelativeLayout.LayoutParams) carnivalLabel.getLayoutParams();
        paramPoet.width = (int) (ScreenUtil.scaleForScreen(92) * ratio);
        paramPoet.height = (int) (ScreenUtil.scaleForScreen(31) * ratio);
        // A label top of 406 inside a 453-tall card leaves 16 units below its 31-unit height.
        paramPoet.topMargin = (int) (ScreenUtil.scaleForScreen(406) * ratio);
        paramPoet.leftMargin = (int) (ScreenUtil.scaleForScreen(10) * ratio);

        // Must run after nameText and userAvatar are found. It is called nowhere else in this
        // class, so the shown name reflects the session only at creation.
        refreshUserInfo();

        // onDataReady makes the lottery button visible, onLoginRequired reuses the shared login
        // sheet, and onFinished does nothing.
        lotteryManager = new ActManager(this, new ActManager.ActCallback() {
            @Override
            public void onDataReady() {
                lotteryLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoginRequired() {
                showLoginDialog();
            }

            @Override
            public void onFinished() {

            }
        });
        lotteryManager.initActivity();

        // The presenter is created after every view it may update through HomeView exists. The
        // loading dialog opened just after is closed in showHomeInfo or showNoData.
        presenter = new HomePresenter(this);
        presenter.loadHome();
        showMessageDialog("", -1);
    }

    // 跳转到大陆地图。
    private void openLand(int landType) {
        // Like every navigation helper here, it closes the loading dialog first and finishes this
        // activity afterwards, so the home screen is not left under the target.
        dismissMessageDialog();
        Intent intent = new Intent(this, LandActivity.class);
        // tourist is true when no one is logged in. Only the essential card reaches this method
        // without a login check, so that is the path that can pass true.
        intent.putExtra("tourist", !UserSessionManager.getInstance().isLogin());
        intent.putExtra("landType", landType);
        startActivity(intent);
        finish();
    }

    // 跳转至个人中心。
    private void openPersonalCenter() {
        dismissMessageDialog();
        // Reached only for a logged-in user, through the avatar.
        startActivity(new Intent(this, PersonalCenterActivity.class));
        finish();
    }

    // 跳转至登录页面。
    private void openLogin() {
        dismissMessageDialog();
        // Reached only through the login manager's finish callback.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    // 打开搜索页面。
    private void openSearch() {
        dismissMessageDialog();
        startActivity(new Intent(this, SearchActivity.class));
        finish();
    }

    // 打开扫码页面。
    private void openScan() {
        // The click is logged before the permission result, so it counts even when the camera is
        // refused.
        EventTracker.onEvent(App.getContext(), "clickScan");
        // Request code 256 tags this camera request. The first lambda runs on grant and leaves for
        // the scanner; the second only shows a toast and keeps this screen open.
        requestPermission(256, Manifest.permission.CAMERA,
                () -> {
                    dismissMessageDialog();
                    startActivity(new Intent(HomeActivity.this, QRScanActivity.class));
                    finish();
                }, () -> showToast("请开启权限"));

    }

    // 打开小诗仙页面。
    private void openLittlePoet() {
        dismissMessageDialog();
        startActivity(new Intent(this, LittlePoetActivity.class));
        finish();
    }

    // 打开听古诗页面。
    private void openListen() {
        dismissMessageDialog();
        // Reached from the listen card, and only for a logged-in user.
        startActivity(new Intent(this, ListenActivity.class));
        finish();
    }

    // 打开学习地图。
    private void openStudyMap() {
        dismissMessageDialog();
        Intent intent = new Intent(this, StudyMapActivity.class);
        // The poet card opens the study map with landType 2, next to the 1 and 3 that openLand
        // receives.
        intent.putExtra("landType", 2);
        startActivity(intent);
        finish();
    }

    // 加载用户名，若非游客则加载头像。
    private void refreshUserInfo() {
        // Guests get a fixed display name and the default avatar.
        if (!UserSessionManager.getInstance().isLogin()) {
            nameText.setText("天真无邪小诗仙");
            userAvatar.setSrc(R.mipmap.ca_icon_avatar_default);
        } else {
            String name = UserSessionManager.getInstance().getNickname();
            // An empty nickname falls back to the phone number as masked by StringUtils.maskPhone.
            if (TextUtils.isEmpty(name)) {
                name = StringUtils.maskPhone(UserSessionManager.getInstance().getPhone());
            }
            nameText.setText(name);
            String url = UserSessionManager.getInstance().getAvatar();
            // Only a non-empty value starting with "http", which also covers https, is loaded as a
            // URL. Anything else shows the default avatar.
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                userAvatar.setSrc(url);
            } else {
                userAvatar.setSrc(R.mipmap.ca_icon_avatar_default);
            }
        }
    }

    // 弹出登录底板。
    private void showLoginDialog() {
        // Created once and reused, so later prompts keep the same callback and onActivityResult
        // can reach it. loadData runs on every call, including the first.
        if (loginHelper == null) {
            loginHelper = new LoginManager(this, new LoginManager.LoginCallback() {
                @Override
                public void onLoginFinished() {
                    // Finishing login sends the user to LoginActivity through openLogin, which
                    // also finishes this screen.
                    openLogin();
                }

            });
        }
        loginHelper.loadData();
    }

    // 弹出签到界面。
    private void showSignInDialog(SignInListBean bean) {
        // A new dialog is built only when none exists or the old one has closed. If one is on
        // screen, it gets the new list instead of a second copy opening. bean must be non-null in
        // both branches.
        if (signInDialog == null || !signInDialog.isShowing()) {
            signInDialog = new SignInDialog(this, dialogFlag, new SignInDialog.SignInListener() {
                @Override
                public void onSignIn() {
                    // Sends the sign-in request and then shows the loading dialog over this
                    // screen.
                    presenter.createSignIn();
                    showMessageDialog("", -1);
                }

            });
            // show() comes before setSignInData, so the data is applied to a dialog already on
            // screen.
            signInDialog.show();
            signInDialog.setSignInData(bean.getClockinlog_list());
        } else {
            signInDialog.setSignInData(bean.getClockinlog_list());
        }
    }

    // 将页面结果交给登录管理器处理。
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the login manager only after showLoginDialog has created it. Before that,
        // only the base class sees them.
        super.onActivityResult(requestCode, resultCode, data);
        if (loginHelper != null) {
            loginHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    // 处理首页主按钮点击逻辑。
    @Override
    public void onClick(View v) {
        // Login-gated entries (expand, avatar, scan, search, sign-in, poet, today, listen) show
        // the login sheet for guests. Essential, carnival and lottery run for anyone.
        switch (v.getId()) {
            case R.id.rl_essential:
                EventTracker.onEvent(this, "clickhomepage_essential80");
                openLand(1);
                break;

            case R.id.rl_expand:
                EventTracker.onEvent(this, "clickhomepage_expand");
                if (UserSessionManager.getInstance().isLogin()) {
                    openLand(3);
                } else {
                    showLoginDialog();
                }
                break;

            case R.id.rl_carnival:
                EventTracker.onEvent(this, "clickhomepage_carnival");
                // Carnival only shows a toast and goes nowhere.
                showToast("努力施工中，敬请期待哦～");
                break;

            case R.id.uav_avatar:
                if (UserSessionManager.getInstance().isLogin()) {
                    openPersonalCenter();
                } else {
                    showLoginDialog();
                }
                break;

            // Scan logs its event inside openScan, so taps by guests are not counted.
            case R.id.fl_scan:
                if (UserSessionManager.getInstance().isLogin()) {
                    openScan();
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.fl_search:
                EventTracker.onEvent(this, "clickhomepage_poetry_search");
                if (UserSessionManager.getInstance().isLogin()) {
                    openSearch();
                } else {
                    showLoginDialog();
                }

                break;
            case R.id.fl_sign_in:
                EventTracker.onEvent(this, "clickMainlandSignin");
                if (UserSessionManager.getInstance().isLogin()) {
                    // Passes true, which showSignInList treats as a forced show.
                    presenter.loadSignInList(true);
                } else {
                    showLoginDialog();
                }

                break;

            case R.id.fl_lottery:
                // The null check covers a tap before initView has built the manager. The event is
                // logged either way.
                if (lotteryManager != null) {
                    lotteryManager.showActivityList();
                }
                EventTracker.onEvent(this, "clickMainland_lottery");

                break;
            case R.id.rl_poet:
                EventTracker.onEvent(this, "clickhomepage_poet");
                if (UserSessionManager.getInstance().isLogin()) {
                    openStudyMap();
                } else {
                    showLoginDialog();
                }

                break;
            case R.id.rl_today_poetry:
                EventTracker.onEvent(this, "clickhomepage_poetry_today");
                if (UserSessionManager.getInstance().isLogin()) {
                    openLittlePoet();
                } else {
                    showLoginDialog();
                }

                break;
            case R.id.rl_listen:
                EventTracker.onEvent(this, "clickhomepage_listen");
                if (UserSessionManager.getInstance().isLogin()) {
                    openListen();
                } else {
                    showLoginDialog();
                }

            default:
                break;
        }


    }

    // 接管返回键行为，oppo 渠道交由平台 Sdk 退出。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true in both branches consumes back, so the default finish never runs for it.
        // Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For this one channel value, the platform SDK handles exit instead of the
            // confirmation dialog.
            if ("oppo".equals(ChannelUtils.getChannel(this))) {
                PlatformSdk.getInstance().exitApp(this);
                return true;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("是否退出诗词乐园？");
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
            });
            // Confirm cancels all downloads first and only then ends the app's processes.
            builder.setPositiveButton("确定", (dialog, which) -> {
                DownloadManager.getInstance().cancelAll();
                killAllProcesses();
            });
            // Runs on any dismissal, by either button or otherwise, and reapplies immersive mode
            // after the dialog.
            builder.setOnDismissListener(dialog -> {
                applyImmersiveMode();
            });
            builder.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 退出应用时结束本应用的所有进程。
    private void killAllProcesses() {
        // Kills every other listed process first and its own pid last, so the loop finishes before
        // this process ends. Android only lets an app kill processes it is permitted to, such as
        // its own.
        List<ActivityManager.RunningAppProcessInfo> infos = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(info.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    // 停止滑动公告。
    private void stopNoticeFlipping() {
        noticeFlipper.stopFlipping();
    }

    // 切到后台时暂停背景音乐。
    @Override
    protected void onPause() {
        super.onPause();
        // Stop and play use the same key and effect, so the music plays only while this screen is
        // in the foreground.
        AudioManager.getInstance().stopBgm("land", AudioManager.Effects.MAINLAND_BGM);
    }

    // 回到前台时恢复背景音乐。
    @Override
    protected void onResume() {
        super.onResume();
        AudioManager.getInstance().playBgm("land", AudioManager.Effects.MAINLAND_BGM);
    }

    // 绑定平台 Sdk。
    @Override
    protected void onStart() {
        super.onStart();
        // attach in onStart pairs with detach in onStop, so the SDK stays bound only while the
        // screen is started.
        PlatformSdk.getInstance().attach(this);
    }

    // 释放平台 Sdk 资源。
    @Override
    protected void onStop() {
        super.onStop();
        PlatformSdk.getInstance().detach();
    }

    // 展示首页总览数据，处理接口返回的数量与提示。
    @Override
    public void showHomeInfo(HomeInfoBean.HomeInfo response) {
        // Closes the loading dialog opened after the request. A null response leaves every label
        // as the layout set it.
        dismissMessageDialog();
        if (response != null) {
            // The total count follows a fixed prefix. The other counts go into their cards' text
            // views as returned.
            progressText.setText("古诗学习总进度 " + response.getTotal_count());
            poetryCountText.setText(response.getPoetry_count());
            poetCountText.setText(response.getPoet_count());
            poetryExtCountText.setText(response.getPoetryext_count());
            // Notices are added to the flipper each time this runs.
            showNotices(response.getNotice());
            // Loads the image at the response's URL into xiaoshixianImage, whose margins initView
            // set.
            ImageLoader.loadUrlInFragmentActivity(this, response.getXiaoshixian_url(), xiaoshixianImage);
        }
    }

    // 关闭加载框并请求签到列表。
    @Override
    public void showNoData() {
        // Closes the loading dialog and asks for the sign-in list with true, the same argument the
        // sign-in button uses.
        dismissMessageDialog();
        presenter.loadSignInList(true);
    }

    // 仅在手动触发或服务端允许时弹出签到弹窗。
    @Override
    public void showSignInList(boolean isShowDialog, SignInListBean signInList) {
        // true shows the dialog unconditionally. false shows it only when the list's isIsshow flag
        // is set, so a non-forced list with the flag off shows nothing. signInList must be
        // non-null in both branches.
        if (isShowDialog) {
            showSignInDialog(signInList);
        } else {
            if (signInList.getClockinlog_list().isIsshow()) {
                showSignInDialog(signInList);
            }
        }
    }

    // 将公告列表写入 ViewFlipper 顶部滚动。
    private void showNotices(ArrayList<HomeInfoBean.HomeInfo.NewsInfoBean> notice) {
        // A null list adds nothing. ratio is recomputed the same way as in initView, so notice
        // text scales like the other views.
        if (notice != null) {
            float ratio = Math.max(ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560),
                    ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020));
            for (int i = 0; i < notice.size(); i++) {
                // Each notice becomes one white single-line TextView with a 52-unit left padding,
                // cut with an ellipsis at the end when too long.
                TextView noticeText = new TextView(this);
                noticeText.setText(notice.get(i).getTitle());
                noticeText.setGravity(Gravity.FILL_VERTICAL);
                noticeText.setPadding((int) (ScreenUtil.scaleForScreen(52) * ratio), 0, 0, 0);
                noticeText.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * ratio);
                noticeText.setTextColor(Color.parseColor("#ffffff"));
                noticeText.setMaxLines(1);
                noticeText.setEllipsize(TextUtils.TruncateAt.END);
                // Views are appended after whatever the flipper already holds.
                noticeFlipper.addView(noticeText);
            }
            // Flipping starts only with two or more notices: one notice stays fixed, and an empty
            // list shows nothing.
            if (notice.size() > 1) {
                noticeFlipper.startFlipping();
            }
        }
    }
}
