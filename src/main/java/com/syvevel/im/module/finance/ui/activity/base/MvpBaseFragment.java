/*
 * Fragment counterpart of MvpBaseActivity: onCreateView creates the presenter and gives it this
 * fragment as weak referent, and onDestroy clears that referent.
 */
package com.syvevel.im.module.finance.ui.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.module.finance.e.a.WeakReferenceHolder;

/**
 * 有 MVP 模式的 base 类
 *
 * @param <V> mvpView
 * @param <T> wrk holder
 */
public abstract class MvpBaseFragment<V, T extends WeakReferenceHolder<V>> extends Fragment implements MvpView {

    protected T presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateView can run more than once for one fragment instance, and each run replaces the
        // presenter with a new one.
        presenter = createPresenter();
        presenter.setReferent((V) this);
        // The default Fragment.onCreateView returns null, so a subclass that needs a view
        // overrides this and must still call super to get its presenter.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.clearReferent();
    }

    protected abstract T createPresenter();
}
