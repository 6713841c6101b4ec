/*
 * Study screen callbacks for the poetry, a game, and two plain int values for progress and index.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.bean.response.StudyBean;

public interface StudyView extends BaseView {
    void showPoetry(StudyBean.PoetryInfoBean poetry);

    void showStudyGame(GameBean game);

    void showStudyProgress(int progress);

    void showStudyIndex(int index);
}
