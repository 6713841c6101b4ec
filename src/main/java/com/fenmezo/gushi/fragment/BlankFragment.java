/*
 * Gives BaseFragment the fragment_blank layout and leaves initView empty, so it binds no views or
 * listeners.
 */
package com.fenmezo.gushi.fragment;

import android.view.View;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.fragment.base.BaseFragment;

public class BlankFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blank;
    }

    @Override
    public void initView(View view) {

    }
}
