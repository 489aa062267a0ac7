/*
 * Success delivers three strings plus an ArrayList of GroupMember; errors deliver one string.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.GroupMember;

import java.util.ArrayList;

public interface GroupInfoView {
    void onGroupMembersError(String str);

    void onGroupMembersLoaded(String str, String str2, String str3, ArrayList<GroupMember> arrayList);
}
