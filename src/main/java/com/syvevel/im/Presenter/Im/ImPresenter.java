package com.syvevel.im.Presenter.Im;

/**
 * Presenter slot of the friend profile screen (ChattingOtherInfo). The screen declares it but
 * runs its requests through UserInfoPresenter, so it holds nothing.
 */
public class ImPresenter {
}
