/*
 * Declares storage for contacts: a group's contacts, members looked up by id, saving and renaming
 * one contact under a key, and wiping everything. insertUser and saveFriend only forward to
 * saveContact, so every save path writes the same way.
 */
package com.syvevel.im.dao.im;

import com.syvevel.im.bean.MultiFieldInfo;
import com.syvevel.im.bean.GroupMember;

import java.util.List;

public interface ContactDao {

    List<MultiFieldInfo> getContactsByGroup(String groupId);

    List<GroupMember> getContactsByIds(List<String> ids);

    void clearAll();

    boolean saveContact(String customKey, MultiFieldInfo mulFieldInfo);

    boolean updateContactName(String customKey, String customValue);

    /** The screens save a contact under these names too. */
    default boolean insertUser(String customKey, MultiFieldInfo mulFieldInfo) {
        return saveContact(customKey, mulFieldInfo);
    }

    default boolean saveFriend(String customKey, MultiFieldInfo mulFieldInfo) {
        return saveContact(customKey, mulFieldInfo);
    }
}
