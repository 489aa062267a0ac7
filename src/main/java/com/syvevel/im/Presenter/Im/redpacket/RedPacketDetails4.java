/*
 * Shows a red packet's details on a screen locked to portrait, with an initial amount taken from
 * the "money" extra. onCreate fills the header from the "msg" ChatMessage and starts a
 * RedPacketInfoPresenter, whose answer arrives through showReceivers or onLoadFailed.
 * showReceivers shows the counts, marks the packet sold out when the record count equals num, and
 * then replaces the amount with the current user's own record. Leaving by the back icon or the
 * system back key sets the application's redPkgType flag. onResume and onDestroy set and clear
 * isRedPkgDetails.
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

public class RedPacketDetails4 extends Activity implements RedPacketDetailsCallback {

	private Intent launchIntent;
	private ImageView back;
	private Button myWallet;
	private TextView tv_msg, tv_num1, tv_num2, tv_money, tv_who_send;
	private ImageView img_head;
	private ListView listView;
	private LoadingDialog2 dialog;
	/**
	 * Receives the sold-out notice from showReceivers when every packet is taken.
	 */
	private TextView tips;
	private LinearLayout ad_layout;
	/**
	 * Set in onCreate and nulled by either callback, so release in onDestroy happens only for a
	 * pending request.
	 */
	private RedPacketInfoPresenter presenter;

	private final static String logTag = "RedPacketDetails";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Any exception here is logged and returns early, which also leaves both buttons without
		// listeners.
		try{
			setContentView(R.layout.red_packet_details4);
			launchIntent = getIntent();
			back = (ImageView) findViewById(R.id.redpacket_details_back);
			myWallet = (Button) findViewById(R.id.redpacket_details_my);
			tv_msg = (TextView) findViewById(R.id.redpacket_details_msg);
			tv_money = (TextView) findViewById(R.id.redpacket_details_money);
			tv_num1 = (TextView) findViewById(R.id.redpacket_details_num1);
			tv_num2 = (TextView) findViewById(R.id.redpacket_details_num2);
			listView = (ListView) findViewById(R.id.redpacket_details_listv);
			img_head = (ImageView) findViewById(R.id.redpacket_details_head);
			tv_who_send = (TextView) findViewById(R.id.who_send_name);
			ad_layout = (LinearLayout) findViewById(R.id.ad_view);
			tips = (TextView) findViewById(R.id.tips);//加载完成之后的顶部提示
			// Stops image loading during scrolls and flings, so list avatars load once the list
			// rests.
			listView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(),true,true));
			/**
			 * 当从data中取不到有关红包领取的金额的时候，不要显示数值0.00
			 * */
			if(TextUtils.isEmpty(launchIntent.getStringExtra("money"))){
				tv_money.setVisibility(View.GONE);
			}
			// When the extra is empty the view is already gone, so "0" is never seen.
			// showReceivers shows it again once the user's own amount is known.
			tv_money.setText(TextUtils.isEmpty(launchIntent.getStringExtra("money")) ? "0" : launchIntent.getStringExtra("money")+"元");
			// Final so the ad click listener can use it later. A missing extra throws on the adUrl
			// read and ends setup through the catch.
			final ChatMessage msg = launchIntent.getParcelableExtra("msg");
			Logger.log(logTag,"红包消息详情----"+msg);
			// Only messages with an ad link show the ad area. The click passes the link, the real
			// image and the blog URL as the "ad_bg" background to ShowAdWebviewAc2.
			if (!TextUtils.isEmpty(msg.adUrl)){
				ad_layout.setVisibility(View.VISIBLE);
				ad_layout.setClickable(true);
				ad_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Logger.log(logTag,"广告红包消息详情----");
						// 跳转到链接
						Intent intent = new Intent(RedPacketDetails4.this, ShowAdWebviewAc2.class);
						intent.putExtra("url",msg.adUrl);
						intent.putExtra("img",msg.getRealImage());
						intent.putExtra("ad_bg",msg.getUrlBlog());
						RedPacketDetails4.this.startActivity(intent);
					}
				});

			}
			// Null and empty avatar values both become "", so displayImage never receives null.
			ImageLoader.getInstance().displayImage(!TextUtils.isEmpty(msg.getHeadImg()) ? msg.getHeadImg() : "",img_head, ImageLoaderUtils.buildRoundAvatarOptions());
			tv_msg.setText(!TextUtils.isEmpty(msg.getImage()) ? msg.getImage() : getResources().getString(R.string.red_packet));
			// 依次取备注名、群昵称、昵称作为发送者名称
			tv_who_send.setText(((!TextUtils.isEmpty(msg.getFriendMark())) ? msg.getFriendMark() : !TextUtils.isEmpty(msg.groupNickName) ? msg.groupNickName : TextUtils.isEmpty(msg.getNickname()) ? msg.getMsgId() : msg.getNickname()) + "的红包");
			// No dialog is shown without network, but the presenter below is still created and
			// started.
			if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
				dialog = new LoadingDialog2(this);
				dialog.setMessage("加载中,请稍后...");
				dialog.setCancelable(true);
				dialog.show();
			}
			presenter = new RedPacketInfoPresenter(this, msg.getMessage(), YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/hongbao.php");
			presenter.loadRedPacketInfo();
		}catch (Exception e){
			Logger.log(logTag,e.toString());
			return;
		}
		// Both the back icon and the system back key set the shared redPkgType flag, but leaving
		// through the wallet button does not.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				YjbApplication.getInstance().redPkgType = true;
			}
		});
		// Finishing here means going back from the wallet skips this screen.
		myWallet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RedPacketDetails4.this, MyWalletAc1.class);
				RedPacketDetails4.this.startActivity(intent);
				RedPacketDetails4.this.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		YjbApplication.getInstance().redPkgType = true;
	}

	@Override
	public void showReceivers(Map<String,String> map,ArrayList<RedPacketRecord> records) {
		try{
			if(records!=null){
				// 显示红包领取人数
				tv_num1.setText(""+records.size());
			}
			if(!TextUtils.isEmpty(map.get("num"))){
				// 显示红包总数
				tv_num2.setText( "/" + map.get("num"));
			}
			// Compares the received count with the total; for example, 5 records and num "5" mean
			// all are taken, so the counts hide and the tip changes. An empty or non-numeric num
			// counts as not all taken.
			if(isAllTaken(records.size(), map.get("num"))){
				// 红包已领完
				tv_money.setText("红包已经被抢完");
				tips.setText("你的红包已经被抢完");
				tv_num2.setVisibility(View.GONE);
				tv_num1.setVisibility(View.GONE);
			}
			// Runs after the sold-out check, so a user who received a share sees their own amount
			// instead. A recorded amount of exactly "0" hides the view; any other value, such as
			// 0.50, is shown as 0.50元.
			for(RedPacketRecord record:records){
				if(record.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())){
					if(!TextUtils.isEmpty(record.getMoney())&&record.getMoney().equals("0")){
						tv_money.setVisibility(View.GONE);
					}else{
						tv_money.setVisibility(View.VISIBLE);
						tv_money.setText(record.getMoney()+"元"); // 显示本人领取到的金额
					}
					break;
				}
			}
			// An exception in any earlier step skips this, leaving the list without an adapter.
			RedPacketDetailsAdapter adapter = new RedPacketDetailsAdapter(this, records);
			listView.setAdapter(adapter);
		}catch (Exception e){
			Logger.log(logTag,"-------------"+e.toString());
		}finally{
			// Runs on success and on exception. The presenter is dropped without release, so
			// onDestroy skips releasing it.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (presenter != null) {
				presenter = null;
			}
		}
	}

	/**
	 * Integer.parseInt(null) also throws NumberFormatException, so a missing num gives false.
	 * Whitespace is not trimmed, so 5 records with num " 5" gives false as well.
	 */
	private static boolean isAllTaken(int size, String num) {
		try {
			return size == Integer.parseInt(num);
		} catch (NumberFormatException e) {
			return false;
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
		// Set on each resume and cleared only in onDestroy, so it remains true while the screen is
		// paused.
		YjbApplication.getInstance().isRedPkgDetails = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		YjbApplication.getInstance().isRedPkgDetails = false;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Non-null only if neither callback has arrived, since both clear it.
		if (presenter != null) {
			presenter.release();
			presenter = null;
		}
	}
}
