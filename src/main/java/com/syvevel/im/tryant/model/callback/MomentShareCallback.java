/*
 * Callback with a single no-argument execute method that returns nothing.
 */
package com.syvevel.im.tryant.model.callback;

public interface MomentShareCallback {
    void execute();
}
