package com.landetia.baseui;

import android.view.View;

/**
 * BaseLayFragment with empty defaults, so that a fragment overrides only what it needs and can
 * call super.
 */
public abstract class BaseFragment extends BaseLayFragment {

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisibleToUser) {
    }

    /**
     * The click is ignored unless a subclass overrides this method.
     */
    @Override
    public void onMultiClick(View view) {
    }
}
