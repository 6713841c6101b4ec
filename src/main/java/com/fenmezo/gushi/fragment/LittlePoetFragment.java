/*
 * Plays a vertically paged feed of short poem videos, one item per page, with like, share and
 * comment controls. ViewPagerLayoutManager callbacks drive each item: attach shows its cover,
 * select starts playback, binds the poet info and records a play, and detach releases the player.
 * Pages of 10 are requested through the presenter and arrive in showLittlePoet, which builds or
 * fills the adapter and decides whether more pages remain. currentHolder is the playing item that
 * pause, resume, progress polling and the like button share. Hiding or stopping the fragment
 * pauses it, and resuming restarts it only while the activity is showing poetry.
 */
package com.fenmezo.gushi.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.util.LogUtil;
import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.VideoPlayerAdapter;
import com.fenmezo.gushi.bean.response.LittlePoetInfoBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.presenter.LittlePoetPresenter;
import com.fenmezo.gushi.ui.activity.LittlePoetActivity;
import com.fenmezo.gushi.ui.iview.LittlePoetView;
import com.fenmezo.gushi.ui.view.AvatarCheckView;
import com.fenmezo.gushi.ui.view.XRecyclerView;
import com.fenmezo.gushi.ui.view.circleanim.ProgressView;
import com.fenmezo.gushi.ui.weiget.recycler.viewPager.ViewPagerLayoutManager;
import com.fenmezo.gushi.ui.weiget.recycler.viewPager.ViewPagerListener;
import com.alsavio.NetworkUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DecimalFormat;

public class LittlePoetFragment extends BaseFragment implements View.OnClickListener, LittlePoetView {

    private XRecyclerView recyclerView;
    private ViewPagerLayoutManager layoutManager;
    private VideoPlayerAdapter adapter;
    /**
     * One-based page number; any value above 1 makes showLittlePoet append items instead of
     * replacing them.
     */
    private int pageIndex = 1;
    /**
     * Holder of the item now playing, or null. startItem sets it and releasePlayer clears it.
     */
    private VideoPlayerAdapter.VideoViewHolder currentHolder;
    private LittlePoetPresenter presenter;
    private int poemId;
    private LittlePoetInfoBean.LittlePoetItemBean currentPoet;
    private ImageView shareButton;
    private AvatarCheckView avatarView;
    private TextView nickNameView;
    private ImageView commentButton;
    private TextView likeCountView;
    private SeekBar progressBar;
    /**
     * Set when a share starts; the next onResume reports it and clears it.
     */
    private boolean shareSucceeded;
    private ProgressView loadingView;
    private RelativeLayout rootLayout;
    private ImageView likeIcon;
    private ImageView likeButton;
    private boolean isLiked;
    private int likeCount;

    private AnimationDrawable likeAnimation = null;
    /**
     * True for 880 ms after a like tap; further taps are ignored during that time.
     */
    private boolean likeAnimating;

    private ImageView guideButton;
    /**
     * Becomes false once a page returns fewer than 10 items. Scrolling to the bottom then shows
     * the end message instead of loading.
     */
    private boolean hasMore = true;

    /**
     * Seeks to 0 and releases the player, so resumePlayback restarts from the beginning. The
     * pending progress message is removed and the bar reset, so polling stops moving it.
     */
    private void pausePlayback() {
        if (currentHolder != null) {
            currentHolder.seekToPosition(0);
            currentHolder.hidePlayer();
            currentHolder.releasePlayer();
        }
        progressHandler.removeMessages(WHAT);
        progressBar.setProgress(0);
        hideLoading();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_little_poet;
    }

    AlertDialog.Builder mobileDialog;

