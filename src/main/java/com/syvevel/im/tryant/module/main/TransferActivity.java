/*
 * Lists the user's friends as transfer targets, with a fixed "transfer to account" entry pinned at
 * the top. onCreate builds the loading dialog, views and list, then calls loadFriends. loadFriends
 * fetches the friend list and appends parsed entries to contacts, the one list shared by the
 * adapter, the sticky-header decoration and the index bar, then refreshes all three. Item clicks
 * open the friend or stranger transfer screen for a result, and a RESULT_OK from either is passed
 * back to this activity's caller.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.GetFriendsSender;
import com.syvevel.im.tryant.adapter.main.TransferAdapter;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.DividerItemDecoration;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.home.TransferInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title: TransferActivity
 * @description: 转账
 */

public class TransferActivity extends Activity implements View.OnClickListener {
	private static final String TAG = TransferActivity.class.getSimpleName();

	/**
	 * Tag of the pinned entry, so the index bar and sticky headers give it its own group above the
	 * alphabetic ones.
	 */
	private final static String ARROW_SYMBOL = "↑";

	private ImageView backImg;
	private RecyclerView recyclerView;
	private IndexBar indexBar;
	private TextView hintTv;
	private QMUIEmptyView emptyView;

	private TransferAdapter adapter;
	/**
	 * This single instance is shared by the adapter, the suspension decoration and the index bar,
	 * so all three see the same additions.
	 */
	private List<TransferInfo> contacts;
	private SuspensionDecoration suspensionDecoration;
	private LinearLayoutManager layoutManager;

	private QMUITipDialog loadingDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			//竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		//设置为状态栏透明
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// Content is set after the window feature request, as Android requires.
		setContentView(R.layout.activity_tryant_transfer);

		//dialog
		initLoadingDialog();

		//绑定视图
		initViews();

		//adapter&list
		initList();

