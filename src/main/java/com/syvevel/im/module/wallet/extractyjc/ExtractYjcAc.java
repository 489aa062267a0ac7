/*
 * Shows the user's coin balance and the amount not yet arrived, both loaded from the user
 * endpoint, and routes the submit button by the returned bind status. Status "0" opens a dialog
 * that shows a download address, with a long-press copy popup and a button to the scan-bind
 * screen. Status "1" goes straight to the address screen. loadUserInfo runs from both onCreate and
 * onResume, so the fields refresh whenever the activity comes back to the front. onDestroy cancels
 * the request held in userRequest.
 */
package com.syvevel.im.module.wallet.extractyjc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.yjbwallet.YJBCoinDetailAc;
import com.syvevel.net.GetPhoneGoldValRequest;

public class ExtractYjcAc extends Activity implements View.OnClickListener {

    private String TAG = ExtractYjcAc.class.getSimpleName();
    private GetPhoneGoldValRequest userRequest;
    private ImageView backImage;
    private TextView coinNumText, detailText, notArrivedText;
    private Button submitButton;
    /**
     * Both come from the last successful load and stay null until then; while null, submit does
     * nothing.
     */
    private String bindStatus, downUrl;
    PopupWindow copyAddrPopup;
    /**
     * Shared between the long-click and touch listeners on the address text. It decides whether
     * the finger-up that ends a press is consumed.
     */
    boolean allowDismiss = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces portrait, and skips the call when portrait is already requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_yjc);
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.extract_coin_back);
        coinNumText = (TextView) findViewById(R.id.extract_coin_num);
        detailText = (TextView) findViewById(R.id.extract_coin_detail);
        notArrivedText = (TextView) findViewById(R.id.extract_coin_not);
        submitButton = (Button) findViewById(R.id.extract_coin_sub);
        backImage.setOnClickListener(this);
        detailText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extract_coin_back:
                finish();
                break;
            case R.id.extract_coin_detail:
                Intent detailIntent = new Intent(ExtractYjcAc.this, YJBCoinDetailAc.class);
                startActivity(detailIntent);
                break;
            case R.id.extract_coin_sub:
                // The two status checks are independent. Any value other than "0" or "1" makes
                // submit do nothing.
                if ("0".equals(bindStatus)) {
                    final Dialog dialog = new Dialog(this);
                    View dialogView = getLayoutInflater().inflate(R.layout.layout_extract_yjc_bind_dialog, null);
                    final TextView addrText = (TextView) dialogView.findViewById(R.id.extract_coin_bind_addr);
                    Button cancle = (Button) dialogView.findViewById(R.id.extract_coin_bind_cancle);
                    Button sub = (Button) dialogView.findViewById(R.id.extract_coin_bind_sub);
                    addrText.setText(downUrl);
                    dialog.show();
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // ColorDrawable(0) is fully transparent, so only dialogView's own background
                    // shows.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(layoutParams);
                    dialog.setContentView(dialogView);
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    // Confirming closes the dialog first, then opens the scan-bind screen.
                    sub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            Intent scanIntent = new Intent(ExtractYjcAc.this, ExtractYjcScanBindAc.class);
                            startActivity(scanIntent);
                        }
                    });
                    addrText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View arg0) {
                            // Set to true so the touch listener below consumes the finger-up that
                            // ends this long press.
                            allowDismiss = true;
                            View view = LayoutInflater.from(ExtractYjcAc.this).inflate(R.layout.layout_extract_yjc_copy_addr_popu, null);
                            LinearLayout popuLayout = (LinearLayout) view.findViewById(R.id.extract_coin_copy_addr);
                            Button popuButton = (Button) view.findViewById(R.id.btn_extract_coin_copy_addr);
                            // Passing true makes the popup focusable so it takes touches. A
                            // background drawable is set because PopupWindow needs one on older
                            // platform versions to close on outside taps.
                            copyAddrPopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                            copyAddrPopup.setBackgroundDrawable(new BitmapDrawable());
                            // Measuring with UNSPECIFIED specs gives the popup content its natural
                            // size before it is shown, and the offsets below need that size.
                            view.measure(View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED), View
                                    .MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED));
                            //动态计算popuwindow的内容宽高
                            int[] loc = new int[2];
                            arg0.getLocationOnScreen(loc);
                            // Centers the popup horizontally over the text. A popup 200px wide
                            // over text 600px wide gives xPos (600-200)/2 = 200.
                            int xPos = Math.abs(copyAddrPopup.getContentView().getMeasuredWidth() -
                                    addrText.getWidth()) / 2;

                            // showAsDropDown places the popup below the anchor, so shifting it up
                            // by the popup height plus the text height puts it just above the
                            // text. A popup 80px high over text 40px high gives yPos -120, which
                            // puts the popup's top 80px above the text's top.
                            int yPos = -(copyAddrPopup.getContentView().getMeasuredHeight() +
                                    addrText.getHeight());
                            PopupWindowCompat.showAsDropDown(copyAddrPopup, addrText, xPos, yPos, Gravity.START);
                            popuButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClipboardManager cm = (ClipboardManager) getSystemService(Context
                                            .CLIPBOARD_SERVICE);
                                    // Copies the same downUrl shown in the dialog, then closes the
                                    // popup.
                                    cm.setText(downUrl);
                                    Toast.makeText(ExtractYjcAc.this, "已复制", Toast.LENGTH_SHORT).show();
                                    copyAddrPopup.dismiss();
                                }
                            });
                            // Returning false leaves the long press unconsumed. The touch listener
                            // handles the matching finger-up.
                            return false;
                        }
                    });
                    addrText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // After a long press, returning true on ACTION_UP swallows the event,
                            // so the text does not also handle it as a tap. Each ACTION_DOWN
                            // resets the flag, so ordinary taps pass through.
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                return allowDismiss;
                            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                allowDismiss = false;
                            }
                            return false;
                        }
                    });
                }
                if ("1".equals(bindStatus)) {
                    Intent extractIntent = new Intent(ExtractYjcAc.this, ExtractYjcAddrAc.class);
                    startActivity(extractIntent);
                }
                break;
        }
    }

    private void loadUserInfo() {
        // Each call builds a new request and overwrites userRequest, so only the most recent
        // request can be cancelled.
        userRequest = new GetPhoneGoldValRequest(YjbApplication.getInstance()
                .getSpUtil().getUserIdentifier(), "1", YjbApplication.getInstance()
                .getSpUtil().getUserId(), "Android", "api/user.php");
        userRequest.setSuccessListener(new GetPhoneGoldValRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The fields sit inside the "data" object. zonenum and tel are read but not
                    // kept. Any exception from parsing or from a null value is caught and logged,
                    // and the views keep their previous text.
                    String str = JsonHelper.getString2(response, "data");
                    String gold_val = JsonHelper.getString2(str, "gold");
                    String freezeGoldVal = JsonHelper.getString2(str, "freeze_gold");
                    JsonHelper.getString2(str, "zonenum");
                    JsonHelper.getString2(str, "tel");
                    bindStatus = JsonHelper.getString2(str, "status");
                    downUrl = JsonHelper.getString2(str, "down_url");
                    // A balance of exactly "0" is shown as "0.0000". Any other string is shown as
                    // returned.
                    coinNumText.setText(gold_val.equals("0") ? "0.0000" : gold_val);
                    // A frozen amount of "0" is shown as 0.00 after the label. Any other value is
                    // shown as returned.
                    notArrivedText.setText(!freezeGoldVal.equals("0") ? "未到账：" + freezeGoldVal : "未到账：0.00");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "onSuccess Exception=" + e.toString());
                }
            }
        });
        userRequest.setErrorListener(new GetPhoneGoldValRequest.ErrorListener() {

            @Override
            public void onError(String response) {
                try {
                    // Errors are only logged, and the screen keeps its previous values.
                    String str = JsonHelper.getString2(response, "message");
                    Logger.e(TAG, "setError message=" + str);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "setError Exception=" + e.toString());
                }
            }
        });
        userRequest.startRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions thrown while starting the reload are logged instead of ending the resume.
        try {
            loadUserInfo();
        } catch (Exception e1) {
            Logger.e(TAG, e1.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps late callbacks from writing to views after the activity is gone. The
        // field is then cleared.
        if (userRequest != null) {
            userRequest.cancelRequest();
            userRequest = null;
        }
    }
}
