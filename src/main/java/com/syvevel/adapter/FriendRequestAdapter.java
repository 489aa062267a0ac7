/*
 * Lists incoming friend and entrustment requests as GroupMember rows, each with an accept and a
 * reject button, and serves as the view for both presenters it starts. getView picks the accept
 * button's text and state from status and requestType. bindAcceptButton then reads that text back
 * to choose between an entrust request and an add-friend presenter, while reject creates a
 * RefuseAskAddFriendPresenter. The view callbacks toast, drop the presenter reference and, on
 * success, notify listeners held in static weak references so other screens can refresh.
 * currentContact carries the accepted row from the click to onAddFriendSuccess.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.Im.ImAddFriendPresenter;
import com.syvevel.im.Presenter.Im.RefuseAskAddFriendPresenter;
import com.syvevel.im.Presenter.Im.recent.FriendManagerUtils;
import com.syvevel.im.Presenter.Im.view.AddFriendView;
import com.syvevel.im.Presenter.Im.view.RefuseAskAddFriendView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.CardManagerUtils;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.request.AgreeEntrustRequest;

import java.lang.ref.WeakReference;
import java.util.List;

public class FriendRequestAdapter extends BaseAdapter implements AddFriendView,RefuseAskAddFriendView {
    /**
     * Set on each add-friend tap; onAddFriendSuccess and onAddFriendError set it back to null
     * whether they finish or throw.
     */
    protected ImAddFriendPresenter friendPresenter;
    /**
     * Set on each reject tap and cleared by onAddFriendRequested and onRefuseFailed on both their
     * normal and exception paths.
     */
    protected RefuseAskAddFriendPresenter requestPresenter;
    private String logTag;
    private int position=0;
    private List<GroupMember> contacts;
    private Context context;
    /**
     * The row most recently accepted; onAddFriendSuccess uses its user id for the follow-up
     * sendFriendDelete call.
     */
    private GroupMember currentContact;
    /**
     * Static and weak, so a registered screen can be collected without unregistering; every use
     * checks both the reference and get() for null. All adapter instances share it, so the last
     * setter call wins.
     */
    public static WeakReference<FriendChangeListener> friendChangeListener;

    /**
     * Wraps the listener in a new WeakReference, replacing any earlier registration; the contact
     * listener is notified after both add-friend and entrust successes.
     */
    public static void setContactChangeListener(ContactChangeListener contactChangeListener) {
        FriendRequestAdapter.contactChangeListener = new WeakReference<>(contactChangeListener);
    }

    public static WeakReference<ContactChangeListener>contactChangeListener;
    /**
     * The entrust listener is notified only after an entrust request succeeds, not after an
     * add-friend success.
     */
    public static void setEntrustChangeListener(EntrustChangeListener entrustChangeListener) {
        FriendRequestAdapter.entrustChangeListener = new WeakReference<>(entrustChangeListener);
    }

    public static WeakReference<EntrustChangeListener> entrustChangeListener;


    public FriendRequestAdapter(Context context, List<GroupMember> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, android.view.ViewGroup parent) {
        FriendRequestViewHolder aViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.chatting_my_friend_item_yqq, null);
            aViewHolder = new FriendRequestViewHolder();
            aViewHolder.avatar = (ImageView) convertView.findViewById(R.id.chatting_my_friend_head);
            aViewHolder.nickView = (TextView) convertView.findViewById(R.id.chatting_my_friend_nick);
            aViewHolder.contentView = (TextView) convertView.findViewById(R.id.chatting_my_friend_content);
            aViewHolder.acceptButton = (Button) convertView.findViewById(R.id.chatting_my_friend_accept);
            aViewHolder.rejectButton = (Button) convertView.findViewById(R.id.chatting_my_friend_refuse);
            convertView.setTag(aViewHolder);
        } else {
            aViewHolder = (FriendRequestViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(contacts.get(position).getNickname())) {
            aViewHolder.nickView.setText(contacts.get(position).getNickname());
        } else {
            aViewHolder.nickView.setText(contacts.get(position).getAccount());
        }
        // ImageLoader binds by view, so a recycled avatar view is retargeted to this row's URL.
        ImageLoader.getInstance().displayImage(contacts.get(position).getAvatarUrl(), aViewHolder.avatar,
                ImageLoaderUtils.buildHeadOptions());
        // Cleared explicitly so a recycled row does not keep an earlier request message.
        if (!TextUtils.isEmpty(contacts.get(position).getRequestContent())) {
            aViewHolder.contentView.setText(contacts.get(position).getRequestContent());
        } else {
            aViewHolder.contentView.setText("");
        }
        // A recycled row starts from the default agree button before the status checks below.
        aViewHolder.acceptButton.setText(context.getResources().getString(R.string.agree));
        aViewHolder.acceptButton.setEnabled(true);
        aViewHolder.acceptButton.setBackgroundResource(R.drawable.btn_orange);
        aViewHolder.acceptButton.setTextColor(Color.parseColor("#ffffff"));
        // Status "3" turns the button into a disabled grey "agreed" marker on a white background.
        if(!TextUtils.isEmpty(contacts.get(position).getStatus()))
        {
            if(contacts.get(position).getStatus().equals("3")){
                aViewHolder.acceptButton.setText(context.getResources().getString(R.string.agreed));
                aViewHolder.acceptButton.setEnabled(false);
                aViewHolder.acceptButton.setBackgroundResource(R.drawable.btn_white);
                aViewHolder.acceptButton.setTextColor(Color.parseColor("#9a9a9a"));
            }
        }
        // For status "1", requestType "2" keeps the default agree look, "4" switches the text to
        // consent_entrustment, and other types keep the default. For example, status "1" with type
        // "4" gives consent_entrustment, which bindAcceptButton then matches.
        if (!TextUtils.isEmpty(contacts.get(position).getStatus())&&contacts.get(position).getStatus().equals("1")) {
            if (!TextUtils.isEmpty(contacts.get(position).getRequestType()) ) {
                if (contacts.get(position).getRequestType().equals("2")) {
                    aViewHolder.acceptButton.setText(context.getResources().getString(R.string.agree));
                    aViewHolder.acceptButton.setEnabled(true);
                    aViewHolder.acceptButton.setBackgroundResource(R.drawable.btn_orange);
                    aViewHolder.acceptButton.setTextColor(Color.parseColor("#ffffff"));
                }
                if (contacts.get(position).getRequestType().equals("4")) {

                    aViewHolder.acceptButton.setText(context.getResources().getString(R.string.consent_entrustment));
                    aViewHolder.acceptButton.setEnabled(true);
                    aViewHolder.acceptButton.setBackgroundResource(R.drawable.btn_orange);
                    aViewHolder.acceptButton.setTextColor(Color.parseColor("#ffffff"));

                }
            }
         }

        // Must follow the text setup above, because bindAcceptButton chooses its listener from the
        // button's current text.
        bindAcceptButton(aViewHolder.acceptButton, contacts.get(position));
        // Captured as final so the listener built for this binding keeps this row's contact.
        final GroupMember contact = contacts.get(position);
        aViewHolder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new presenter is built on each tap with this adapter as its view, so a second
                // tap replaces the reference held in requestPresenter.
                requestPresenter = new RefuseAskAddFriendPresenter(FriendRequestAdapter.this,
                        YjbApplication.getInstance().getSpUtil().getToken(), contact.getUserId(), "",
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/friend.php");
                requestPresenter.refuseAskAddFriend();
            }
        });
        return convertView;
    }

    /**
     * Compares the button text with consent_entrustment to pick the path. A match sends an
     * AgreeEntrustRequest directly; anything else, including a disabled "agreed" button, gets an
     * ImAddFriendPresenter listener. Exceptions from the resource lookup or listener setup are
     * only logged, which can leave the button with its previous listener.
     */
    private void bindAcceptButton(Button acceptButton, final GroupMember contact) {
        try {
            String consetnEntrust=context.getResources().getString(R.string.consent_entrustment);

            if(acceptButton.getText().toString().equals(consetnEntrust)){
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The success callback reads the captured contact.
                        currentContact=contact;
                        // Sent without a presenter, so neither presenter field changes on this
                        // path.
                        AgreeEntrustRequest request = new AgreeEntrustRequest(YjbApplication.getInstance()
                                .getSpUtil().getToken(),
                                contact.getUserId(),
                                YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                                "api/entrust.php");
                        request.setSuccessCallback(new AgreeEntrustRequest.AgreeEntrustSuccessCallback() {
                            @Override
                            public void onSuccess(String json) {
                                ToastUtils2.showToast(YjbApplication.getInstance(),context.getResources().getString(R.string.agree_entrust));
                                // After a successful entrust, a card query for the contact is sent
                                // and all three static listeners are told to refresh.
                                CardManagerUtils.sendCardQuery(YjbApplication.getInstance().getSpUtil().getToken(),contact.getUserId());


                                if(null!=FriendRequestAdapter.friendChangeListener&&FriendRequestAdapter.friendChangeListener.get()!=null){
                                    FriendRequestAdapter.friendChangeListener.get().onChanged();
                                }
                                if(null!=FriendRequestAdapter.contactChangeListener&&FriendRequestAdapter.contactChangeListener.get()!=null){
                                    FriendRequestAdapter.contactChangeListener.get().onChanged();
                                }
                                if(null!=FriendRequestAdapter.entrustChangeListener&&FriendRequestAdapter.entrustChangeListener.get()!=null){
                                    FriendRequestAdapter.entrustChangeListener.get().onChanged();
                                }
                            }
                        });
                        request.setErrorCallback(new AgreeEntrustRequest.AgreeEntrustErrorCallback() {
                            @Override
                            public void onError(String error) {
                                // Failure only shows entrust_fail; no listener is notified and the
                                // row is left as it was.
                                Toast.makeText(context,context.getResources().getString(R.string.entrust_fail),Toast.LENGTH_SHORT).show();
                            }
                        });
                        request.sendRequest();
                    }
                });


            }else {
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friendPresenter = new ImAddFriendPresenter(FriendRequestAdapter.this,
                                YjbApplication.getInstance().getSpUtil().getToken(),
                                contact.getUserId(),
                                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/friend.php");
                        friendPresenter.start();
                        // Recorded for onAddFriendSuccess, which sends a friend delete for this
                        // contact's user id.
                        currentContact = contact;
                    }
                });
            }

        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    class FriendRequestViewHolder {
        ImageView avatar;
        TextView nickView;
        TextView dateView;
        TextView contentView;
        Button rejectButton;
        Button acceptButton;
    }

    /**
     * Shows request_add_friend and releases requestPresenter; the exception path releases it too,
     * so a failed toast still drops the presenter.
     */
    @Override
    public void onAddFriendRequested(String msg) {
        try {
            ToastUtils2.showToast(YjbApplication.getInstance(),context.getResources().getString(R.string.request_add_friend));
            if(requestPresenter != null){
                requestPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
            if(requestPresenter != null){
                requestPresenter = null;
            }
        }
    }

    @Override
    public void onRefuseFailed(String error) {
        try {
            ToastUtils2.showToast(YjbApplication.getInstance(),context.getResources().getString(R.string.refuse_fail));
            if(requestPresenter != null){
                requestPresenter = null;
            }
        } catch (Exception e) {
            if(requestPresenter != null){
                requestPresenter = null;
            }
            Logger.log(logTag, e.toString());
        }
    }
    public static void setFriendChangeListener(FriendChangeListener listener) {
        friendChangeListener = new WeakReference<>(listener);
    }
    /**
     * Three separate interfaces with the same single method, so a screen can register for just the
     * events it needs.
     */
    public interface FriendChangeListener {
        void onChanged();
    }
    public interface ContactChangeListener {
        void onChanged();
    }
    public interface EntrustChangeListener {
        void onChanged();
    }

    @Override
    public void onAddFriendSuccess(String msg) {
        try {
            ToastUtils2.showToast(YjbApplication.getInstance(),context.getResources().getString(R.string.add_friend_success));
           Logger.log(logTag,"========showAddFriendSuccess==============="+currentContact);
            FriendManagerUtils.sendFriendDelete(YjbApplication.getInstance().getSpUtil().getToken(), currentContact.getUserId());
            if(null!=FriendRequestAdapter.friendChangeListener&&FriendRequestAdapter.friendChangeListener.get()!=null){
                FriendRequestAdapter.friendChangeListener.get().onChanged();
            }
            if(null!=FriendRequestAdapter.contactChangeListener&&FriendRequestAdapter.contactChangeListener.get()!=null){
                FriendRequestAdapter.contactChangeListener.get().onChanged();
            }

            if(friendPresenter != null){
                friendPresenter = null;
            }
        } catch (Exception e) {
            if(friendPresenter != null){
                friendPresenter = null;
            }
            Logger.log(logTag, e.toString());
        }
    }

    @Override
    public void onAddFriendError(String error) {
        try {
            // Shows the message field that JsonHelper.getString2 extracts from the error JSON.
            ToastUtils2.showToast(YjbApplication.getInstance(), JsonHelper.getString2(error, "message"));
            if(friendPresenter != null){
                friendPresenter = null;
            }
        } catch (Exception e) {
            if(friendPresenter != null){
                friendPresenter = null;
            }
            Logger.log(logTag, e.toString());
        }
    }
}
