/*
 * Base holder whose position, itemCount and context fields are filled in by the base adapters on
 * every bind, before the abstract initViews and bindData are called, so subclasses read these
 * fields for the current row.
 */
package com.fenmezo.gushi.adapter.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * desciption:viewHolder基类
 */


public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected final String simpleName = getClass().getSimpleName();

    protected int position;

    protected int itemCount;


    protected Context context;


    public BaseViewHolder(View itemView) {
        super(itemView);

        context=context;
    }



    public void setPosition(int position) {

        this.position = position;
    }

    public void setItemCount(int itemCount) {

        this.itemCount = itemCount;
    }


    public abstract void initViews();


    public abstract void bindData(T data);
}
