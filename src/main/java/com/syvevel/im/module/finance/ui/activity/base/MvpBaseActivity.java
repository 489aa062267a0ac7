/*
 * Base activity that pairs a view with a presenter kept in a WeakReferenceHolder: onCreate hides
 * the title bar, forces portrait, gets the presenter from createPresenter and registers this
 * activity as its weak referent, and onDestroy clears that referent.
 */
package com.syvevel.im.module.finance.ui.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.syvevel.im.module.finance.e.a.WeakReferenceHolder;

/**
 * 有 MVP 模式的 base 类
 *
 * @param <V> mvpView
 * @param <T> wrk Holder
 */
public abstract class MvpBaseActivity<V, T extends WeakReferenceHolder<V>> extends FragmentActivity implements MvpView {

    protected T presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // createPresenter must return a non-null holder, because the next line and onDestroy both
        // dereference presenter.
        presenter = createPresenter();
        // Unchecked cast: generics are erased, so a subclass whose V does not match its own type
        // fails only where the referent is used.
        presenter.setReferent((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.clearReferent();
    }

    protected abstract T createPresenter();
}
