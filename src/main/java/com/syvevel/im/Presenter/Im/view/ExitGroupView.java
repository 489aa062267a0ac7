/*
 * Receives the result or error string after exiting a group.
 */
package com.syvevel.im.Presenter.Im.view;

public interface ExitGroupView {
    void onExitGroupSuccess(String str);

    void onExitGroupError(String str);
}
