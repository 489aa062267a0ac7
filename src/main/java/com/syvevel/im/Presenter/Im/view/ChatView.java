/*
 * Shows either an error string or an ArrayList of GroupInfo objects.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.GroupInfo;

import java.util.ArrayList;

public interface ChatView {

    void showError(String error);

    void showGroupList(ArrayList<GroupInfo> GroupInfos);
}