		//加载好友
		loadFriends();
	}

	/**
	 * 绑定视图
	 */
	private void initViews() {
		backImg = findViewById(R.id.back_img);
		recyclerView = findViewById(R.id.recycle_view);
		indexBar = findViewById(R.id.index_bar);
		hintTv = findViewById(R.id.hint_tv);
		emptyView = findViewById(R.id.empty_view);

		backImg.setClickable(true);
		backImg.setOnClickListener(this);
	}

	/**
	 * loading
	 */
	private void initLoadingDialog() {
		loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
				.setTipWord("加载中...")
				.create();
	}

	/**
	 * tips
	 */
	private void showTip(final String message) {
		if (!TextUtils.isEmpty(message)) {
			final QMUITipDialog dialog = new QMUITipDialog.Builder(this)
					.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
					.setTipWord(message)
					.create();
			dialog.show();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			}, 1000);
		}
	}

	private void showError(String message) {
		// The retry button swaps the error state for the empty view's loading state and calls
		// loadFriends again.
		emptyView.show(false, "加载失败", message, "点击重试", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyView.hide();
				emptyView.show(true);
				loadFriends();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img://返回
				finish();

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any successful result from either child transfer screen, request 51 or 52, closes this
		// list and returns RESULT_OK to its caller.
		if (RESULT_OK == resultCode) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * list
	 */
	private void initList() {
		contacts = new ArrayList<>();

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new TransferAdapter(this, contacts);
		recyclerView.setAdapter(adapter);
		suspensionDecoration = new SuspensionDecoration(this, contacts);
		recyclerView.addItemDecoration(suspensionDecoration);

		recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

		// While the index bar is pressed it shows the current letter in hintTv and scrolls through
		// layoutManager.
		indexBar.setmPressedShowTextView(hintTv).setNeedRealIndex(true).setmLayoutManager(layoutManager);

		//置顶账户
		TransferInfo transfer = new TransferInfo();
		// The pinned entry is added before any friends load, so it is always first; checked marks
		// it as the special account row.
		transfer.title = "转到恒远账户";
		transfer.code = "yjb";
		transfer.checked = true;
		transfer.setTag(ARROW_SYMBOL);
		contacts.add(transfer);

		adapter.setClickListener(new ItemClickListener() {
			@Override
			public void accept(Object object) {
				// Unchecked rows are friends and open the friend transfer screen with the item as
				// the extra; a checked row with code "yjb" opens the stranger transfer screen.
				TransferInfo transInfo = (TransferInfo) object;
				//点击好友
				if (!transInfo.checked) {
					Intent intent = new Intent(TransferActivity.this, TransferToSomeoneActivity.class);
					intent.putExtra("trans_info", transInfo);
					startActivityForResult(intent, 51);
				} else {
					//置顶账户，跳转到转账给陌生人界面
					if (transInfo.code.equals("yjb")) {
						Intent intent = new Intent(TransferActivity.this, TransferStrangerActivity.class);
						startActivityForResult(intent, 52);
					}
				}
			}
		});
	}

	/**
	 * 加载转账好友列表
	 */
	private void loadFriends() {
		loadingDialog.show();

		GetFriendsSender getFriends = new GetFriendsSender(YjbApplication.getInstance().getSpUtil().getUserName(),
				YjbApplication.getInstance().getSpUtil().getUserName(), YjbApplication.getInstance().getSpUtil().getToken(),
				"https://trade.example/api/trade.php");
		getFriends.setSuccessListener(new GetFriendsSender.GetFriendsSuccessListener() {
			@Override
			public void onSuccess(String result) {
				try {
					//好友列表
					String data = JsonHelper.getStringField(result, "data");
					String friendList = JsonHelper.getStringField(data, "friend_list");

					// Expects result.data.friend_list to be a JSON array of friend objects.
					JSONArray currentArray = new JSONArray(friendList);
					for (int i = 0; i < currentArray.length(); i++) {
						JSONObject subObject = (JSONObject) currentArray.get(i);
						// Entries without user_name are skipped. Any other missing key is read
						// as an empty string.
						if (!subObject.has("user_name")) {
							continue;
						}

						TransferInfo transfer = new TransferInfo();
						transfer.name = subObject.getString("user_name");
						transfer.label = subObject.optString("nick_name");
						transfer.code = subObject.optString("image");
						//暂放userid
						transfer.desc = subObject.optString("user_id");
						//备注名
						transfer.title = subObject.optString("mark_name");

						// desc holds the friend's user_id, so the signed-in user's own entry is
						// left out of the list.
						if (!transfer.desc.equals(YjbApplication.getInstance().getSpUtil().getUserId())) {
							contacts.add(transfer);
						}
					}

					// The adapter, index bar and decoration are all refreshed after the loop so
					// headers and index letters match the new rows.
					adapter.setTransfers(contacts);
					adapter.notifyDataSetChanged();

					//搜索字母
					indexBar.setmSourceDatas(contacts).invalidate();
					suspensionDecoration.setmDatas(contacts);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error(TAG, e.toString());
				} finally {
					// The empty view is hidden even when parsing fails, leaving only the pinned
					// entry visible.
					emptyView.hide();
					loadingDialog.dismiss();
				}
			}
		});
		getFriends.setErrorListener(new GetFriendsSender.GetFriendsErrorListener() {
			@Override
			public void onError(String result) {
				try {
					// An empty result shows a generic error, either network code shows the same
					// connection hint, and otherwise a JSON message field is preferred over the
					// raw result.
					if (TextUtils.isEmpty(result)) {
						showError("系统出错");
						//网络异常
					} else if (result.equals("noNetwork")) {
						showError("请检测网络是否正常连接");
					} else if (result.equals("sendError")) {
						showError("请检测网络是否正常连接");
					} else if (!TextUtils.isEmpty(JsonHelper.getStringField(result, "message"))) {
						showError(JsonHelper.getStringField(result, "message"));
					} else {
						showError(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error(TAG, e.toString());
				} finally {
					loadingDialog.dismiss();
				}
			}
		});
		getFriends.send();
	}
}
