/*
 * Multi-type variant of the base adapter: getItemViewType forwards to getItemType2, and the
 * resulting type chooses the inflated layout through getItemLayoutId and the holder through
 * createViewHolder. Binding passes the position, item count and context to the holder and calls
 * initViews, then bindData. Row clicks are routed through the position tag to the
 * ItemClickListener.
 */
package com.fenmezo.gushi.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * desciption: recycleView基类适配器
 */

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder>
        implements View.OnClickListener {
    protected Context context;

    /**
     * 数据集合
     */
    private ArrayList<T> data;

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param list        数据
     */
    public BaseRecyclerAdapter(Context context, ArrayList<T> list) {

        this.context = context;

        this.data = list;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {

        if (viewHolder != null) {

            viewHolder.setPosition(position);
            viewHolder.setItemCount(getItemCount());
            // initViews runs before context is assigned, so on a holder's first bind initViews
            // sees a null context; only bindData can count on it.
            viewHolder.initViews();
            viewHolder.context = context;
            viewHolder.bindData(data.get(position));
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(this);
        }

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false), viewType);
    }

    public void setData(ArrayList<T> list) {
        // Stores the caller's list itself, then redraws every row.
        data = list;
        notifyDataSetChanged();
    }

    public ArrayList<T> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        return getItemType2(position);
    }

    private ItemClickListener<T> onItemClickListener;

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // The position comes from the tag set at the last bind, and the item is looked up in
            // the current list.
            int position = (Integer) view.getTag();
            onItemClickListener.onItemClick(view, data.get(position), position);
        }
    }

    /**
     * 获取每项的布局
     */
    protected abstract int getItemLayoutId(int type);

    /**
     * 获取对应的ViewType
     */
    protected abstract int getItemType2(int position);

    /**
     * 创建ViewHolder
     */
    protected abstract BaseViewHolder createViewHolder(View itemView, int type);

}
