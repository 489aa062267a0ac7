/*
 * Shows a popup of mining shortcuts anchored to a view and opens the chosen mining screen. The
 * constructor only stores the layout, anchor and offsets. show() inflates the layout, wires one
 * shared click listener to its three buttons, then builds and displays the PayPasswordDialog and
 * keeps it so a click can close it. Each click dismisses the popup first and then starts the
 * matching activity with the signed-in user's details read from the shared preferences.
 */
package com.tools;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.mining.MoneroMiningAc;
import com.syvevel.im.module.mining.YjcMiningAc;
import com.syvevel.im.utils.SharePreferenceUtil;

public class MiningPopup {

    private static final String TAG = MiningPopup.class.getSimpleName();

    private Context context;
    private int layoutId;
    private PayPasswordDialog popupWindow;
    private View anchorView;
    private int xOffset;
    private int yOffset;

    private SharePreferenceUtil spUtil;

    public MiningPopup(Context context, int layoutId, View anchorView, int xOffset, int yOffset) {
        this.context = context;
        spUtil = YjbApplication.getInstance().getSpUtil();

        this.layoutId = layoutId;
        this.anchorView = anchorView;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void show() {
        View view;

        view = LayoutInflater.from(this.context).inflate(this.layoutId, null);
        this.bindClickListeners(view);
        // popupWindow is assigned only here, after the listeners exist, so it stays null until
        // show() has run once.
        this.popupWindow = new PayPasswordDialog.BinderPoolStub(this.context).setView(view).create().showAt(this.anchorView, this.xOffset, this.yOffset);
    }

    private void bindClickListeners(View view) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissal comes before the switch, so every button closes the popup, including
                // the customer-service one, which does nothing else.
                if (popupWindow != null) {
                    popupWindow.dismissPopup();
                }

                switch (v.getId()) {
                    case R.id.popup_xmr_mining:
                        Intent intent_xmr = new Intent(context, MoneroMiningAc.class);
                        // user_name is filled from getUserId() and user_id from
                        // getUserIdentifier(), the same pairing used for the other mining screen
                        // below.
                        intent_xmr.putExtra("user_name", YjbApplication.getInstance().getSpUtil().getUserId());
                        intent_xmr.putExtra("user_id", YjbApplication.getInstance().getSpUtil().getUserIdentifier());
                        intent_xmr.putExtra("api_token", YjbApplication.getInstance().getSpUtil().getToken());
                        context.startActivity(intent_xmr);
                        break;
                    case R.id.popup_yjc_mining:
                        Intent intent_yjc = new Intent(context, YjcMiningAc.class);
                        intent_yjc.putExtra("user_name", YjbApplication.getInstance().getSpUtil().getUserId());
                        intent_yjc.putExtra("user_id", YjbApplication.getInstance().getSpUtil().getUserIdentifier());
                        intent_yjc.putExtra("api_token", YjbApplication.getInstance().getSpUtil().getToken());
                        // Only the YJC screen gets a mode extra, fixed at the string "0".
                        intent_yjc.putExtra("mode", "0");
                        context.startActivity(intent_yjc);
                        break;
                    case R.id.popup_customer_service:

                        break;
                    default:
                        break;
                }
            }
        };
        view.findViewById(R.id.popup_yjc_mining).setOnClickListener(onClickListener);
        view.findViewById(R.id.popup_xmr_mining).setOnClickListener(onClickListener);
        view.findViewById(R.id.popup_customer_service).setOnClickListener(onClickListener);
    }



}
