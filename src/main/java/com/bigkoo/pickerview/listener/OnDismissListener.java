package com.bigkoo.pickerview.listener;

/** Told when a picker view has been dismissed; o is the picker. */
public interface OnDismissListener {
    void onDismiss(Object o);
}
