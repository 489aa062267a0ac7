/*
 * Shows the user's order-taking switch and three tabs that swap fragments inside
 * get_task_state_frame. A tap flips the switch image at once and sends an OnoffCardPresenter
 * request. On its success, or on an error with code "400", a websocket message goes out through
 * PushManager while a loading dialog and a 30-second Timer wait for the answer. WsNoticeDispatcher
 * delivers the answer to onCardStatusSet or onCardStatusQueried, which store the state through
 * SharePreferenceUtil. If the timer fires first, timeoutHandler restores the image from the stored
 * flag and sets timedOut so a late answer is dropped; switchPending, progressDialog, timeoutTimer
 * and timedOut are shared by all these paths.
 */
package com.syvevel.cardview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.GetTaskNumPresenter;
import com.syvevel.im.Presenter.Im.OnoffCardPresenter;
import com.syvevel.im.Presenter.Im.view.TaskStateView;
import com.syvevel.im.Presenter.view.GetTaskNumCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.PushManager;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.server.WsNoticeDispatcher.CardQueryCallback;
import com.syvevel.im.server.WsNoticeDispatcher.CardStatusCallback;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both the HTTP presenter callbacks and the WsNoticeDispatcher callbacks, so replies
 * from two channels land on the same fields and must agree on switchPending and the dialog.
 */
