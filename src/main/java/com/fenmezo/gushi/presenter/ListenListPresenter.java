/*
 * Loads the listening category list and regroups its items into card rows of three before handing
 * them to a ListenCardView. The success callback feeds the server list through toCardItems. The
 * view therefore receives a non-null list, which is empty when the server list is null or empty.
 */
package com.fenmezo.gushi.presenter;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.gushi.bean.inner.VListenCardItemBean;
import com.fenmezo.gushi.bean.response.ListenListBean;
import com.fenmezo.gushi.ui.iview.ListenCardView;

import java.util.ArrayList;

public class ListenListPresenter {
    private ListenCardView view;

    public ListenListPresenter(ListenCardView view) {
        this.view = view;
    }

    // 每三个条目合成一行卡片
    private ArrayList<VListenCardItemBean> toCardItems(ArrayList<ListenListBean.ListenItemInfo> data) {
        ArrayList<VListenCardItemBean> clsIdOrCateId_collectAlbumItemBeans = new ArrayList<VListenCardItemBean>();
        if (data != null && data.size() > 0) {
            // i advances by three and each pass builds one row. For example, 7 items give rows at
            // i = 0, 3 and 6, and the last row holds only a left card.
            for (int i = 0; i < data.size(); i = i + 3) {
                VListenCardItemBean itemBean = new VListenCardItemBean();
                itemBean.leftCardInfo = data.get(i);
                // The bounds checks leave mid and right unset on a short final row. For example, 5
                // items fill only the left and mid slots of the second row.
                if (i + 1 < data.size()) {
                    itemBean.midCardInfo = data.get(i + 1);
                }
                if (i + 2 < data.size()) {
                    itemBean.rightCardInfo = data.get(i + 2);
                }
                clsIdOrCateId_collectAlbumItemBeans.add(itemBean);
            }
        }
        return clsIdOrCateId_collectAlbumItemBeans;
    }

    public void loadCateList() {
        ApiClient.request("poetry/cateList",
                "poetry/cateList", new RequestParams(), new JsonCallback<ListenListBean>(ListenListBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestError(code, desc, true);
                    }

                    @Override
                    public void onSuccess(ListenListBean result) {
                        view.showListenCards(toCardItems(result.getList()));
                    }
                });
    }
}
