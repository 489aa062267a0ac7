/*
 * Shows a title-less dialog with a note field and submit and cancel buttons. The constructor
 * inflates the layout, finds the views and wires both clicks. Submit passes the trimmed note text
 * and the dialog to an optional SubmitListener. Cancel passes only the dialog to an optional
 * CancelListener. Neither button dismisses the dialog itself; the listener receives the dialog so
 * it can do so. Exceptions during construction and inside clicks are logged and swallowed.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

public class NoteTransDialog extends Dialog {
	private final static String TAG = "Note4transDialog";
	/**
	 * Read at click time, so it can be set after construction; when null, submit does nothing.
	 */
	SubmitListener submitListener;

	private EditText noteEdit;
	private Button submitButton;
	private Button sendButton;

	private Button closeButton;

	public void setSubmitListener(SubmitListener submitListener) {
		this.submitListener = submitListener;
	}

	private Context context;
	private SharePreferenceUtil spUtil;
	private Button cancelButton;
	CancelListener cancelListener;
	private TextView titleText;
	public void setCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	public NoteTransDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		try {
			// The title feature is removed before setContentView, the order Android requires for
			// window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			View view = View.inflate(context, R.layout.yjb_trans_note_dialog, null);
			setContentView(view);
			this.context = context;
			noteEdit = (EditText) view.findViewById(R.id.edit_note);
			cancelButton=(Button)view.findViewById(R.id.cancel);
			submitButton=(Button)view.findViewById(R.id.submit);
			spUtil = YjbApplication.getInstance().getSpUtil();
			// Must come after the buttons are looked up, since it attaches listeners to them.
			setClickListeners();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}

	}

	private void setClickListeners() {
		try {
		
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (submitListener != null) {
							// Surrounding whitespace is trimmed before delivery, e.g. "  hi "
							// arrives as "hi".
							submitListener.onSubmit(NoteTransDialog.this, noteEdit.getText().toString().trim());
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
					}
				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (cancelListener != null) {
							cancelListener.onCancel(NoteTransDialog.this);
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
					}
				}
			});
		
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}

	}
	
	public interface SubmitListener {
		void onSubmit(NoteTransDialog dialog,String text);
	}
	public interface CancelListener {
		void onCancel(NoteTransDialog dialog);
	}
	
	



}
