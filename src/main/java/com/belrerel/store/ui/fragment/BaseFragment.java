/*
 * Base fragment that records visibility in isVisible and calls the subclass's lazyLoad whenever
 * the fragment becomes visible after its view exists.
 */
package com.belrerel.store.ui.fragment;

import android.support.v4.app.Fragment;

import com.growingio.android.sdk.agent.VdsAgent;

/**
 * Fragment 基类：视图已创建且对用户可见时调用 lazyLoad
 */
public abstract class BaseFragment extends Fragment {
    // 是否对用户可见
    protected boolean isVisible;

    /**
     * 切换时调用的方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        isVisible = isVisibleToUser;
        // 视图未创建时不加载，由子类在 onStart 中按 isVisible 加载
        if (isVisibleToUser && getView() != null) {
            // Runs again on every switch back to visible, so a subclass that should load only once
            // must guard that itself.
            lazyLoad();
        }
    }

    /**
     * 可见时加载数据
     */
    protected abstract void lazyLoad();
}
