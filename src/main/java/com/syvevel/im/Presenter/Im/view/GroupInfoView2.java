/*
 * Shows members as one string plus a GroupMember list, or an error.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.GroupMember;

import java.util.ArrayList;

public interface GroupInfoView2 {
    void showMembers(String str, ArrayList<GroupMember> arrayList);

    void onError(String str);
}
