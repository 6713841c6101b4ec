/*
 * Loads a question list for a GameView and shows the parsed GameBean, reporting failures with the
 * server code and description.
 */
package com.fenmezo.gushi.presenter;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.ui.iview.GameView;

public class QuestionPresenter {
    GameView view;

    public QuestionPresenter(GameView view) {
        this.view = view;
    }

    /**
     * 问题列表
     */
    public void loadQuestions() {
        RequestParams params = new RequestParams();
        // poetryId is fixed at 1 and the method takes no arguments, so every call sends the same
        // request body.
        params.put("poetryId", 1);
        ApiClient.request("question/list",
                "question/list", params, new JsonCallback<GameBean>(GameBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(GameBean result) {
                        view.showGame(result);
                    }
                });
    }
}
