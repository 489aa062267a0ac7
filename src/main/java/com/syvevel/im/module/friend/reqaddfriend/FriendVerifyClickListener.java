/*
 * Click listener that opens AddFriendVerify4Contact for one fixed user, passing the id as the
 * friend_id extra that the screen reads in onCreate.
 */
package com.syvevel.im.module.friend.reqaddfriend;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class FriendVerifyClickListener implements View.OnClickListener {
    private String friendId;
    private Context context;

    public FriendVerifyClickListener(Context context, String friendId) {
        this.friendId = friendId;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, AddFriendVerify4Contact.class);
        intent.putExtra("friend_id", friendId);
        context.startActivity(intent);
    }
}
