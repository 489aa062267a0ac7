/*
 * Shows a coin address passed in the "addr" extra and lets the user copy it: a long press
 * highlights the address and opens a popup with a copy button placed just above it. Copying puts
 * the address on the clipboard, shows a toast and dismisses the popup, and both that path and the
 * dismiss listener reset the highlight.
 */
package com.syvevel.im.module.mining.extractmonero;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class CoinAddrCopyAc extends Activity {
    private ImageView backButton;
    private TextView addrText;
    private PopupWindow copyPopup;
    private String addr;

    private String TAG = CoinAddrCopyAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs before setContentView so whatever language change it makes is in place when the
        // layout's strings are inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.layout_coin_addr_copy);

        backButton=findViewById(R.id.coin_addr_back);
        addrText=findViewById(R.id.tv_coin_addr);
        addr=getIntent().getStringExtra("addr");
        Logger.log(TAG,"addr="+addr);
        addrText.setText(addr);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /*长按地址弹出复制按钮*/
        addrText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                View customView = LayoutInflater.from(CoinAddrCopyAc.this).inflate(R.layout.layout_extract_yjc_copy_addr_popu, null);
                final Button copyButton = customView.findViewById(R.id.btn_extract_coin_copy_addr);
                addrText.setBackgroundColor(Color.parseColor("#c7c7c5"));
                // Each long press builds a new popup and replaces the field; focusable is true so
                // the popup takes touches and the back key.
                copyPopup = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // A background drawable is set so that touches outside the popup dismiss it.
                copyPopup.setBackgroundDrawable(new BitmapDrawable());
                copyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        addrText.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                });
                // Measuring with 0, which is MeasureSpec.UNSPECIFIED, gives the content its
                // natural size before it is shown, so the offsets below can use it.
                customView.measure(0, 0);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                /*弹窗显示在地址上方*/
                int xpos = Math.abs(copyPopup.getContentView().getMeasuredWidth() - addrText.getWidth()) / 2;
                // showAsDropDown anchors below the address, so shifting up by popup height plus
                // address height puts it on top: 60 + 40 gives -100, leaving the popup's bottom at
                // the address's top.
                int yPos = -(copyPopup.getContentView().getMeasuredHeight() + addrText.getHeight());
                PopupWindowCompat.showAsDropDown(copyPopup, addrText, xpos, yPos, Gravity.START);

                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager cmb = (ClipboardManager)CoinAddrCopyAc.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(addr);
                        Toast.makeText(CoinAddrCopyAc.this, CoinAddrCopyAc.this.getResources().getString(R.string.replicating), Toast.LENGTH_SHORT).show();
                        addrText.setBackgroundColor(Color.parseColor("#ffffff"));
                        copyPopup.dismiss();
                    }
                });

                // Returning false leaves the long press unconsumed, so other handlers on the view
                // may still react to it.
                return false;
            }
        });

    }
}