    // Asks for confirmation before playing over a mobile network
    private void showMobileDataDialog() {
        // The builder is created once and reused; each call creates a new dialog from it.
        if (mobileDialog == null) {
            mobileDialog = new AlertDialog.Builder(getContext());
            mobileDialog.setCancelable(false);
            mobileDialog.setMessage("当前处于2G/3G/4G网络，播放将耗费流量，是否继续？");
            mobileDialog.setPositiveButton("继续", (dialog, which) -> {
                loadPage(pageIndex);
                dialog.dismiss();
            });
            mobileDialog.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        }

        // Only a connected non-Wi-Fi network asks first. Both Wi-Fi and no connection at all load
        // the page directly.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (!NetworkUtils.isWifi(getContext())) {
                mobileDialog.create().show();
            } else {
                loadPage(pageIndex);
            }
        } else {
            loadPage(pageIndex);
        }
    }

    private void prepareItem(View view, int position) {
        LogUtil.debug(className, "[initVideoUI&position] position:" + position);
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        // Views whose holder is not a video holder are ignored here, as they are in releaseItem
        // and startItem.
        if (holder == null || !(holder instanceof VideoPlayerAdapter.VideoViewHolder)) {
            return;
        }
        ((VideoPlayerAdapter.VideoViewHolder) holder).showCover();
    }

    private boolean isLittlePoetActivityVisible() {
        if (getActivity() instanceof LittlePoetActivity) {
            return ((LittlePoetActivity) getActivity()).isShowingPoetry();
        }
        return false;
    }

    private void releaseItem(View view, int position) {

        LogUtil.debug(className, "[releaseItem&position] position:" + position);
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder == null || !(holder instanceof VideoPlayerAdapter.VideoViewHolder)) {
            return;
        }

        ((VideoPlayerAdapter.VideoViewHolder) holder).releasePlayer();
    }

    /**
     * Does nothing without a current holder. Otherwise it shows the player, restarts playback and
     * starts the one-second progress polling again.
     */
    private void resumePlayback() {
        if (currentHolder != null) {
            currentHolder.showPlayer();
            currentHolder.restartPlayback();
            scheduleProgressUpdate();
        }
    }

    private void bindPoetInfo(LittlePoetInfoBean.LittlePoetItemBean poet) {
        if (poet == null) {
            return;
        }

        String name = poet.getNickName();
        // An empty nickname falls back to a default name. An avatar source that does not start
        // with http falls back to the no_avatar image.
        if (TextUtils.isEmpty(name)) {
            name = "天真无邪小诗仙";
        }
        nickNameView.setText(name);
        String src = poet.getHeadPic();
        if (!TextUtils.isEmpty(src) && src.startsWith("http")) {
            avatarView.setSrc(src);
        } else {
            avatarView.setSrc(R.mipmap.no_avatar);
        }

        likeCountView.setText(formatLikeCount(poet.getLikeNum()));
    }

    private void sharePoem() {
        if (getActivity() instanceof LittlePoetActivity) {
            ((LittlePoetActivity) getActivity()).requestShare(poemId > 0 ? 6 : 1, poemId, new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    // Only onStart sets the flag; onResume turns it into the success message.
                    shareSucceeded = true;
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {

                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }
            });
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void onCommentClick() {
        if (getActivity() instanceof LittlePoetActivity) {
            ((LittlePoetActivity) getActivity()).requestPermissionsAndRecord();
        }
    }

    private void startItem(View view, int position) {
        LogUtil.debug(className, "[startItem&position] position:" + position);
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder == null || !(holder instanceof VideoPlayerAdapter.VideoViewHolder)) {
            return;
        }

        // Selecting again the item that is already playing and not released leaves it running
        // instead of restarting it.
        if (currentHolder != null
                && currentHolder == holder
                && !currentHolder.isPlayerReleased()) {
            return;
        }

        VideoPlayerAdapter.VideoViewHolder videoViewHolder = (VideoPlayerAdapter.VideoViewHolder) holder;
        videoViewHolder.startPlayback();
        currentHolder = videoViewHolder;

        LittlePoetInfoBean.LittlePoetItemBean poet = adapter.getItem(position);
        bindPoetInfo(poet);

        // The like state and count are copied into fields so the like button can change them. A
        // null item leaves the previous poemId, like flag and count in place.
        currentPoet = poet;
        if (poet != null) {
            poemId = poet.getId();
            isLiked = poet.isLike();
            likeCount = poet.getLikeNum();

            // A play is recorded each time an item starts, so returning to a released item counts
            // again.
            presenter.recordPlayCount(poet.getId());
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    // Counts from 10000 on are shown in units of ten thousand ("w")
    private String formatLikeCount(int count) {
        // Example: 12345 leaves a remainder of 2345, which is at least 501, so the one-decimal
        // pattern gives 1.2w. 20300 leaves 300, so the integer pattern gives 2w. Anything above
        // 9990000 is capped at 999w+.
        if (count < 10000) {
            return count + "";
        }
        if (count > 9990000) {
            return "999w+";
        }
        DecimalFormat format;
        int remain = count % 10000;
        if (remain < 501) {
            format = new DecimalFormat("0");
        } else {
            format = new DecimalFormat(".0");
        }
        return format.format(count * 1.0f / 10000) + "w";
    }

    /**
     * Requests 10 items per page, the same size showLittlePoet compares against when setting
     * hasMore.
     */
    private void loadPage(int pageIndex) {
        presenter.loadRecommended(10, pageIndex);
        showProgress("", -1);
    }

    @SuppressLint("ResourceType")
    @Override
    public void initView(View view) {

        rootLayout = view.findViewById(R.id.rl_root);

        // The spinner is added in code, centred in the root layout and hidden until buffering
        // starts.
        loadingView = new ProgressView(getContext());
        loadingView.setColorSchemeColors(new int[]{Color.WHITE});
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(R.dimen.progress_diameter), ScreenUtil.getDimensionPx(R.dimen.progress_diameter));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(lp);
        rootLayout.addView(loadingView);
        loadingView.setVisibility(View.INVISIBLE);

        likeIcon = view.findViewById(R.id.fl_like_icon);
        likeIcon.setBackgroundResource(R.drawable.anim_like_gray);
        likeButton = view.findViewById(R.id.fl_like_num);
        likeCountView = view.findViewById(R.id.tv_like_nums);
        likeButton.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progress);
        nickNameView = view.findViewById(R.id.tv_nick_name);
        avatarView = view.findViewById(R.id.avatar_icon_small_poet);

        shareButton = view.findViewById(R.id.btn_poet_share);
        shareButton.setOnClickListener(this);
        commentButton = view.findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recycler);
        layoutManager = new ViewPagerLayoutManager(getContext());

        layoutManager.setPagerListener(new ViewPagerListener() {
            @Override
            public void onPageDetached(View view, int position) {
                releaseItem(view, position);
            }

            @Override
            public void onPageSelected(View view, int position) {
                startItem(view, position);
            }

            @Override
            public void onPageAttached(View view, int position) {
                prepareItem(view, position);
            }

            @Override
            public void onScrollToBottom() {
                LogUtil.debug(className, "[onReachedBottom] +++++++++++");
                // With no adapter yet, or no more pages, reaching the bottom only shows the end
                // message.
                if (adapter == null || !hasMore) {
                    showError("已经滑动到最后一条了");
                } else {
                    pageIndex += 1;
                    loadPage(pageIndex);
                    showProgress("", Color.RED);
                }
            }

            @Override
            public void onInitComplete() {
                // When nothing has started yet, the first laid-out item starts playing once layout
                // completes.
                View first = layoutManager.findViewByPosition(0);
                if (currentHolder == null && first != null) {
                    startItem(first, 0);
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        guideButton = view.findViewById(R.id.iv_little_poet_guide);
        guideButton.setOnClickListener(this);

        presenter = new LittlePoetPresenter(this);

        // The guide shows only on the first visit and sets its flag at once. Loading then waits
        // until the guide is tapped, which runs the same network check.
        if (SpUtils.getDefault(getContext()).getBoolean("is_show_little_poet_guide")) {
            guideButton.setVisibility(View.GONE);
            showMobileDataDialog();
        } else {
            guideButton.setVisibility(View.VISIBLE);
            SpUtils.getDefault(getContext()).putBoolean2("is_show_little_poet_guide", true);
        }
    }

    /**
     * Stops the like animation, releases and forgets the current holder, and removes pending
     * progress messages. The next selected item therefore starts with a fresh player.
     */
    public void releasePlayer() {

        if (likeAnimation != null) {
            likeAnimation.stop();
            likeAnimation = null;
        }

        if (currentHolder != null) {
            currentHolder.releasePlayer();
            currentHolder = null;
            progressHandler.removeMessages(WHAT);
        }

        hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_poet_share:
                sharePoem();
                break;
            case R.id.btn_comment:
                onCommentClick();
                break;
            case R.id.fl_like_num:
                // Taps during the like animation are ignored entirely.
                if (likeAnimating) {
                    return;
                }
                // Only the first like of an item is sent and counted; later taps just replay the
                // animation. The count and flag are written back to the item, so it shows them
                // when bound again.
                if (poemId > 0 && !isLiked) {
                    presenter.likeVideo(poemId);
                    ++likeCount;
                    likeCountView.setText(formatLikeCount(likeCount));
                    isLiked = true;
                    if (currentPoet != null) {
                        currentPoet.setLikeNum(likeCount);
                        currentPoet.setLike(isLiked);
                    }
                }
                likeIcon.clearAnimation();
                likeAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_like);
                likeIcon.setImageDrawable(likeAnimation);
                likeAnimation.start();
                likeAnimating = true;
                // After this 880 ms lockout, the next tap is accepted.
                App.getMainHandler().postDelayed(() -> likeAnimating = false, 880);
                break;
            case R.id.iv_little_poet_guide:
                guideButton.setVisibility(View.GONE);
                showMobileDataDialog();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shareSucceeded) {
            showError("分享成功");
            shareSucceeded = false;
        }
        // Playback resumes only when the host is LittlePoetActivity and reports that it is showing
        // poetry.
        if (isLittlePoetActivityVisible()) {
            resumePlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        pausePlayback();
    }

    private static final int WHAT = 256;
    // Polls the playback position once a second to move the seek bar
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT) {
                long progress = (long) msg.obj;
                progressBar.setProgress((int) progress);
                if (progress < progressBar.getMax()) {
                    scheduleProgressUpdate();
                }
            }
        }
    };

    private void scheduleProgressUpdate() {
        if (currentHolder != null) {
            // The position is read now and delivered 1000 ms later, so the bar lags playback by up
            // to a second.
            long currentPosition = currentHolder.getCurrentPosition();
            Message msg = Message.obtain();
            msg.what = WHAT;
            msg.obj = currentPosition;
            progressHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    public void showLittlePoet(LittlePoetInfoBean poet) {

        // popBack runs before the null check, so it runs for every result, including a null one.
        popBack();

        if (poet == null) {
            return;
        }

        if (adapter == null) {
            // The adapter is made once, on the first result. Its callback ties player state to the
            // progress bar and the spinner.
            adapter = new VideoPlayerAdapter(getContext(), poet.getList(), new VideoPlayerAdapter.PlayerCallback() {
                @Override
                public void onReady(long duration) {
                    // Old polling is cancelled before the max is set to the new duration, so only
                    // one chain of progress messages runs.
                    progressHandler.removeMessages(WHAT);
                    progressBar.setMax((int) duration);
                    scheduleProgressUpdate();
                }

                @Override
                public void onBuffering() {
                    showLoading();
                }

                @Override
                public void onPlaying() {
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    hideLoading();
                    // An error hides the spinner and shows a poor-network message.
                    showError("当前网络不佳～");
                }
            });
            recyclerView.setAdapter(adapter);

        } else {
            // Page 1 replaces the list, and later pages append to it.
            if (pageIndex > 1) {
                adapter.addItems(poet.getList());
            } else {
                adapter.setItems(poet.getList());
            }
        }

        // A page shorter than the requested 10 marks the end; for example, 7 items set hasMore to
        // false.
        if (poet.getList().size() < 10) {
            hasMore = false;
        } else {
            hasMore = true;
        }
    }
}
