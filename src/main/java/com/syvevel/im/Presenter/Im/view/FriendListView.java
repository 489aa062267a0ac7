/*
 * Gets the friend list as GroupMember objects, or an error string.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.GroupMember;

import java.util.ArrayList;

public interface FriendListView {
    void onFriendListError(String str);

    void onFriendListLoaded(ArrayList<GroupMember> arrayList);
}
