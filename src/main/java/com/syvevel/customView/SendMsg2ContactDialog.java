package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.log.Logger;

public class SendMsg2ContactDialog extends Dialog {
    private static final String TAG = "SendMsg2ContactDialog";
    private String data, contactName, phoneNumber;
    private TextView unopenText;
    private Context context;
    private Button cancelButton;
    private Button inviteButton;

    public SendMsg2ContactDialog(Context context, String contactName, String phoneNumber) {
        super(context, android.R.style.Theme_Dialog);

        // This call and the next run outside the try, so a failure in either escapes the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        try {
            this.contactName = contactName;
            this.phoneNumber = phoneNumber;
            View view = View.inflate(context, R.layout.add_friend_contant_dialog, null);
            setContentView(view);
            unopenText = (TextView) view.findViewById(R.id.add_friend_unopen);
            cancelButton = (Button) view.findViewById(R.id.add_friend_cancle);
            inviteButton = (Button) view.findViewById(R.id.add_friend_invite);
            // The contact name comes first, followed by the localized suffix from resources.
            unopenText.setText(contactName + this.context.getResources().getString(R.string.not_open_yjb));
            // Back and outside touches cannot close the dialog. Only cancel or a successful invite
            // dismisses it.
            setCancelable(false);
            setupClickListeners();
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }

    }

    private void setupClickListeners() {
        try{
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to
                        // phoneNumber. sms_body prefills the message with the recommendation
                        // string followed by the stored invite text.
                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse("smsto:" + phoneNumber));
                        intent.putExtra("sms_body",  context.getResources().getString(R.string.recom_yjb)
                                + YjbApplication.getInstance().getSpUtil().getInviteText());
                        context.startActivity(intent);
                        // Reached only if startActivity did not throw. When no app handles the
                        // intent, the error is logged and the dialog stays open.
                        dismiss();
                    } catch (Exception e) {
                        Logger.error(TAG,e.toString());
                    }

                }
            });
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }

    }
}
