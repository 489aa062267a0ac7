/*
 * Builds the long-press action menus for chat message bubbles. Each static show*Menu method first
 * checks that its anchor view is non-null. It then creates a MsgProcessDialog, or a
 * ShareLinkDialog in the scan variant, attaches handlers for the options it supports (copy,
 * forward, collect, revoke, delete), and shows the dialog. Forwarding usually goes through a
 * ForwardSendDialog, whose group and friend choices start a selection activity with the message
 * payload and the typed note in intent extras. Collecting sends an AddCollectionTask, or an
 * AddUserEmojiListRequest for pictures on channels 11 and 12, and reports the result in a toast.
 * Deleting lazily creates the shared YjbApplication.messageDao and removes the stored row before
 * asking the presenter to drop the bubble, while the QR option calls a listener registered earlier
 * through setQrListener.
 */
package com.syvevel.im.Presenter.Im.recent;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.request.AddCollectionTask;
import com.syvevel.request.AddUserEmojiListRequest;
import com.syvevel.customView.ForwardSendDialog;
import com.syvevel.customView.MsgProcessDialog;
import com.syvevel.customView.ShareLinkDialog;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.MessageListener;
import com.syvevel.im.Presenter.Im.forward.ForwardActivity4Audio;
import com.syvevel.im.Presenter.Im.forward.ForwardPictureSelectFriendInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ForwardPictureSelectGroupInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ForwardShareMsgSelectFriendInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ForwardShareMsgSelectGroupInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ForwardTextMsgSelectFriendInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ForwardTextMsgSelectGroupInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ForwardVideoSelectFriendInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ForwardVideoSelectGroupInfoActivity;
import com.syvevel.im.Presenter.Im.forward.ShareLinkToFriendAc3;
import com.syvevel.im.Presenter.Im.forward.ShareLinkToGroupAc3;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.RevocationMessageUtils;
import com.tools.TimeUtil;
import com.tools.UrlClickSpan;
import com.log.Logger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * Holds static menu builders plus one weakly held QR listener shared by every menu. The
 * MessageListener callbacks at the bottom have empty bodies, so an instance of this class reacts
 * to no added or removed message events.
 */
public class MsgHandlerUtils implements MessageListener {
    private static final String logTag = "MsgHandlerUtils";
    /**
     * Static, so one registration serves every menu, and a later setQrListener call replaces an
     * earlier one. Because it is weak, the listener can be garbage-collected once its owner drops
     * it. In that case, or before any registration, choosing the QR option only closes the dialog.
     */
    private static WeakReference<QrCodeListener> qrListenerRef;
    /**
     * Called from the QR option of showTextMenuWithScan with no arguments, so the implementer must
     * already know which message or image it should scan.
     */
    public interface QrCodeListener{
        void onQrScan();
    }


