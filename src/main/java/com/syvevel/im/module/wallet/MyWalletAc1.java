/*
 * Shows the user's wallet. It fetches the balance from the server and writes it into two text
 * fields, and it wires each tile to an activity for bank cards, other linked accounts, recharge,
 * QR receipt, red packets or finance. A "more" icon opens a bottom sheet dialog that is built anew
 * on each tap. A broadcast receiver is registered in onCreate and unregistered in onDestroy, so
 * another screen can close this one by sending the close action. The fetched balance is kept in a
 * field and handed to the recharge screen.
 */
package com.syvevel.im.module.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.WalletGridAdapter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.MenuItem2;
import com.syvevel.im.module.finance.ui.activity.wallet.FinanceAccountAc;
import com.syvevel.im.module.transmoney.ReceiveMoneyfromQrAc;
import com.syvevel.im.module.wallet.bindaccount.AddAlipayAc;
import com.syvevel.im.module.wallet.bindaccount.AddBankCardAc;
import com.syvevel.im.module.wallet.bindaccount.WalletPayPalAc;
import com.syvevel.im.module.wallet.cashvalue.MyAccountActivity;
import com.syvevel.im.module.wallet.redpacket.WalletRedpAc;
import com.syvevel.mgc.request.BalanceRequest;

public class MyWalletAc1 extends Activity {

    private ImageView walletBack;
    private ImageView walletMore;
    private LinearLayout bankCardLayout;
    private LinearLayout alipayLayout;
    private RelativeLayout changeLayout;
    private TextView changeText;
    private LinearLayout payLayout;
    private GridView walletGrid;
    private RelativeLayout jbcoinLayout;
    private TextView jbcoinText;
    private LinearLayout paypalLayout;

    /**
     * Labels come from the sports string array. The grid click handler picks a screen by comparing
     * titles with entries 0 and 1.
     */
    private String[] menuItems; // 菜单项目的数组
    private Dialog moreDialog;
    private Button paySafeButton;
    private Button billButton;
    private Button helpButton;
    private Button cancelButton;
    private BalanceRequest request;
    /**
     * Null until the balance request succeeds. It then holds the money field of the response's
     * data object as a string.
     */
    private String balance;
    private String tag = "MyWalletAc1";
    /**
     * Icons are in the same order as menuItems, so entry 0 is the red-packet tile and entry 1 the
     * finance tile.
     */
    private int[] menuIcons = {
            R.drawable.wallet_red_envelope_icon,
            R.drawable.wallet_financial_icon
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before setContentView, so the layout is inflated after the language change.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.my_wallet1);
        walletBack = (ImageView) this.findViewById(R.id.wallet_back);
        walletMore = (ImageView) this.findViewById(R.id.wallet_more);
        bankCardLayout = (LinearLayout) this.findViewById(R.id.lin_bank_card);
        alipayLayout = (LinearLayout) this.findViewById(R.id.lin_alpay);
        changeLayout = (RelativeLayout) this.findViewById(R.id.rl_change);
        changeText = (TextView) this.findViewById(R.id.wallet_change_text);
        payLayout = (LinearLayout) this.findViewById(R.id.lin_pay);

        walletGrid = (GridView) this.findViewById(R.id.wallet_gridView);

        jbcoinLayout = (RelativeLayout) this.findViewById(R.id.rl_jbcoin);
        jbcoinText = (TextView) this.findViewById(R.id.wallet_jbcoin_text);

        paypalLayout = (LinearLayout) this.findViewById(R.id.lin_paypal);

        menuItems = this.getResources().getStringArray(R.array.sports);

