/*
 * Handles a tap by opening the friend-request verify screen and passing the stored friend id under
 * the "friend_id" extra, which that screen reads back in onCreate.
 */
package com.syvevel.im.friend;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class AddFriendClickListener implements View.OnClickListener {

    private String friendId;
    private Context context;

    public AddFriendClickListener(Context context, String addFriendId) {
        this.friendId = addFriendId;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, AddFriendVerify4Contact.class);
        intent.putExtra("friend_id", friendId);
        context.startActivity(intent);

    }

}
