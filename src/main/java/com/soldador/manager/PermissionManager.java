/*
 * Wraps runtime requests for a single permission. When the permission is already held, or the
 * platform predates runtime permissions, the grant action runs at once on a ten-thread pool.
 * Otherwise the grant and deny actions are stored under the permission name and a system request
 * is made. The activity must forward its permission result to onRequestPermissionsResult, which
 * looks up the matching action and runs it on the same pool, never on the caller's thread.
 */
package com.soldador.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 权限回调管理
 */

public class PermissionManager implements ActivityCompat.OnRequestPermissionsResultCallback {

    private Map<String, Runnable> grantedActions;
    private Map<String, Runnable> deniedActions;

    private ThreadPoolExecutor executor;
    private BlockingQueue<Runnable> taskQueue;
    private Activity activity;

    public PermissionManager(Activity activity) {
        this.activity = activity;
        grantedActions = new HashMap<>();
        deniedActions = new HashMap<>();
        taskQueue = new LinkedBlockingQueue<>();
        // Ten core and ten maximum threads with an unbounded queue, so extra tasks wait instead of
        // adding threads. The 60-second keep-alive has no effect unless core thread timeout is
        // enabled.
        executor = new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS, taskQueue);
    }

    public boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED ?
                false : true;  //true:已经获中该权限
    }

    public void requestPermission(final int requestCode, String permission,
                                  final Runnable grantedAction, final Runnable deniedAction) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                //已经获取到了该权限
                executor.execute(grantedAction);  //开启线程执行
            } else {
                // A later request for the same permission replaces these entries, so only the
                // latest pair of actions is kept.
                grantedActions.put(permission, grantedAction);
                deniedActions.put(permission, deniedAction);
                activity.requestPermissions(new String[]{permission}, requestCode);
            }
        } else {
            executor.execute(grantedAction);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Runnable callBack = null;
        // An empty result, which a cancelled request produces, runs neither action.
        if (grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        // Only the first permission is checked, which matches the one-item array built in
        // requestPermission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callBack = grantedActions.get(permissions[0]);
        } else {
            callBack = deniedActions.get(permissions[0]);
        }
        if (callBack != null) {
            executor.execute(callBack);
        }
    }

    /**
     * After shutdown the pool rejects any new execute call, so requests must stop before release.
     */
    public void release() {
        executor.shutdown();
    }
}
