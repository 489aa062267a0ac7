/*
 * Shows the last friends as GroupMember objects, or an error string.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.GroupMember;

import java.util.ArrayList;

public interface RecentListView {

    void showLastFriends(ArrayList<GroupMember> list);

    void showError(String error);
}
