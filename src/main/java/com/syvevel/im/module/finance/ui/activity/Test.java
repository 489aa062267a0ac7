package com.syvevel.im.module.finance.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;

import com.syvevel.im.module.finance.e.a.WeakReferenceHolder;
import com.syvevel.im.module.finance.g.a.Callback;
import com.syvevel.im.module.finance.ui.activity.base.MvpBaseActivity;

/**
 * Binds Callback as the view type and WeakReferenceHolder<Callback> as the presenter type.
 */
public class Test extends MvpBaseActivity<Callback, WeakReferenceHolder<Callback>> {

    @Override
    protected WeakReferenceHolder<Callback> createPresenter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        // The presenter setup in MvpBaseActivity runs in the one-argument onCreate, which this
        // overload reaches through Activity.
        super.onCreate(savedInstanceState, persistentState);
    }
}