    //复制、转发、撤回、删除弹窗
    public static void showTextMenu(final Context context,
                                    TextView ltl, final ChatMessage msg, final ChatPresenterHandler presenter,
                                    String sendto, ProgressBar pb,final int channel
    ) {
        // A null anchor view means no menu is shown and nothing is logged. Any exception while
        // building or showing the dialog is caught at the end of this method and only logged, so
        // the caller never sees a failure.
        if(ltl!=null){
            try {
                // Wrapping the context in a SoftReference and calling get() straight away returns
                // the same context, because the parameter still holds it strongly. The dialog
                // therefore always receives the caller's context.
                SoftReference<Context> softcontext = new SoftReference<>(context);
                // The dialog receives the channel and the negation of msg.isMsgSendStatus(). Which
                // options it displays is decided inside MsgProcessDialog; this method only decides
                // what each option does when tapped.
                MsgProcessDialog dialog = new MsgProcessDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                // Copy puts msg.getMessage() on the system clipboard, shows a short confirmation
                // toast and closes the menu. The text menus copy the message text, while the share
                // menus further down copy getUrlBlog() instead.
                dialog.setCopyListener(new MsgProcessDialog.CopyListener() {
                    @Override
                    public void onCopy(MsgProcessDialog dialog) {
                        Logger.log(logTag, "复制消息");
                        // CLIPBOARD_SERVICE is the static Context constant reached through the
                        // instance. The cast is to android.content.ClipboardManager, whose setText
                        // call takes the message string directly.
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                        cmb.setText(msg.getMessage());
                        Logger.log(logTag, "获取发送内容=" + msg.getMessage());
                        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                // Forward replaces this menu with a ForwardSendDialog built around the message.
                // The menu is dismissed right after the new dialog is shown, so only the forward
                // dialog stays on screen while the user picks a target kind.
                dialog.setSendListener(new MsgProcessDialog.SendListener() {
                    @Override
                    public void onSend(MsgProcessDialog dialog) {
                        Logger.log(logTag, "转发消息");
                        // getContent() is read only when a group or friend target is tapped, so
                        // the note that travels with the message is whatever the user has typed in
                        // the forward dialog at that moment.
                        final ForwardSendDialog forwardsenddialog = new ForwardSendDialog(new SoftReference<Context>(context).get(),msg);
                        forwardsenddialog.setGroupListener(new ForwardSendDialog.OnGroupClickListener() {
                            @Override
                            public void onGroupClick(ForwardSendDialog forwardSendDialog) {
                                try {
                                    // The group selector gets the message text under the key "url"
                                    // and the typed note under "note". If startActivity throws,
                                    // dismiss is skipped and the forward dialog stays open, with
                                    // the error only logged.
                                    Intent selectintent = new Intent(context, ForwardTextMsgSelectGroupInfoActivity.class);
                                    selectintent.putExtra("url", msg.getMessage());
                                    selectintent.putExtra("note", forwardsenddialog.getContent());
                                    context.startActivity(selectintent);
                                    forwardSendDialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.setFriendListener(new ForwardSendDialog.OnFriendClickListener() {
                            @Override
                            public void onFriendClick(ForwardSendDialog forwardSendDialog) {
                                try {
                                    // Same extras as the group branch, sent to the friend selector
                                    // activity instead, and the forward dialog is closed only
                                    // after the activity start succeeds.
                                    Intent selectintent = new Intent(context, ForwardTextMsgSelectFriendInfoActivity.class);
                                    selectintent.putExtra("url", msg.getMessage());
                                    selectintent.putExtra("note", forwardsenddialog.getContent());
                                    context.startActivity(selectintent);
                                    forwardSendDialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.show();
                        dialog.dismiss();
                    }
                });

                // Despite the listener's name, this option saves the message as a collection, as
                // its log and toasts show. Forwarding is handled by the send listener above.
                dialog.setForwardListener(new MsgProcessDialog.ForwardListener() {
                    @Override
                    public void onForward(MsgProcessDialog dialog) {
                        Logger.log(logTag, "收藏消息");
                        //收藏文字消息
                        final AddCollectionTask addCollectionTask = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(), "1", msg.getFrouserid(), "", msg.getMessage(), "", "", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                        // The task built above takes the stored token and user id, the type code
                        // "1", the sender id from getFrouserid(), the message text and the path
                        // "api/collection.php". Both callbacks are attached before send(), so each
                        // outcome has a handler when the task starts.
                        addCollectionTask.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // Result toasts use the application instance rather than the
                                // menu's context, so they can still be shown after the menu, or
                                // even the chat screen, has gone. cancel() is called on the task
                                // once either outcome arrives.
                                Toast.makeText(YjbApplication.getInstance(), "收藏成功", Toast.LENGTH_LONG).show();
                                Logger.log(logTag, "收藏个人文字");
                                Logger.log(logTag, "1");
                                addCollectionTask.cancel();
                            }
                        });
                        addCollectionTask.setErrorListener(new AddCollectionTask.ErrorCallback() {
                            @Override
                            public void onError(String result) {
                                Toast.makeText(YjbApplication.getInstance(), "收藏失败", Toast.LENGTH_SHORT).show();
                                addCollectionTask.cancel();
                            }
                        });
                        // send() only starts the request. The menu closes straight away and the
                        // outcome reaches the user later through the toasts in the callbacks.
                        addCollectionTask.send();

                        dialog.dismiss();
                    }
                });
                dialog.setRevokeListener(new MsgProcessDialog.RevokeListener() {
                    @Override
                    public void onRevoke(MsgProcessDialog dialog) {
                        Logger.log(logTag, "撤销消息");
                        // Revoke goes ahead only when TimeUtil.isWithinMinutes(2,
                        // msg.getDateStr()) returns true, and this menu then calls
                        // RevocationMessageUtils.revokeMessage. Otherwise a long toast says that
                        // messages sent more than two minutes ago cannot be revoked. The menu
                        // closes in both cases.
                        if (TimeUtil.isWithinMinutes(2,msg.getDateStr())) {
                            RevocationMessageUtils.revokeMessage(msg);
                        }else {
                            Toast.makeText(context,"发送时间超过2分钟的消息不能被撤回!",Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setDeleteListener(new MsgProcessDialog.DeleteListener() {
                    @Override
                    public void onDelete(MsgProcessDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        // messageDao is a static field on the application object. It is created
                        // here on first need for the current user id, and every delete handler in
                        // this class shares it and may be the one that creates it.
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        // The stored row, keyed by msg.getMsgIdAlt(), is removed first. Only when
                        // that reports success is the bubble dropped from the presenter's list, so
                        // storage and the visible list stay in step. On failure a toast appears
                        // and the list is left unchanged.
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            // The SoftReference wraps a presenter that the captured parameter
                            // still holds strongly, so get() returns it unless the caller passed
                            // null. In that case the row is gone from storage but the bubble stays
                            // in the view.
                            SoftReference<ChatPresenterHandler> p = new SoftReference(presenter);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                // A resend handler is attached only in this first text menu, and it just closes
                // the dialog; nothing is sent again from here.
                dialog.setResendListener(new MsgProcessDialog.ResendListener() {
                    @Override
                    public void onResend(MsgProcessDialog dialog) {
                        dialog.dismiss();
                    }
                });
                // The dialog is shown only after all handlers are attached, so every option it
                // displays already has its action when tapped.
                dialog.show();
            }catch (Exception e){
                // Failures while building the menu, such as a null msg, end here and are only
                // logged. The user sees no menu and the caller gets no signal.
                Logger.log(logTag, e.toString());
            }

        }
    }

    //复制、转发、撤回、删除弹窗(显示的)
    public static void showTextMenuAlt(final Context context,
                                       TextView ltl, final ChatMessage msg, final ChatPresenterHandler presenter,
                                       String sendto, ProgressBar pb,final int channel
    ) {
        // Same text menu as showTextMenu with three differences: there is no resend handler,
        // collection depends on the channel, and revoke calls RevocationMessageUtils.deleteMessage
        // instead of revokeMessage.
        if(ltl!=null){

            try {
                SoftReference<Context> softcontext = new SoftReference<>(context);
                MsgProcessDialog dialog = new MsgProcessDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                dialog.setCopyListener(new MsgProcessDialog.CopyListener() {
                    @Override
                    public void onCopy(MsgProcessDialog dialog) {
                        Logger.log(logTag, "复制消息");
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                        cmb.setText(msg.getMessage());
                        Logger.log(logTag, "获取发送内容=" + msg.getMessage());
                        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                dialog.setSendListener(new MsgProcessDialog.SendListener() {
                    @Override
                    public void onSend(MsgProcessDialog dialog) {
                        Logger.log(logTag, "转发消息");
                        final ForwardSendDialog forwardsenddialog = new ForwardSendDialog(new SoftReference<Context>(context).get(),msg);
                        forwardsenddialog.setGroupListener(new ForwardSendDialog.OnGroupClickListener() {
                            @Override
                            public void onGroupClick(ForwardSendDialog forwardSendDialog) {
                                try {

                                    Intent selectintent = new Intent(context, ForwardTextMsgSelectGroupInfoActivity.class);
                                    selectintent.putExtra("url", msg.getMessage());
                                    selectintent.putExtra("note", forwardsenddialog.getContent());
                                    context.startActivity(selectintent);
                                    forwardSendDialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.setFriendListener(new ForwardSendDialog.OnFriendClickListener() {
                            @Override
                            public void onFriendClick(ForwardSendDialog dialog) {

                                try {

                                    Intent selectintent = new Intent(context, ForwardTextMsgSelectFriendInfoActivity.class);
                                    selectintent.putExtra("url", msg.getMessage());
                                    selectintent.putExtra("note", forwardsenddialog.getContent());
                                    context.startActivity(selectintent);
                                    // Here dialog is the forward dialog passed to onFriendClick.
                                    // It shadows the menu parameter of the same name, so this call
                                    // closes the forward dialog, not the already closed menu.
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.show();
                        dialog.dismiss();
                    }
                });

                dialog.setForwardListener(new MsgProcessDialog.ForwardListener() {
                    @Override
                    public void onForward(MsgProcessDialog dialog) {
                        Logger.log(logTag, "收藏消息");
                        //收藏文字消息
                        if (channel==1){
                            // Channel 1 sends the collection with msg.getFrouserid() as the source
                            // id, while channel 2 below uses msg.getFrom(). For any other channel
                            // no task is built and the handler returns without dismissing the
                            // menu.
                            final AddCollectionTask addCollectionTask = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(), "1", msg.getFrouserid(), "", msg.getMessage(), "", "", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                            addCollectionTask.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    Toast.makeText(YjbApplication.getInstance(), "收藏成功", Toast.LENGTH_LONG).show();
                                    Logger.log(logTag, "收藏发送群文字");
                                    Logger.log(logTag, "2");
                                    addCollectionTask.cancel();
                                }
                            });
                            addCollectionTask.setErrorListener(new AddCollectionTask.ErrorCallback() {
                                @Override
                                public void onError(String result) {
                                    Toast.makeText(YjbApplication.getInstance(), "收藏失败", Toast.LENGTH_SHORT).show();
                                    addCollectionTask.cancel();
                                }
                            });
                            addCollectionTask.send();

                            dialog.dismiss();
                        }else if(channel==2){
                            // Identical request except for the source id from msg.getFrom(). A
                            // separate variable keeps this success callback cancelling its own
                            // task.
                            final AddCollectionTask addCollectionTask1 = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(), "1", msg.getFrom(), "", msg.getMessage(), "", "", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                            addCollectionTask1.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    Toast.makeText(YjbApplication.getInstance(), "收藏成功", Toast.LENGTH_LONG).show();
                                    Logger.log(logTag, "收藏接收群文字");
                                    Logger.log(logTag, "3");
                                    addCollectionTask1.cancel();
                                }
                            });
                            addCollectionTask1.setErrorListener(new AddCollectionTask.ErrorCallback() {
                                @Override
                                public void onError(String result) {
                                    Toast.makeText(YjbApplication.getInstance(), "收藏失败", Toast.LENGTH_SHORT).show();
                                    addCollectionTask1.cancel();
                                }
                            });
                            addCollectionTask1.send();

                            dialog.dismiss();
                        }
                    }
                });
                dialog.setRevokeListener(new MsgProcessDialog.RevokeListener() {
                    @Override
                    public void onRevoke(MsgProcessDialog dialog) {
                        Logger.log(logTag, "撤销消息");
                        if (TimeUtil.isWithinMinutes(2,msg.getDateStr())) {
                            // Within the two-minute window this menu calls
                            // RevocationMessageUtils.deleteMessage(msg). Outside it only the toast
                            // is shown, and the dialog closes either way.
                            RevocationMessageUtils.deleteMessage(msg);
                        }else {
                            Toast.makeText(context,"发送时间超过2分钟的消息不能被撤回!",Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setDeleteListener(new MsgProcessDialog.DeleteListener() {
                    @Override
                    public void onDelete(MsgProcessDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        // Same lazy creation of the shared DAO, and the same order of removing the
                        // stored row before the list entry, as in showTextMenu.
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            SoftReference<ChatPresenterHandler> p = new SoftReference(presenter);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });


                dialog.show();

            }catch (Exception e){
                Logger.log(logTag, e.toString());

            }

        }
    }

    //复制、转发、撤回、扫一扫、删除弹窗
    public static void showTextMenuWithScan(final Context context,
                                            TextView ltl, final ChatMessage msg, final ChatPresenterHandler presenter,
                                            String sendto, ProgressBar pb,final int channel
    ) {
        // Builds a ShareLinkDialog instead of MsgProcessDialog, and every listener it takes uses
        // the single callback onSelected. It adds a QR option. Copy, forward, channel-based
        // collection, revoke via deleteMessage and delete behave as in showTextMenuAlt.
        if(ltl!=null){
            try {

                SoftReference<Context> softcontext = new SoftReference<>(context);
                // ShareLinkDialog takes the same channel and negated send-status arguments as
                // MsgProcessDialog, so the caller's channel flows into both the dialog and the
                // collect branch below.
                ShareLinkDialog dialog = new ShareLinkDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                dialog.setCopyListener(new ShareLinkDialog.CopyListener() {
                    @Override
                    public void onSelected(ShareLinkDialog dialog) {
                        Logger.log(logTag, "复制消息");
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                        cmb.setText(msg.getMessage());
                        Logger.log(logTag, "获取发送内容=" + msg.getMessage());
                        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                dialog.setSendListener(new ShareLinkDialog.SendListener() {
                    @Override
                    public void onSelected(ShareLinkDialog dialog) {
                        Logger.log(logTag, "转发消息");
                        final ForwardSendDialog forwardsenddialog = new ForwardSendDialog(new SoftReference<Context>(context).get(),msg);
                        forwardsenddialog.setGroupListener(new ForwardSendDialog.OnGroupClickListener() {
                            @Override
                            public void onGroupClick(ForwardSendDialog forwardSendDialog) {
                                try {
                                    Intent selectintent = new Intent(context, ForwardTextMsgSelectGroupInfoActivity.class);
                                    selectintent.putExtra("url", msg.getMessage());
                                    selectintent.putExtra("note", forwardsenddialog.getContent());
                                    context.startActivity(selectintent);
                                    forwardSendDialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.setFriendListener(new ForwardSendDialog.OnFriendClickListener() {
                            @Override
                            public void onFriendClick(ForwardSendDialog forwardSendDialog) {
                                try {
                                    Intent selectintent = new Intent(context, ForwardTextMsgSelectFriendInfoActivity.class);
                                    selectintent.putExtra("url", msg.getMessage());
                                    selectintent.putExtra("note", forwardsenddialog.getContent());
                                    context.startActivity(selectintent);
                                    forwardSendDialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.show();
                        dialog.dismiss();
                    }
                });
                // As in showTextMenuAlt, only channels 1 and 2 send a collection request. Any
                // other channel leaves the dialog open with nothing sent.
                dialog.setCollectListener(new ShareLinkDialog.CollectListener() {
                    @Override
                    public void onSelected(ShareLinkDialog dialog) {
                        Logger.log(logTag, "收藏消息");
                        //收藏文字消息
                        if (channel==1){
                            final AddCollectionTask addCollectionTask = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(), "1", msg.getFrouserid(), "", msg.getMessage(), "", "", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                            addCollectionTask.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    Toast.makeText(YjbApplication.getInstance(), "收藏成功", Toast.LENGTH_LONG).show();
                                    Logger.log(logTag, "收藏发送群文字");
                                    Logger.log(logTag, "2");
                                    addCollectionTask.cancel();
                                }
                            });
                            addCollectionTask.setErrorListener(new AddCollectionTask.ErrorCallback() {
                                @Override
                                public void onError(String result) {
                                    Toast.makeText(YjbApplication.getInstance(), "收藏失败", Toast.LENGTH_SHORT).show();
                                    addCollectionTask.cancel();
                                }
                            });
                            addCollectionTask.send();

                            dialog.dismiss();
                        }else if(channel==2){
                            final AddCollectionTask addCollectionTask1 = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(), "1", msg.getFrom(), "", msg.getMessage(), "", "", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                            addCollectionTask1.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    Toast.makeText(YjbApplication.getInstance(), "收藏成功", Toast.LENGTH_LONG).show();
                                    Logger.log(logTag, "收藏接收群文字");
                                    Logger.log(logTag, "3");
                                    addCollectionTask1.cancel();
                                }
                            });
                            addCollectionTask1.setErrorListener(new AddCollectionTask.ErrorCallback() {
                                @Override
                                public void onError(String result) {
                                    Toast.makeText(YjbApplication.getInstance(), "收藏失败", Toast.LENGTH_SHORT).show();
                                    addCollectionTask1.cancel();
                                }
                            });
                            addCollectionTask1.send();

                            dialog.dismiss();
                        }
                    }
                });
                dialog.setRevokeListener(new ShareLinkDialog.RevokeListener() {
                    @Override
                    public void onSelected(ShareLinkDialog dialog) {
                        Logger.log(logTag, "撤销消息");
                        if (TimeUtil.isWithinMinutes(2,msg.getDateStr())) {
                            RevocationMessageUtils.deleteMessage(msg);
                        }else {
                            Toast.makeText(context,"发送时间超过2分钟的消息不能被撤回!",Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setDeleteListener(new ShareLinkDialog.DeleteListener() {
                    @Override
                    public void onSelected(ShareLinkDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            SoftReference<ChatPresenterHandler> p = new SoftReference(presenter);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });

                // The QR option calls back through the weak reference set by setQrListener. The
                // null checks skip the call when nothing was registered or the listener has been
                // collected, and the dialog closes either way.
                dialog.setQrCodeListener(new ShareLinkDialog.QrCodeListener() {
                    @Override
                    public void onSelected(ShareLinkDialog dialog) {
                        Logger.log(logTag, "识别二维码");
                        if(qrListenerRef!=null && qrListenerRef.get()!=null){
                            qrListenerRef.get().onQrScan();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }catch (Exception e){
                // Unlike the other menus, this one also prints the stack trace before logging the
                // exception text.
                e.printStackTrace();
                Logger.log(logTag, e.toString());

            }
        }
    }
    /**
     * Replaces any earlier listener for all menus. The caller must keep its own strong reference
     * to the listener, otherwise the weak reference may be cleared before the user picks the QR
     * option. Passing null stores a reference whose get() is null, which turns the callback off.
     */
    public static void setQrListener(QrCodeListener qrCodeListener){
        qrListenerRef=new WeakReference<>(qrCodeListener);
    }
    //分享
    public static void showShareMenu(final Context context,
                                     LinearLayout ltl, final ChatMessage msg, final ChatPresenterHandler presenter,
                                     String sendto, ProgressBar pb,final int channel
    ) {
        // Menu for shared-link messages. It copies and forwards msg.getUrlBlog() instead of the
        // message text, uses the share-message selectors, and sends type "4" collections only on
        // channels 3 and 4.
        if(ltl!=null){
            try{
                SoftReference<Context> softcontext = new SoftReference<>(context);
                MsgProcessDialog dialog = new MsgProcessDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                dialog.setCopyListener(new MsgProcessDialog.CopyListener() {
                    @Override
                    public void onCopy(MsgProcessDialog dialog) {
                        Logger.log(logTag, "复制消息");
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                        // Copy places the link from getUrlBlog() on the clipboard and logs it; the
                        // message text itself is not copied.
                        cmb.setText(msg.getUrlBlog());
                        Logger.log(logTag, "获取发送内容=" + msg.getUrlBlog());
                        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                dialog.setSendListener(new MsgProcessDialog.SendListener() {
                    @Override
                    public void onSend(MsgProcessDialog dialog) {
                        Logger.log(logTag, "转发消息");
                        final ForwardSendDialog forwardsenddialog = new ForwardSendDialog(new SoftReference<Context>(context).get(),msg);
                        forwardsenddialog.setGroupListener(new ForwardSendDialog.OnGroupClickListener() {
                            @Override
                            public void onGroupClick(ForwardSendDialog dialog) {
                                try {
                                    // Share forwarding sends the link as "url" and the typed text
                                    // as "content" to the share-message selectors. This differs
                                    // from the text menus, which use the key "note".
                                    Intent selectintent = new Intent(context, ForwardShareMsgSelectGroupInfoActivity.class);
                                    selectintent.putExtra("url", msg.getUrlBlog());
                                    String inputText = forwardsenddialog.getContent();
                                    String conttext = null;
                                    // TextUtils.isEmpty treats null and a zero-length string
                                    // alike. Both become a null "content" extra, so the receiving
                                    // screen never sees an empty string.
                                    if (!TextUtils.isEmpty(inputText)) {
                                        conttext = inputText;
                                    }
                                    selectintent.putExtra("content", conttext);
                                    // dialog here is the forward dialog passed to onGroupClick,
                                    // which shadows the menu parameter of the same name.
                                    context.startActivity(selectintent);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.setFriendListener(new ForwardSendDialog.OnFriendClickListener() {
                            @Override
                            public void onFriendClick(ForwardSendDialog dialog) {
                                try {
                                    Intent selectintent = new Intent(context, ForwardShareMsgSelectFriendInfoActivity.class);
                                    selectintent.putExtra("url", msg.getUrlBlog());
                                    String inputText = forwardsenddialog.getContent();
                                    String conttext = null;
                                    if (!TextUtils.isEmpty(inputText)) {
                                        conttext = inputText;
                                    }
                                    selectintent.putExtra("content", conttext);
                                    context.startActivity(selectintent);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.show();
                        dialog.dismiss();
                    }
                });
                dialog.setForwardListener(new MsgProcessDialog.ForwardListener() {
                    @Override
                    public void onForward(MsgProcessDialog dialog) {
                        Logger.log(logTag, "收藏消息");

                            // Channel 3 uses getFrouserid() and channel 4 uses getFrom() as the
                            // source id, and both send the title, image and link. Any other
                            // channel falls through the switch without sending a request or
                            // dismissing the menu.
                            switch (channel){
                                case 3:
                                    // Arguments in order: token, type code "4", source id,
                                    // getUrlTitle(), an empty text, getImage(), getUrlBlog(), an
                                    // empty value, the user id, "Android" and the collection path.
                                    final AddCollectionTask addCollectionTask2 = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(),"4", msg.getFrouserid(), msg.getUrlTitle(), "", msg.getImage(), msg.getUrlBlog(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                                    addCollectionTask2.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            Toast.makeText(YjbApplication.getInstance(),"收藏成功",Toast.LENGTH_LONG).show();
                                            Logger.log(logTag, "收藏发送群链接");
                                            Logger.log(logTag, "4");
                                            addCollectionTask2.cancel();
                                        }
                                    });
                                    addCollectionTask2.setErrorListener(new AddCollectionTask.ErrorCallback() {
                                        @Override
                                        public void onError(String result) {
                                            Toast.makeText(YjbApplication.getInstance(),"收藏失败",Toast.LENGTH_SHORT).show();
                                            addCollectionTask2.cancel();
                                        }
                                    });
                                    addCollectionTask2.send();

                                    dialog.dismiss();
                                    break;
                                case 4:
                                    final AddCollectionTask addCollectionTask = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(),"4", msg.getFrom(), msg.getUrlTitle(), "", msg.getImage(), msg.getUrlBlog(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                                    addCollectionTask.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            Toast.makeText(YjbApplication.getInstance(),"收藏成功",Toast.LENGTH_LONG).show();
                                            Logger.log(logTag, "收藏接收群链接");
                                            Logger.log(logTag, "5");
                                            addCollectionTask.cancel();
                                        }
                                    });
                                    addCollectionTask.setErrorListener(new AddCollectionTask.ErrorCallback() {
                                        @Override
                                        public void onError(String result) {
                                            Toast.makeText(YjbApplication.getInstance(),"收藏失败",Toast.LENGTH_SHORT).show();
                                            addCollectionTask.cancel();
                                        }
                                    });
                                    addCollectionTask.send();

                                    dialog.dismiss();
                                    break;
                            }

                    }
                });
                dialog.setRevokeListener(new MsgProcessDialog.RevokeListener() {
                    @Override
                    public void onRevoke(MsgProcessDialog dialog) {
                        Logger.log(logTag, "撤销消息");

                        if (TimeUtil.isWithinMinutes(2,msg.getDateStr())) {
                            // Like showTextMenuAlt, this menu calls deleteMessage rather than
                            // revokeMessage when the two-minute check passes.
                            RevocationMessageUtils.deleteMessage(msg);
                        }else {
                            Toast.makeText(context,"发送时间超过2分钟的消息不能被撤回!",Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setDeleteListener(new MsgProcessDialog.DeleteListener() {
                    @Override
                    public void onDelete(MsgProcessDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            SoftReference<ChatPresenterHandler> p = new SoftReference(presenter);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });


                dialog.show();

            }catch (Exception e){
                Logger.log(logTag, e.toString());

            }

        }

    }
    //分享(显示的)
    public static void showShareMenuAlt(final Context context,
                                        LinearLayout ltl, final ChatMessage msg, final ChatPresenterHandler presenter,
                                        String sendto, ProgressBar pb,final int channel
    ) {
        // Same share menu as showShareMenu except in two places. Collection ignores the channel
        // and always uses getFrouserid(), and revoke calls revokeMessage.
        if(ltl!=null){

            try{
                SoftReference<Context> softcontext = new SoftReference<>(context);
                MsgProcessDialog dialog = new MsgProcessDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                dialog.setCopyListener(new MsgProcessDialog.CopyListener() {
                    @Override
                    public void onCopy(MsgProcessDialog dialog) {
                        Logger.log(logTag, "复制消息");
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                        cmb.setText(msg.getUrlBlog());
                        Logger.log(logTag, "获取发送内容=" + msg.getUrlBlog());
                        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                dialog.setSendListener(new MsgProcessDialog.SendListener() {
                    @Override
                    public void onSend(MsgProcessDialog dialog) {
                        Logger.log(logTag, "转发消息");
                        final ForwardSendDialog forwardsenddialog = new ForwardSendDialog(new SoftReference<Context>(context).get(),msg);
                        forwardsenddialog.setGroupListener(new ForwardSendDialog.OnGroupClickListener() {
                            @Override
                            public void onGroupClick(ForwardSendDialog dialog) {
                                try {
                                    Intent selectintent = new Intent(context, ForwardShareMsgSelectGroupInfoActivity.class);
                                    selectintent.putExtra("url", msg.getUrlBlog());
                                    String inputText = forwardsenddialog.getContent();
                                    String conttext = null;
                                    if (!TextUtils.isEmpty(inputText)) {
                                        conttext = inputText;
                                    }
                                    selectintent.putExtra("content", conttext);
                                    context.startActivity(selectintent);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.setFriendListener(new ForwardSendDialog.OnFriendClickListener() {
                            @Override
                            public void onFriendClick(ForwardSendDialog dialog) {
                                try {
                                    Intent selectintent = new Intent(context, ForwardShareMsgSelectFriendInfoActivity.class);
                                    selectintent.putExtra("url", msg.getUrlBlog());
                                    String inputText = forwardsenddialog.getContent();
                                    String conttext = null;
                                    if (!TextUtils.isEmpty(inputText)) {
                                        conttext = inputText;
                                    }
                                    selectintent.putExtra("content", conttext);
                                    context.startActivity(selectintent);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.show();
                        dialog.dismiss();
                    }
                });
                dialog.setForwardListener(new MsgProcessDialog.ForwardListener() {
                    @Override
                    public void onForward(MsgProcessDialog dialog) {
                        Logger.log(logTag, "收藏消息");
                        // With no channel switch, every tap sends a type "4" collection with
                        // getFrouserid() as the source and then closes the menu, so the dialog
                        // never stays open here.
                        final AddCollectionTask addCollectionTask2 = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(),"4", msg.getFrouserid(), msg.getUrlTitle(), "", msg.getImage(), msg.getUrlBlog(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                        addCollectionTask2.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) {
                                Toast.makeText(YjbApplication.getInstance(),"收藏成功",Toast.LENGTH_LONG).show();
                                Logger.log(logTag, "收藏个人链接");
                                Logger.log(logTag, "6");
                                addCollectionTask2.cancel();
                            }
                        });
                        addCollectionTask2.setErrorListener(new AddCollectionTask.ErrorCallback() {
                            @Override
                            public void onError(String result) {
                                Toast.makeText(YjbApplication.getInstance(),"收藏失败",Toast.LENGTH_LONG).show();
                                addCollectionTask2.cancel();
                            }
                        });
                        addCollectionTask2.send();

                        dialog.dismiss();
                    }
                });
                dialog.setRevokeListener(new MsgProcessDialog.RevokeListener() {
                    @Override
                    public void onRevoke(MsgProcessDialog dialog) {
                        Logger.log(logTag, "撤销消息");
                        if (TimeUtil.isWithinMinutes(2,msg.getDateStr())) {
                            // This share variant revokes through revokeMessage, and its
                            // out-of-window toast is short rather than long.
                            RevocationMessageUtils.revokeMessage(msg);
                        }else {
                            Toast.makeText(context,"发送时间超过2分钟的消息不能被撤回!",Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setDeleteListener(new MsgProcessDialog.DeleteListener() {
                    @Override
                    public void onDelete(MsgProcessDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            SoftReference<ChatPresenterHandler> p = new SoftReference(presenter);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });


                dialog.show();

            }catch (Exception e){

                Logger.log(logTag, e.toString());

            }


        }

    }

    /**
     * Both MessageListener callbacks have empty bodies, so registering an instance of this class
     * as a listener has no effect.
     */
    @Override
    public void onMessageAdded(String s) {

    }

    @Override
    public void onMessageRemoved(String s) {

    }

    /**
     * Rewrites the URL spans already present on a TextView. Links whose URL contains an http or
     * https scheme, in all-lowercase or all-uppercase, get a UrlClickSpan bound to the given
     * context. LinkMovementMethod is turned on so that taps reach the spans.
     */
    private static void linkifyUrls(final Context context, TextView textView) {
        try{
            Logger.log(logTag, "^^^^^^^^^^^^^333333333^^^^^^^^^^^^^^^^^^^");
            // The movement method is set before the text is inspected, so it stays on even when
            // the text has no links or is not Spannable.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = textView.getText();
            // Only Spannable text can carry URLSpan objects. Plain strings leave the view as it
            // is, apart from the movement method.
            if (text instanceof Spannable) {
                int end = text.length();
                //将其制作为Spannable对象
                Spannable sp = (Spannable) textView.getText();
                // Collects every URLSpan across the whole text. When none are found the view's
                // text is not replaced.
                URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                if (urlSpans.length!=0) {

                    // The builder copies the text together with its existing spans. Each original
                    // URLSpan therefore stays, and a UrlClickSpan is added over the same range.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                    for (URLSpan uri : urlSpans) {
                        String url = uri.getURL();

                        if (url.contains("http://") || url.contains("https://") || url.contains("HTTP://") || url.contains("HTTPS://")) {
                            // Start and end are read from the original Spannable; the offsets
                            // still fit because the builder holds the same characters.
                            // SPAN_INCLUSIVE_EXCLUSIVE extends the span over text inserted at its
                            // start but not at its end.
                            spannableStringBuilder.setSpan(new UrlClickSpan(context, url), sp.getSpanStart(uri), sp.getSpanEnd(uri), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }

                    }

                    // The text is replaced only when at least one URLSpan existed, which applies
                    // the added click spans to the view.
                    textView.setText(spannableStringBuilder);

                }

            }
        }catch (Exception e){
            Logger.log(logTag,e.toString());
        }

    }

    /**
     * Menu for picture messages, with no copy option. Forwarding passes the image location and the
     * whole message. Collection on channels 11 and 12 adds the image to the user's emoji list.
     * Deleting also removes local image files.
     */
    public static void showPictureMenu(Context context, ImageView pictureimageview, final ChatMessage msg, final ChatPresenterHandler chatpresenter, String s, ProgressBar progressBar,final int channel) {

        if(pictureimageview!=null){
            // As in the other menus, the soft reference's get() returns the caller's context,
            // because the parameter still holds it.
            try{       SoftReference<Context> softcontext = new SoftReference<>(context);
                MsgProcessDialog dialog = new MsgProcessDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                dialog.setSendListener(new MsgProcessDialog.SendListener() {
                    @Override
                    public void onSend(MsgProcessDialog dialog) {
                        Logger.log(logTag, "转发消息");
                        final ForwardSendDialog forwardsenddialog = new ForwardSendDialog(new SoftReference<Context>(context).get(),msg);
                        forwardsenddialog.setGroupListener(new ForwardSendDialog.OnGroupClickListener() {
                            @Override
                            public void onGroupClick(ForwardSendDialog forwardSendDialog) {
                                try {
                                    Intent selectintent = new Intent(context, ForwardPictureSelectGroupInfoActivity.class);
                                    if(msg.getRealImage().startsWith("http://")||msg.getRealImage().startsWith("https://")||msg.getRealImage().startsWith("HTTP://")||msg.getRealImage().startsWith("HTTPs://")){
                                        selectintent.putExtra("url", msg.getRealImage());
                                        selectintent.putExtra("smallurl", msg.getImage());
                                    }else {
                                        selectintent.putExtra("url", msg.getRealImage().substring(7));
                                    }

                                    String inputText = forwardsenddialog.getContent();
                                    String conttext = null;
                                    if (!TextUtils.isEmpty(inputText)) {
                                        conttext = inputText;
                                    }
                                    selectintent.putExtra("content", conttext);

                                    // The whole ChatMessage goes along as "msg", which requires it
                                    // to fit one of Intent.putExtra's object overloads, such as
                                    // Serializable or Parcelable.
                                    selectintent.putExtra("msg", msg);
                                    context.startActivity(selectintent);
                                    forwardSendDialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.setFriendListener(new ForwardSendDialog.OnFriendClickListener() {
                            @Override
                            public void onFriendClick(ForwardSendDialog dialog) {
                                try {
                                    // This log line runs substring(7) before any prefix check. A
                                    // location shorter than seven characters therefore fails here,
                                    // and no friend selector starts.
                                    Logger.log(logTag, "文件路径----"+msg.getRealImage().substring(7));
                                    Intent selectintent = new Intent(context, ForwardPictureSelectFriendInfoActivity.class);

                                    if(msg.getRealImage().startsWith("http://")||msg.getRealImage().startsWith("https://")||msg.getRealImage().startsWith("HTTP://")||msg.getRealImage().startsWith("HTTPs://")){
                                        selectintent.putExtra("url", msg.getRealImage());
                                        selectintent.putExtra("smallurl", msg.getImage());
                                    }else {
                                        selectintent.putExtra("url", msg.getRealImage().substring(7));
                                    }

                                    String inputText = forwardsenddialog.getContent();
                                    String conttext = null;
                                    if (!TextUtils.isEmpty(inputText)) {
                                        conttext = inputText;
                                    }
                                    selectintent.putExtra("content", conttext);

                                    selectintent.putExtra("msg", msg);
                                    context.startActivity(selectintent);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.show();
                        dialog.dismiss();
                    }
                });
                // For pictures the collect option adds msg.getImage() to the user's emoji list
                // through "api/emoji.php", and the two channel cases below are identical. Any
                // other channel only closes the menu.
                dialog.setForwardListener(new MsgProcessDialog.ForwardListener() {
                    @Override
                    public void onForward(MsgProcessDialog dialog) {


                        Logger.log(logTag, "收藏消息");
                        switch (channel) {
                            case 11:
                                Logger.log(logTag, "====add emotion===");
                                // The request takes the token, the image location, the user id,
                                // the platform string and the path. Its callbacks are set before
                                // sendRequest(), and each callback cancels the request once its
                                // result arrives.
                                final AddUserEmojiListRequest task = new AddUserEmojiListRequest(YjbApplication.getInstance().getSpUtil().getToken(), msg.getImage(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
                                task.setSuccessCallback(new AddUserEmojiListRequest.AddUserEmojiListSuccessCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Toast.makeText(YjbApplication.getInstance(), "表情添加成功", Toast.LENGTH_LONG).show();
                                        task.cancel();
                                    }
                                });
                                task.setErrorCallback(new AddUserEmojiListRequest.AddUserEmojiListErrorCallback() {
                                    @Override
                                    public void onError(String result) {
                                        Toast.makeText(YjbApplication.getInstance(), "表情添加失败", Toast.LENGTH_SHORT).show();
                                        task.cancel();
                                    }
                                });
                                task.sendRequest();

                                dialog.dismiss();
                                break;
                            case 12:
                                Logger.log(logTag, "====add emotion===");
                                final AddUserEmojiListRequest task1 = new AddUserEmojiListRequest(YjbApplication.getInstance().getSpUtil().getToken(), msg.getImage(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
                                task1.setSuccessCallback(new AddUserEmojiListRequest.AddUserEmojiListSuccessCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Toast.makeText(YjbApplication.getInstance(), "表情添加成功", Toast.LENGTH_LONG).show();
                                        task1.cancel();
                                    }
                                });
                                task1.setErrorCallback(new AddUserEmojiListRequest.AddUserEmojiListErrorCallback() {
                                    @Override
                                    public void onError(String result) {
                                        Toast.makeText(YjbApplication.getInstance(), "表情添加失败", Toast.LENGTH_SHORT).show();
                                        task1.cancel();
                                    }
                                });
                                task1.sendRequest();

                                dialog.dismiss();
                                break;
                            // The default branch only dismisses, so channels other than 11 and 12
                            // never send an emoji request.
                            default:
                                dialog.dismiss();
                                break;
                        }

                    }
                });
                dialog.setRevokeListener(new MsgProcessDialog.RevokeListener() {
                    @Override
                    public void onRevoke(MsgProcessDialog dialog) {
                        Logger.log(logTag, "撤销消息");
                        if (TimeUtil.isWithinMinutes(2,msg.getDateStr())) {
                            RevocationMessageUtils.revokeMessage(msg);
                        }else {
                            Toast.makeText(context,"发送时间超过2分钟的消息不能被撤回!",Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setDeleteListener(new MsgProcessDialog.DeleteListener() {
                    @Override
                    public void onDelete(MsgProcessDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            // Once the stored row is gone, local files are deleted only for
                            // pictures that are not emotion messages, and only when both the full
                            // image and the thumbnail start with "file:". Emotion pictures and
                            // remote images keep their files.
                            if (!msg.isPicEmotionMsgSend && !msg.isPicEmotionMsgCome) {
                                if(msg.getRealImage().startsWith("file:")&&msg.getImage().startsWith("file:")){
                                    File pic1 = new File(msg.getRealImage().substring(6));
                                    // A file is deleted only when the path names an existing
                                    // regular file, so a directory or a missing path is skipped.
                                    // The boolean result of delete() is not checked.
                                    if (pic1.isFile()) {
                                        if (pic1.exists())
                                            pic1.delete();
                                    }
                                    File pic2 = new File(msg.getImage().substring(6));
                                    if (pic2.isFile()) {
                                        if (pic2.exists())
                                            pic2.delete();
                                    }
                                }}
                            // The bubble is removed as long as the stored row was deleted, whether
                            // or not any files were removed.
                            SoftReference<ChatPresenterHandler> p = new SoftReference(chatpresenter);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });


                dialog.show();
            }catch (Exception e){
                Logger.log(logTag,e.toString());
            }
        }

    }

    /**
     * Menu for video messages. Forwarding sends the video location, thumbnail, file size, note and
     * message to the video selectors. Collection sends type "5" with the video location. Deleting
     * also removes the local video and thumbnail files.
     */
    public static void showVideoMenu(Context context, ImageView videoimageview, final ChatMessage msg, final ChatPresenterHandler chatpresenter, String s, ProgressBar progressBar,final int channel) {
        if(videoimageview!=null){
            try {
                SoftReference<Context> softcontext = new SoftReference<>(context);
                MsgProcessDialog dialog = new MsgProcessDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                dialog.setSendListener(new MsgProcessDialog.SendListener() {
                    @Override
                    public void onSend(MsgProcessDialog dialog) {
                        Logger.log(logTag, "转发消息");
                        final ForwardSendDialog forwardsenddialog = new ForwardSendDialog(new SoftReference<Context>(context).get(),msg);
                        forwardsenddialog.setGroupListener(new ForwardSendDialog.OnGroupClickListener() {
                            @Override
                            public void onGroupClick(ForwardSendDialog forwardSendDialog) {
                                try {
                                    Intent selectintent = new Intent(context, ForwardVideoSelectGroupInfoActivity.class);
                                    if(msg.getRealImage().startsWith("http://")||msg.getRealImage().startsWith("https://")||msg.getRealImage().startsWith("HTTP://")||msg.getRealImage().startsWith("HTTPs://")){
                                        selectintent.putExtra("url", msg.getRealImage());
                                    }else if(msg.getRealImage().startsWith("file://")){
                                        selectintent.putExtra("url", msg.getRealImage().substring(6));
                                    }else {
                                        selectintent.putExtra("url", msg.getRealImage());
                                    }

                                    // The thumbnail under "smallurl" follows the same three-way
                                    // rule on its own, so the video and thumbnail may end up in
                                    // different forms.
                                    if(msg.getImage().startsWith("http://")||msg.getImage().startsWith("https://")||msg.getImage().startsWith("HTTP://")||msg.getImage().startsWith("HTTPs://")){
                                        selectintent.putExtra("smallurl", msg.getImage());
                                    }else if(msg.getImage().startsWith("file://")){
                                        selectintent.putExtra("smallurl", msg.getImage().substring(6));
                                    }else {
                                        selectintent.putExtra("smallurl", msg.getImage());
                                    }

                                    selectintent.putExtra("msg", msg);
                                    String inputText = forwardsenddialog.getContent();
                                    String conttext = null;
                                    if (!TextUtils.isEmpty(inputText)) {
                                        conttext = inputText;
                                    }
                                    // The file size goes along under "filesize". The note under
                                    // "content" is null when nothing was typed, following the same
                                    // empty check as the share menus.
                                    selectintent.putExtra("filesize",msg.getFileSize());
                                    selectintent.putExtra("content", conttext);
                                    context.startActivity(selectintent);
                                    forwardSendDialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.setFriendListener(new ForwardSendDialog.OnFriendClickListener() {
                            @Override
                            public void onFriendClick(ForwardSendDialog dialog) {
                                try {
                                    // The log evaluates substring(6) before any prefix check, so a
                                    // location shorter than six characters throws here and the
                                    // catch only logs it.
                                    Logger.log(logTag, "文件路径----"+msg.getRealImage().substring(6));
                                    Intent selectintent = new Intent(context, ForwardVideoSelectFriendInfoActivity.class);
                                    if(msg.getRealImage().startsWith("http://")||msg.getRealImage().startsWith("https://")||msg.getRealImage().startsWith("HTTP://")||msg.getRealImage().startsWith("HTTPs://")){
                                        selectintent.putExtra("url", msg.getRealImage());
                                    }else if(msg.getRealImage().startsWith("file://")){
                                        selectintent.putExtra("url", msg.getRealImage().substring(6));
                                    }else {
                                        selectintent.putExtra("url", msg.getRealImage());
                                    }

                                    if(msg.getImage().startsWith("http://")||msg.getImage().startsWith("https://")||msg.getImage().startsWith("HTTP://")||msg.getImage().startsWith("HTTPs://")){
                                        selectintent.putExtra("smallurl", msg.getImage());
                                    }else {
                                        Logger.log(logTag,"文件路径- msg.getImage()---"+msg.getImage());
                                        if(msg.getImage().startsWith("file://")){
                                            selectintent.putExtra("smallurl", msg.getImage().substring(6));
                                        }else {
                                            selectintent.putExtra("smallurl", msg.getImage());
                                        }
                                    }
                                    selectintent.putExtra("msg", msg);
                                    String inputText = forwardsenddialog.getContent();
                                    String conttext = null;
                                    if (!TextUtils.isEmpty(inputText)) {
                                        conttext = inputText;
                                    }
                                    selectintent.putExtra("filesize",msg.getFileSize());
                                    selectintent.putExtra("content", conttext);
                                    context.startActivity(selectintent);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.show();
                        dialog.dismiss();
                    }
                });
                dialog.setForwardListener(new MsgProcessDialog.ForwardListener() {
                    @Override
                    public void onForward(MsgProcessDialog dialog) {

                        Logger.log(logTag, "收藏消息");


                        // Collection always uses getFrom() as the source and getRealImage() as the
                        // media location, with type code "5", whatever the channel.
                        final AddCollectionTask addCollectionTask = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(),"5", msg.getFrom(), "", "", msg.getRealImage(), "", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                        addCollectionTask.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) {
                                Toast.makeText(YjbApplication.getInstance(),"收藏成功",Toast.LENGTH_LONG).show();
                                Logger.log(logTag, "收藏发送个人视频");
                                Logger.log(logTag, "8");
                                addCollectionTask.cancel();
                            }
                        });
                        addCollectionTask.setErrorListener(new AddCollectionTask.ErrorCallback() {
                            @Override
                            public void onError(String result) {
                                Toast.makeText(YjbApplication.getInstance(),"收藏失败",Toast.LENGTH_LONG).show();
                                addCollectionTask.cancel();
                            }
                        });
                        addCollectionTask.send();
                        dialog.dismiss();

                    }
                });
                // Same two-minute check as the other media menus, revoking through revokeMessage
                // and showing a short toast when the window has passed.
                dialog.setRevokeListener(new MsgProcessDialog.RevokeListener() {
                    @Override
                    public void onRevoke(MsgProcessDialog dialog) {
                        Logger.log(logTag, "撤销消息");
                        if (TimeUtil.isWithinMinutes(2,msg.getDateStr())) {
                            RevocationMessageUtils.revokeMessage(msg);
                        }else {
                            Toast.makeText(context,"发送时间超过2分钟的消息不能被撤回!",Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setDeleteListener(new MsgProcessDialog.DeleteListener() {
                    @Override
                    public void onDelete(MsgProcessDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            if(msg.getRealImage().startsWith("file:")&&msg.getImage().startsWith("file:")){
                                File pic1 = new File(msg.getRealImage().substring(6));
                                if (pic1.isFile()) {
                                    if (pic1.exists())
                                        pic1.delete();
                                }
                                File pic2 = new File(msg.getImage().substring(7));
                                if (pic2.isFile()) {
                                    if (pic2.exists())
                                        pic2.delete();
                                }
                            }
                            SoftReference<ChatPresenterHandler> p = new SoftReference(chatpresenter);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });


                dialog.show();
            }catch (Exception e){
                Logger.log(logTag,e.toString());
            }

        }

    }

    /**
     * Menu that forwards getRealImage() minus its first seven characters to the share-link
     * selectors and collects it with type code "2". Deleting also removes the local file named by
     * getRealImage() when it starts with "file:".
     */
    public static void showLinkMenu(final Context context, FrameLayout google_edit_voice_layout, final ChatMessage msg, final ChatPresenterHandler chatpresenter, String fileName, ProgressBar progressBar,final int channel) {
        if(google_edit_voice_layout!=null){
            try {
                SoftReference<Context> softcontext = new SoftReference<>(context);
                MsgProcessDialog dialog = new MsgProcessDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                dialog.setSendListener(new MsgProcessDialog.SendListener() {
                    @Override
                    public void onSend(MsgProcessDialog dialog) {
                        Logger.log(logTag, "转发消息");
                        // This ForwardSendDialog is built without the message, and its typed text
                        // is never read, so only the location reaches the selector.
                        final ForwardSendDialog forwardsenddialog = new ForwardSendDialog(new SoftReference<Context>(context).get());
                        forwardsenddialog.setGroupListener(new ForwardSendDialog.OnGroupClickListener() {
                            @Override
                            public void onGroupClick(ForwardSendDialog forwardSendDialog) {
                                try {
                                    Intent selectintent = new Intent(context, ShareLinkToGroupAc3.class);
                                    selectintent.putExtra("url", msg.getRealImage().substring(7));
                                    context.startActivity(selectintent);
                                    forwardSendDialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.setFriendListener(new ForwardSendDialog.OnFriendClickListener() {
                            @Override
                            public void onFriendClick(ForwardSendDialog dialog) {
                                try {
                                    Logger.log(logTag, "文件路径----"+msg.getRealImage().substring(7));
                                    Intent selectintent = new Intent(context, ShareLinkToFriendAc3.class);

                                    selectintent.putExtra("url", msg.getRealImage().substring(7));
                                    context.startActivity(selectintent);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Logger.log(logTag, e.toString());
                                }
                            }
                        });
                        forwardsenddialog.show();
                        dialog.dismiss();
                    }
                });
                dialog.setForwardListener(new MsgProcessDialog.ForwardListener() {
                    @Override
                    public void onForward(MsgProcessDialog dialog) {


                        Logger.log(logTag, "收藏消息");

                        // Type code "2" with getFrom() as the source and getRealImage() as the
                        // media location; the channel is not consulted.
                        final AddCollectionTask addCollectionTask = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(), "2", msg.getFrom(), "", "", msg.getRealImage(), "", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                        addCollectionTask.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) {
                                Toast.makeText(YjbApplication.getInstance(), "收藏成功", Toast.LENGTH_SHORT).show();
                                Logger.log(logTag, "收藏接收个人语音");
                                Logger.log(logTag, "9");
                                addCollectionTask.cancel();
                            }
                        });
                        addCollectionTask.setErrorListener(new AddCollectionTask.ErrorCallback() {
                            @Override
                            public void onError(String result) {
                                Toast.makeText(YjbApplication.getInstance(), "收藏失败", Toast.LENGTH_LONG).show();
                                addCollectionTask.cancel();
                            }
                        });
                        addCollectionTask.send();

                        dialog.dismiss();


                    }
                });
                dialog.setRevokeListener(new MsgProcessDialog.RevokeListener() {
                    @Override
                    public void onRevoke(MsgProcessDialog dialog) {
                        Logger.log(logTag, "撤销消息");
                        if (TimeUtil.isWithinMinutes(2,msg.getDateStr())) {
                            RevocationMessageUtils.revokeMessage(msg);
                        }else {
                            Toast.makeText(context,"发送时间超过2分钟的消息不能被撤回!",Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setDeleteListener(new MsgProcessDialog.DeleteListener() {
                    @Override
                    public void onDelete(MsgProcessDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            if (msg.getRealImage().startsWith("file:")) {

                                File pic1 = new File(msg.getRealImage().substring(6));
                                if (pic1.isFile()) {
                                    if (pic1.exists())
                                        pic1.delete();
                                }
                            }
                            SoftReference<ChatPresenterHandler> p = new SoftReference(chatpresenter);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });


                dialog.show();
            }catch (Exception e){
                Logger.log(logTag,e.toString());
            }

        }

    }

    /**
     * Menu with only a delete handler attached, so any other option MsgProcessDialog may display
     * has no listener from here. The stored row is deleted first and the bubble is removed only on
     * success; no files are touched.
     */
    public static void showImageDeleteMenu(Context context, final ImageView zan, final ChatMessage msg, final ChatPresenterHandler chatPresenterHandler, String fileName, ProgressBar progressBar, final int channel) {

        if(zan!=null){
            try {
                SoftReference<Context> softcontext = new SoftReference<>(context);
                MsgProcessDialog dialog = new MsgProcessDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                dialog.setDeleteListener(new MsgProcessDialog.DeleteListener() {
                    @Override
                    public void onDelete(MsgProcessDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            SoftReference<ChatPresenterHandler> p = new SoftReference(chatPresenterHandler);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }catch (Exception e){
                Logger.log(logTag,e.toString());
            }

        }

    }


    /**
     * Same delete-only menu as showImageDeleteMenu, anchored on a LinearLayout, with the same
     * store-then-list removal order and no file deletion.
     */
    public static void showDeleteMenu(Context context, LinearLayout ll, final ChatMessage msg, final ChatPresenterHandler chatPresenterHandler, String fileName, ProgressBar progressBar,final int channel) {
        if(ll!=null){
            try {
                SoftReference<Context> softcontext = new SoftReference<>(context);
                MsgProcessDialog dialog = new MsgProcessDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                dialog.setDeleteListener(new MsgProcessDialog.DeleteListener() {
                    @Override
                    public void onDelete(MsgProcessDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            SoftReference<ChatPresenterHandler> p = new SoftReference(chatPresenterHandler);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }catch (Exception e){
                Logger.log(logTag,e.toString());
            }

        }

    }

    /**
     * Menu for voice messages. Forwarding skips ForwardSendDialog and opens ForwardActivity4Audio
     * directly with the message. Collection sends type "2" with the audio location. Deleting also
     * removes the local audio file.
     */
    public static void showAudioMenu(Context context, LinearLayout ll, final ChatMessage msg, final ChatPresenterHandler chatpresenter, String fileName, ProgressBar progressBar,final int channel) {

        if(ll!=null){

            try {
                SoftReference<Context> softcontext = new SoftReference<>(context);
                MsgProcessDialog dialog = new MsgProcessDialog(softcontext.get(),channel, !msg.isMsgSendStatus());
                dialog.setSendListener(new MsgProcessDialog.SendListener() {
                    @Override
                    public void onSend(MsgProcessDialog dialog) {
                        Logger.log(logTag, "转发消息");
                        // The message travels whole as the "msg" extra. No note is asked for, and
                        // the menu closes right after the activity starts.
                        Intent intent1=new Intent(context, ForwardActivity4Audio.class);
                        intent1.putExtra("msg",msg);
                        context.startActivity(intent1);
                        dialog.dismiss();
                    }
                });
                dialog.setForwardListener(new MsgProcessDialog.ForwardListener() {
                    @Override
                    public void onForward(MsgProcessDialog dialog) {


                        Logger.log(logTag, "收藏消息");

                        // Collection uses getFrom() as the source regardless of channel, matching
                        // showLinkMenu's request.
                        final AddCollectionTask addCollectionTask = new AddCollectionTask(YjbApplication.getInstance().getSpUtil().getToken(), "2", msg.getFrom(), "", "", msg.getRealImage(), "", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/collection.php");
                        addCollectionTask.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) {
                                Toast.makeText(YjbApplication.getInstance(), "收藏成功", Toast.LENGTH_SHORT).show();
                                Logger.log(logTag, "收藏接收个人语音");
                                Logger.log(logTag, "9");
                                addCollectionTask.cancel();
                            }
                        });
                        addCollectionTask.setErrorListener(new AddCollectionTask.ErrorCallback() {
                            @Override
                            public void onError(String result) {
                                Toast.makeText(YjbApplication.getInstance(), "收藏失败", Toast.LENGTH_LONG).show();
                                addCollectionTask.cancel();
                            }
                        });
                        addCollectionTask.send();

                        dialog.dismiss();


                    }
                });
                dialog.setRevokeListener(new MsgProcessDialog.RevokeListener() {
                    @Override
                    public void onRevoke(MsgProcessDialog dialog) {
                        Logger.log(logTag, "撤销消息");
                        if (TimeUtil.isWithinMinutes(2,msg.getDateStr())) {
                            RevocationMessageUtils.revokeMessage(msg);
                        }else {
                            Toast.makeText(context,"发送时间超过2分钟的消息不能被撤回!",Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setDeleteListener(new MsgProcessDialog.DeleteListener() {
                    @Override
                    public void onDelete(MsgProcessDialog dialog) {
                        Logger.log(logTag, "删除消息");
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(context, YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        if (YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt())) {//if delete message sucessed ,will remove this message from chat list
                            // The audio file is deleted only when getRealImage() starts with
                            // "file:" and names an existing regular file. A remote location leaves
                            // nothing on disk to remove.
                            if (msg.getRealImage().startsWith("file:")) {

                                File pic1 = new File(msg.getRealImage().substring(6));
                                if (pic1.isFile()) {
                                    if (pic1.exists())
                                        pic1.delete();
                                }
                            }
                            SoftReference<ChatPresenterHandler> p = new SoftReference(chatpresenter);
                            if (p != null && p.get() != null) {
                                p.get().removeMessage(msg);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });


                dialog.show();

            }catch (Exception e){

                Logger.log(logTag,e.toString());
            }
        }
    }
}
