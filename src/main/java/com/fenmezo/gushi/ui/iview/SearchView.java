/*
 * Receives the list of search result items to show.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.inner.SearchItemShowBean;

import java.util.ArrayList;

public interface SearchView extends BaseView {
    void showSearchResult(ArrayList<SearchItemShowBean> searchShow);
}
