/*
 * Adds m3u8 download handling to BaseActivity. A task is named by video type and resource id, and
 * createAndEnqueueTask builds a request whose files go under a private directory chosen by type.
 * The class registers itself with the shared DownloadManager after BaseActivity.onCreate and
 * removes itself in onDestroy. Its listener callbacks only log.
 */
package com.fenmezo.gushi.ui.activity.base;

import android.content.Context;
import android.os.Bundle;

import app.core.util.LogUtil;

import com.gushi.downloader_m3u8.DownloadListener;
import com.gushi.downloader_m3u8.DownloadManager;
import com.gushi.downloader_m3u8.DownloadRequest;
import com.gushi.downloader_m3u8.DownloadTask;

import java.io.File;

public abstract class BaseM3U8DownloadActivity extends BaseActivity implements DownloadListener {
    /**
     * Type 3 maps to video_cache/expand, type 2 to video_cache/poet and any other value to
     * video_cache/base, all inside the private download directory returned by getDir.
     */
    private String getDownloadDir(int taskType) {
        if (taskType == 3) {
            return getDir("download", Context.MODE_PRIVATE).getAbsolutePath() + "/video_cache/expand";
        } else if (taskType == 2) {
            return getDir("download", Context.MODE_PRIVATE).getAbsolutePath() + "/video_cache/poet";
        } else {
            return getDir("download", Context.MODE_PRIVATE).getAbsolutePath() + "/video_cache/base";
        }

    }

    @Override
    public void onTaskFinish(DownloadTask task) {
        LogUtil.log(tag, "[onTaskFinish] taskId:" + task.getTaskId() + "+++++++++++++++++++");
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        LogUtil.log(tag, "[onTaskStart] taskId:" + task.getTaskId() + "+++++++++++++++++++");
    }

    @Override
    public void onTaskEnqueue(DownloadTask task) {
        LogUtil.log(tag, "[onTaskEnqueue] taskId:" + task.getTaskId() + "+++++++++++++++++++");
    }

    /**
     * Joins the type, then the resource id, so type 2 and id 15 give "2_15"; the exist, running
     * and finished checks and enqueued requests all use this id.
     */
    protected String buildTaskId(int videoResId, int videoType) {
        return videoType + "_" + videoResId;
    }

    protected boolean isTaskExist(int videoResId, int videoType) {
        return DownloadManager.getInstance().isTaskExist(buildTaskId(videoResId, videoType));
    }

    protected boolean isTaskRunning(int videoResId, int videoType) {
        return DownloadManager.getInstance().isTaskRunning(buildTaskId(videoResId, videoType));
    }

    protected boolean isTaskFinished(int videoResId, int videoType) {
        return DownloadManager.getInstance().isTaskFinished(buildTaskId(videoResId, videoType));
    }

    protected void createAndEnqueueTask(int videoResId, int videoType, String dmUrl, String resName, String keyStr) {
        DownloadRequest.DownloadRequestBuilder builder = DownloadRequest.builder();
        builder.setTaskId(buildTaskId(videoResId, videoType));
        builder.setType(videoType);
        builder.setUrl(dmUrl);
        builder.setName(resName);
        // Each resource gets its own folder: for example, type 2 with id 15 is stored under
        // video_cache/poet/15 as keyStr plus ".m3u8".
        builder.setDirectory(getDownloadDir(videoType) + File.separator + videoResId);
        builder.setFileName(keyStr + ".m3u8");
        DownloadRequest request = builder.build();
        DownloadManager.getInstance().enqueue(request);
    }

    @Override
    public void onNewTaskAdd(DownloadTask task) {
        LogUtil.log(tag, "[onNewTaskAdd] taskId:" + task.getTaskId() + "+++++++++++++++++++");
    }

    @Override
    public void onTaskProgress(DownloadTask task) {
        LogUtil.log(tag, "[onTaskProgress] taskId:" + task.getTaskId() + "+++++++++++++++++++");
        LogUtil.log(tag, "[onTaskProgress] progress::" + task.getProgress() + "+++++++++++++++++++");

    }

    @Override
    public void onTaskPaused(DownloadTask task) {
        LogUtil.log(tag, "[onTaskPaused] taskId:" + task.getTaskId() + "+++++++++++++++++++");
    }

    @Override
    public void onTaskFailed(DownloadTask task, String errName) {
        LogUtil.log(tag, "[onTaskFailed] taskId:" + task.getTaskId() + "errMsg:" + errName + "+++++++++++++++++++");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers after super.onCreate, so initView and initData have already run before any
        // download callback can reach this activity.
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeListener(this);
    }
}
