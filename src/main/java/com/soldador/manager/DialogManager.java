/*
 * Shows two dialogs for the host activity: a feedback input dialog and a store-rating prompt. Each
 * dialog is built lazily, kept in a field and reused, and a call is ignored while that dialog is
 * already showing. The rating prompt is gated by flags and a visit counter read from default
 * shared preferences, most of them keyed by the current user's phone. Choosing the like option in
 * the rating prompt opens the feedback dialog.
 */
package com.soldador.manager;

import android.app.Activity;

import app.core.util.AppMarketUtil;
import app.core.util.ChannelUtils;
import app.core.util.SpUtils;

import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.GradeVersionConfig;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.dialog.InputDialog;
import com.fenmezo.gushi.ui.dialog.RatingDialog;

public class DialogManager {

    /**
     * Built on the first call that passes the gate and then kept, so its listener holds the
     * activity passed on that first call.
     */
    private RatingDialog shopGuideDialog;
    private InputDialog feedbackDialog;

    /**
     * A dialog that exists but is not showing is dismissed and shown again. The confirm listener
     * reaches the dialog through the field, which is always set before a confirm can fire.
     */
    public void showFeedbackDialog(final Activity activity) {
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            return;
        }
        if (feedbackDialog == null) {
            feedbackDialog = new InputDialog(activity, new InputDialog.InputConfirmListener() {
                @Override
                public void onConfirm() {
                    feedbackDialog.showToast("提交成功！感谢您的反馈建议！");
                    // Closes the dialog 2600 ms after the thank-you toast, posted on the main
                    // handler, so the message stays visible before the dialog goes.
                    App.getMainHandler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    feedbackDialog.dismiss();
                                }
                            }, 2600);
                }
            });
        } else {
            feedbackDialog.dismiss();
        }
        feedbackDialog.show();
    }

    public void showShopGuideDialog(final Activity activity) {
        if (shopGuideDialog != null && shopGuideDialog.isShowing()) {
            return;
        }
        boolean hasRated = SpUtils.getDefault(activity)
                .getBoolean("sp_goto_shop_" + UserSessionManager.getInstance().getPhone());
        boolean hasChoosedGradeVersion = SpUtils.getDefault(activity)
                .getBoolean(GradeVersionConfig.gradeVersionKey + UserSessionManager.getInstance().getPhone());
        int appVisitTime = SpUtils.getDefault(activity).getInt("sp_app_visit_time");
        boolean isFinshWatchVideo = SpUtils.getDefault(activity)
                .getBoolean("sp_isFinsh_watch_video_" + UserSessionManager.getInstance().getPhone());
        boolean isGetAllStar = SpUtils.getDefault(activity)
                .getBoolean("sp_isGetAllStar_" + UserSessionManager.getInstance().getPhone());

        // All five conditions must hold: never sent to the store, grade-version flag unset, at
        // least three recorded visits, and both per-phone flags true. For example, a visit count
        // of 2 keeps the prompt hidden even with both flags set.
        if (!hasRated && !hasChoosedGradeVersion && appVisitTime >= 3
                && isGetAllStar && isFinshWatchVideo) {
            if (shopGuideDialog == null) {
                shopGuideDialog = new RatingDialog(activity, new RatingDialog.RatingListener() {
                    @Override
                    public void onLike() {
                        //弹出反馈弹窗
                        showFeedbackDialog(activity);
                    }

                    @Override
                    public void onRate() {
                        //跳转商店评分
                        SpUtils.getDefault(activity).putBoolean2("sp_goto_shop_" +
                                UserSessionManager.getInstance().getPhone(), true);
                        AppMarketUtil.openAppMarket(activity, activity.getPackageName(), ChannelUtils.getMarketName());
                    }
                });
            }
            // Setting this flag before showing makes the check above fail on later calls for the
            // same phone. The flag shares its key prefix with GradeVersionConfig.
            SpUtils.getDefault(activity).putBoolean2(GradeVersionConfig.gradeVersionKey +
                    UserSessionManager.getInstance().getPhone(), true);
            shopGuideDialog.show();
        }
    }

}
