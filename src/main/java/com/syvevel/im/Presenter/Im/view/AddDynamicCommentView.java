package com.syvevel.im.Presenter.Im.view;

/**
 * Told the result of adding a comment to a moment.
 */
public interface AddDynamicCommentView {
    void onSuccess(String data);

    void onFailure(String data);
}
