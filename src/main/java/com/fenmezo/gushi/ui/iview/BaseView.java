/*
 * Error and failure callbacks that each view interface in this package inherits.
 */
package com.fenmezo.gushi.ui.iview;

public interface BaseView {
    void onRequestError(int code, String msg, boolean showToast);
    void onRequestFailed(int code, String msg);
}
