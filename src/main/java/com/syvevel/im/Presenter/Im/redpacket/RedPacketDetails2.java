/*
 * Shows the details of one red packet chat message on a screen locked to portrait. onCreate fills
 * the header from the ChatMessage passed as the "msg" extra. It then starts a
 * RedPacketInfoPresenter, whose answer arrives through showReceivers or onLoadFailed. Both
 * callbacks close the loading dialog and clear the presenter reference, so onDestroy calls release
 * only when no answer has come yet. onResume and onDestroy set and clear the application's
 * isRedPkgDetails flag while this screen is alive.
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

public class RedPacketDetails2 extends Activity implements RedPacketDetailsCallback {

	private Intent launchIntent;
	/**
	 * Kept after onCreate because showReceivers reads its type when the answer arrives.
	 */
	private ChatMessage msg;
	private ImageView back;
	private Button myWallet;
	private TextView tv_msg, tv_num1, tv_num2, tv_money, tv_who_send;
	private ImageView img_head;
	private ListView listView;
	/**
	 * Non-null only from its creation in onCreate until the first callback or onDestroy. It is
	 * never created when the network check fails.
	 */
	private LoadingDialog2 dialog;
	private LinearLayout ad_layout;
	/**
	 * Set in onCreate and cleared by either callback, so onDestroy releases it only while a
	 * request is still pending.
	 */
	private RedPacketInfoPresenter presenter;

	private final static String logTag = "RedPacketDetails";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Any failure while inflating or reading the extras is logged and onCreate returns early.
		// This also skips wiring the back and wallet buttons.
		try{
			setContentView(R.layout.red_packet_details);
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
			// Pauses image loading while the list scrolls or flings, so row avatars load once
			// scrolling stops.
			listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
			// If this extra is missing, the msg dereference below throws and the catch ends setup.
			msg = launchIntent.getParcelableExtra("msg");
			// The ad area keeps its layout visibility unless the message carries an ad link. A
			// click then opens ShowAdWebviewAc2 with that link and the message's real image.
			if (!TextUtils.isEmpty(msg.adUrl)){
				ad_layout.setVisibility(View.VISIBLE);
				ad_layout.setClickable(true);
				ad_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Logger.log(logTag,"广告红包消息详情----");
						// 跳转到链接
						Intent intent = new Intent(RedPacketDetails2.this, ShowAdWebviewAc2.class);
						intent.putExtra("url",msg.adUrl);
						intent.putExtra("img",msg.getRealImage());
						RedPacketDetails2.this.startActivity(intent);
					}
				});

			}
			// A null or empty avatar value becomes "", so displayImage never receives null.
			ImageLoader.getInstance().displayImage(!TextUtils.isEmpty(msg.getHeadImg()) ? msg.getHeadImg() : "",img_head, ImageLoaderUtils.buildRoundAvatarOptions());
			tv_msg.setText(!TextUtils.isEmpty(msg.getImage()) ? msg.getImage() : getResources().getString(R.string.red_packet));
			// 依次取备注名、群昵称、昵称作为发送者名称
			tv_who_send.setText(((!TextUtils.isEmpty(msg.getFriendMark())) ? msg.getFriendMark() : !TextUtils.isEmpty(msg.groupNickName) ? msg.groupNickName : TextUtils.isEmpty(msg.getNickname()) ? msg.getMsgId() : msg.getNickname()) + "的红包");
			// The dialog is shown only when the network check passes, but the request below starts
			// either way. The callbacks and onDestroy all handle a null dialog.
			if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
				dialog = new LoadingDialog2(this);
				dialog.setMessage("加载中,请稍后...");
				dialog.setCancelable(true);
				dialog.show();
			}
			// The presenter receives this activity as its callback, the message body, the stored
			// user id and token, a platform name and the endpoint path.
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
		// Finishing after starting the wallet removes this screen, so going back from the wallet
		// does not return here.
		myWallet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RedPacketDetails2.this, MyWalletAc1.class);
				RedPacketDetails2.this.startActivity(intent);
				RedPacketDetails2.this.finish();
			}
		});
	}

	@Override
	public void showReceivers(Map<String, String> map,ArrayList<RedPacketRecord> records) {
		try{
			if(records!=null){
				// 显示红包领取人数
				if(msg.getType()==1){
					tv_num1.setVisibility(View.GONE);
				}else{
					tv_num1.setText(""+records.size());
				}

			}
			// A missing or empty num leaves tv_num2 as the layout set it.
			if(!TextUtils.isEmpty(map.get("num"))){
				if(msg.getType()==1){
					tv_num2.setVisibility(View.GONE);
				}else{
					tv_num2.setText("/" + map.get("num") + "个");
				}
			}
			// 类型为2的红包领完时显示已被抢完
			if(msg.getType()==2&&!TextUtils.isEmpty(map.get("num"))&&records.size()==Integer.valueOf(map.get("num"))){
				tv_money.setText("红包已经被抢完");
			}
			//判断当前用户是否在领取的列表当中，如果是，那么显示领取的钱数
			for(RedPacketRecord record:records){
				if(record.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())){
					tv_money.setText(record.getMoney()+"元"); // 显示本人领取到的金额
					break;
				}
			}
			// The adapter is set only if every step above succeeded; an earlier exception leaves
			// the list empty.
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
		// Set on every resume and cleared only in onDestroy, so it stays true while another
		// activity covers this one.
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
		if (presenter != null) {
			// Reached only when neither callback has run, since both set the field to null.
			presenter.release();
			presenter = null;
		}
	}
}
