package com.syvevel.im.Presenter.Im.action;

/**
 * The request that ImAcceptGroupMemberPresenter sends (AcceptGroupMemberImpl); results arrive through the request's own callbacks.
 */
public interface AcceptGroupMemberCommand {
    void execute();
}