        //创建网格视图的适配器
        WalletGridAdapter walletAdapter = new WalletGridAdapter(menuItems, menuIcons, this);
        walletGrid.setAdapter(walletAdapter);
        // Lets another screen finish this activity by broadcasting this action. The receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_filter_action_close_transaction_activity");
        registerReceiver(closeReceiver, filter);
        //获取余额
        request = new BalanceRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/user.php");
        // The request carries the stored user identifier and user id, the platform name and the
        // api/user.php path. The success callback reads data.gold for the log and data.money as
        // the balance.
        request.setSuccessListener(new BalanceRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.log(tag, "gold===" + JsonHelper.getField(JsonHelper.getField(response, "data"), "gold"));
                    balance = JsonHelper.getField(JsonHelper.getField(response, "data"), "money");
                    Logger.log(tag, "balance===" + balance);
                    // Both the change tile and the coin tile show the same money value with a yuan
                    // sign; for example, money 12.50 shows ￥12.50. Any parse failure is logged,
                    // and the texts stay as laid out.
                    changeText.setText("￥" + balance);
                    jbcoinText.setText("￥" + balance);
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                }
            }
        });
        request.setErrorListener(new BalanceRequest.ErrorListener() {
            @Override
            public void onError(String response) {

            }
        });
        // Sent after both listeners are set, so a reply always finds them attached.
        request.send();

        walletBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        walletMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a fresh sheet and creates a new Dialog, replacing moreDialog.
                // The cancel and bill handlers dismiss whatever moreDialog holds, which is the
                // dialog built in this same tap.
                View cancleShare = getLayoutInflater().inflate(R.layout.my_wallet_dialog, null);
                paySafeButton = (Button) cancleShare.findViewById(R.id.my_wallet_dialog_paysafe);
                billButton = (Button) cancleShare.findViewById(R.id.my_wallet_dialog_bill);
                helpButton = (Button) cancleShare.findViewById(R.id.my_wallet_dialog_help);
                cancelButton = (Button) cancleShare.findViewById(R.id.my_wallet_dialog_cancle);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreDialog.dismiss();
                    }
                });
                billButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fully qualified name is needed because a class with the same simple
                        // name sits in this package.
                        startActivity(new Intent(MyWalletAc1.this,
                                com.syvevel.im.Presenter.Im.redpacket.TradeDetailsAc.class));
                        moreDialog.dismiss();
                    }
                });
                cancelButton.getPaint().setFakeBoldText(true);//加粗字体
                //创建一个全新的对话框
                moreDialog = new Dialog(MyWalletAc1.this);
                //在Dialog对话框中显示
                moreDialog.show();
                //获取Dialog窗口并且获取LayoutParams
                Window window = moreDialog.getWindow();
                // The window settings are changed after show(): a transparent background, anchored
                // to the bottom, at full width.
                WindowManager.LayoutParams params = window.getAttributes();
                //设置dialog窗口的背景颜色
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                //设置dialog出现的位置在屏幕底部
                window.setGravity(Gravity.BOTTOM);
                //设置dialog的宽度
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The sheet height is half the screen height; for example, a 1920-pixel-tall
                // display gives a 960-pixel sheet. The attributes are applied, and then the
                // inflated sheet is set as the content.
                WindowManager manage = MyWalletAc1.this.getWindowManager();
                //获取屏幕宽
                int width = manage.getDefaultDisplay().getWidth();
                //获取屏幕高度
                int height = manage.getDefaultDisplay().getHeight();
                //设置dialog高度为屏幕的一半
                params.height = height / 2;
                //设置dialog的属性
                window.setAttributes(params);
                //填充对话框的内容
                moreDialog.setContentView(cancleShare);
            }
        });
        bankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletAc1.this, AddBankCardAc.class));
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletAc1.this, AddAlipayAc.class));
            }
        });
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fetched balance to the recharge screen. If the tile is tapped before
                // the request succeeds, the extra is null.
                Intent toReChargeAc = new Intent(MyWalletAc1.this, MyAccountActivity.class);
                toReChargeAc.putExtra("balance", balance);
                startActivity(toReChargeAc);
            }
        });
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletAc1.this, ReceiveMoneyfromQrAc.class));
            }
        });
        jbcoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same screen as the change tile, but without the balance extra.
                startActivity(new Intent(MyWalletAc1.this, MyAccountActivity.class));
            }
        });
        paypalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletAc1.this, WalletPayPalAc.class));
            }
        });

        setupItemClickListener();
    }

    private void setupItemClickListener() {
        // Any exception while attaching the listener is logged rather than thrown out of onCreate.
        try {
            walletGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Only MenuItem2 items react, matched by title, so titles must equal the array
                    // strings exactly.
                    Object object = walletGrid.getItemAtPosition(position);

                    if (object instanceof MenuItem2) {
                        MenuItem2 item = (MenuItem2) object;
                        // menuItems[1] opens the finance account screen and menuItems[0] the
                        // red-packet screen. A title that matches neither does nothing.
                        if (item.getTitle().equals(menuItems[1])) {
                            startActivity(new Intent(MyWalletAc1.this, FinanceAccountAc.class));
                        }
                        if (item.getTitle().equals(menuItems[0])) {
                            startActivity(new Intent(MyWalletAc1.this, WalletRedpAc.class));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * Created when the activity object is built, before onCreate runs, so the registration in
     * onCreate always has a receiver. Any other action is ignored.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "intent_filter_action_close_transaction_activity":
                    finish();
                    break;
            }
        }
    };
}
