/*
 * Presents a menu of message actions (copy, collect or forward, delete, revoke, send, resend, QR
 * code) whose visibility is fixed in the constructor from an integer viewType. Each option click
 * reads the matching listener field and, if it is set, calls it with this dialog so the caller can
 * act and dismiss; an unset listener makes the option do nothing. The collect option is shared:
 * for viewType 11 and 12 it is relabeled and reaches CollectListener, and for every other type it
 * reaches ForwardListener. Listeners may be set before or after showing, since each click reads
 * the field at that moment.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

public class MsgProcessDialog extends Dialog {
    private static final String TAG = "MsgProcessDialog";
    CopyListener copyListener;
    RevokeListener revokeListener;
    DeleteListener deleteListener;
    SendListener sendListener;
    ResendListener resendListener;
    private TextView copyView;
    private TextView collectView;
    private TextView revokeView;
    private TextView deleteView;
    private TextView sendView;
    private TextView resendView;

    ForwardListener forwardListener;
    CollectListener collectListener;
    private TextView qrCodeView;
    /**
     * Stays -1 until the constructor stores the caller's value; the collect click handler reads it
     * again to choose between collecting and forwarding.
     */
    private int viewType = -1;

    QrCodeListener qrCodeListener;
    public boolean selected = false;

    public CopyListener getCopyListener() {
        return copyListener;
    }

    public void setCopyListener(CopyListener copyListener) {
        this.copyListener = copyListener;
    }

    public RevokeListener getRevokeListener() {
        return revokeListener;
    }

    public void setRevokeListener(RevokeListener revokeListener) {
        this.revokeListener = revokeListener;
    }

    public DeleteListener getDeleteListener() {
        return deleteListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public SendListener getSendListener() {
        return sendListener;
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setQrCodeListener(QrCodeListener qrCodeListener) {
        this.qrCodeListener = qrCodeListener;
    }

    public void setResendListener(ResendListener resendListener) {
        this.resendListener = resendListener;
    }
    //再次发送
    public interface ResendListener {
        void onResend(MsgProcessDialog dialog);
    }

    private Context context;
    private SharePreferenceUtil spUtil;
    ShareListener shareListener;
    SaveListener saveListener;

    public ForwardListener getForwardListener() {
        return forwardListener;
    }

    public void setForwardListener(ForwardListener forwardListener) {
        this.forwardListener = forwardListener;
    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }

    /**
     * viewType chooses which options stay visible; selected is stored in the public field as
     * given. Any failure while inflating or looking up views is logged and leaves the dialog
     * without listeners.
     */
    public MsgProcessDialog(Context context,int viewType,boolean selected) {
        super(context, android.R.style.Theme_Dialog);
        this.selected = selected;
        try {
            // Window features must be requested before setContentView, so this order is required.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View view = View.inflate(context, R.layout.sharelink_copy_dialog, null);
            setContentView(view);
            // context must be set before the type checks below, since types 11 and 12 read a
            // string through this.context.
            this.context = context;
            this.viewType = viewType;
            copyView = (TextView) view.findViewById(R.id.sharelink_copy);
            collectView = (TextView) view.findViewById(R.id.sharelink_collect);
            deleteView = (TextView) view.findViewById(R.id.sharelink_delete);
            revokeView = (TextView) view.findViewById(R.id.sharelink_revocation);
            sendView = (TextView) view.findViewById(R.id.sharelink_send);
            resendView = (TextView) view.findViewById(R.id.sharelink_resend);
            qrCodeView = (TextView) view.findViewById(R.id.identify_qr_codes);
            // QR code and resend start hidden for every type, and nothing in this class shows them
            // again.
            qrCodeView.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);
            // Show or hide the options depending on the message type
            if (2 == viewType || 4 == viewType) {
                    // For types 2 and 4, revoke is the only option hidden.
                    revokeView.setVisibility(View.GONE);
            }
            // Each type check is a separate if, not else-if, so later checks can undo earlier
            // ones; options no check touches keep the visibility set in the layout.
            if (5 == viewType) {
                   copyView.setVisibility(View.GONE);
                   collectView.setVisibility(View.GONE);
            }
            if (6 == viewType) {
                   copyView.setVisibility(View.GONE);
                   collectView.setVisibility(View.GONE);
                   revokeView.setVisibility(View.GONE);
            }
            // Types 7 and 9 lose copy, collect and send; the next check does the same for 8 and 10
            // and also hides revoke.
            if (7 == viewType || 9 == viewType) {
                   copyView.setVisibility(View.GONE);
                   collectView.setVisibility(View.GONE);
                   sendView.setVisibility(View.GONE);
            }
            if (8 == viewType || 10 == viewType) {
                   copyView.setVisibility(View.GONE);
                   collectView.setVisibility(View.GONE);
                   sendView.setVisibility(View.GONE);
                   revokeView.setVisibility(View.GONE);
            }
            // This must stay after the two checks above: it brings send back for 7 and 8 only.
            // Trace for 8: copy, collect, send and revoke are hidden by the check before, then
            // send is shown here, leaving send visible while copy, collect and revoke stay hidden.
            if (7 == viewType || 8 == viewType) {
                   sendView.setVisibility(View.VISIBLE);
            }
            // Types 11 and 12 turn the collect option into an add-sticker entry by replacing its
            // text with R.string.add_stickers and force delete visible; 12 also hides revoke. The
            // collect click handler checks the same two types.
            if (11 == viewType) {
                   copyView.setVisibility(View.GONE);
                   collectView.setVisibility(View.VISIBLE);
                   collectView.setText(this.context.getResources().getString(R.string.add_stickers));
                   sendView.setVisibility(View.GONE);
                   deleteView.setVisibility(View.VISIBLE);
            }
            if (12 == viewType) {
                copyView.setVisibility(View.GONE);
                collectView.setVisibility(View.VISIBLE);
                collectView.setText(this.context.getResources().getString(R.string.add_stickers));
                revokeView.setVisibility(View.GONE);
                sendView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
            }
            // For type 13, delete is the only one of the seven options left visible.
            if (13 == viewType) {
                copyView.setVisibility(View.GONE);
                collectView.setVisibility(View.GONE);
                revokeView.setVisibility(View.GONE);
                sendView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
            }
            // Type 14 only forces revoke visible; every other option keeps its layout state.
            if (14 == viewType) {
                revokeView.setVisibility(View.VISIBLE);
            }

            // 15 hides the same options as 5, and 16 below hides the same as 6.
            if (15 == viewType) {
                copyView.setVisibility(View.GONE);
                collectView.setVisibility(View.GONE);
            }
            if (16 == viewType) {
                copyView.setVisibility(View.GONE);
                collectView.setVisibility(View.GONE);
                revokeView.setVisibility(View.GONE);
            }
            spUtil = YjbApplication.getInstance().getSpUtil();
            // Binding runs last, after every view is found; options hidden above still get
            // handlers but can't be tapped while GONE.
            bindListeners();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * Every handler checks its listener for null at click time, so a listener set after
     * construction is still used.
     */
    private void bindListeners() {
        try {

            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (copyListener != null) {
                            copyListener.onCopy(MsgProcessDialog.this);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });

            collectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // Example: viewType 11 with a CollectListener calls onCollect; viewType 11
                        // with no CollectListener falls to the else branch and calls onForward if
                        // a ForwardListener is set; any other type always takes the forward path.
                        if ((11 == viewType || 12 == viewType) && collectListener != null){
                            collectListener.onCollect(MsgProcessDialog.this);
                        }else{
                            if (forwardListener != null) {
                                forwardListener.onForward(MsgProcessDialog.this);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (deleteListener != null) {
                            deleteListener.onDelete(MsgProcessDialog.this);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });


            revokeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (revokeListener != null) {
                            revokeListener.onRevoke(MsgProcessDialog.this);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
            sendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (sendListener != null) {
                            sendListener.onSend(MsgProcessDialog.this);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });

            resendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (resendListener != null) {
                            resendListener.onResend(MsgProcessDialog.this);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
            qrCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (qrCodeListener != null) {
                        qrCodeListener.onQrCode(MsgProcessDialog.this);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


    public interface ShareListener {
        void onShare(MsgProcessDialog dialog);
    }


    public interface SaveListener {
        void onSave(MsgProcessDialog dialog);
    }


    /**
     * Each listener receives the dialog itself so it can dismiss it or read public fields such as
     * selected.
     */
    public interface CopyListener {
        void onCopy(MsgProcessDialog dialog);
    }

    public interface RevokeListener {
        void onRevoke(MsgProcessDialog dialog);
    }

    public interface DeleteListener {
        void onDelete(MsgProcessDialog dialog);
    }

    public interface SendListener {
        void onSend(MsgProcessDialog dialog);
    }
    public interface ForwardListener {
        void onForward(MsgProcessDialog dialog);
    }
    public interface CollectListener {
        void onCollect(MsgProcessDialog dialog);
    }
    public interface QrCodeListener {
//    识别二维码
        void onQrCode(MsgProcessDialog dialog);
    }
}
