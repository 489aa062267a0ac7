/*
 * Sells 30-day VIP mining through a single chain of callbacks. Tapping the pay row builds a bottom
 * sheet and sends a PriceTask. When that succeeds, it stores price and enables the open button.
 * The open button, with the agreement ticked, creates a CheckPayPwdPresenter. Its onFailure
 * callback handles the code 501 case by asking for the password. It then sends a BuyAutoVipTask
 * with the MD5 of the password and, on success, opens VipMineSuccessAc. The fields agreed, price,
 * payDialog, loadingDialog and openPresenter are shared across these callbacks, and each callback
 * path releases them.
 */
package com.syvevel.im.module.mining.vipmine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.async.BuyAutoVipTask;
import com.syvevel.async.PriceTask;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.EncryptUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Offer screen for 30-day VIP mining. Tapping the pay row opens a bottom sheet with the price. The
 * open button starts a pay-password check, and its result comes back through the CheckPayPwdView
 * callbacks onPayPwdChecked and onFailure.
 */
public class VipMineOpenAc extends Activity implements View.OnClickListener,CheckPayPwdView{
    private String TAG = VipMineOpenAc.class.getSimpleName();
    /**
     * Starts true and lives for the whole activity, so the choice carries over when the sheet is
     * closed and reopened.
     */
    private boolean agreed = true;
    private ImageView autoIcon;
    private ImageView freeIcon;
    private ImageView startIcon;
    private ImageView thirtyIcon;
    private ImageView backButton;
    private LinearLayout payLayout;
    /**
     * Replaced each time the pay row is tapped. The presenter callbacks dismiss it and set it to
     * null.
     */
    private Dialog payDialog;
    private SharePreferenceUtil spUtil;
    /**
     * A new presenter is created on each open tap. Every callback path sets it back to null.
     */
    private CheckPayPwdPresenter openPresenter;
    /**
     * Created only after a password is entered. The purchase callbacks dismiss it, and the
     * presenter callbacks also dismiss it and set it to null.
     */
    private LoadingDialog2 loadingDialog;
    private VipMinePwdDialog pwdDialog;
    /**
     * Set by the price success callback. It is read later for the password prompt and for the
     * money extra passed to the success screen.
     */
    private String price;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.vip_mine_open);
        backButton = (ImageView)findViewById(R.id.vip_mine_open_back);
        payLayout = (LinearLayout)findViewById(R.id.lin_vip_mine_open);

        autoIcon = (ImageView)findViewById(R.id.vip_mine_open_auto);
        freeIcon = (ImageView)findViewById(R.id.vip_mine_open_free);
        startIcon = (ImageView)findViewById(R.id.vip_mine_open_start);
        thirtyIcon = (ImageView)findViewById(R.id.vip_mine_open_thirty);

        spUtil = YjbApplication.getInstance().getSpUtil();

        // The back button, the pay row and all four icons are routed to this activity's onClick,
        // which switches on the view id.
        backButton.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        autoIcon.setOnClickListener(this);
        freeIcon.setOnClickListener(this);
        startIcon.setOnClickListener(this);
        thirtyIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vip_mine_open_back:
                finish();
                break;
            case R.id.lin_vip_mine_open:
                View dialogView = getLayoutInflater().inflate(R.layout.vip_mine_dialog,null);
                ImageView closeIcon = (ImageView)dialogView.findViewById(R.id.vip_mine_dialog_close);
                final TextView usernameText = (TextView)dialogView.findViewById(R.id.vip_mine_dialog_username);
                final TextView priceText = (TextView)dialogView.findViewById(R.id.vip_mine_dialog_price);
                final TextView originalPriceText = (TextView)dialogView.findViewById(R.id.vip_mine_dialog_oprice);
                final ImageView selectIcon = (ImageView)dialogView.findViewById(R.id.vip_mine_dialog_select);
                final Button openButton = (Button)dialogView.findViewById(R.id.vip_mine_dialog_open);
                // The open button stays off until the price success callback enables it, so no
                // password check can start before a price is known.
                openButton.setEnabled(false);

                payDialog = new Dialog(VipMineOpenAc.this);
                // The window is adjusted after show and before the content is set. It gets a fully
                // transparent background, bottom gravity and full screen width, which makes it
                // look like a bottom sheet.
                payDialog.show();
                Window window = payDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.BOTTOM);
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                WindowManager m  = getWindowManager();
                window.setAttributes(lp);
                payDialog.setContentView(dialogView);

                //设置原价中划线
                originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                // The username line displays the stored user id.
                usernameText.setText(spUtil.getUserId());
                // Every tap on the pay row builds a new sheet and sends a fresh price request.
                PriceTask task = new PriceTask(spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/mgcvip.php");
                task.setSuccessListener(new PriceTask.OnSuccessListener() {
                    @Override
                    public void onSuccess(String rs) {
                        Logger.log(TAG,"onSuccess rs=="+rs);
                        String result = JsonHelper.getString2(rs,"data");
                        // Kept in the field rather than a local variable, because the password
                        // prompt and the success screen need it later.
                        price = JsonHelper.getString2(result,"price");
                        String oprice = JsonHelper.getString2(result,"origin_price");
                        priceText.setText(price);
                        // Only the origin price is given the strike-through paint flag set above.
                        originalPriceText.setText("原价"+oprice+"元");
                        openButton.setEnabled(true);
                    }
                });
                task.setFailureListener(new PriceTask.OnFailureListener() {
                    @Override
                    public void onFailure(String rs) {
                        Logger.log(TAG,"onError rs=="+rs);
                        // On failure the button, already disabled, is also made unclickable, so no
                        // purchase can start from this sheet.
                        openButton.setClickable(false);
                    }
                });
                task.send();

                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payDialog.dismiss();
                    }
                });
                // The sheet is rebuilt on each tap, so its tick icon is set from the current
                // agreed value.
                selectIcon.setImageResource(agreed ? R.drawable.vip_mine_agreem_select : R.drawable.vip_mine_agreem_unselect);
                selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the shared flag and its icon together, so they always match.
                        if (agreed){
                            selectIcon.setImageResource(R.drawable.vip_mine_agreem_unselect);
                            agreed = false;
                        }else {
                            selectIcon.setImageResource(R.drawable.vip_mine_agreem_select);
                            agreed = true;
                        }
                    }
                });
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without agreement it only shows a toast; no presenter is created and no
                        // request is made.
                        if (!agreed){
                            Toast.makeText(VipMineOpenAc.this, "请同意VIP挖矿服务协议", Toast.LENGTH_SHORT).show();
                        }else {
                            // This activity is passed in as the CheckPayPwdView, so the result
                            // arrives in onPayPwdChecked or onFailure. The second argument is an
                            // empty string, and the endpoint is api/money.php.
                            openPresenter = new CheckPayPwdPresenter(VipMineOpenAc.this,YjbApplication.getInstance().getSpUtil().getUserIdentifier(),"",YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/money.php");
                            openPresenter.checkPayPwd();
                        }
                    }
                });
                break;
            // The four feature icons only show their own label as a toast.
            case R.id.vip_mine_open_auto:
                Toast.makeText(this, "自动挖矿", Toast.LENGTH_SHORT).show();
                break;
            case R.id.vip_mine_open_free:
                Toast.makeText(this, "自由切换", Toast.LENGTH_SHORT).show();
                break;
            case R.id.vip_mine_open_start:
                Toast.makeText(this, "立即开工", Toast.LENGTH_SHORT).show();
                break;
            case R.id.vip_mine_open_thirty:
                Toast.makeText(this, "30天有限期", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * On a successful check it only logs and closes the loading dialog and the pay sheet; the
     * purchase itself starts only from the code 501 branch of onFailure.
     */
    @Override
    public void onPayPwdChecked(String rs) {
        try {
            Logger.log(TAG, "showCheckPayPwdSuccess message=" + JsonHelper.getString2(rs, "message"));
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (payDialog != null) {
                payDialog.dismiss();
                payDialog = null;
            }
            if (openPresenter != null){
                openPresenter = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (openPresenter != null){
                openPresenter = null;
            }
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (openPresenter != null){
                openPresenter = null;
            }
        }
    }

    /**
     * Chooses what to do from the response. A raw "sendError" string means the request timed out.
     * Otherwise the JSON code picks the action: 201 or 202 shows a lockout dialog, 500 opens the
     * screen for setting a pay password, and 501 starts password entry. Any other code only runs
     * the cleanup.
     */
    @Override
    public void onFailure(String rs) {
        try {
            Logger.log(TAG, "showCheckPayPwdError message=" + JsonHelper.getString2(rs, "message"));
            // The isEmpty check makes contains safe on null and skips the code checks for a
            // transport error.
            if (!TextUtils.isEmpty(rs) && rs.contains("sendError")) {
                Toast.makeText(getApplicationContext(), "网络请求超时，请重试", Toast.LENGTH_SHORT).show();
            } else {
                // 输入错误次数
                if (JsonHelper.getString2(rs, "code").equals("201")) {
                    // The dialog's edit button is relabelled as cancel and only dismisses. The
                    // forget button opens ForgetPayPwdAc and leaves this dialog open.
                    View myView = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                    final TextView tv_check_pay_pwd_dialog = (TextView) myView.findViewById(R.id.tv_check_paypwd_dialog);
                    Button cancelBut = (Button) myView.findViewById(R.id.check_paypwd_dialog_edit);
                    Button submitBut = (Button) myView.findViewById(R.id.check_paypwd_dialog_forget);
                    tv_check_pay_pwd_dialog.setText("支付密码输入错误过多账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                    cancelBut.setText("取消");
                    final Dialog dlgOpinion = new Dialog(this);
                    dlgOpinion.show();
                    Window window = dlgOpinion.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(lp);
                    dlgOpinion.setContentView(myView);
                    cancelBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlgOpinion.dismiss();
                        }
                    });
                    submitBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VipMineOpenAc.this, ForgetPayPwdAc.class));
                        }
                    });

                }
                // 输入错误5次
                if (JsonHelper.getString2(rs, "code").equals("202")) {
                    // Same dialog as for code 201; only the message text differs.
                    View myView = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                    final TextView tv_check_pay_pwd_dialog = (TextView) myView.findViewById(R.id.tv_check_paypwd_dialog);
                    Button cancelBut = (Button) myView.findViewById(R.id.check_paypwd_dialog_edit);
                    Button submitBut = (Button) myView.findViewById(R.id.check_paypwd_dialog_forget);
                    tv_check_pay_pwd_dialog.setText("支付密码输入不正确，已错误5次，账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                    cancelBut.setText("取消");
                    final Dialog dlgOpinion = new Dialog(this);
                    dlgOpinion.show();
                    Window window = dlgOpinion.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(lp);
                    dlgOpinion.setContentView(myView);
                    cancelBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlgOpinion.dismiss();
                        }
                    });
                    submitBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VipMineOpenAc.this, ForgetPayPwdAc.class));
                        }
                    });

                }
                // 未设置支付密码
                if (JsonHelper.getString2(rs, "code").equals("500")) {
                    // Code 500 sends the user off to set a pay password. The cleanup below still
                    // closes the pay sheet.
                    startActivity(new Intent(this, SetPayPwdActivity.class));
                }
                // 输入支付密码
                if (JsonHelper.getString2(rs, "code").equals("501")){
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH counts from zero, so adding 1 turns January's value of 0 into
                    // 1 for display.
                    int month = calendar.get(Calendar.MONTH)+1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // price is whatever the last successful price request stored; the open
                    // button stays disabled until that request succeeds.
                    String message = "输入您的密码，从"+year+"年"+month+"月"+day+"日开始以¥"+price+"的价格购买为期30天的VIP挖矿";
                    // Held in a field so that the result listener can dismiss it.
                    pwdDialog = new VipMinePwdDialog(VipMineOpenAc.this,message);
                    pwdDialog.setListener(new VipMinePwdDialog.PwdResultListener() {
                        @Override
                        public void onPwdResult(String rs) {
                            // The password dialog is closed before the loading dialog is shown, so
                            // only one dialog is visible at a time.
                            pwdDialog.dismiss();
                            loadingDialog = new LoadingDialog2(VipMineOpenAc.this);
                            loadingDialog.setMessage("发送中,请稍后...");
                            loadingDialog.setCancelable(true);
                            loadingDialog.show();
                            Logger.log(TAG, "------------密码输入完成");
                            // Sends "30" as the term and the MD5 hash of the entered password
                            // rather than the raw text, to the same api/mgcvip.php endpoint used
                            // for the price.
                            BuyAutoVipTask task = new BuyAutoVipTask("30",EncryptUtils.md5(rs),YjbApplication.getInstance().getSpUtil().getUserIdentifier(),YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/mgcvip.php");
                            task.setSuccessListener(new BuyAutoVipTask.OnSuccessListener() {
                                @Override
                                public void onSuccess(String rs) {
                                    // Only this callback and the failure callback dismiss this
                                    // loading dialog, because it is created after the cleanup
                                    // below has already run.
                                    if (loadingDialog != null){
                                        loadingDialog.dismiss();
                                    }
                                    // The purchase time shown on the success screen is taken from
                                    // the device clock when the response arrives.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String time = df.format(new Date());
                                    // The success screen is opened on top; this activity is not
                                    // finished.
                                    Intent intent = new Intent(VipMineOpenAc.this,VipMineSuccessAc.class);
                                    intent.putExtra("username",YjbApplication.getInstance().getSpUtil().getUserId());
                                    intent.putExtra("money",price);
                                    intent.putExtra("time",time);
                                    startActivity(intent);
                                }
                            });
                            task.setFailureListener(new BuyAutoVipTask.OnFailureListener() {
                                @Override
                                public void onFailure(String rs) {
                                    if (loadingDialog != null){
                                        loadingDialog.dismiss();
                                    }
                                    // Any purchase failure shows the same generic toast; the
                                    // response text is not shown.
                                    Toast.makeText(VipMineOpenAc.this, "开通VIP挖矿失败！", Toast.LENGTH_SHORT).show();
                                }
                            });
                            task.send();
                        }
                    });
                    pwdDialog.show();
                }
                // This runs right after the password dialog is shown, before the user types
                // anything. It closes the pay sheet and releases the presenter, while the password
                // dialog stays open.
                if (openPresenter != null) {
                    openPresenter = null;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (payDialog != null){
                    payDialog.dismiss();
                    payDialog = null;
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or building the dialogs is printed, and then the same
            // three-part cleanup runs.
            e.printStackTrace();
            if (openPresenter != null) {
                openPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (payDialog != null){
                payDialog.dismiss();
                payDialog = null;
            }
        }
    }
}
