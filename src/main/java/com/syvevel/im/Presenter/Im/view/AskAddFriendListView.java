/*
 * Success delivers an ArrayList of GroupMember; failure delivers a single string.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.GroupMember;

import java.util.ArrayList;

public interface AskAddFriendListView {
    void onAskAddFriendListSuccess(ArrayList<GroupMember> arrayList);

    void onAskAddFriendListError(String str);
}
