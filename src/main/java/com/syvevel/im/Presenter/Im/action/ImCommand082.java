package com.syvevel.im.Presenter.Im.action;

/**
 * Adds a comment to a moment (AddDynamicCommentPresenter): execute sends the request.
 */
public interface ImCommand082 {
    void execute();
}
