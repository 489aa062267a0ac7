/*
 * Shows a red packet's details on a screen locked to portrait, using a layout with separate amount
 * and tip views. onCreate reads the ChatMessage from the "msg" extra into a local variable, which
 * the ad click listener captures. It then fills the header and starts a RedPacketInfoPresenter,
 * whose answer arrives through showReceivers or onLoadFailed. The amount shown comes from the
 * "money" entry of the presenter's map, not from any single record. A single receiver record
 * switches the header to a received notice. Both callbacks close the loading dialog and clear the
 * presenter, and the application's isRedPkgDetails flag is true between onResume and onDestroy.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvevel.adapter.RedPacketDetailsAdapter;
import com.syvevel.im.Presenter.Im.RedPacketInfoPresenter;
import com.syvevel.im.Presenter.Im.view.RedPacketDetailsCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.RedPacketRecord;
import com.syvevel.im.module.wallet.MyWalletAc1;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.Map;

public class RedPacketDetails3 extends Activity implements RedPacketDetailsCallback {

	private Intent launchIntent;
	private ImageView back;
	private Button myWallet;
	/**
	 * tv_money_tip and tv_money_tip2 are hidden together with tv_money when exactly one record
	 * arrives. tv_tip then shows the received notice.
	 */
	private TextView tv_msg, tv_num1, tv_num2, tv_money, tv_who_send,tv_money_tip,tv_money_tip2,tv_tip;
	private ImageView img_head;
	private ListView listView;
	/**
	 * Exists only while a load is in progress and the network check passed. Each callback and
	 * onDestroy close it and set it to null.
	 */
	private LoadingDialog2 dialog;
	private LinearLayout ad_layout;
	/**
	 * Cleared by either callback, so onDestroy calls release only while the request is still
	 * pending.
	 */
	private RedPacketInfoPresenter presenter;

	private final static String logTag = "RedPacketDetails";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// If inflating the layout or reading the extras fails, onCreate logs the error and
		// returns, so the back and wallet buttons stay unwired.
		try{
			setContentView(R.layout.red_packet_details3);
			launchIntent = getIntent();
			back = (ImageView) findViewById(R.id.redpacket_details_back);
			myWallet = (Button) findViewById(R.id.redpacket_details_my);
			tv_msg = (TextView) findViewById(R.id.redpacket_details_msg);

			tv_num1 = (TextView) findViewById(R.id.redpacket_details_num1);
			tv_num2 = (TextView) findViewById(R.id.redpacket_details_num2);
			listView = (ListView) findViewById(R.id.redpacket_details_listv);
			img_head = (ImageView) findViewById(R.id.redpacket_details_head);

			tv_money = (TextView) findViewById(R.id.redpacket_details_money_tv);
			tv_money_tip= (TextView) findViewById(R.id.redpacket_details_money_tv_tip);
			tv_money_tip2= (TextView) findViewById(R.id.redpacket_details_money_tv_tip2);
			tv_who_send = (TextView) findViewById(R.id.who_send_name);
			ad_layout = (LinearLayout) findViewById(R.id.ad_view);
			tv_tip = (TextView) findViewById(R.id.tv_tip);//加载完成之后的顶部提示
			// Pauses image loading during scrolls and flings so row avatars load after the list
			// settles.
			listView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(),true,true));
			// Declared final so the ad click listener can still read it after onCreate returns. A
			// missing extra makes the next line throw, which ends setup through the catch.
			final ChatMessage msg = launchIntent.getParcelableExtra("msg");
			if (!TextUtils.isEmpty(msg.adUrl)){
				ad_layout.setVisibility(View.VISIBLE);
				ad_layout.setClickable(true);
				ad_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Logger.log(logTag,"广告红包消息详情----");
						// 跳转到链接
						Intent intent = new Intent(RedPacketDetails3.this, ShowAdWebviewAc2.class);
						intent.putExtra("url",msg.adUrl);
						intent.putExtra("img",msg.getRealImage());
						RedPacketDetails3.this.startActivity(intent);
					}
				});

			}
			// A null or empty avatar value is replaced by "", so displayImage never receives null.
			ImageLoader.getInstance().displayImage(!TextUtils.isEmpty(msg.getHeadImg()) ? msg.getHeadImg() : "",img_head, ImageLoaderUtils.buildRoundAvatarOptions());
			// The message's image field supplies the greeting text; the red_packet string resource
			// is used when it is empty.
			tv_msg.setText(!TextUtils.isEmpty(msg.getImage()) ? msg.getImage() : getResources().getString(R.string.red_packet));
			// 依次取备注名、昵称作为发送者名称
			tv_who_send.setText(((!TextUtils.isEmpty(msg.getFriendMark())) ? msg.getFriendMark() : TextUtils.isEmpty(msg.getNickname()) ? msg.getMsgId() : msg.getNickname()) + "的红包");
			// The request below starts even when no network is found; in that case no dialog is
			// shown.
			if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
				dialog = new LoadingDialog2(this);
				dialog.setMessage("加载中,请稍后...");
				dialog.setCancelable(true);
				dialog.show();
			}
			// The answer comes back on this activity through showReceivers or onLoadFailed.
			presenter = new RedPacketInfoPresenter(this, msg.getMessage(), YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/hongbao.php");
			presenter.loadRedPacketInfo();
		}catch (Exception e){
			Logger.log(logTag,e.toString());
			return;
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Finishing right after starting the wallet keeps this screen out of the back stack.
		myWallet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RedPacketDetails3.this, MyWalletAc1.class);
				RedPacketDetails3.this.startActivity(intent);
				RedPacketDetails3.this.finish();
			}
		});
	}

	@Override
	public void showReceivers(Map<String,String> map,ArrayList<RedPacketRecord> records) {
		try{
			// Zero records, or two or more, leave every amount view visible and the tip as the
			// layout set it.
			if(records!=null){
				if(records.size()==1){
					// 只有一条领取记录时隐藏金额，显示已被领取的提示
					tv_num2.setVisibility(View.GONE);
					tv_money_tip.setVisibility(View.GONE);
					tv_money.setVisibility(View.GONE);
					tv_money_tip2.setVisibility(View.GONE);
					tv_tip.setText("对方已经领取你的红包");
				}
			}
			// Sets the bare count with no slash or unit. When a single record hid tv_num2, the
			// text is still set but stays hidden.
			if(!TextUtils.isEmpty(map.get("num"))){
				tv_num2.setText(String.valueOf(map.get("num")));
			}
			// 显示返回的金额
			tv_money.setText(map.get("money"));
			Logger.log(logTag,"money="+map.get("money"));
			// Reached only if no earlier step threw; otherwise the list stays unset.
			RedPacketDetailsAdapter adapter = new RedPacketDetailsAdapter(this, records);
			listView.setAdapter(adapter);
		}catch (Exception e){
			Logger.log(logTag,"-------------"+e.toString());
		}finally{
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (presenter != null) {
				presenter = null;
			}
		}
	}

	@Override
	public void onLoadFailed(String o) {
		try{
			if (!TextUtils.isEmpty(o) && o.equals("sendError")) {
				ToastUtils2.showToast(this, "加载失败,请重试");
			} else {
				ToastUtils2.showToast(this, JsonHelper.getString2(o, "message"));
			}
		}catch (Exception e){
			Logger.log(logTag,e.toString());
		}finally {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (presenter != null) {
				presenter = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared only in onDestroy, so the flag stays true while the screen is paused.
		YjbApplication.getInstance().isRedPkgDetails = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		YjbApplication.getInstance().isRedPkgDetails = false;
		// Only a request with no answer yet reaches release, since both callbacks null the field.
		if (presenter != null) {
			presenter.release();
			presenter = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
