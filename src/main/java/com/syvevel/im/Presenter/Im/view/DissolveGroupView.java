/*
 * Receives the dissolve-group result string, or the error string instead.
 */
package com.syvevel.im.Presenter.Im.view;

public interface DissolveGroupView {
    void onDissolveGroupSuccess(String str);

    void onDissolveGroupError(String str);
}
