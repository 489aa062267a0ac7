/*
 * Shows a title-less menu of message actions (copy, collect, delete, revoke, send, resend, QR
 * code) whose visible options depend on an integer shareType given to the constructor. The
 * constructor hides the QR code and resend options, then applies one visibility block per
 * shareType value. Types with no block keep the layout's defaults. Each option's click passes the
 * dialog to its own nullable listener, read at click time, so listeners may be set after
 * construction. The collect option is relabelled and rerouted to add-stickers for types 11 and 12.
 * Setup and most click exceptions are logged and swallowed.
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

public class ShareLinkDialog extends Dialog {
	private final static String TAG = "MsgProcessDialog";
	CopyListener copyListener;
	private TextView copyText;
	RevokeListener revokeListener;
	DeleteListener deleteListener;
	SendListener sendListener;
	ResendListener resendListener;
	QrCodeListener qrCodeListener;
	CollectListener collectListener;
	AddStickersListener addStickersListener;

	/**
	 * Returns copyListener, the field set by setCopyListener.
	 */
	public CopyListener getForwardListener() {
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

	public CollectListener getCollectListener() {
		return collectListener;
	}

	public void setCollectListener(CollectListener collectListener) {
		this.collectListener = collectListener;
	}

	public void setAddStickersListener(AddStickersListener addStickersListener) {
		this.addStickersListener = addStickersListener;
	}

	private TextView deleteText;
	private TextView revokeText;
	private TextView sendText;
	private TextView resendText;
	private TextView collectText;
	private TextView qrCodeText;

	ForwardListener forwardListener;
	EditListener editListener;
	private Context context;
	private SharePreferenceUtil spUtil;
	/**
	 * The -1 default is replaced by the constructor argument; the collect click handler reads it
	 * to choose between listeners.
	 */
	private int shareType = -1;

	public void setForwardListener(ForwardListener forwardListener) {
		this.forwardListener = forwardListener;
	}

	public void setEditListener(EditListener editListener) {
		this.editListener = editListener;
	}

	/**
	 * shared pop constructor
	 * @param context  context
	 * @param shareType  share type, decides which options are shown
     */

	public ShareLinkDialog(Context context, int shareType,
			boolean isRobot) {
		super(context, android.R.style.Theme_Dialog);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			View view = View.inflate(context, R.layout.sharelink_copy_dialog,
					null);
			setContentView(view);
			this.context = context;
			this.shareType = shareType;
			copyText = (TextView) view.findViewById(R.id.sharelink_copy);
			collectText = (TextView) view.findViewById(R.id.sharelink_collect);
			deleteText = (TextView) view.findViewById(R.id.sharelink_delete);
			revokeText = (TextView) view.findViewById(R.id.sharelink_revocation);
			sendText = (TextView) view.findViewById(R.id.sharelink_send);
			resendText = (TextView) view.findViewById(R.id.sharelink_resend);
			qrCodeText = (TextView) view.findViewById(R.id.identify_qr_codes);
			// Both start hidden; the QR code option comes back only for types 2 and 4, and no
			// branch here shows resend.
			qrCodeText.setVisibility(View.GONE);
			resendText.setVisibility(View.GONE);

			// Blocks run in order and later ones can override earlier ones; options no block
			// touches keep their layout visibility.
			if(2==shareType||4==shareType){
				revokeText.setVisibility(View.GONE);
				qrCodeText.setVisibility(View.VISIBLE);
			}

			if (5 == shareType) {
				copyText.setVisibility(View.GONE);
				collectText.setVisibility(View.GONE);
			}

			if (6 == shareType) {
				copyText.setVisibility(View.GONE);
				collectText.setVisibility(View.GONE);
				revokeText.setVisibility(View.GONE);
			}

			// Types 7 and 9 hide copy, collect and send, but the later 7-or-8 block shows send
			// again for 7, so only 9 ends with send hidden.
			if (7 == shareType || 9 == shareType) {
				copyText.setVisibility(View.GONE);
				collectText.setVisibility(View.GONE);
				sendText.setVisibility(View.GONE);
			}

			// Types 8 and 10 hide copy, collect, send and revoke; 8 gets send back from the next
			// block, while 10 keeps all four hidden.
			if (8 == shareType || 10 == shareType) {
				copyText.setVisibility(View.GONE);
				collectText.setVisibility(View.GONE);
				sendText.setVisibility(View.GONE);
				revokeText.setVisibility(View.GONE);
			}

			// Must stay after the two blocks above, since it undoes their send hiding for types 7
			// and 8.
			if (7 == shareType || 8 == shareType) {
				sendText.setVisibility(View.VISIBLE);
			}
			// For types 11 and 12 the collect option is shown with the add-stickers text, and its
			// click goes to addStickersListener.
			if (11 == shareType) {
				copyText.setVisibility(View.GONE);
				collectText.setVisibility(View.VISIBLE);
				collectText.setText(this.context.getResources().getString(R.string.add_stickers));
				sendText.setVisibility(View.GONE);
				deleteText.setVisibility(View.VISIBLE);
			}
			if (12 == shareType) {
				copyText.setVisibility(View.GONE);
				collectText.setVisibility(View.VISIBLE);
				collectText.setText(this.context.getResources().getString(R.string.add_stickers));
				revokeText.setVisibility(View.GONE);
				sendText.setVisibility(View.GONE);
				deleteText.setVisibility(View.VISIBLE);
			}

			if (13 == shareType) {
				copyText.setVisibility(View.GONE);
				collectText.setVisibility(View.GONE);
				revokeText.setVisibility(View.GONE);
				sendText.setVisibility(View.GONE);
				deleteText.setVisibility(View.VISIBLE);
			}
			// Type 14 only makes revoke visible; every other option keeps its default.
			if (14 == shareType) {
                revokeText.setVisibility(View.VISIBLE);
            }
			if (15 == shareType) {
				copyText.setVisibility(View.GONE);
				collectText.setVisibility(View.GONE);
			}
			if (16 == shareType) {
				copyText.setVisibility(View.GONE);
				collectText.setVisibility(View.GONE);
				revokeText.setVisibility(View.GONE);
			}
			spUtil = YjbApplication.getInstance().getSpUtil();
			setClickListeners();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}

	}

	private void setClickListeners() {
		try {
			copyText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						if (copyListener != null) {
							copyListener.onSelected(ShareLinkDialog.this);
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
					}
				}
			});
			collectText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					    // For type 11 or 12 with no addStickersListener set, the click falls back
					    // to collectListener.
					    if((11 == shareType || 12 == shareType) && addStickersListener != null){
							addStickersListener.onSelected(ShareLinkDialog.this);
						}else {
							if (collectListener != null) {
								collectListener.onSelected(ShareLinkDialog.this);
							}
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
					}
				}
			});
			deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						if (deleteListener != null) {
							deleteListener.onSelected(ShareLinkDialog.this);
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
					}
				}
			});
			revokeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						if (revokeListener != null) {
							revokeListener.onSelected(ShareLinkDialog.this);
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
					}
				}
			});
			sendText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						if (sendListener != null) {
							sendListener.onSelected(ShareLinkDialog.this);
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
					}
				}
			});
			resendText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						if (resendListener != null) {
							resendListener.onSelected(ShareLinkDialog.this);
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
					}
				}
			});
			qrCodeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Unlike the other handlers, exceptions thrown by this listener are not caught
					// here.
					if (qrCodeListener != null) {
						qrCodeListener.onSelected(ShareLinkDialog.this);
					}
				}
			});
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}

	}

	public interface CopyListener {
		void onSelected(ShareLinkDialog dialog);
	}

	public interface ResendListener {
		void onSelected(ShareLinkDialog dialog);
	}

	public interface QrCodeListener {
		void onSelected(ShareLinkDialog dialog);
	}

	public interface CollectListener {
		void onSelected(ShareLinkDialog dialog);
	}

	public interface RevokeListener {
		void onSelected(ShareLinkDialog dialog);
	}

	public interface DeleteListener {
		void onSelected(ShareLinkDialog dialog);
	}

	public interface SendListener {
		void onSelected(ShareLinkDialog dialog);
	}

	public interface AddStickersListener {
		void onSelected(ShareLinkDialog dialog);
	}

	public interface ForwardListener {
		void onSelected(ShareLinkDialog dialog);
	}

	public interface EditListener {
		void onSelected(ShareLinkDialog dialog);
	}

	public boolean shown = false;

}
