/*
 * Toast that shows text in the app's own show_msg_toast layout instead of the default look;
 * showMessage sets the text and shows it.
 */
package com.syvevel.customView;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.R;

public class MessageToast extends Toast {
    private TextView messageView;

    public MessageToast(Context context) {
        super(context);
        // 0 is Toast.LENGTH_SHORT.
        super.setDuration(0);
        View v = View.inflate(context, R.layout.show_msg_toast, null);
        super.setView(v);
        messageView = (TextView) v.findViewById(R.id.show_toast);
    }

    public void showMessage(String message) {
        messageView.setText(message);
        show();
    }

}
