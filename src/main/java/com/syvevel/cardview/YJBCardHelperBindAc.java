package com.syvevel.cardview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.module.wallet.cashvalue.CheckPayPwdAc;
import com.syvevel.im.R;
import com.syvevel.im.Presenter.BindInfoPresenter;
import com.syvevel.im.Presenter.Im.AlipayInfoPresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.BindInfoCallback;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.view.DelBankInfoView;
import com.syvevel.im.view.SetUserWeichatView;
import com.syvevel.im.view.SetUserWeiboView;
import com.syvevel.im.view.SetUserTenpayView;
import com.syvevel.im.view.SetUserThirdView;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.SetUserBankPresenter;
import com.syvevel.im.Presenter.SetUserQQPresenter;
import com.syvevel.im.Presenter.SetUserTenpayPresenter;
import com.syvevel.im.Presenter.SetUserThirdPresenter;
import com.syvevel.im.Presenter.SetUserWeiboPresenter;
import com.syvevel.im.Presenter.SetUserWeichatPresenter;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * [绑定账号信息]
 */
public class YJBCardHelperBindAc extends Activity implements
        View.OnClickListener, BindInfoCallback, CheckPayPwdView, SetUserTenpayView, com.syvevel.im.Presenter.view.GetBindInfoCallback,
		DelBankInfoView, com.syvevel.im.view.SetUserQQView, SetUserWeichatView, SetUserWeiboView, SetUserThirdView{
    private ImageView back;
    private Button finish;
    private EditText qqEdit;
    private EditText weixinEdit;
    private EditText weiboEdit;
    private Button alipayBindButton;
    private Button tenpayBindButton;
    private Button bankcardBindButton;
    private SharePreferenceUtil spUtil;
    private String qqNumber;
    private String weixinNumber;
    private String weiboNumber;
    private String alipayAccount;
    private String tenpayAccount;
    private String bankcardNumber;
    private String realName;

    private RelativeLayout qqBindLayout;
	private RelativeLayout weixinBindLayout;
	private RelativeLayout weiboBindLayout;

    private RelativeLayout alipayLayout;
    private RelativeLayout tenpayLayout;
    private RelativeLayout bankcardLayout;
    private TextView qqText;
	private TextView weixinText;
    private TextView weiboText;
    private TextView alipayText;
    private TextView tenpayText;
    private TextView bankcardText;
    private View alipayView;
    private View tenpayView;
    private String logTag="YJBCardHelperBindAc";
    private Button unbindQqButton;
	private Button unbindWeixinButton;
    private Button unbindWeiboButton; 
    private Button unbindAlipayButton;    
    private Button unbindTenpayButton;
    private Button unbindBankcardButton;

	private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yjbcard_helper_bind);

        spUtil = YjbApplication.getInstance().getSpUtil();
	    loadingDialog = new LoadingDialog2(this);
        back = (ImageView) findViewById(R.id.helper_bind_back);
        finish = (Button) findViewById(R.id.helper_bind_finish);
        qqEdit = (EditText) findViewById(R.id.edit_helper_qq);
	    qqPwdEdit = (EditText) findViewById(R.id.edit_helper_qq_pwd);
        weixinEdit = (EditText) findViewById(R.id.edit_helper_weixin);
	    weixinPwdEdit = (EditText) findViewById(R.id.edit_helper_weixin_pwd);
        weiboEdit = (EditText) findViewById(R.id.edit_helper_weibo);
	    weiboPwdEdit = (EditText) findViewById(R.id.edit_helper_weibo_pwd);
        alipayBindButton = (Button) findViewById(R.id.btn_helper_bind_alpay);
        tenpayBindButton = (Button) findViewById(R.id.btn_helper_bind_tenpay);
        bankcardBindButton = (Button) findViewById(R.id.btn_helper_bind_bankcard);

		qqPwdContainer = (LinearLayout) findViewById(R.id.lin_qq_pwd);
		weixinPwdContainer = (LinearLayout)findViewById(R.id.lin_weixin_pwd);
		weiboPwdContainer = (LinearLayout)findViewById(R.id.lin_weibo_pwd);
        qqBindLayout = (RelativeLayout) findViewById(R.id.rl_helper_qq);
	    qqPwdLayout = (RelativeLayout) findViewById(R.id.rl_helper_qq_pwd);
        weixinBindLayout = (RelativeLayout) findViewById(R.id.rl_helper_weixin);
	    weixinPwdLayout = (RelativeLayout) findViewById(R.id.rl_helper_weixin_pwd);
        weiboBindLayout = (RelativeLayout) findViewById(R.id.rl_helper_weibo);
	    weiboPwdLayout = (RelativeLayout) findViewById(R.id.rl_helper_weibo_pwd);
		alipayLayout = (RelativeLayout) findViewById(R.id.rl_helper_alpay);
        tenpayLayout = (RelativeLayout) findViewById(R.id.rl_helper_tenpay);
        bankcardLayout = (RelativeLayout) findViewById(R.id.rl_helper_bankcard);
        alipayView = findViewById(R.id.view_alpay);
        tenpayView = findViewById(R.id.view_tenpay);
        qqText = (TextView) findViewById(R.id.tv_helper_qq);
		qqPwdText = (TextView) findViewById(R.id.tv_helper_qq_pwd);
		weixinText = (TextView) findViewById(R.id.tv_helper_weixin);
		weixinPwdText = (TextView) findViewById(R.id.tv_helper_weixin_pwd);
        weiboText = (TextView) findViewById(R.id.tv_helper_weibo);
	    weiboPwdText = (TextView) findViewById(R.id.tv_helper_weibo_pwd);
        alipayText = (TextView) findViewById(R.id.tv_helper_alpay);
        tenpayText = (TextView) findViewById(R.id.tv_helper_tenpay);
        bankcardText = (TextView) findViewById(R.id.tv_helper_bankcard);
        unbindQqButton = (Button) findViewById(R.id.helper_unbind_qq);
		unbindWeixinButton = (Button) findViewById(R.id.helper_unbind_weixin);
        unbindWeiboButton = (Button) findViewById(R.id.helper_unbind_weibo);
        unbindAlipayButton = (Button) findViewById(R.id.helper_unbind_alpay);
        unbindTenpayButton = (Button) findViewById(R.id.helper_unbind_tenpay);
        unbindBankcardButton = (Button) findViewById(R.id.helper_unbind_bankcard);

		qqPwdToggle = (ImageView) findViewById(R.id.iv_helper_qq_pwd);
		weixinPwdToggle = (ImageView) findViewById(R.id.iv_helper_weixin_pwd);
		weiboPwdToggle = (ImageView) findViewById(R.id.iv_helper_weibo_pwd);

		back.setOnClickListener(this);
        finish.setOnClickListener(this);
        alipayBindButton.setOnClickListener(this);
        tenpayBindButton.setOnClickListener(this);
        bankcardBindButton.setOnClickListener(this);
        unbindQqButton.setOnClickListener(this);
		unbindWeixinButton.setOnClickListener(this);
        unbindWeiboButton.setOnClickListener(this);
        unbindAlipayButton.setOnClickListener(this);
        unbindTenpayButton.setOnClickListener(this);
        unbindBankcardButton.setOnClickListener(this);
		qqPwdToggle.setOnClickListener(this);
		weixinPwdToggle.setOnClickListener(this);
		weiboPwdToggle.setOnClickListener(this);

	    loadingDialog.setMessage(getResources().getString(R.string.loading));
	    loadingDialog.setCancelable(false);
	    loadingDialog.show();

        BindInfoPresenter bindInfoPresenter = new BindInfoPresenter(this, spUtil.getUserId(), spUtil.getUserId(), "Android", "api/user.php");
        bindInfoPresenter.bindInfo();

		qqPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		weixinPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		weiboPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helper_bind_back:
                finish();
                break;

            case R.id.helper_bind_finish:
                if(qqEdit.getVisibility()==View.VISIBLE && TextUtils.isEmpty(qqEdit.getText().toString())){
                    Toast.makeText(this, getResources().getString(R.string.qq_not_empty), Toast.LENGTH_LONG).show();
                    return;
                }
	            if(qqPwdEdit.getVisibility()==View.VISIBLE && TextUtils.isEmpty(qqPwdEdit.getText().toString())){
		            Toast.makeText(this, getResources().getString(R.string.qq_pwd_not_empty), Toast.LENGTH_LONG).show();
		            return;
	            }
	            if(weixinEdit.getVisibility()==View.VISIBLE && TextUtils.isEmpty(weixinEdit.getText().toString())){
		            Toast.makeText(this, getResources().getString(R.string.wechat_not_empty), Toast.LENGTH_LONG).show();
		            return;
	            }
	            if(weixinPwdEdit.getVisibility()==View.VISIBLE && TextUtils.isEmpty(weixinPwdEdit.getText().toString())){
		            Toast.makeText(this, getResources().getString(R.string.wechat_pwd_not_empty), Toast.LENGTH_LONG).show();
		            return;
	            }
	            if(weiboEdit.getVisibility()==View.VISIBLE && TextUtils.isEmpty(weiboEdit.getText().toString())){
		            Toast.makeText(this, getResources().getString(R.string.weibo_not_empty), Toast.LENGTH_LONG).show();
		            return;
	            }
	            if(weiboPwdEdit.getVisibility()==View.VISIBLE && TextUtils.isEmpty(weiboPwdEdit.getText().toString())){
		            Toast.makeText(this, getResources().getString(R.string.weibo_pwd_not_empty), Toast.LENGTH_LONG).show();
		            return;
	            }
	            SetUserThirdPresenter userThirdPresenter = new SetUserThirdPresenter(this,
			            spUtil.getUserIdentifier(),
			            !TextUtils.isEmpty(qqEdit.getText().toString())?qqEdit.getText().toString():qqNumber,
			            !TextUtils.isEmpty(qqPwdEdit.getText().toString())?qqPwdEdit.getText().toString():qqPassword,
			            !TextUtils.isEmpty(weixinEdit.getText().toString())?weixinEdit.getText().toString():weixinNumber,
			            !TextUtils.isEmpty(weixinPwdEdit.getText().toString())?weixinPwdEdit.getText().toString():weixinPassword,
			            !TextUtils.isEmpty(weiboEdit.getText().toString())?weiboEdit.getText().toString():weiboNumber,
			            !TextUtils.isEmpty(weiboPwdEdit.getText().toString())?weiboPwdEdit.getText().toString():weiboPassword,
			            spUtil.getUserId(), "Android", "api/user.php");
	            userThirdPresenter.requestSetUserThird();
	            break;

            case R.id.helper_unbind_qq:
                new SetUserQQPresenter(this, spUtil.getUserIdentifier(), "", "", spUtil.getUserId(), "Android", "api/user.php").requestSetUserQQ();
                break;
	        case R.id.iv_helper_qq_pwd:
		        if(qqPwdVisible){
			        qqPwdToggle.setImageResource(R.drawable.pwd_gone);
			        qqPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			        qqPwdVisible = false;
		        } else {
			        qqPwdToggle.setImageResource(R.drawable.pwd_visible);
			        qqPwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			        qqPwdVisible = true;
		        }
		        break;
	        case R.id.helper_unbind_weixin:
		        new SetUserWeichatPresenter(this, spUtil.getUserIdentifier(), "", "", spUtil.getUserId(), "Android", "api/user.php").requestSetUserWeichat();
		        break;
	        case R.id.iv_helper_weixin_pwd:
		        if(weixinPwdVisible){
			        weixinPwdToggle.setImageResource(R.drawable.pwd_gone);
			        weixinPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			        weixinPwdVisible = false;
		        } else {
			        weixinPwdToggle.setImageResource(R.drawable.pwd_visible);
			        weixinPwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			        weixinPwdVisible = true;
		        }
		        break;
	        case R.id.helper_unbind_weibo:
                new SetUserWeiboPresenter(this, spUtil.getUserIdentifier(), "", "", spUtil.getUserId(), "Android", "api/user.php").requestSetUserWeibo();
                break;
	        case R.id.iv_helper_weibo_pwd:
		        if(weiboPwdVisible){
			        weiboPwdToggle.setImageResource(R.drawable.pwd_gone);
			        weiboPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			        weiboPwdVisible = false;
		        } else {
			        weiboPwdToggle.setImageResource(R.drawable.pwd_visible);
			        weiboPwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			        weiboPwdVisible = true;
		        }
		        break;
            case R.id.btn_helper_bind_alpay:
                CheckPayPwdPresenter cpp = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(),
                        "Android", "api/money.php");
                cpp.checkPayPwd();
                bindIndex = 3;
                bindSecondIndex=2;
                break;
	        case R.id.helper_unbind_alpay:
                startActivity(new Intent(this, UnbindCheckPwdAc.class).putExtra("type_unbind", "1"));
                finish();
                break;
            case R.id.btn_helper_bind_tenpay:
                CheckPayPwdPresenter pwdPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(),
                        "Android", "api/money.php");
                pwdPresenter.checkPayPwd();
                bindIndex = 2;
                break;
            case R.id.helper_unbind_tenpay:
                startActivity(new Intent(this, UnbindCheckPwdAc.class).putExtra("type_unbind", "2"));
                finish();
                break;
            case R.id.btn_helper_bind_bankcard:
                CheckPayPwdPresenter presenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(),
                        "Android", "api/money.php");
                presenter.checkPayPwd();
                bindIndex = 4;
                break;
            case R.id.helper_unbind_bankcard:
                startActivity(new Intent(this, UnbindCheckPwdAc.class).putExtra("type_unbind", "3"));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String s) {
        try {
            if(loadingDialog!=null){
	            loadingDialog.dismiss();
	            loadingDialog = null;
            }
	        realName = JsonHelper.getStringValue(s, "real_name");
	        Logger.log(logTag, "real_name"+realName);
            qqNumber = JsonHelper.getStringValue(s, "qq");
	        qqPassword = JsonHelper.getStringValue(s, "qq_passwd");
            Logger.log(logTag, "qq="+ qqNumber);
            if(!TextUtils.isEmpty(qqNumber)){
                qqEdit.setVisibility(View.GONE);
                qqBindLayout.setVisibility(View.VISIBLE);
                int length = qqNumber.length();
                // keep the first and last two characters, mask the rest
                String maskStr = "*";
                for (int i = 0; i < length - 4 - 1; i++) {
                    maskStr += "*";
                }
                String maskQQ = qqNumber.substring(0,2)+maskStr+qqNumber.substring(length-2,length);
                qqText.setText(maskQQ);
                Logger.log(logTag, "maskQQ="+maskQQ);
            } else {
                qqEdit.setVisibility(View.VISIBLE);
                qqBindLayout.setVisibility(View.GONE);
            }

	        if(!TextUtils.isEmpty(qqPassword)){
		        qqPwdEdit.setVisibility(View.GONE);
		        qqPwdLayout.setVisibility(View.VISIBLE);
		        qqPwdText.setText(qqPassword);
	        } else {
		        qqPwdEdit.setVisibility(View.VISIBLE);
		        qqPwdLayout.setVisibility(View.GONE);
	        }

	        weixinNumber = JsonHelper.getStringValue(s, "wechat");
	        weixinPassword = JsonHelper.getStringValue(s, "wechat_passwd");
            if(!TextUtils.isEmpty(weixinNumber) && !TextUtils.isEmpty(weixinPassword)){
                weixinEdit.setVisibility(View.GONE);
	            weixinBindLayout.setVisibility(View.VISIBLE);
                int length = weixinNumber.length();
                String maskStr = "*";
                for (int i = 0; i < length - 4 - 1; i++) {
                    maskStr += "*";
                }
                String maskWeixin = weixinNumber.substring(0,2)+maskStr+weixinNumber.substring(length-2,length);
                weixinText.setText(maskWeixin);
            } else {
                weixinEdit.setVisibility(View.VISIBLE);
	            weixinBindLayout.setVisibility(View.GONE);
            }

	        if(!TextUtils.isEmpty(weixinPassword)){
		        weixinPwdEdit.setVisibility(View.GONE);
		        weixinPwdLayout.setVisibility(View.VISIBLE);
		        weixinPwdText.setText(weixinPassword);
	        } else {
		        weixinPwdEdit.setVisibility(View.VISIBLE);
		        weixinPwdLayout.setVisibility(View.GONE);
	        }

	        weiboNumber = JsonHelper.getStringValue(s, "weibo");
	        weiboPassword = JsonHelper.getStringValue(s, "weibo_passwd");
            Logger.log(logTag, "weibo="+ weiboNumber);
            if(!TextUtils.isEmpty(weiboNumber) && !TextUtils.isEmpty(weiboPassword)){
                weiboEdit.setVisibility(View.GONE);
	            weiboBindLayout.setVisibility(View.VISIBLE);
                int length = weiboNumber.length();
                String maskStr = "*";
                for (int i = 0; i < length - 4 - 1; i++) {
                    maskStr += "*";
                }
                String maskWeibo = weiboNumber.substring(0,2)+maskStr+weiboNumber.substring(length-2,length);
                weiboText.setText(maskWeibo);
            } else {
                weiboEdit.setVisibility(View.VISIBLE);
	            weiboBindLayout.setVisibility(View.GONE);
            }

	        if(!TextUtils.isEmpty(weiboPassword)){
		        weiboPwdEdit.setVisibility(View.GONE);
		        weiboPwdLayout.setVisibility(View.VISIBLE);
		        weiboPwdText.setText(weiboPassword);
		        finish.setVisibility(View.GONE);
	        } else {
		        weiboPwdEdit.setVisibility(View.VISIBLE);
		        weiboPwdLayout.setVisibility(View.GONE);
	        }

            alipayAccount = JsonHelper.getStringValue(s, "Alipay");
            if(!TextUtils.isEmpty(alipayAccount)){
                alipayBindButton.setVisibility(View.GONE);
                alipayLayout.setVisibility(View.VISIBLE);
                int length = alipayAccount.length();
                String maskStr = "*";
                for (int i = 0; i < length - 4 - 1; i++) {
                    maskStr += "*";
                }
                String maskAlipay = alipayAccount.substring(0,2)+maskStr+alipayAccount.substring(length-2,length);
                alipayText.setText(maskAlipay);
            } else {
                alipayBindButton.setVisibility(View.VISIBLE);
                alipayLayout.setVisibility(View.GONE);
            }

            tenpayAccount = JsonHelper.getStringValue(s, "Caifutong");
            if(!TextUtils.isEmpty(tenpayAccount)){
                tenpayBindButton.setVisibility(View.GONE);
                tenpayLayout.setVisibility(View.VISIBLE);
                alipayView.setVisibility(View.VISIBLE);
                int length = tenpayAccount.length();
                String maskStr = "*";
                for (int i = 0; i < length - 4 - 1; i++) {
                    maskStr += "*";
                }
                String maskTenpay = tenpayAccount.substring(0,2)+maskStr+tenpayAccount.substring(length-2,length);
                tenpayText.setText(maskTenpay);
            } else {
                tenpayBindButton.setVisibility(View.VISIBLE);
                tenpayLayout.setVisibility(View.GONE);
                alipayView.setVisibility(View.GONE);
            }

            bankcardNumber = JsonHelper.getStringValue(s, "BankAccount");
            if(!TextUtils.isEmpty(bankcardNumber)){
                bankcardBindButton.setVisibility(View.GONE);
                bankcardLayout.setVisibility(View.VISIBLE);
                tenpayView.setVisibility(View.VISIBLE);
                int length = bankcardNumber.length();
                String maskStr = "*";
                for (int i = 0; i < length - 4 - 1; i++) {
                    maskStr += "*";
                }
                String maskBankcard = bankcardNumber.substring(0,2)+maskStr+bankcardNumber.substring(length-2,length);
                bankcardText.setText(maskBankcard);
            } else {
                bankcardBindButton.setVisibility(View.VISIBLE);
                bankcardLayout.setVisibility(View.GONE);
                tenpayView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String s) {
        try {
            Logger.log(logTag, "showBindInfoError message="+s);
            if(loadingDialog!=null){
	            loadingDialog.dismiss();
	            loadingDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
	public void onQqSet(String s) {
        try {
			Toast.makeText(this, getResources().getString(R.string.untie_qq_success), Toast.LENGTH_SHORT).show();
	        finish.setVisibility(View.VISIBLE);
	        qqBindLayout.setVisibility(View.GONE);
	        qqEdit.setVisibility(View.VISIBLE);
	        qqPwdEdit.setVisibility(View.VISIBLE);
	        qqEdit.setText("");
	        qqPwdEdit.setText("");
		} catch (Exception e) {
		}
	}

	@Override
	public void onSetQqFailed(String s) {
        try {
            Toast.makeText(this, JsonHelper.getStringValue(s, "message"), Toast.LENGTH_SHORT)
                    .show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onWeichatSet(String s) {
        try {
			Toast.makeText(this, getResources().getString(R.string.untie_wechat_success), Toast.LENGTH_SHORT).show();
	        finish.setVisibility(View.VISIBLE);
	        weixinBindLayout.setVisibility(View.GONE);
	        weixinEdit.setVisibility(View.VISIBLE);
	        weixinPwdEdit.setVisibility(View.VISIBLE);
	        weixinEdit.setText("");
	        weixinPwdEdit.setText("");
		} catch (Exception e) {
		}
	}

	@Override
	public void onSetWeichatFailed(String s) {
        try {
            Toast.makeText(this, JsonHelper.getStringValue(s, "message"), Toast.LENGTH_SHORT)
                    .show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onWeiboSet(String s) {
        try {
			Toast.makeText(this, getResources().getString(R.string.untie_weibo_success), Toast.LENGTH_SHORT).show();
	        finish.setVisibility(View.VISIBLE);
	        weiboBindLayout.setVisibility(View.GONE);
	        weiboEdit.setVisibility(View.VISIBLE);
	        weiboPwdEdit.setVisibility(View.VISIBLE);
	        weiboEdit.setText("");
	        weiboPwdEdit.setText("");
		} catch (Exception e) {
		}
	}

	@Override
	public void onSetWeiboFailed(String s) {
        try {
            Toast.makeText(this, JsonHelper.getStringValue(s, "message"), Toast.LENGTH_SHORT)
                    .show();
		} catch (Exception e) {
		}
	}

	@Override
    public void onSubmitSuccess(String string) {
        try {
            Toast.makeText(this, getResources().getString(R.string.untie_alipay_success), Toast.LENGTH_SHORT).show();
            alipayBindButton.setVisibility(View.VISIBLE);
            alipayLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSubmitError(String string) {
        try {
            Toast.makeText(this, JsonHelper.getStringValue(string, "message"), Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onTenpaySet(String string) {
        try {
            Toast.makeText(this, getResources().getString(R.string.untie_tenpay_success), Toast.LENGTH_SHORT).show();
            tenpayBindButton.setVisibility(View.VISIBLE);
            tenpayLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSetTenpayFailed(String string) {
        try {
            Toast.makeText(this, JsonHelper.getStringValue(string, "message"), Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBankInfoDone(String string) {
        try {
            Toast.makeText(this, JsonHelper.getStringValue(string, "message"), Toast.LENGTH_SHORT)
                    .show();
            bankcardBindButton.setVisibility(View.VISIBLE);
            bankcardLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBankInfoFailed(String string) {
        try {
            Toast.makeText(this, JsonHelper.getStringValue(string, "message"), Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
        }
    }

    private int bindIndex;
    private int bindSecondIndex;
    @Override
    public void onPayPwdChecked(String s) {
        try {
            Intent intent = new Intent(this, CheckPayPwdAc.class);
            intent.putExtra("index", bindIndex);
            intent.putExtra("i", bindSecondIndex);
            Logger.log(logTag, "index=="+bindIndex+"");
            Logger.log(logTag, "ii=="+bindSecondIndex+"");
            startActivity(intent);
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(String s) {
        try {
            if (JsonHelper.getStringValue(s, "code").equals("500")) {
                Intent setIntent = new Intent(this, SetPayPwdActivity.class);
                startActivity(setIntent);
            }
            if (JsonHelper.getStringValue(s, "code").equals("501")) {
                Intent intent = new Intent(this, CheckPayPwdAc.class);
                intent.putExtra("index", bindIndex + "");
	            Logger.log(logTag, "index=="+bindIndex+"");
                intent.putExtra("i", bindSecondIndex + "");
	            Logger.log(logTag, "ii=="+bindSecondIndex+"");
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
        }
    }

	private LinearLayout qqPwdContainer;
	private LinearLayout weixinPwdContainer;
	private LinearLayout weiboPwdContainer;
	private EditText qqPwdEdit;
	private EditText weixinPwdEdit;
	private EditText weiboPwdEdit;
	private RelativeLayout qqPwdLayout;
	private RelativeLayout weixinPwdLayout;
	private RelativeLayout weiboPwdLayout;
	private TextView qqPwdText;
	private TextView weixinPwdText;
	private TextView weiboPwdText;
	private ImageView qqPwdToggle;
	private ImageView weixinPwdToggle;
	private ImageView weiboPwdToggle;
	private boolean qqPwdVisible = true;
	private boolean weixinPwdVisible = true;
	private boolean weiboPwdVisible = true;

	private String qqPassword;
	private String weixinPassword;
	private String weiboPassword;
	@Override
	public void onThirdSet(String s) {
        try {
	        Toast.makeText(this, JsonHelper.getStringValue(s, "message"), Toast.LENGTH_SHORT)
                    .show();
	        finish.setVisibility(View.GONE);
	        String mes = JsonHelper.getStringValue(s, "message");
			Logger.log(logTag, "mes======="+mes);
	        qqBindLayout.setVisibility(View.VISIBLE);
	        qqEdit.setVisibility(View.GONE);
	        qqPwdLayout.setVisibility(View.VISIBLE);
	        qqPwdEdit.setVisibility(View.GONE);
	        weixinBindLayout.setVisibility(View.VISIBLE);
	        weixinEdit.setVisibility(View.GONE);
	        weixinPwdLayout.setVisibility(View.VISIBLE);
	        weixinPwdEdit.setVisibility(View.GONE);
	        weiboBindLayout.setVisibility(View.VISIBLE);
	        weiboEdit.setVisibility(View.GONE);
	        weiboPwdLayout.setVisibility(View.VISIBLE);
	        weiboPwdEdit.setVisibility(View.GONE);
	        qqText.setText(!TextUtils.isEmpty(qqEdit.getText().toString())?qqEdit.getText().toString():qqNumber);
	        qqPwdText.setText(!TextUtils.isEmpty(qqPwdEdit.getText().toString())?qqPwdEdit.getText().toString():qqPassword);
	        weixinText.setText(!TextUtils.isEmpty(weixinEdit.getText().toString())?weixinEdit.getText().toString():weixinNumber);
	        weixinPwdText.setText(!TextUtils.isEmpty(weixinPwdEdit.getText().toString())?weixinPwdEdit.getText().toString():weixinPassword);
	        weiboText.setText(!TextUtils.isEmpty(weiboEdit.getText().toString())?weiboEdit.getText().toString():weiboNumber);
	        weiboPwdText.setText(!TextUtils.isEmpty(weiboPwdEdit.getText().toString())?weiboPwdEdit.getText().toString():weiboPassword);
        } catch (Exception e) {
			Logger.log(logTag, "showSetUserThirdSuccess Exception="+e.toString());
        }
	}

	@Override
	public void onSetThirdFailed(String s) {
        try {
	        Toast.makeText(this, JsonHelper.getStringValue(s, "message"), Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
			Logger.log(logTag, "showSetUserThirdError Exception="+e.toString());
        }
	}
}
