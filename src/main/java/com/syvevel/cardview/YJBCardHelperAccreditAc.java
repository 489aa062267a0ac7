/*
 * Shows the saved pairing name and user id and lets the user switch entrust (authorization) mode
 * on or off or open the authorizer setup screen. On create it restores the switch and the
 * authorizer row from the saved mode, registers itself as the static listener on
 * FriendRequestAdapter and WsNoticeDispatcher, and starts a GetEntrustPresenter query. The same
 * query is rerun whenever either listener fires. Its result picks between the row showing a named
 * authorizer and the row for choosing one. Switching off saves the mode and sends an off request
 * through OnOffEntrustPresenter, while switching on only saves the mode and shows the row.
 */
package com.syvevel.cardview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.tools.ToggleButton;
import com.syvevel.adapter.FriendRequestAdapter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.GetEntrustPresenter;
import com.syvevel.im.Presenter.OnOffEntrustPresenter;
import com.syvevel.im.view.GetEntrustView;
import com.syvevel.im.view.OnOffEntrustView;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.json.JsonHelper;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * 描述：授权界面
 */
public class YJBCardHelperAccreditAc extends Activity implements FriendRequestAdapter.EntrustChangeListener,GetEntrustView,
        OnOffEntrustView ,WsNoticeDispatcher.EntrustAgreeCallback{
    //返回按钮
    private ImageView backButton;
    //配对名称（玩机模式SN）
    private TextView snText;
    //用户名称
    private TextView usernameText;
    //开启授权模式开关
    private ToggleButton allowToggle;
    /**
     * Switch mirroring the saved entrust mode; each change is written back through
     * spUtil.setEntrustMode.
     */
    private ToggleButton accreditToggle;
    //授权人（默认授权人）
    private RelativeLayout authorizerLayout;

    //授权人（默认授权人）
    private RelativeLayout authorizer1Layout;
    /**
     * Holds the entrust_name from the last query; it is seen only while authorizer1Layout is
     * visible.
     */
    private TextView entrustNameText;


    /**
     * Application-wide preference helper that supplies the pair name, user id, user identifier and
     * the entrust mode flag.
     */
    private SharePreferenceUtil spUtil;

    /**
     * Current entrust query; each new query replaces it, and each result or failure callback sets
     * it back to null.
     */
    private GetEntrustPresenter entrustRequest;

    /**
     * Created only when the switch is turned off, and set to null once its callback finishes.
     */
    private OnOffEntrustPresenter onOffRequest;

    private String logTag = YJBCardHelperAccreditAc.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yjbcard_helper_more);
        backButton = (ImageView) findViewById(R.id.yjbcard_helper_accredit_back);
        snText = (TextView) findViewById(R.id.yjbcard_helper_accredit_sn);
        usernameText = (TextView) findViewById(R.id.yjbcard_helper_accredit_username);
        allowToggle = (ToggleButton) findViewById(R.id.yjbcard_helper_tobtn_allow);
        accreditToggle = (ToggleButton) findViewById(R.id.yjbcard_helper_tobtn_accredit);
        authorizerLayout = (RelativeLayout) findViewById(R.id.rl_authorizer);
        entrustNameText=(TextView) findViewById(R.id.yjbcard_helper_accredit);
        authorizer1Layout=(RelativeLayout) findViewById(R.id.rl_authorizer1);
        spUtil = YjbApplication.getInstance().getSpUtil();
        snText.setText(spUtil.getPairName());
        usernameText.setText(spUtil.getUserId());
        //按保存的授权模式显示开关和授权人布局
        if (spUtil.isEntrustMode()){
            accreditToggle.setToggleOn();
            authorizerLayout.setVisibility(View.VISIBLE);
        }else{
            accreditToggle.setToggleOff();
            authorizerLayout.setVisibility(View.GONE);
        }
        // Both registrations are static and hold this activity until onDestroy clears them.
        FriendRequestAdapter.setEntrustChangeListener(this);
        WsNoticeDispatcher.setEntrustAgreeCallback(this);
        // The arguments are identifier, user id, platform and endpoint path, matching the queries
        // in onChanged and onEntrustAgreed.
        entrustRequest = new GetEntrustPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/entrust.php");
        entrustRequest.execute();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accreditToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean on) {
                // Only the off branch contacts the server; the on branch just saves the mode and
                // shows the row.
                if (on) {
                    //开启授权人部分布局
                    authorizerLayout.setVisibility(View.VISIBLE);
                    accreditToggle.setToggleOn();
                    spUtil.setEntrustMode(true);

                } else {
                    //关闭授权人部分布局
                    accreditToggle.setToggleOff();
                    spUtil.setEntrustMode(false);
                    authorizerLayout.setVisibility(View.GONE);
                    // The off request passes the literal "2" with the same identity and endpoint
                    // arguments as the query; its outcome is handled in onEntrustSwitched or
                    // onSwitchEntrustFailed.
                    onOffRequest = new OnOffEntrustPresenter(YJBCardHelperAccreditAc.this,
                            spUtil.getUserIdentifier(),"2",spUtil.getUserId(),"Android","api/entrust.php");
                    onOffRequest.requestOnOffEntrust();
                }
            }
        });

        authorizerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到授权人设置界面
                startActivity(new Intent(YJBCardHelperAccreditAc.this, YJBCardHelperCertigierAc.class));
                // Finishing here means Back from the next screen skips this one, and a later visit
                // builds a new instance that queries again.
                finish();

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the static holders stop calling into this finished
        // activity.
        FriendRequestAdapter.setEntrustChangeListener(null);
        WsNoticeDispatcher.setEntrustAgreeCallback(null);
        super.onDestroy();
    }

    @Override
    public void onChanged() {

        // Reruns the query on whatever thread the adapter calls from, unlike onEntrustAgreed,
        // which posts to the UI thread.
        entrustRequest = new GetEntrustPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/entrust.php");
        entrustRequest.execute();
    }

    //获取授权人成功
    @Override
    public void onEntrustLoaded(String result) {
        try {

            // The message is only logged; no view uses it.
            String mess1=JsonHelper.getStringField(result,"message");
            Logger.log(logTag,"showGetEntrustSuccess message="+mess1);
            // entrust_name sits inside the nested data object. With {"entrust_name":"A"}, the
            // named row shows "A" and the choose row is hidden. With an empty name, only the named
            // row is hidden and the choose row keeps its current state.
            String data1=JsonHelper.getStringField(result,"data");
            String entrust_name=JsonHelper.getStringField(data1,"entrust_name");
            if(!TextUtils.isEmpty(entrust_name)) {
                authorizer1Layout.setVisibility(View.VISIBLE);
                entrustNameText.setText(entrust_name);
                authorizerLayout.setVisibility(View.GONE);
            }else{
                authorizer1Layout.setVisibility(View.GONE);
            }

            if (entrustRequest != null) {
                entrustRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (entrustRequest != null) {
                entrustRequest = null;
            }
        }
    }

    @Override
    public void onEntrustFailed(String result) {
        try {
            // A failed query only logs the message and leaves the views unchanged.
            String mess1=JsonHelper.getStringField(result,"message");
            Logger.log(logTag,"showGetEntrustError message="+mess1);
            if (entrustRequest != null) {
                entrustRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (entrustRequest != null) {
                entrustRequest = null;
            }
        }
    }
    //关闭授权
    @Override
    public void onEntrustSwitched(String result) {

        try {
            String mess1=JsonHelper.getStringField(result,"message");
            Logger.log(logTag,"showOnOffEntrustSuccess message="+mess1);
            // authorizerLayout was already hidden by the switch handler, so only the named row
            // needs hiding before the toast.
            authorizer1Layout.setVisibility(View.GONE);
            Toast.makeText(YJBCardHelperAccreditAc.this,getResources().getString(R.string.close_authorization),Toast.LENGTH_SHORT).show();
            if (onOffRequest != null) {
                onOffRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onOffRequest != null) {
                onOffRequest = null;
            }
        }
    }

    //提示服务端返回的信息
    @Override
    public void onSwitchEntrustFailed(final String result) {
        try {
            String mess1=JsonHelper.getStringField(result,"message");
            Logger.log(logTag,"showOnOffEntrustSuccess message="+mess1);
            // The server's message is shown to the user, while the switch and the saved mode stay
            // off.
            Toast.makeText(YJBCardHelperAccreditAc.this,JsonHelper.getStringField(result,"message"),Toast.LENGTH_SHORT).show();
            if (onOffRequest != null) {
                onOffRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onOffRequest != null) {
                onOffRequest = null;
            }
        }
    }

    @Override
    public void onEntrustAgreed() {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts, so the
        // query always starts from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                entrustRequest = new GetEntrustPresenter(YJBCardHelperAccreditAc.this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/entrust.php");
                entrustRequest.execute();
            }
        });
    }
}
