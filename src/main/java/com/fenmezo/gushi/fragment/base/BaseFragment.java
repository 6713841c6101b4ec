/*
 * Abstract base fragment that inflates the layout id a subclass supplies, passes the view to
 * initView, and forwards error, failure, progress-dialog and toast calls to a hosting
 * BaseActivity. It also offers runtime-permission helpers. A caller passes a request code with
 * granted and denied Runnables, and the pair is stored by code. onRequestPermissionsResult later
 * picks one and posts it through App.getMainHandler(). Below API 23 the granted Runnable is posted
 * at once.
 */
package com.fenmezo.gushi.fragment.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.iview.BaseView;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements BaseView {
    /**
     * Simple name of the runtime subclass, not of BaseFragment, computed per instance.
     */
    protected final String className = getClass().getSimpleName();
    private View rootView;

    // Callbacks waiting for a permission result, keyed by request code
    private Map<Integer, Runnable> grantedCallbacks = new HashMap<>();
    /**
     * A second request with the same code replaces both stored callbacks, so only the latest pair
     * can run.
     */
    private Map<Integer, Runnable> deniedCallbacks = new HashMap<>();

    /**
     * Forwards only while the host is a BaseActivity that is neither destroyed nor finishing;
     * otherwise, including when there is no host, the call is dropped.
     */
    @Override
    public void onRequestError(int requestType, String msg, boolean isTimeOut) {
        if (getActivity() instanceof BaseActivity && getActivity().isDestroyed() == false && getActivity().isFinishing() == false) {
            ((BaseActivity)getActivity()).onRequestError(requestType, msg, isTimeOut);
        }
    }

    @Override
    public void onRequestFailed(int requestType, String msg) {
        if (getActivity() instanceof BaseActivity && getActivity().isDestroyed() == false && getActivity().isFinishing() == false) {
            ((BaseActivity)getActivity()).onRequestFailed(requestType, msg);
        }
    }

    protected void showProgress(String msg, int... types) {
        if (getActivity() instanceof BaseActivity && getActivity().isDestroyed() == false && getActivity().isFinishing() == false) {
            ((BaseActivity)getActivity()).showMessageDialog(msg, types);
        }
    }

    /**
     * Checks only the host type, not whether it is finishing, before dismissing the dialog.
     */
    protected void popBack() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).dismissMessageDialog();
        }
    }

    public void showError(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showToast(msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the view is not attached here, and runs initView before
        // returning so subclasses can look up child views right away.
        rootView = inflater.inflate(getLayoutId(), null);
        initView(rootView);
        return rootView;
    }

    public abstract int getLayoutId();

    public abstract void initView(final View view);

    public boolean hasPermission(String permission) {
        // Runtime permissions start at API 23; older versions treat every permission as held.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission; an empty array yields true.
     */
    public boolean hasAllPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            for (String permission : permissions) {
                if (!hasPermission(permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestPermissionsWithCallbacks(int requestCode, String[] permissions,
                                                 Runnable granted, Runnable denied) {
        if (Build.VERSION.SDK_INT < 23) {
            App.getMainHandler().post(granted);
            return;
        }

        // When everything is already held, the granted Runnable is posted rather than run inline,
        // and the denied Runnable is not stored.
        if (hasAllPermissions(permissions)) {
            App.getMainHandler().post(granted);
        } else {
            // Callbacks are stored before the request so that onRequestPermissionsResult can find
            // them by code.
            grantedCallbacks.put(requestCode,granted);
            deniedCallbacks.put(requestCode,denied);
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission in the request must be granted for the granted path to run.
        // An empty array, as from a cancelled request, takes the denied path.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // Example: results {GRANTED, DENIED} leave allGranted false and post the denied Runnable;
        // a code with no stored pair runs nothing.
        if (allGranted) {
            Runnable granted = grantedCallbacks.get(requestCode);
            if (granted != null) {
                App.getMainHandler().post(granted);
            }
        } else {
            Runnable deny = deniedCallbacks.get(requestCode);
            if (deny != null) {
                App.getMainHandler().post(deny);
            }
        }
    }

    /**
     * Single-permission shortcut that wraps the permission in a one-element array.
     */
    public void requestPermission(int requestCode, String permission, Runnable granted, Runnable denied) {
        requestPermissionsWithCallbacks(requestCode, new String[] {permission}, granted, denied);
    }
}
