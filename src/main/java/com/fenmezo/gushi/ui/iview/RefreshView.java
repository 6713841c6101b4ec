/*
 * Views that are told when a refresh ends and whether one is in progress.
 */
package com.fenmezo.gushi.ui.iview;

public interface RefreshView extends BaseView {
    void onRefreshComplete();
    void setRefreshing(boolean isRefreshing);
}
