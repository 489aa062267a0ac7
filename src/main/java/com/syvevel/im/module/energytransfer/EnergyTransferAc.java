/*
 * Shows the user's energy balance and routes taps on the friend and card entries by a real-name
 * status string read from the server. Each onResume builds two presenters with this activity as
 * their callback, one for the balance and one for auth info. Their callbacks fill the energy and
 * status fields, and the click listeners read those fields at tap time. Status "1" and "4" open
 * dialogs whose button leads to RealNameEditInfo, "2" opens a dialog that only closes itself, and
 * "3" opens a transfer screen when a balance string is present. Every dialog is kept in the one
 * shared dialog field, and each tap overwrites it.
 */
package com.syvevel.im.module.energytransfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.Im.EnergyTransToCardOilPresenter;
import com.syvevel.im.Presenter.Im.view.EnergyTransToCardOilView;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.certification.RealNameEditInfo;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * Energy balance screen. It shows the balance and sends the user to friend or card transfer, gated
 * by the real-name status from an auth-info request. onAuthInfoLoaded and onAuthInfoFailed handle
 * the auth-info reply; onEnergyTransToCardOilDone and onEnergyTransToCardOilFailed handle the
 * balance reply.
 */
public class EnergyTransferAc extends Activity implements EnergyTransToCardOilView, GetAuthInfoCallback {

    private ImageView backButton;
    private Button historyButton;
    private TextView energyText;
    private RelativeLayout cardLayout;
    private RelativeLayout friendLayout;
    private String logTag = "EnergyTransferAc";
    /**
     * Balance text from the last balance reply. It is null before any reply and after a failed
     * one. The entry listeners only test it for emptiness, so a balance of "0" still counts as
     * present.
     */
    private String energy;

