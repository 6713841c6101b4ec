/*
 * Generic single-layout RecyclerView adapter over an ArrayList that it holds by reference.
 * onCreateViewHolder inflates getItemLayoutId and hands the view to the subclass's
 * createViewHolder. onBindViewHolder gives the holder its position, item count and context before
 * initViews and bindData, then makes the adapter the row's click listener and tags the row with
 * its position. onClick reads that tag back to pass the item to the ItemClickListener.
 */
package com.fenmezo.gushi.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * desciption: list基类适配器
 */


public abstract class BaseListAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter<VH>
        implements View.OnClickListener {
    protected Context context;
    private ArrayList<T> items;

    //构造方法
    public BaseListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    public T getItem(int position) {
       // Returns null for a null list or for a position outside 0..size-1 instead of throwing.
       return items != null && items.size() > position && position >= 0 ? items.get(position) : null;
    }

    //添加新的数据源，同时刷新表
    public void addItems(ArrayList<T> items) {
        // A null list is replaced by the caller's own list object rather than a copy, so later
        // changes the caller makes to it show up here.
        if (this.items == null) {
            this.items = items;
        }else {
            this.items.addAll(items);
        }
        notifyDataSetChanged(); //改变数据之后，应该通知适配器更新列表数据
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged(); //改变数据之后，应该通知适配器更新列表数据
    }

    public ArrayList<T> getItems() {
        return items;
    }

    //绑定数据到holder的控件
    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (viewHolder != null) {
            // Context is set before initViews and bindData so that both can use it.
            viewHolder.setPosition(position);
            viewHolder.setItemCount(getItemCount());
            viewHolder.context = context;
            viewHolder.initViews();
            viewHolder.bindData(items.get(position));
            viewHolder.itemView.setOnClickListener(this);
            // onClick relies on this tag to find the item.
            viewHolder.itemView.setTag(position);

        }

    }

    //创建item布局的view
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false));
    }

    //创建BaseViewHolder的子类的holder
    protected abstract VH createViewHolder(View parent);

    //获取item_view布局
    protected abstract int getItemLayoutId();

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    private ItemClickListener<T> onItemClickListener;

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            int position = (int) view.getTag();
            onItemClickListener.onItemClick(view, items.get(position), position);

        }
    }
}
