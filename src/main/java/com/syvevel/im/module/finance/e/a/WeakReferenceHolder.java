/*
 * Single-slot weak holder: setReferent wraps the object in a WeakReference, hasReferent checks it
 * is still live, and MvpBaseActivity and MvpBaseFragment set and clear it around their lifecycles.
 */
package com.syvevel.im.module.finance.e.a;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 对象持有一个WeakReference引用
 *
 * @param <T> 被持有对象的类型
 */
public abstract class WeakReferenceHolder<T> {

    private Reference<T> referent;

    public void setReferent(T referent) {
        this.referent = new WeakReference<T>(referent);
    }

    public T getReferent() {
        // Null before setReferent or after clearReferent, so this throws then; guard with
        // hasReferent.
        return referent.get();
    }

    public boolean hasReferent() {
        return referent != null && referent.get() != null;
    }

    public void clearReferent() {
        if (referent != null) {
            referent.clear();
            referent = null;
        }
    }

}
