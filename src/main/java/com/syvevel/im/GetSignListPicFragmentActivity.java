/*
 * Hosts two tabs in one frame: GetSignListCreFragment, which is shown first, and
 * GetSignListRefFragment, which reports its ref code back through onRefCodeChanged. The more icon
 * is shown when the ref tab is tapped and hidden when the cre tab is tapped. It opens a dimmed
 * popup whose entry submits state "1" through SetRefCodeStatePresenter, but only once a ref code
 * has been reported. Leaving by the back icon, the back key or a successful submit runs the static
 * BackCallback, starts GetTaskStateAc with "inte" set to 1 and finishes this screen.
 */
package com.syvevel.im;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.cardview.GetTaskStateAc;
import com.syvevel.im.Presenter.Im.SetRefCodeStatePresenter;
import com.syvevel.im.Presenter.Im.view.SetRefCodeStateView;
import com.syvevel.im.utils.SharePreferenceUtil;

public class GetSignListPicFragmentActivity extends FragmentActivity implements View.OnClickListener,GetSignListRefFragment.SignStateListener,SetRefCodeStateView{
    private Button refButton,creButton;
    private ImageView moreView;
    private String taskName,apkName;
    private TextView apkNameView;
    private String refCode,logTag = "GetSignListPicFragmentActivity";
    /**
     * When set, tapping that tab again only greys its label and clears the flag instead of loading
     * a new fragment.
     */
    private boolean creSelected, refSelected;
    private SharePreferenceUtil spUtil;
    private PopupWindow popupWindow;
    /**
     * Set while a submit is in flight; both reply methods clear it.
     */
    private SetRefCodeStatePresenter refSubmitter;

    private LinearLayout readedLayout;

    private ImageView backView;
    private GetSignListRefFragment refFragment;
    /**
     * Stored statically, so it is shared by every instance and stays set until replaced. It is
     * called before returning to GetTaskStateAc from the back icon, the back key and
     * onRefCodeStateSet.
     */
    public interface BackCallback{
        void onBack();
    }

    /**
     * Replaces any earlier callback for all instances. Passing null means nothing is called on the
     * way back.
     */
    public static void setCallback(BackCallback backCallback) {
        callback = backCallback;
    }

