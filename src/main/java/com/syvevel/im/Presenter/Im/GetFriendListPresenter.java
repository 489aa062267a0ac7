/*
 * Fetches the friend list and turns the response into objects for a FriendListView. The
 * constructor builds the request and keeps it in command and model. getFriendList() starts it and
 * registers listeners, and release() stops it once and clears model. The success path reads
 * data.friend_list as a JSON array and splits card entries from user entries, while the error path
 * passes only the message field. Any exception while parsing is logged, and the view then gets no
 * list at all.
 */
package com.syvevel.im.Presenter.Im;

import android.graphics.Bitmap;
import android.text.TextUtils;
import com.syvevel.im.Presenter.Im.action.GetFriendListCommand;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.bean.GroupMember;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.json.JsonHelper;
import com.log.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the friend list and maps each entry to a GroupMember. The view is a weak reference; the
 * command is also held strongly.
 */
public class GetFriendListPresenter {

    private WeakReference<FriendListView> view;

    private WeakReference<GetFriendListCommand> model ;

    /**
     * Strong reference that keeps the command alive; release() clears model but leaves this field
     * set.
     */
    private GetFriendListCommand command ;

    private Bitmap avatar ;

    private String tag = "ImGetFriendListP" ;

    /**
     * Overwritten for each user entry, so after parsing it holds the image of the last non-card
     * entry. Nothing else here reads it.
     */
    private String imageUrl;

    private String text1,text2,text3,text4;

    public GetFriendListPresenter(FriendListView view,String token, String user_id,String imei,String imagp){
        this.view = new WeakReference<>(view);

        command = new com.syvevel.im.Presenter.Im.request.GetFriendListPresenter(token, user_id,imei,imagp);
        model = new WeakReference<GetFriendListCommand>(command);

    }



    public void getFriendList(){
        try{
            // After release() model is null, so this returns without starting the command or
            // attaching listeners.
            if (model != null && model.get() != null) {
                model.get().start();
            }else {
                return;
            }

            ((com.syvevel.im.Presenter.Im.request.GetFriendListPresenter) model.get()).setOnSuccessListener(new com.syvevel.im.Presenter.Im.request.GetFriendListPresenter.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try{
                // data is read as JSON text, and friend_list is read from it. The resulting text
                // must parse as a JSONArray, or the whole callback aborts into the catch block.
                String data = JsonHelper.getString2(result,"data");
                String array  = JsonHelper.getString2(data,"friend_list");
                JSONArray jsonArray = new JSONArray(array);
                ArrayList<GroupMember> resultList = new ArrayList<>();
                // Entries keep their server order and each adds one GroupMember. An empty array
                // yields an empty list, which is still passed to the view.
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The cast assumes every array element is an object. A non-object element
                    // throws ClassCastException, and no list is delivered.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    // entries with a card_id are cards and get the helper avatar
                    if (!TextUtils.isEmpty(JsonHelper.getString2(jsonObject
                            .toString(), "card_id"))) {
                        // Example: {"card_id":"7","card_no":"A"} becomes a member with name "A",
                        // id "7", the bundled asset avatar and type 1.
                        GroupMember user = new GroupMember();
                        user.setName(JsonHelper
                                .getString2(jsonObject.toString(),
                                        "card_no"));
                        user.setId(JsonHelper
                                .getString2(jsonObject.toString(),
                                        "card_id"));
                        user.setAvatar("assets://chatting_helper_info_head.png");
                        user.setType(1);
                        resultList.add(user);
                    } else {
                        // Entries whose card_id reads as empty are treated as users of type 0.
                        // Their name, id, avatar, nick name and mark name come from user_name,
                        // user_id, image, nick_name and mark_name.
                        imageUrl = JsonHelper.getString2(jsonObject
                                .toString(), "image");
                        GroupMember user = new GroupMember();
                        user.setName(JsonHelper
                                .getString2(jsonObject.toString(),
                                        "user_name"));
                        user.setId(JsonHelper
                                .getString2(jsonObject.toString(),
                                        "user_id"));
                        user.setAvatar(JsonHelper
                                .getString2(jsonObject.toString(),
                                        "image"));

                        user.setNickName(JsonHelper.getString2(jsonObject.toString(), "nick_name"));
                        user.setMarkName(JsonHelper.getString2(jsonObject.toString(), "mark_name"));
                        user.setType(0);
                        resultList.add(user);
                    }
                }
                if (null != view && null != view.get()) {
                    view.get().onFriendListLoaded(resultList);
                }else {
                    return;
                }

            }catch (Exception e){
                Logger.log(tag,e.toString());
            }
        }
    });

        ((com.syvevel.im.Presenter.Im.request.GetFriendListPresenter)model.get()).setOnErrorListener(new com.syvevel.im.Presenter.Im.request.GetFriendListPresenter.ErrorCallback() {
        @Override
        public void onError(String result) {
            try{
                if (null != view && null != view.get()) {
                    // Only the message field of the error text reaches the view.
                    view.get().onFriendListError(JsonHelper.getString2(result, "message"));
                }else {
                    return;
                }

            }catch (Exception e){
                Logger.log(tag,e.toString() );
            }
        }
    });
}catch (Exception e){
        Logger.log(tag,e.toString());
        }

        }

    /**
     * Wrapped in try/catch so that a failing stop() is only logged. The first successful call
     * nulls model, so later release() and getFriendList() calls return immediately.
     */
    public void release(){
        try{
            if (null != model && null != model.get()) {
                model.get().stop();
                model = null;
            }else {
                return;
            }
        }catch (Exception e){
            Logger.log(tag,e.toString() );
        }
    }
}