public class GetTaskStateAc extends FragmentActivity implements View.OnClickListener,TaskStateView,
		GetTaskNumCallback,CardQueryCallback,CardStatusCallback {
	private ImageView backButton;
	private TextView hallTab;
	private TextView myTaskTab;
	private TextView signTab;
	private ImageView onOffSwitch;
	private View hallView;
	private View myTaskView;
	private View signView;
	private SharePreferenceUtil spUtil;
	private GetTaskNumPresenter taskPresenter;
	private OnoffCardPresenter cardPresenter;

	/**
	 * While a flag is false, each tap on its tab highlights it and replaces the frame's fragment
	 * with a new instance, even when that tab is already showing.
	 */
	private boolean hallExpanded;
	private boolean myTaskExpanded;
	private boolean signExpanded;
    /**
     * Kept as the inverse of the image last shown: every path that sets the switch image also sets
     * this flag to match.
     */
    private boolean switchPending = false;  //为true时点击开关会打开抢单
	/**
	 * Non-null only while a websocket request is waiting; timeoutHandler checks it for null to
	 * tell whether a reply already arrived.
	 */
	private LoadingDialog2 progressDialog;
	/**
	 * The Timer armed for the current websocket request, kept so cancelTimeout can stop it before
	 * it posts its message.
	 */
	private Timer timeoutTimer;
    /**
     * Set true by timeoutHandler and cleared before each new request; the reply callbacks read it
     * to drop answers that come after the 30-second limit.
     */
    private volatile boolean timedOut = false;

	private static String TAG = "GetTaskStateAc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.get_task_state);
		backButton = (ImageView)findViewById(R.id.get_task_state_back);
		hallTab = (TextView)findViewById(R.id.get_task_state_hall);
		myTaskTab = (TextView)findViewById(R.id.get_task_my_task);
		signTab = (TextView)findViewById(R.id.get_task_state_sign);
		onOffSwitch = (ImageView)findViewById(R.id.task_state_onoff);
		hallView = findViewById(R.id.get_task_state_hall_view);
		myTaskView = findViewById(R.id.get_task_my_task_view);
		signView = findViewById(R.id.get_task_state_sign_view);
		spUtil = YjbApplication.getInstance().getSpUtil();

		backButton.setOnClickListener(this);
		hallTab.setOnClickListener(this);
		myTaskTab.setOnClickListener(this);
		signTab.setOnClickListener(this);
		onOffSwitch.setOnClickListener(this);
		// The dispatcher's setters register this activity as the receiver of websocket card
		// replies, so this must happen before any request can send one.
		WsNoticeDispatcher.setCardStatusCallback(this);
		WsNoticeDispatcher.setCardQueryCallback(this);

		// Starts from the locally stored switch state; onTaskNumLoaded later overwrites the image
		// with the server's value.
		if(spUtil.getTaskSwitch()){
			onOffSwitch.setImageResource(R.drawable.task_state_on);
		}else{
			onOffSwitch.setImageResource(R.drawable.task_state_off);
		}
		switchPending = !spUtil.getTaskSwitch();
		// An "inte" extra of 1 opens on the sign tab; any other value, including a missing extra
		// (default 0), opens on the hall tab.
		int inte = getIntent().getIntExtra("inte", 0);
		if (inte==1){
			// Only on first creation: after recreation the FragmentManager restores the fragment
			// it had, and adding again would stack a second one in the frame.
			if (savedInstanceState == null) {
				FragmentManager fm = getSupportFragmentManager();
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				GetTaskSignFragment getTaskSignFragment= new GetTaskSignFragment();
				ft.add(R.id.get_task_state_frame, getTaskSignFragment);
				ft.commit();
			}
			signTab.setTextColor(Color.parseColor("#ff783d"));
			signView.setVisibility(View.VISIBLE);
			hallTab.setTextColor(Color.parseColor("#333333"));
			hallView.setVisibility(View.GONE);
		}else {
			if (savedInstanceState == null) {
				FragmentManager fm = getSupportFragmentManager();
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				GetTaskAllFragment getTaskAllFragment = new GetTaskAllFragment();
				ft.add(R.id.get_task_state_frame, getTaskAllFragment);
				ft.commit();
			}
			hallTab.setTextColor(Color.parseColor("#ff783d"));
		}
		// Asks the server for the current switch state; this activity is passed as the
		// GetTaskNumCallback that receives the answer.
		taskPresenter = new GetTaskNumPresenter(this,spUtil.getToken(),
				spUtil.getUserId(),"Android","api/card.php");
		taskPresenter.loadTaskNum();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.get_task_state_back:
			Intent cardHelperIntent = new Intent(GetTaskStateAc.this,
					ChattingYjbCardAc.class);
			startActivity(cardHelperIntent);
			finish();
			break;
		case R.id.task_state_onoff:
			// The image flips before the server replies; a failed request is undone from spUtil's
			// stored flag in onOnoffSuccess, onOnoffError or timeoutHandler. A new presenter is
			// built for each tap, with "1" or "0" as the requested state, and dropped again in the
			// reply callbacks.
			if(switchPending){
				onOffSwitch.setImageResource(R.drawable.task_state_on);
                switchPending = false;
				// 打开抢单
				cardPresenter = new OnoffCardPresenter(GetTaskStateAc.this,
						spUtil.getToken(),"1","",spUtil.getUserId(),"Android","api/card.php");
				cardPresenter.setOnoffCard();
			}else{
				onOffSwitch.setImageResource(R.drawable.task_state_off);
                switchPending = true;
			  	// 关闭抢单
				cardPresenter = new OnoffCardPresenter(GetTaskStateAc.this,
						spUtil.getToken(),"0","",spUtil.getUserId(),"Android","api/card.php");
				cardPresenter.setOnoffCard();
			}
			break;
		case R.id.get_task_state_hall:
			// The else branch highlights this tab, hides the other two tabs' marker views and
			// replaces the frame content with a new GetTaskAllFragment.
			if (hallExpanded) {
				hallTab.setTextColor(Color.parseColor("#333333"));
				hallView.setVisibility(View.GONE);
				hallExpanded = !hallExpanded;
			} else {
				hallTab.setTextColor(Color.parseColor("#ff783d"));
				hallView.setVisibility(View.VISIBLE);
				myTaskTab.setTextColor(Color.parseColor("#333333"));
				myTaskView.setVisibility(View.GONE);
				signTab.setTextColor(Color.parseColor("#333333"));
				signView.setVisibility(View.GONE);
				FragmentManager fm = getSupportFragmentManager();
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				GetTaskAllFragment getTaskAllFragment= new GetTaskAllFragment();
				ft.replace(R.id.get_task_state_frame, getTaskAllFragment);
				ft.commit();
			}
			break;
		case R.id.get_task_my_task:
			// Same pattern as the hall tab, loading a new GetTaskMyFragment.
			if (myTaskExpanded) {
				myTaskTab.setTextColor(Color.parseColor("#333333"));
				myTaskView.setVisibility(View.GONE);
				myTaskExpanded = !myTaskExpanded;
			} else {
				myTaskTab.setTextColor(Color.parseColor("#ff783d"));
				myTaskView.setVisibility(View.VISIBLE);
				hallTab.setTextColor(Color.parseColor("#333333"));
				hallView.setVisibility(View.GONE);
				signTab.setTextColor(Color.parseColor("#333333"));
				signView.setVisibility(View.GONE);
				FragmentManager fm = getSupportFragmentManager();
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				GetTaskMyFragment getTaskMyFragment= new GetTaskMyFragment();
				ft.replace(R.id.get_task_state_frame, getTaskMyFragment);
				ft.commit();
			}
			break;
		case R.id.get_task_state_sign:
			// Same pattern as the hall tab, loading a new GetTaskSignFragment.
			if (signExpanded) {
				signTab.setTextColor(Color.parseColor("#333333"));
				signView.setVisibility(View.GONE);
				signExpanded = !signExpanded;
			} else {
				signTab.setTextColor(Color.parseColor("#ff783d"));
				signView.setVisibility(View.VISIBLE);
				hallTab.setTextColor(Color.parseColor("#333333"));
				hallView.setVisibility(View.GONE);
				myTaskTab.setTextColor(Color.parseColor("#333333"));
				myTaskView.setVisibility(View.GONE);
				FragmentManager fm = getSupportFragmentManager();
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				GetTaskSignFragment getTaskSignFragment= new GetTaskSignFragment();
				ft.replace(R.id.get_task_state_frame, getTaskSignFragment);
				ft.commit();
			}
			break;
		default:
			break;
		}	
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		 // Only the first event of a held Back key acts; returning true consumes it so the default
		 // handling does not also run, and Back leads to ChattingYjbCardAc.
		 if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			 Intent cardHelperIntent=new Intent(GetTaskStateAc.this,ChattingYjbCardAc.class);
	 	 startActivity(cardHelperIntent);
	    	 finish();
	    	 return true;
		 }else{
			 return super.onKeyDown(keyCode, event);
		 }
	}

	@Override
	public void onTaskNumLoaded(String rs) {
		try{
			Logger.log(TAG, "getTaskNumSuccess rs=" + rs);
	    	// return.message is read only for logging; the state comes from
	    	// return.data.task_onoff.
	    	String message =JsonHelper.getString2(JsonHelper.getString2(rs,"return"),
	    			"message");
	    	Logger.log(TAG, "getTaskNumSuccess message=" + message);
	        String data =JsonHelper.getString2(JsonHelper.getString2(rs,"return"),
	        		"data");
	    	String task_onoff =JsonHelper.getString2(data,"task_onoff");
	    	Logger.log(TAG, "getTaskNumSuccess task_onoff=" + task_onoff);
	    	Logger.log(TAG, "task_onoff="+task_onoff);
	    	// Only the string "0" means off; any other value shows on. Example:
	    	// {"return":{"data":{"task_onoff":"0"}}} shows the off image and sets switchPending
	    	// true. The stored flag in spUtil is not changed here.
	    	if("0".equals(task_onoff)){
	    		onOffSwitch.setImageResource(R.drawable.task_state_off);
	    	}else{
	    		onOffSwitch.setImageResource(R.drawable.task_state_on);
	    	}
	    	switchPending = "0".equals(task_onoff);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskNumFailed(String rs) {
		try{
			Logger.log(TAG, "getTaskNumError message=" + JsonHelper.getString2(rs,"message"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCardStatusQueried(final String rs) {
		try{
			// Unlike onCardStatusSet, this does not cancel the timer. It drops the answer if the
			// timeout already fired; otherwise it nulls the dialog, so the pending timeout finds
			// it null and does nothing.
			if(timedOut){
                Logger.log(TAG,"30s超时，丢弃数据........");
			}else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				String YJB_room = JsonHelper.getString2(JsonHelper.getString2(rs, "YJB_room"), "Status");
				// Status "1" stores on and any other status stores off; the image is not touched,
				// since it was already flipped on tap.
				if (YJB_room.equals("1")) {
					Logger.log(TAG, "-----onQryCardStatus card is on -----");
					spUtil.setTaskSwitch(true);
					Toast.makeText(this, getResources().getString(R.string.card_opened), Toast.LENGTH_SHORT).show();
				} else {
					Logger.log(TAG, "-----onQryCardStatus card is off -----");
					spUtil.setTaskSwitch(false);
					Toast.makeText(this, getResources().getString(R.string.card_closed), Toast.LENGTH_SHORT).show();
				}
			}
		}catch (Exception e){
			Logger.log(TAG,"onQryCardStatus Exception="+e.toString());
		}
	}

	@Override
	public void onOnoffSuccess(String rs) {
		try{
			Logger.log(TAG, "showOnoffCardViewSuccess rs=" + rs);
	    	String message =JsonHelper.getString2(JsonHelper.getString2(rs,"return"),"message");
	    	Logger.log(TAG, "showOnoffCardViewSuccess message=" + message);
			// Only with a live websocket does the HTTP success go on to a websocket switch message
			// with true; the stored flag changes only when the websocket answer arrives.
			if (PushManager.isWsConnected()) {
                // Cleared before arming, so a timeout from an earlier request cannot cause this
                // request's answer to be dropped.
                timedOut = false;
				progressDialog = new LoadingDialog2(this);
				progressDialog.setMessage(getResources().getString(R.string.card_open));
				progressDialog.setCancelable(false);
				progressDialog.show();
				Toast.makeText(GetTaskStateAc.this, getResources().getString(R.string.set_card_do),
						Toast.LENGTH_LONG).show();
				PushManager.sendCardTaskSwitch(spUtil.getUserId(),spUtil.getUserName(),true);
                // Removes any earlier timer and queued message so they cannot dismiss the new
                // dialog.
                cancelTimeout();
                final Timer timer =new Timer();       //30秒超时检测
                timeoutTimer = timer;
                // Fires once after 30000 ms on the Timer's own thread and hands off to
                // timeoutHandler, which does the UI work; cancelling the Timer afterwards ends
                // that thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Message msg = Message.obtain();
                        msg.what = 1;
                        timeoutHandler.sendEmptyMessage(msg.what);
                        timer.cancel();            //发送后结束线程
                    }
                }, 30000);
            }else{
				// Without a websocket the tap is undone from the stored flag. Example: stored
				// true, user tapped to off; the image goes back to on and switchPending to false.
				if(spUtil.getTaskSwitch()){
					onOffSwitch.setImageResource(R.drawable.task_state_on);
				}else{
					onOffSwitch.setImageResource(R.drawable.task_state_off);
				}
				switchPending = !spUtil.getTaskSwitch();
				Toast.makeText(GetTaskStateAc.this, getResources().getString(R.string.card_task_failed),
						Toast.LENGTH_LONG).show();
			}
			// The presenter is dropped in both the normal and the exception path; the next tap
			// builds a new one.
			if (cardPresenter != null) {
				cardPresenter = null;
			}
		}catch(Exception e){
			e.printStackTrace();
			if (cardPresenter != null) {
				cardPresenter = null;
			}
		}
	}

	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views.
	 */
	private Handler timeoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            try {
                int ret = msg.what;
                // Acts only if the dialog is still up; a reply that arrived first has nulled it,
                // so a late message does nothing.
                if ((ret == 1)&&(progressDialog!=null)) {
                    // Marks the request as expired so that a reply arriving later is discarded.
                    timedOut = true;
                    progressDialog.dismiss();
                    progressDialog = null;
					Logger.log(TAG,"handleMessage-->mSpUtil.getTaskSwitch()="+spUtil.getTaskSwitch());
                    if (spUtil.getTaskSwitch()) {
                        onOffSwitch.setImageResource(R.drawable.task_state_on);
                    } else {
                        onOffSwitch.setImageResource(R.drawable.task_state_off);
                    }
                    switchPending = !spUtil.getTaskSwitch();
                    Toast.makeText(GetTaskStateAc.this, getResources().getString(R.string.request_out_time),
                            Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
				Logger.log(TAG,e.toString());
			}
		}
	};

	/**
	 * Both steps are needed: the timer may not have fired yet, or it may already have queued
	 * message 1 that has not been handled.
	 */
	private void cancelTimeout() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		timeoutHandler.removeMessages(1);
	}

	@Override
	protected void onDestroy() {
		// Stops the pending timeout and closes the dialog so neither outlives the activity's
		// window.
		cancelTimeout();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCardStatusSet(String rs) {
		try{
			// Cancels the timeout first, so once an answer arrives the timer can no longer fire;
			// the answer is still ignored if timedOut was already set.
			cancelTimeout();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
            if(!timedOut){
				// Reads YJB_room.Status from the websocket reply; "1" stores on, anything else
				// stores off.
				String YJB_room =JsonHelper.getString2(JsonHelper.getString2(rs,"YJB_room"),"Status");
				if (YJB_room.equals("1")) {
					Logger.log(TAG,"-----onSetCardStatus card is on -----");
					spUtil.setTaskSwitch(true);
					Toast.makeText(this, getResources().getString(R.string.card_opened), Toast.LENGTH_SHORT).show();
				} else {
					Logger.log(TAG,"-----onSetCardStatus card is off -----");
					spUtil.setTaskSwitch(false);
					Toast.makeText(this, getResources().getString(R.string.card_closed), Toast.LENGTH_SHORT).show();
				}
			}
		}catch (Exception e){
			Logger.log(TAG,"onSetCardStatus Exception="+e.toString());
		}
	}

	@Override
	public void onOnoffError(String rs) {
		try{
	    	Logger.log(TAG, "showOnoffCardViewError message=" + JsonHelper.getString2(rs,"message"));
	    	// Only error code "400" goes on, through the websocket with false; any other code only
	    	// logs and drops the presenter.
	    	String status =JsonHelper.getString2(rs,"code");
	    	if("400".equals(status)){
				if (PushManager.isWsConnected()) {
                    timedOut = false;
                    progressDialog = new LoadingDialog2(this);
                    progressDialog.setMessage(getResources().getString(R.string.card_open));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    Toast.makeText(GetTaskStateAc.this, getResources().getString(R.string.card_stop_task),
                            Toast.LENGTH_LONG).show();
                    PushManager.sendCardTaskSwitch(spUtil.getUserId(), spUtil.getUserName(), false);
                    // Same timeout arming as in onOnoffSuccess, clearing any earlier timer first.
                    cancelTimeout();
                    final Timer timer =new Timer();       //30秒超时检测
                    timeoutTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            Message msg = Message.obtain();
                            msg.what = 1;
                            timeoutHandler.sendEmptyMessage(msg.what);
                            timer.cancel();            //发送后结束线程
                        }
                    }, 30000);
                }else {
					// Without a websocket, the image and switchPending are restored from the
					// stored flag.
					if (spUtil.getTaskSwitch()) {
						onOffSwitch.setImageResource(R.drawable.task_state_on);
					} else {
						onOffSwitch.setImageResource(R.drawable.task_state_off);
					}
					switchPending = !spUtil.getTaskSwitch();
					Toast.makeText(GetTaskStateAc.this, getResources().getString(R.string.card_stop_fail),
							Toast.LENGTH_LONG).show();
				}
	    	}
			if (cardPresenter != null) {
				cardPresenter = null;
			}
		}catch(Exception e){
			e.printStackTrace();
			if (cardPresenter != null) {
				cardPresenter = null;
			}
		}
	}

}
