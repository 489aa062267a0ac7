/*
 * Holds two objects through weak references, so holding them never keeps them reachable; setPair
 * wraps both, the has methods report whether each is still live, and clearPair clears and drops
 * both references.
 */
package com.syvevel.im.module.finance.e.a;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class WeakPairHolder<T, M> {

    private Reference<T> first;
    private Reference<M> second;

    public void setPair(T first, M second) {
        this.first = new WeakReference<>(first);
        this.second = new WeakReference<>(second);
    }

    public T getFirst() {
        // Throws NullPointerException before setPair or after clearPair, since the field is then
        // null; it returns null once the object is collected.
        return first.get();
    }

    public M getSecond() {
        return second.get();
    }

    public boolean hasFirst() {
        return first != null && first.get() != null;
    }

    public boolean hasSecond() {
        return second != null && second.get() != null;
    }

    public void clearPair() {
        if (first != null) {
            first.clear();
            first = null;
        }

        if (second != null) {
            second.clear();
            second = null;
        }
    }

}
