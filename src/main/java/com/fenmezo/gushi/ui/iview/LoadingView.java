/*
 * Views that can be switched into and out of a loading state.
 */
package com.fenmezo.gushi.ui.iview;

public interface LoadingView extends BaseView {
    void setLoading(boolean isLoading);
}