    private GetAuthInfoPresenter userPresenter;
    private String userId;
    private EnergyTransToCardOilPresenter propertyPresenter;
    /**
     * Supplies the user identifier and id passed to both presenters. It is assigned in onCreate,
     * which runs before the first onResume reads it.
     */
    private SharePreferenceUtil spUtils;
    /**
     * The most recent real-name dialog. Each branch assigns a new Dialog here before showing it,
     * and the dialog buttons read this field when tapped, so they dismiss whichever dialog was
     * built last.
     */
    private Dialog dialog;
    private String idNo;
    private String realName;
    /**
     * Stays null until onAuthInfoLoaded parses a reply. Until then the card entry ignores taps and the
     * friend entry can only show the low-energy toast.
     */
    private String status;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is requested only when some other orientation is currently requested, which
        // avoids a redundant call.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.energy_transfer);
        backButton = (ImageView) findViewById(R.id.energy_transfer_back);
        historyButton = (Button) findViewById(R.id.energy_transfer_history);
        energyText = (TextView) findViewById(R.id.energy_transfer_num);
        friendLayout = (RelativeLayout) findViewById(R.id.rl_energy_reansfer_friend);
        cardLayout = (RelativeLayout) findViewById(R.id.rl_energy_reansfer_card);
        spUtils = YjbApplication.getInstance().getSpUtil();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EnergyTransferAc.this, EnergyTransHistoryAc.class));
            }
        });

        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Status is checked before the balance, so "1" and "2" show their dialog even
                    // when a balance is present.
                    if ("1".equals(status)) {
                        LayoutInflater layoutInflater = getLayoutInflater();
                        // The layout is inflated without a parent, so layout params on its root
                        // element are not applied.
                        View dialogView = layoutInflater.inflate(R.layout.cash_unin_realname_dialog, null);
                        Button go = (Button) dialogView.findViewById(R.id.cash_unin_realname_dialog);
                        go.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The edit screen is started first, and then the dialog held in
                                // the shared field is dismissed.
                                startActivity(new Intent(EnergyTransferAc.this, RealNameEditInfo.class));
                                dialog.dismiss();
                            }
                        });
                        // The button listener above is attached before this assignment, which
                        // works because it reads the dialog field only when tapped, after this
                        // line has run.
                        dialog = new Dialog(EnergyTransferAc.this);
                        Window win = dialog.getWindow();
                        WindowManager.LayoutParams lp = win.getAttributes();
                        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's
                        // own background shows.
                        win.setBackgroundDrawable(new ColorDrawable(0));
                        win.setGravity(Gravity.CENTER);
                        win.setAttributes(lp);
                        dialog.setContentView(dialogView);
                        dialog.show();//显示对话框
                    } else if ("2".equals(status)) {
                        LayoutInflater layoutInflater = getLayoutInflater();
                        View dialogView = layoutInflater.inflate(R.layout.cash_unin_realname_dialog2, null);
                        Button go = (Button) dialogView.findViewById(R.id.cash_unin_realname_dialog2);
                        go.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For status "2" the button only closes the dialog and offers no
                                // onward screen.
                                dialog.dismiss();
                            }
                        });
                        dialog = new Dialog(EnergyTransferAc.this);
                        Window win = dialog.getWindow();
                        WindowManager.LayoutParams lp = win.getAttributes();
                        win.setBackgroundDrawable(new ColorDrawable(0));
                        win.setGravity(Gravity.CENTER);
                        win.setAttributes(lp);
                        dialog.setContentView(dialogView);
                        dialog.show();//显示对话框

                    } else {
                        // The "3" and "4" checks are separate ifs rather than else-if. A status
                        // can equal at most one of them, so at most one block runs.
                        if ("3".equals(status)) {
                            // Example: energy "0" is not empty, so the friend list opens, while
                            // null or "" shows the toast instead.
                            if (TextUtils.isEmpty(energy)) {
                                Toast.makeText(EnergyTransferAc.this, "能量不足", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(EnergyTransferAc.this, EnergyTransferFriendListAc.class);
                                startActivity(intent);
                            }
                        }
                        if ("4".equals(status)) {
                            LayoutInflater layoutInflater = getLayoutInflater();
                            View dialogView = layoutInflater.inflate(R.layout.cash_unin_realname_dialog3, null);
                            Button button = (Button) dialogView.findViewById(R.id.cash_unin_realname_dialog3);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(EnergyTransferAc.this, RealNameEditInfo.class));
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });
                            dialog = new Dialog(EnergyTransferAc.this);
                            Window win = dialog.getWindow();
                            WindowManager.LayoutParams lp = win.getAttributes();
                            win.setBackgroundDrawable(new ColorDrawable(0));
                            win.setGravity(Gravity.CENTER);
                            win.setAttributes(lp);
                            dialog.setContentView(dialogView);
                            dialog.show();//显示对话框
                        }
                        // Runs for every status other than "1" to "4", including null before the
                        // auth reply arrives.
                        if (!"3".equals(status) && !"4".equals(status) && (TextUtils.isEmpty(energy))) {
                            Toast.makeText(EnergyTransferAc.this, "能量不足", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                    // Any exception while building a dialog or starting a screen is logged and the
                    // tap is dropped, leaving the screen as it was.
                    Logger.log(logTag, e.toString());
                }
            }
        });


        // Mirrors the friend listener, except that status "3" opens EnergyTransferToCardAc and no
        // fallback toast follows for other statuses.
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if ("1".equals(status)) {
                        LayoutInflater layoutInflater = getLayoutInflater();
                        View dialogView = layoutInflater.inflate(R.layout.cash_unin_realname_dialog, null);
                        Button go = (Button) dialogView.findViewById(R.id.cash_unin_realname_dialog);
                        go.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(EnergyTransferAc.this, RealNameEditInfo.class));
                                dialog.dismiss();
                            }
                        });
                        dialog = new Dialog(EnergyTransferAc.this);
                        Window win = dialog.getWindow();
                        WindowManager.LayoutParams lp = win.getAttributes();
                        win.setBackgroundDrawable(new ColorDrawable(0));
                        win.setGravity(Gravity.CENTER);
                        win.setAttributes(lp);
                        dialog.setContentView(dialogView);
                        dialog.show();//显示对话框
                    } else if ("2".equals(status)) {
                        LayoutInflater layoutInflater = getLayoutInflater();
                        View dialogView = layoutInflater.inflate(R.layout.cash_unin_realname_dialog2, null);
                        Button go = (Button) dialogView.findViewById(R.id.cash_unin_realname_dialog2);
                        go.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog = new Dialog(EnergyTransferAc.this);
                        Window win = dialog.getWindow();
                        WindowManager.LayoutParams lp = win.getAttributes();
                        win.setBackgroundDrawable(new ColorDrawable(0));
                        win.setGravity(Gravity.CENTER);
                        win.setAttributes(lp);
                        dialog.setContentView(dialogView);
                        dialog.show();//显示对话框

                    } else {
                        if ("3".equals(status)) {
                            if (TextUtils.isEmpty(energy)) {
                                Toast.makeText(EnergyTransferAc.this, "能量不足", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(EnergyTransferAc.this, EnergyTransferToCardAc.class);
                                startActivity(intent);
                            }
                        }
                        if ("4".equals(status)) {
                            LayoutInflater layoutInflater = getLayoutInflater();
                            View dialogView = layoutInflater.inflate(R.layout.cash_unin_realname_dialog3, null);
                            Button button = (Button) dialogView.findViewById(R.id.cash_unin_realname_dialog3);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(EnergyTransferAc.this, RealNameEditInfo.class));
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });
                            dialog = new Dialog(EnergyTransferAc.this);
                            Window win = dialog.getWindow();
                            WindowManager.LayoutParams lp = win.getAttributes();
                            win.setBackgroundDrawable(new ColorDrawable(0));
                            win.setGravity(Gravity.CENTER);
                            win.setAttributes(lp);
                            dialog.setContentView(dialogView);
                            dialog.show();//显示对话框
                        }
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
            }
        });
    }

    @Override
    public void onAuthInfoLoaded(String data) {
        try {
            Logger.log(logTag, "showGetAuthInfoSuccess message=" + JsonHelper.getString2(data,"message"));
            // The "data" value is read as a string and parsed again for each field. Example: a
            // reply {"data":{"status":"3"}} leaves status as "3", which both listeners read on
            // their next tap.
            status = JsonHelper.getString2(JsonHelper.getString2(data,"data"),"status");
            idNo = JsonHelper.getString2(JsonHelper.getString2(data,"data"),"id_no");
            realName = JsonHelper.getString2(JsonHelper.getString2(data,"data"),"real_name");

            // The reference is dropped once the reply is handled. A new presenter is built on the
            // next resume.
            if (userPresenter != null) {
                userPresenter = null;
            }

        } catch (Exception e) {
            // Fields assigned before the failing lookup keep their new values. For example, if the
            // id_no lookup throws, status has already been updated.
            if (userPresenter != null) {
                userPresenter = null;
            }
            e.printStackTrace();
        }


    }

    @Override
    public void onAuthInfoFailed(String data) {
        try {
            // Nothing is retried until the next resume, so status keeps its last value until then.
            Logger.log(logTag, "showGetAuthInfoError message=" + JsonHelper.getString2(data,"message"));
            if (userPresenter != null) {
                userPresenter = null;
            }
        } catch (Exception e) {
            if (userPresenter != null) {
                userPresenter = null;
            }
            e.printStackTrace();
        }

    }

    @Override
    public void onEnergyTransToCardOilDone(String data) {
        try {
            Logger.log(logTag, "showEnergyTransToCardOilSuccess rs=" + data);
            Logger.log(logTag, "showEnergyTransToCardOilSuccess message=" + JsonHelper.getString2(data,"message"));
            // Example: {"data":{"energy":"12.5"}} yields "12.5" for both the field and the label.
            // A missing energy value ends up empty, and the label then shows the dash placeholder.
            energy = JsonHelper.getString2(JsonHelper.getString2(data,"data"), "energy");
            Logger.log(logTag, "energy=" + energy);
            energyText.setText(TextUtils.isEmpty(energy) ? "— —" : energy);

            if (propertyPresenter != null) {
                propertyPresenter = null;
            }
        } catch (Exception e) {
            // When the lookup throws, energy and the label keep whatever the previous reply left.
            if (propertyPresenter != null) {
                propertyPresenter = null;
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onEnergyTransToCardOilFailed(String data) {
        try {
            Logger.log(logTag, "showEnergyTransToCardOilSuccess message=" + JsonHelper.getString2(data,"message"));
            // The label and the energy field are both reset, so the entry checks see no balance.
            energy = null;
            energyText.setText("— —");

            if (propertyPresenter != null) {
                propertyPresenter = null;
            }
        } catch (Exception e) {
            if (propertyPresenter != null) {
                propertyPresenter = null;
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        //查询能量余额
        propertyPresenter = new EnergyTransToCardOilPresenter(EnergyTransferAc.this, spUtils.getUserIdentifier(), spUtils.getUserId(), "Android", "api/property.php");
        propertyPresenter.energyTransToCardOil();
        // Auth info is requested on every resume, so status is current after real-name editing.
        userPresenter = new GetAuthInfoPresenter(this, spUtils.getUserIdentifier(), spUtils.getUserId(), "Android", "api/user.php");
        // The two requests are independent. The listeners act on whichever of status and energy
        // have been set by tap time.
        userPresenter.execute();

    }
}
