package com.syvevel.im.Presenter.Im.view;

import java.util.ArrayList;

/**
 * A list of user ids to store, or an empty reply as a single string.
 */
public interface FriendRequestCallback {

    void saveUsers(ArrayList<String> arrayList);

    void onEmptyResponse(String jsonString);
}
