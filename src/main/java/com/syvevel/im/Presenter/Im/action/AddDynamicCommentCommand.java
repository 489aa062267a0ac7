package com.syvevel.im.Presenter.Im.action;

/**
 * Adds a comment to a moment (AddDynamicCommentPresenter): execute sends the request.
 */
public interface AddDynamicCommentCommand {
    void execute();
}
