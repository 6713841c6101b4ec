/*
 * Fetches a poem's study data (question set, star level, full info) and saves progress and
 * recordings, reporting to StudyView. Load failures go to onRequestError with true. The two save
 * methods report failures through onRequestFailed. is_free switches loadPoetryStudyInfo between
 * the member and visitor endpoints.
 */
package com.fenmezo.gushi.presenter;

import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.bean.response.StudyBean;
import com.fenmezo.gushi.ui.iview.StudyView;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

public class StudyRequest {

    StudyView view;

    public StudyRequest(StudyView view) {
        this.view = view;
    }

    /**
     * Posts poetryId to question/list and hands the whole GameBean to showStudyGame.
     */
    public void loadQuestions(int id) {
        RequestParams params = new RequestParams();
        params.put("poetryId", id);
        ApiClient.post("question/list", "question/list", params,
                new JsonCallback<GameBean>(GameBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestError(errorCode, errMsg, true);
                    }

                    @Override
                    public void onSuccess(GameBean response) {
                        view.showStudyGame(response);
                    }
                });
    }

    /**
     * Calls the same poetry/info endpoint as the member branch of loadPoetryStudyInfo, but passes
     * only the star value to showStudyIndex.
     */
    public void loadPoetryInfo(int id) {
        RequestParams params = new RequestParams();
        params.put("poetryId", id);
        ApiClient.post("poetry/info", "poetry/info", params,
                new JsonCallback<StudyBean>(StudyBean.class) {
                    @Override
                    public void onError(int errorCode, String msg) {
                        view.onRequestError(errorCode, msg, true);
                    }

                    @Override
                    public void onSuccess(StudyBean response) {
                        view.showStudyIndex(response.getPoetry_info().getStar());
                    }
                });
    }

    /**
     * is_free set to true posts to visitor/poetryinfo, and false posts to poetry/info; both parse
     * into StudyBean. A null response still reaches the view as showPoetry(null), so the view must
     * handle a missing poem.
     */
    public void loadPoetryStudyInfo(int poetryId, boolean is_free) {
        String urlRequest;
        if (!is_free) {
            urlRequest = "poetry/info";
        } else {
            urlRequest = "visitor/poetryinfo";
        }
        RequestParams params = new RequestParams();
        params.put("poetryId", poetryId);
        ApiClient.post(urlRequest, urlRequest, params,
                new JsonCallback<StudyBean>(StudyBean.class) {
                    @Override
                    public void onError(int errorCode, String msg) {
                        view.onRequestError(errorCode, msg, true);
                    }

                    @Override
                    public void onSuccess(StudyBean response) {
                        if (response != null) {
                            view.showPoetry(response.getPoetry_info());
                        } else {
                            view.showPoetry(null);
                        }
                    }
                });
    }

    /**
     * Sends star as progress. Only when star is exactly 3 are answerQuestion and total added as
     * answerQuestion and totalQuestion. For example, star 2 posts only poetryId and progress,
     * while star 3 with 4 of 5 answered also posts 4 and 5. The String response is ignored.
     */
    public void saveProgress(int poetryId, int star, int answerQuestion, int total) {
        RequestParams params = new RequestParams();
        params.put("poetryId", poetryId);
        params.put("progress", star);
        if (star == 3) {
            params.put("answerQuestion", answerQuestion);
            params.put("totalQuestion", total);
        }
        ApiClient.post("poetry/newset", "poetry/newset", params,
                new JsonCallback<String>(String.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(String response) {

                    }
                });
    }

    /**
     * Posts poetryId, type, url and duration to user/setnewrecording. value is final so the
     * success callback can pass it unchanged to showStudyProgress; value 80 produces
     * showStudyProgress(80) once the save succeeds.
     */
    public void saveRecording(int poetryId, int type, String url, int duration, final int value,
                              int poetry_offset, int need_offset) {
        RequestParams params = new RequestParams();
        params.put("poetryId", poetryId);
        params.put("type", type);
        params.put("url", url);
        params.put("duration", duration);
        ApiClient.post("user/setnewrecording", "user/setnewrecording", params,
                new JsonCallback<Object>(Object.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        view.showStudyProgress(value);
                    }
                });
    }
}
