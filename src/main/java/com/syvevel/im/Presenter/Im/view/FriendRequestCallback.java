package com.syvevel.im.Presenter.Im.view;

import java.util.ArrayList;

/**
 * Success delivers a list of strings, while error delivers a single string.
 */
public interface FriendRequestCallback {

    void onSuccess(ArrayList<String> arrayList);

    void onError(String jsonString);
}
