package com.syvevel.im.Presenter.Im.recent;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.log.Logger;
import com.syvevel.customView.ResendDialog;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * Resends a message whose send failed, after the user confirms it in the resend dialog: the
 * message goes out again to the same receiver and the screen hears the result.
 */
public class ResendMsgUtils {
    private static final String logTag = "ResendMsgUtils";

    public static void resendMessage(final Context context, final ImageView statusView, final ChatMessage msg,
                                     final ChatPresenterHandler handler, String sendto, final ProgressBar progressBar) {
        try {
            ResendDialog dialog = new ResendDialog(context);
            dialog.setConfirmListener(new ResendDialog.ConfirmListener() {
                @Override
                public void onConfirm(ResendDialog dialog) {
                    try {
                        if (statusView != null) {
                            statusView.setVisibility(View.GONE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
                        // Goes out the way a new text is sent; the chat screen, when it listens for
                        // send results, updates this same message with the reply.
                        SendMsgPresenter4Many sender = new SendMsgPresenter4Many(null, null, null, sp.getUserIdentifier(),
                                msg.getTouserid(), msg.getType(), msg.getMessage(), msg.getImage(), msg.getRealImage(),
                                msg.getMsgType(), "", "", "", sp.getUserId(), "Android", "api/message.php");
                        sender.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                            @Override
                            public void onSuccess(String result) {
                                if (handler instanceof ChatEventListener) {
                                    ((ChatEventListener) handler).onSuccess(result, msg);
                                }
                            }

                            @Override
                            public void onError(String result) {
                                if (handler instanceof ChatEventListener) {
                                    ((ChatEventListener) handler).onError(result, msg);
                                }
                            }
                        });
                        sender.send();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }
                    dialog.dismiss();
                }
            });
            dialog.setCancelListener(new ResendDialog.CancelListener() {
                @Override
                public void onCancel(ResendDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }
}
