/*
 * Drives a red-packet composing form. It binds the give_red_packet views and routes clicks on
 * seven of them through a single onClick switch. Two boolean flags hold the form state:
 * advertChecked shows or hides the advert section (checkbox image, advert money text, advert and
 * link layouts), and luckyMode swaps the labels on the type switch and the amount caption. Each
 * toggle clears the count and amount inputs, so numbers typed in one mode don't carry into the
 * other. The back and account cases close the screen, the account case opening MyAccountActivity
 * first, and ids with no case reach default and change nothing.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.wallet.cashvalue.MyAccountActivity;
import com.syvevel.im.utils.SharePreferenceUtil;

public class SendSystemRedpacketAc extends Activity implements View.OnClickListener {


    private ImageView backImage,advertCheckbox,advertImage;
    private TextView moneyText;
    private TextView advertMoneyText,changeText,totalLabel;
    private Button  changeButton,agreementButton,sendButton,myAccountButton;
    private EditText numInput,moneyInput,msgInput,linkInput;
    private LinearLayout advertLayout,changeLayout,linkLayout;
    private RelativeLayout numLayout;
    private String logTag = "SendSystemRedpacketAc";
    private SharePreferenceUtil redpacketHelper;
    /**
     * Starts false, so the first checkbox tap takes the branch that shows the advert section.
     */
    private boolean advertChecked = false;
    /**
     * Starts false and nothing reads saved state, so onCreate always labels the screen from the
     * first branch below.
     */
    private boolean luckyMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.give_red_packet);
        backImage = (ImageView) findViewById(R.id.give_redpacket_back);
        moneyText = (TextView) findViewById(R.id.give_redpacket_money);
        advertCheckbox = (ImageView) findViewById(R.id.give_redpacket_advert_checkbox);
        advertMoneyText = (TextView) findViewById(R.id.give_redpacket_advert_money);
        numInput = (EditText) findViewById(R.id.give_redpacket_edit_num);
        moneyInput = (EditText) findViewById(R.id.give_redpacket_edit_money);
        changeButton = (Button) findViewById(R.id.give_redpacket_btn_change);
        changeText = (TextView) findViewById(R.id.give_redpacket_tv_change);
        msgInput = (EditText) findViewById(R.id.give_redpacket_edit_msg);
        advertImage = (ImageView) findViewById(R.id.give_redpacket_image_advert);
        advertLayout = (LinearLayout) findViewById(R.id.give_redpacket_lin_advert);
        linkLayout = (LinearLayout) findViewById(R.id.give_redpacket_lin_link);
        linkInput = (EditText) findViewById(R.id.give_redpacket_edit_link);
        agreementButton = (Button) findViewById(R.id.give_redpacket_btn_agreement);
        sendButton = (Button) findViewById(R.id.give_redpacket_btn_send);
        myAccountButton = (Button) findViewById(R.id.give_redpacket_myaccount);
        totalLabel = (TextView) findViewById(R.id.tv_give_redpacket);
        numLayout = (RelativeLayout) findViewById(R.id.give_redpacket_edit_num_layout);
        changeLayout = (LinearLayout) findViewById(R.id.give_redpacket_tv_change_layout);

        // Sets the initial pair of labels on changeButton and changeText before any tap; the
        // onClick branch for the same state reuses this pair.
        if (!luckyMode) {
            changeButton.setText("普通红包");
            changeText.setText("手气红包");
        } else {
            changeButton.setText("手气红包");
            changeText.setText("普通红包");
        }

        // advertImage, agreementButton and sendButton share this listener but have no case in
        // onClick, so their clicks reach default.
        backImage.setOnClickListener(this);
        advertCheckbox.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        advertImage.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        myAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.give_redpacket_back:
                finish();
                break;

            case R.id.give_redpacket_myaccount:
                // The form is finished after starting the account screen, so going back from that
                // screen does not return here.
                startActivity(new Intent(SendSystemRedpacketAc.this, MyAccountActivity.class));
                finish();
                break;
            case R.id.give_redpacket_advert_checkbox:
                // Trace: advertChecked false → checked image shown, advert money text and both
                // layouts made visible, inputs cleared, flag set true; the next tap hides them
                // again and resets the flag.
                if(!advertChecked)
                {
                    advertCheckbox.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_pressed);
                    advertMoneyText.setVisibility(View.VISIBLE);
                    advertLayout.setVisibility(View.VISIBLE);
                    linkLayout.setVisibility(View.VISIBLE);
                    // Passing null to setText empties the field.
                    numInput.setText(null);
                    moneyInput.setText(null);
                    advertChecked = true;

                }
                else
                {
                    // numInput is re-enabled only in this hide branch; the show branch above does
                    // not change its enabled state.
                    numInput.setEnabled(true);
                    numInput.setText(null);
                    moneyInput.setText(null);
                    advertCheckbox.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_normal);
                    advertMoneyText.setVisibility(View.GONE);
                    advertLayout.setVisibility(View.GONE);
                    linkLayout.setVisibility(View.GONE);
                    advertChecked = false;
                }
                break;
            // Trace: luckyMode false → inputs cleared, totalLabel set to the total-amount caption,
            // luckyMode true; the next tap sets the per-packet caption and returns luckyMode to
            // false.
            case R.id.give_redpacket_btn_change:
                if (!luckyMode) {
                    numInput.setText(null);
                    moneyInput.setText(null);
                    changeButton.setText("普通红包");
                    changeText.setText("手气红包");
                    totalLabel.setText("总金额");
                    luckyMode = true;
                } else {
                    numInput.setText(null);
                    moneyInput.setText(null);
                    changeButton.setText("手气红包");
                    changeText.setText("普通红包");
                    totalLabel.setText("单个金额");
                    luckyMode = false;
                }
                break;
            default:
               break;
        }
    }
}
