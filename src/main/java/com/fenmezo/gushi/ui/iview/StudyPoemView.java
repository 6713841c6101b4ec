/*
 * Study-poem screen callbacks that deliver the poet detail and the expand detail separately, each
 * as the nested detail type of its bean.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.StudyPoemExpandInfoBean;
import com.fenmezo.gushi.bean.response.StudyPoemPoetInfoBean;

public interface StudyPoemView extends BaseView {
    void showPoemPoet(StudyPoemPoetInfoBean.StudyPoemPoetDetail studyPoemPoet);

    void showPoemExpand(StudyPoemExpandInfoBean.StudyPoemExpandDetail studyPoemExpand);
}
