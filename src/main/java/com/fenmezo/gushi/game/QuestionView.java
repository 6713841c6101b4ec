/*
 * Base for a single question view. It keeps the context, margin, question data and ResultListener,
 * and its constructor builds content through initViews and preloadImages. Subclasses implement
 * show and report their outcome through the listener.
 */
package com.fenmezo.gushi.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenmezo.gushi.bean.response.GameBean;

public abstract class QuestionView extends RelativeLayout {

    protected Context context;
    protected GameBean.QuestionListBean question;
    protected ResultListener listener;
    protected int margin = 0;

    public QuestionView(Context context, final int margin, GameBean.QuestionListBean question, ResultListener listener) {
        this(context, null, margin, question, listener);
    }

    public QuestionView(Context context, AttributeSet attrs, final int margin, GameBean.QuestionListBean question, ResultListener listener) {
        super(context, attrs);
        this.context = context;
        this.margin = margin;
        this.listener = listener;
        this.question = question;
        // These run inside the base constructor, before subclass field initializers run, so a
        // subclass field set here that also has an initializer is overwritten afterwards.
        initViews();
        preloadImages();
    }

    public abstract void show();

    public abstract void initViews();

    public abstract void preloadImages();

}