    public static BackCallback callback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait, so turning the device does not change this screen's
        // orientation.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
       this.setContentView(R.layout.get_signlist_pic);
        backView = (ImageView) findViewById(R.id.get_signlist_pic_back);
        apkNameView = (TextView)findViewById(R.id.get_signlist_pic_apkname);
        moreView = (ImageView) findViewById(R.id.task_state_more);
        creButton = (Button) findViewById(R.id.get_signlist_pic_cre);
        refButton = (Button) findViewById(R.id.get_signlist_pic_ref);
        spUtil = YjbApplication.getInstance().getSpUtil();
        Intent intent = getIntent();
        taskName = intent.getStringExtra("taskName");
        apkName = intent.getStringExtra("apkName");
        apkNameView.setText(taskName);
        creButton.setOnClickListener(this);
        refButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        // On a restore, the fragment manager brings back the earlier fragment. Adding one only on
        // a fresh start avoids putting two fragments in the frame.
        if(savedInstanceState == null)
       getSupportFragmentManager().beginTransaction().add(R.id.get_signlist_pic_frameLayout,new GetSignListCreFragment()).commit();
        // Highlights the cre tab to match the fragment shown first.
        creButton.setTextColor(Color.parseColor("#ff783d"));

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.task_state_more:
                View view = LayoutInflater.from(this).inflate(R.layout.set_task_state_popu, null);
                // Dims this window to 0.8 while the popup is open; DismissListener restores full
                // opacity.
                setWindowAlpha(0.8f);
                readedLayout = (LinearLayout) view.findViewById(R.id.lin_readed);
                readedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // refCode is set only through onRefCodeChanged from the ref fragment.
                        // Without a code, nothing is sent and a toast explains why.
                        if(TextUtils.isEmpty(refCode)){
                            Toast.makeText(GetSignListPicFragmentActivity.this,getResources().getString(R.string.extension_code_empty),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Submits state "1" for this app. The reply arrives in onRefCodeStateSet on
                        // success or onSetRefCodeStateFailed on failure.
                        refSubmitter = new SetRefCodeStatePresenter(GetSignListPicFragmentActivity.this,spUtil.getPairName(),apkName,"1",spUtil.getUserId(),"Android", "api/ref_code.php");
                        refSubmitter.load();
                        popupWindow.dismiss();
                        }
                });
                    // A new popup is built on every tap of the more icon. The true argument makes
                    // it focusable so that taps outside it reach it.
                    popupWindow = new PopupWindow(view,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
                    popupWindow.setTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    // 弹框消失时恢复背景透明度
                    popupWindow.setOnDismissListener(new DismissListener());

                    // 在下方显示
                    popupWindow.showAsDropDown(v);
                break;
            case R.id.get_signlist_pic_back:
                if(callback!=null)
                    callback.onBack();
                // onRefCodeStateSet and onKeyDown use the same three steps: run the callback, open
                // GetTaskStateAc with "inte" = 1, then finish.
                Intent intent1 = new Intent(this,GetTaskStateAc.class);
                intent1.putExtra("inte",1);
                startActivity(intent1);
                finish();
                break;
            case R.id.get_signlist_pic_cre:
                // The more menu belongs to the ref tab, so it is hidden here and shown again in
                // the ref case.
                moreView.setVisibility(View.GONE);
                if(creSelected){
                    creButton.setTextColor(Color.parseColor("#333333"));
                    creSelected = !creSelected;
                }else{
                    creButton.setTextColor(Color.parseColor("#ff783d"));
                    refButton.setTextColor(Color.parseColor("#333333"));
                    // Replacing with a new instance discards the current fragment, and the new one
                    // sends a fresh image request.
                    getSupportFragmentManager().beginTransaction().replace(R.id.get_signlist_pic_frameLayout,new GetSignListCreFragment()).commit();
                }
                break;
            case R.id.get_signlist_pic_ref:
                moreView.setVisibility(View.VISIBLE);
                if(refSelected){
                    refButton.setTextColor(Color.parseColor("#333333"));
                    refSelected = !refSelected;
                }else{
                    refButton.setTextColor(Color.parseColor("#ff783d"));
                    creButton.setTextColor(Color.parseColor("#333333"));
                    // Commit is carried out later on the main thread, so setting the listener
                    // right after it still happens before the fragment is created.
                    refFragment = new GetSignListRefFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.get_signlist_pic_frameLayout,refFragment).commit();
                    refFragment.setSignStateListener(this);
                }
                break;
        }
    }


    /**
     * popuWindow消失监听方法
     */
    class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {

            setWindowAlpha(1.0f);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the other exits, this runs no callback and opens no screen. A first back-key
        // press is consumed in onKeyDown before it gets here.
        super.onBackPressed();
        finish();
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of this activity's whole window, e.g. 0.8 while the popup is up and
        // 1.0 after it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);

    }

    @Override
    public void onRefCodeChanged(String refCode) {
        // Stored for the popup's check; an empty code still blocks the submit.
        this.refCode = refCode;
        if(!TextUtils.isEmpty(refCode)){

        }
    }
    @Override
    public void onRefCodeStateSet(String result) {
        try{
            // Once the state has been saved, leaves the same way as the back icon.
            if(callback!=null)
                callback.onBack();
            Intent intent1 = new Intent(this,GetTaskStateAc.class);
            intent1.putExtra("inte",1);
            startActivity(intent1);
            finish();
            if(refSubmitter!=null)
            refSubmitter =null;
        }catch (Exception e){
            if(refSubmitter!=null)
                refSubmitter =null;

        }
    }

    @Override
    public void onSetRefCodeStateFailed(String result) {
        try{
            // Stays on this screen and shows the server's message.
            Toast.makeText(GetSignListPicFragmentActivity.this,JsonHelper.getString2(result,"message"),Toast.LENGTH_SHORT).show();
            if(refSubmitter!=null)
                refSubmitter = null;
        }catch (Exception e){
            if(refSubmitter!=null)
                refSubmitter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled here; key repeats fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // 点击返回按钮相应的操作，并退出
            if(callback!=null)
                callback.onBack();
            Intent intent1 = new Intent(this,GetTaskStateAc.class);
            intent1.putExtra("inte",1);
            startActivity(intent1);
            finish();

            // Returning true consumes the key, so the default back handling does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
