/*
 * Runs a keyword search and flattens the server's grouped results into one list of title and entry
 * rows for SearchView.
 */
package com.fenmezo.gushi.presenter;

import com.fenmezo.gushi.bean.inner.SearchItemShowBean;
import com.fenmezo.gushi.bean.response.SearchInfoBean;
import com.fenmezo.gushi.ui.iview.SearchView;

import java.util.ArrayList;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

public class SearchRequest {
    private SearchView view;

    public SearchRequest(SearchView view) {
        this.view = view;
    }

    /**
     * Each group with results adds one TYPE_ITEM_TITLE row that carries the group, then one
     * TYPE_ITEM_NORMAL row per entry. Example: group A with 2 entries and group B with 0 give
     * [title A, A1, A2], and B is skipped. A null input or null top-level list returns an empty
     * list, never null.
     */
    private ArrayList<SearchItemShowBean> buildSearchItems(SearchInfoBean searchInfo) {
        ArrayList<SearchItemShowBean> result = new ArrayList<SearchItemShowBean>();

        if (searchInfo == null || searchInfo.getList() == null) {
            return result;
        }

        ArrayList<SearchInfoBean.SearchTypeItem> typeItems = searchInfo.getList();
        for (int mainIndex = 0; mainIndex < typeItems.size(); mainIndex++) {
            SearchInfoBean.SearchTypeItem item = typeItems.get(mainIndex);
            if (item == null || item.getList() == null || item.getList()
                    .size() <= 0) {
                // 该类型没有搜索结果，不需要显示
                continue;
            }

            // The group's type is copied onto the title row and every entry row, so each row holds
            // it without referring back to its title.
            int landType = item.getType();

            SearchItemShowBean titleBean = new SearchItemShowBean();
            titleBean.setItemType(SearchItemShowBean.TYPE_ITEM_TITLE);
            titleBean.setItemTypeBean(item);
            titleBean.setLandType(landType);// 直接放到titleBean中
            result.add(titleBean);

            // 添加每项单独的数据
            for (int innerIndex = 0; innerIndex < item.getList().size(); innerIndex++) {
                SearchItemShowBean normalBean = new SearchItemShowBean();
                normalBean.setItemType(SearchItemShowBean.TYPE_ITEM_NORMAL);
                normalBean.setItemBean(item.getList().get(innerIndex));
                normalBean.setLandType(landType);

                result.add(normalBean);
            }
        }
        return result;
    }

    /**
     * Sends the keyword as searchkey. Every success is flattened through buildSearchItems, so the
     * view gets a list, possibly empty, rather than the raw bean.
     */
    public void search(String keyword) {
        RequestParams params = new RequestParams();
        params.put("searchkey", keyword);
        ApiClient.post("home/search", "home/search", params,
                new JsonCallback<SearchInfoBean>(SearchInfoBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(SearchInfoBean response) {
                        ArrayList<SearchItemShowBean> searchItems = buildSearchItems(response);
                        view.showSearchResult(searchItems);
                    }

                });
    }
}
