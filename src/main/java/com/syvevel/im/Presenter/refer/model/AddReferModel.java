/*
 * A model contract with a single call, load(), which starts its request.
 */
package com.syvevel.im.Presenter.refer.model;

public interface AddReferModel {

    void load();
}
