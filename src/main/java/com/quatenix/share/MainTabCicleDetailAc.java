/*
 * Shows one circle post, looked up by the "dynamic_id" intent extra, with its author, text, images
 * or link preview, counts and comments, and lets the user like or unlike it, comment on it, open
 * its link or delete it. onCreate binds the views and starts the post request, and
 * showGetDynamicSuccess parses the reply, fills the views and, for a post with a blog url, starts
 * a second request whose reply fills the preview in onExtractUrlSuccess. Each user action creates
 * its own presenter, and each result callback sets that presenter's field back to null. Like and
 * comment requests share one presenter type and one pair of callbacks, so actionType records which
 * of them was sent last.
 */
package com.quatenix.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.NoScrollGridView;
import com.syvevel.adapter.MainTabCicleDetailAdapter;
import com.syvevel.adapter.MainTabCicleGridAdapter;
import com.syvevel.im.HeadImageShowerAc;
import com.syvevel.im.R;
import com.syvevel.im.Presenter.Im.AddDynamicCommentPresenter;
import com.syvevel.im.Presenter.Im.CancelLovePresenter;
import com.syvevel.im.Presenter.Im.DelDynamicPresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GetDynamicPresenter;
import com.syvevel.im.Presenter.Im.view.DynamicDetailCallback;
import com.syvevel.im.Presenter.Im.view.AddDynamicCommentView;
import com.syvevel.im.Presenter.Im.view.CancelLoveView;
import com.syvevel.im.Presenter.Im.view.DelDynamicView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.CircleComment;
import com.syvevel.im.bean.ImageItem3;
import com.syvevel.im.bean.CircleShare;
import com.syvevel.im.share.ShareWebviewAc;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each implemented callback interface answers one presenter type, and the activity passes itself
 * as the first constructor argument of every presenter it creates.
 */
public class MainTabCicleDetailAc extends Activity implements OnClickListener, DynamicDetailCallback, ShareCallback, AddDynamicCommentView, CancelLoveView, DelDynamicView {
	private LoadingDialog2 loadingDialog;
	private String TAG = "MainTabCicleDetailAc";

	/**
	 * Fields filled by showGetDynamicSuccess; the comment* fields are overwritten on each pass of
	 * the comment loop, so afterwards they hold the last comment's values, and imageUrl holds the
	 * last img_list entry.
	 */
	private String dynamicId, content, blogUrl, createTime, userInfo, userId, userName, nickName,
			markName, headImageUrl, loveCount, reviewCount, rewardCount, isLove, imgList,
			commentListJson, commentContent, commentCreateTime, commentUserInfo,
			commentUserName, commentNickName, commentMarkName, commentHeadImage,
			shareTitle, shareContent, shareImageUrl, imageUrl;

	/**
	 * Seeded from review_cnt and love_cnt after loading, then changed locally by one on each
	 * successful comment, like or unlike instead of being fetched again.
	 */
	private int commentNum, praiseNum;
	
	/**
	 * Presenter fields are created when their action starts and nulled in that action's success
	 * and failure callbacks.
	 */
	private GetDynamicPresenter dynamicPresenter;
	private ExtractUrlPresenter urlPresenter;
	private AddDynamicCommentPresenter commentPresenter;
	private DelDynamicPresenter deletePresenter;
	private CancelLovePresenter cancelLovePresenter;
	private ImageView backButton, headImage, praiseIcon, commentIcon, rewardIcon, shareImage;
	private TextView nickText, timeText, contentText, expandText, praiseText, commentText, rewardText, shareText;
	private TextView contentCollapsedText;
	private NoScrollGridView imageGrid;
	private EditText commentEdit;
	private Button sendButton, deleteButton;
	private List<CircleComment> comments;
	private ListView commentListView;
	private LinearLayout shareLayout;

	/**
	 * notPraised mirrors the praise icon and is set false when is_love is "1"; contentCollapsed
	 * tells which of the two content views is showing.
	 */
	private boolean notPraised = true, contentCollapsed = true;

	private MainTabCicleGridAdapter gridAdapter;
	private MainTabCicleDetailAdapter commentAdapter;

	/**
	 * Collects an ImageItem3 for each image of a post that has no blog url.
	 */
	private CircleShare circleShare;
	/**
	 * Holds the last comment built while parsing, and is replaced by the tapped grid item when
	 * that item is a CircleComment.
	 */
	CircleComment circleComment;

	private SharePreferenceUtil spUtil;
	/**
	 * "1" for a like, "2" for a comment; only the most recent action's type is kept, and onSuccess
	 * and onFailure branch on it.
	 */
	private String actionType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.main_tab_cicle_detail);

		spUtil = YjbApplication.getInstance().getSpUtil();
		loadingDialog = new LoadingDialog2(MainTabCicleDetailAc.this);
		
		
		backButton = (ImageView) findViewById(R.id.main_cicle_detail_back);
		headImage = (ImageView) findViewById(R.id.main_cicle_detail_head);
		nickText = (TextView) findViewById(R.id.main_cicle_detail_nick);
		timeText = (TextView) findViewById(R.id.main_cicle_detail_time);
		contentText = (TextView) findViewById(R.id.main_cicle_detail_content);
		contentCollapsedText = (TextView) findViewById(R.id.main_cicle_detail_content1);
		praiseText = (TextView) findViewById(R.id.main_cicle_detail_praise);
		commentText = (TextView) findViewById(R.id.main_cicle_detail_discuss);
		rewardText = (TextView) findViewById(R.id.main_cicle_detail_reward);
		praiseIcon = (ImageView) findViewById(R.id.iv_cicle_detail_praise);
		commentIcon = (ImageView) findViewById(R.id.iv_cicle_detail_comment);
		rewardIcon = (ImageView) findViewById(R.id.iv_cicle_detail_reward);
		imageGrid = (NoScrollGridView) findViewById(R.id.main_cicle_detail_gridView);
		shareLayout = (LinearLayout) findViewById(R.id.cicle_detail_share);
		shareImage = (ImageView) findViewById(R.id.cicle_detail_share_image);
		shareText = (TextView) findViewById(R.id.main_tab_cicle_share_cont);
		commentEdit = (EditText) findViewById(R.id.main_cicle_detail_edit);
		sendButton = (Button) findViewById(R.id.main_cicle_detail_send);
		commentListView = (ListView) findViewById(R.id.main_cicle_detail_listv);
		expandText = (TextView) findViewById(R.id.main_tv_click);
		deleteButton = (Button) findViewById(R.id.main_cicle_detail_del);

		circleShare = new CircleShare();
		comments = new ArrayList<CircleComment>();
		// The adapter wraps the same list that parsing appends to, and is attached to the list
		// view only at the end of a successful load.
		commentAdapter = new MainTabCicleDetailAdapter(this, comments);

		Intent intent = getIntent();
		// A missing extra leaves dynamicId null, and it is passed as is to every presenter below.
		dynamicId = intent.getStringExtra("dynamic_id");
		Log.e(TAG, "dynamic_id=" + dynamicId);
		
		// 请求网络获取动态
		dynamicPresenter = new GetDynamicPresenter(this, spUtil.getUserIdentifier(), dynamicId, spUtil.getUserId(), "Android", "api/dynamic.php");
		// The reply arrives at showGetDynamicSuccess or showGetDynamicError.
		dynamicPresenter.fetchData();

		imageGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TAG, "dddd---------" + position);

				// Only an item that is a CircleComment is recorded; a tap does not open anything.
				Object obj = imageGrid.getItemAtPosition(position);
				if (obj instanceof CircleComment) {
					circleComment = (CircleComment) obj;

					Log.e(TAG, "----------" + circleComment.getImageUrl());
				}

			}
		});

		// All of these share onClick, which dispatches on view id; the head image and expand text
		// get their listeners only after a successful load.
		backButton.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		praiseIcon.setOnClickListener(this);
		commentIcon.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_cicle_detail_back:
			finish();
			break;

		case R.id.main_cicle_detail_del:
			// Delete results come back through onDynamicDeleted, which closes the screen, and
			// onDeleteDynamicFailed, which only shows the message.
			deletePresenter = new DelDynamicPresenter(this, spUtil.getUserIdentifier(), dynamicId, spUtil.getUserId(), "Android", "api/dynamic.php");
			deletePresenter.deleteDynamic();
			break;

		case R.id.cicle_detail_share:
			// shareLayout is made visible only when blog_url is non-empty, so this tap normally
			// passes the loaded link.
			Intent intent = new Intent(MainTabCicleDetailAc.this, ShareWebviewAc.class);
			intent.putExtra("url", blogUrl);
			startActivity(intent);
			break;

		case R.id.iv_cicle_detail_praise:
			actionType = "1";
			// The toggle follows notPraised, which starts true and is set from is_love with the icon.
			// The icon and the flag flip before any response arrives, and a failed request does
			// not restore them.
			if (notPraised) {
				praiseIcon.setImageResource(R.drawable.main_tab_share_praise_pressed);
				Log.e(TAG, "=[[[[[[[[[[[[[[[[[[");
				// A like goes through the comment presenter with action "1" and empty comment
				// text, so its result comes back to onSuccess or onFailure; no loading dialog is
				// shown for it.
				commentPresenter = new AddDynamicCommentPresenter(this, spUtil.getUserIdentifier(), dynamicId, actionType, "1", "", spUtil.getUserId(), "Android", "api/dynamic.php");
				commentPresenter.load();
				notPraised = false;
			} else {
				praiseIcon.setImageResource(R.drawable.main_tab_share_praise_normal);
				Log.e(TAG, "=]]]]]]]]]]]]]]]]]]");
				// Cancel results come back through onLoveCancelled and onCancelLoveFailed, not
				// through onSuccess and onFailure.
				cancelLovePresenter = new CancelLovePresenter(this, spUtil.getUserIdentifier(), dynamicId, spUtil.getUserId(), "Android", "api/dynamic.php");
				cancelLovePresenter.cancelLove();
				notPraised = true;
			}
			break;

		case R.id.iv_cicle_detail_comment:
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEdit, 0);
			break;

		case R.id.main_cicle_detail_send:
			actionType = "2";
			// TextUtils.isEmpty is true only for zero length, so a comment of spaces is still
			// sent.
			if (TextUtils.isEmpty(commentEdit.getText().toString())) {
				Toast.makeText(this, getResources().getString(R.string.review_content), Toast.LENGTH_SHORT).show();
			} else {
				loadingDialog.setMessage(getResources().getString(R.string.data_sub));
				// Dismissed in onSuccess or onFailure.
				loadingDialog.show();
				commentPresenter = new AddDynamicCommentPresenter(this, spUtil.getUserIdentifier(), dynamicId, "2", "", commentEdit.getText().toString(), spUtil.getUserId(), "Android",
						"api/dynamic.php");
				commentPresenter.load();
			}
			break;
		}
	}

	/**
	 * Treats timeStamp as seconds since the epoch, turns it into elapsed milliseconds, and rounds
	 * the elapsed time up in each unit (months are 30 days). The largest unit whose rounded value
	 * exceeds one is used, a value equal to the next unit's size is shown as one of that unit, and
	 * "前" is appended unless the result is "刚刚". For example, 90 minutes gives 5,400,000 ms; month
	 * and day round up to 1, hour is ceil(1.5) = 2, so the result is "2小时前". A null or non-numeric
	 * timeStamp makes Long.parseLong throw NumberFormatException.
	 */
	public static String formatTimeAgo(String timeStamp) {
		StringBuffer sb = new StringBuffer();
		long time = System.currentTimeMillis() - Long.parseLong(timeStamp)
				* 1000;
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math
				.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前
		long month = (long) Math.ceil(time / 30 / 24 / 60
				/ 60 / 1000.0f);
		if (month - 1 > 0) {
			sb.append(month + "月");
		} else if (day - 1 > 0) {
			if (day >= 31) {
				sb.append("1月");
			} else {
				sb.append(day + "天");
			}
		} else if (hour - 1 > 0) {
			if (hour == 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1分钟");
			} else {
				sb.append(mill + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}

	@Override
	public void showGetDynamicSuccess(String data) {
		// Any exception below (a missing array, a non-string image entry, a non-numeric time or
		// count) goes to the catch, which returns before the comment adapter is attached and
		// leaves the views only partly filled.
		try {
			Log.e(TAG, "showGetDynamicSuccess message=" + JsonHelper.getString2(data, "message"));

			userId = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "user_id");
			Log.e(TAG, "user_id=" + userId);
			
			content = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "content");
			Log.e(TAG, "content=" + content);
			blogUrl = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "blog_url");
			Log.e(TAG, "blog_url=" + blogUrl);
			createTime = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "create_time");
			Log.e(TAG, "create_time=" + createTime);
			userInfo = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "user_info");
			Log.e(TAG, "user_info=" + userInfo);
			
			userName = JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(data, "data"), "user_info"), "user_name");
			Log.e(TAG, "user_name=" + userName); 
			nickName = JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(data, "data"), "user_info"), "nick_name");
			Log.e(TAG, "nick_name=" + nickName); 
			markName = JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(data, "data"), "user_info"), "mark_name");
			Log.e(TAG, "mark_name=" + markName);
			headImageUrl = JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(data, "data"), "user_info"), "image");
			Log.e(TAG, "image_head=" + headImageUrl);
			
			loveCount = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "love_cnt");
			Log.e(TAG, "love_cnt=" + loveCount);
			reviewCount = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "review_cnt");
			Log.e(TAG, "review_cnt=" + reviewCount);
			rewardCount = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "reward_cnt");
			Log.e(TAG, "reward_cnt=" + rewardCount);
			isLove = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "is_love");
			Log.e(TAG, "is_love==" + isLove);
			// 获取图片list
			imgList = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "img_list");
			Log.e(TAG, "img_list=" + imgList);
			// new JSONArray throws JSONException when img_list is null or not a JSON array.
			JSONArray array2 = new JSONArray(imgList);
			Log.e(TAG, "array2.lenght=" + array2.length());
			ArrayList<String> imagePaths = new ArrayList<String>();
			for (int j = 0; j < array2.length(); j++) {
				Log.e(TAG, "array2.get(j)=" + array2.get(j));
				// Each entry must be a JSON string, or the cast throws ClassCastException.
				imageUrl = (String) array2.get(j);
				Log.e(TAG, "array2.get(j)str=" + imageUrl);
				if (TextUtils.isEmpty(blogUrl)) {
					ImageItem3 item = new ImageItem3();
					item.setImageUrl("http://" + imageUrl);
					circleShare.getImageList().add(item);
					imagePaths.add("http://" + imageUrl);
					if (array2.length() > 1) {
						imageGrid.setNumColumns(3);
					}
				} else {
					Log.e(TAG, "blog_url 不为空！");
				}
			}

			// 获取评论list
			commentListJson = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "comment_list");
			Log.e(TAG, "comment_list=" + commentListJson);
			JSONArray array = new JSONArray(commentListJson);

			for (int i = 0; i < array.length(); i++) {
				// Each comment entry must be a JSON object, or the cast throws.
				JSONObject comment = (JSONObject) array.get(i);
				commentContent = JsonHelper.getString2(comment.toString(), "content");
				Log.e(TAG, "content1=" + commentContent);
				commentCreateTime = JsonHelper.getString2(comment.toString(), "create_time");
				Log.e(TAG, "create_time1=" + commentCreateTime);
				commentUserInfo = JsonHelper.getString2(comment.toString(), "user_info");
				Log.e(TAG, "user_info1=" + commentUserInfo);
				commentUserName = JsonHelper.getString2(JsonHelper.getString2(comment.toString(), "user_info"), "user_name");
				Log.e(TAG, "user_name1=" + commentUserName);
				commentNickName = JsonHelper.getString2(JsonHelper.getString2(comment.toString(), "user_info"), "nick_name");
				Log.e(TAG, "nick_name1=" + commentNickName);
				commentMarkName = JsonHelper.getString2(JsonHelper.getString2(comment.toString(), "user_info"), "mark_name");
				Log.e(TAG, "mark_name1=" + commentMarkName);
				commentHeadImage = JsonHelper.getString2(JsonHelper.getString2(comment.toString(), "user_info"), "image");
				Log.e(TAG, "image1=" + commentHeadImage);

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// create_time is in seconds, hence the factor of 1000; the formatter uses the
				// device's default time zone.
				long lcc = Long.valueOf(commentCreateTime);
				String comTime = formatter.format(new Date(lcc * 1000));

				// 放入队列
				circleComment = new CircleComment();
				circleComment.setHeadImage(commentHeadImage);
				// The display name prefers mark_name, then nick_name, then user_name; the same
				// order is used for the author at 411.
				circleComment.setName(!TextUtils.isEmpty(commentMarkName) ? commentMarkName : !TextUtils.isEmpty(commentNickName) ? commentNickName : commentUserName);
				circleComment.setContent(commentContent);
				circleComment.setTime(comTime);
				// Every comment gets the post's last image url, not an image of its own.
				circleComment.setImageUrl("http://" + imageUrl);
				comments.add(circleComment);

			}

			if (!TextUtils.isEmpty(blogUrl)) {
				shareLayout.setVisibility(View.VISIBLE);
				// 请求网络获取url内容
				urlPresenter = new ExtractUrlPresenter(this, blogUrl, spUtil.getUserId(), "Android", "api/message.php");
				urlPresenter.extractUrl();
			}

			if (TextUtils.isEmpty(content)) {
				contentText.setVisibility(View.GONE);
			}

			// imageUrl is assigned even for link posts, while imagePaths stays empty for them, so
			// the grid may be made visible with no items.
			if (!TextUtils.isEmpty(imageUrl)) {
				imageGrid.setVisibility(View.VISIBLE);
				gridAdapter = new MainTabCicleGridAdapter(imagePaths, this);
				imageGrid.setAdapter(gridAdapter);
			}

			if (!TextUtils.isEmpty(headImageUrl)) {
				ImageLoader.getInstance().displayImage(headImageUrl, headImage, ImageLoaderUtils.buildHeadOptions());
			} else {
				headImage.setBackgroundResource(R.drawable.head_inage_icon);
			}

			// Any other is_love value leaves the layout's icon and keeps notPraised true.
			if ("0".equals(isLove)) {
				praiseIcon.setImageResource(R.drawable.main_tab_share_praise_normal);
			}
			if ("1".equals(isLove)) {
				praiseIcon.setImageResource(R.drawable.main_tab_share_praise_pressed);
				notPraised = false;
			}
			
			// The delete button is shown only when the stored user identifier equals the post's
			// user_id.
			if (spUtil.getUserIdentifier().equals(userId)) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}

			nickText.setText(!TextUtils.isEmpty(markName) ? markName : !TextUtils.isEmpty(nickName) ? nickName : userName);
			timeText.setText(MainTabCicleDetailAc.formatTimeAgo(createTime));
			contentText.setText(content);
			praiseText.setText(loveCount + "赞");
			commentText.setText(reviewCount + "评论");
			rewardText.setText(rewardCount + "打赏");
			
			// Integer.valueOf throws NumberFormatException for a non-numeric count; by then the
			// count texts are already set.
			commentNum = Integer.valueOf(reviewCount);
			Log.e(TAG, "dis_num = " + Integer.valueOf(reviewCount));
			praiseNum = Integer.valueOf(loveCount);
			Log.e(TAG, "pra_num = " + Integer.valueOf(loveCount));

			// 监听文字内容行数，控制展开与收起
			ViewTreeObserver vto = contentText.getViewTreeObserver();

			// Line count is only known after layout, so it is read in the first global layout pass
			// and the listener is removed there. More than three lines, for example five,
			// collapses the text to three and shows the expand link.
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					Log.e(TAG, "文字内容行数=" + contentText.getLineCount());

					contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					if (contentText.getLineCount() > 0) {
						contentText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					if (contentText.getLineCount() > 3) {
						contentText.setMaxLines(3);
						expandText.setVisibility(View.VISIBLE);
					}
				}
			});

			// contentCollapsed starts true, so the first tap shows contentCollapsedText with the full
			// text and hides contentText. Later taps alternate between the two.
			expandText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (contentCollapsed) {
						expandText.setText("收起");
						contentText.setVisibility(View.GONE);
						contentCollapsedText.setVisibility(View.VISIBLE);
						contentCollapsedText.setText(content);
						contentCollapsed = false;
					} else {
						expandText.setText("全文");
						contentText.setVisibility(View.VISIBLE);
						contentCollapsedText.setVisibility(View.GONE);
						contentText.setText(content);
						contentCollapsed = true;
					}
				}
			});

			// The viewer gets headImageUrl as loaded, which may be empty when the default head
			// image is shown.
			headImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainTabCicleDetailAc.this, HeadImageShowerAc.class);
					intent.putExtra("imageUrl", headImageUrl);
					startActivity(intent);

				}
			});

			if (dynamicPresenter != null)
				dynamicPresenter = null;
		} catch (Exception e) {
			if (dynamicPresenter != null)
				dynamicPresenter = null;
			return;
		}

		// Reached only on the success path, so comments appear only when the whole reply parsed.
		commentListView.setAdapter(commentAdapter);
	}

	/**
	 * Only logs the server message and releases the presenter; the screen keeps its layout
	 * defaults.
	 */
	@Override
	public void showGetDynamicError(String data) {

		try {
			Log.e(TAG, "showGetDynamicError message=" + JsonHelper.getString2(data, "message"));

			if (dynamicPresenter != null) {
				dynamicPresenter = null;
			}
		} catch (Exception e) {
			if (dynamicPresenter != null) {
				dynamicPresenter = null;
			}
		}
	}

	@Override
	public void onExtractUrlSuccess(String data) {

		try {
			Log.e(TAG, "showExtraUrlSuccess message=" + data);

			shareTitle = JsonHelper.getString2(data, "title");
			Log.e(TAG, "ExtraUrl title=" + shareTitle);

			shareContent = !TextUtils.isEmpty(JsonHelper.getString2(data, "content")) ? JsonHelper.getString2(data, "content") : "[示例应用分享]";
			Log.e(TAG, "ExtraUrl content=" + shareContent);

			shareImageUrl = !TextUtils.isEmpty(JsonHelper.getString2(data, "image")) ? JsonHelper.getString2(data, "image") : "assets://main_tab_cicle_image";
			Log.e(TAG, "ExtraUrl image=" + shareImageUrl);

			ImageLoader.getInstance().displayImage(shareImageUrl, shareImage, ImageLoaderUtils.buildHeadOptions());
			// A title under 15 characters is kept whole, otherwise its first 11 characters and a
			// space; content under 15 is kept, otherwise its first 14 characters and "...". A
			// 20-character title therefore contributes 12 characters.
			shareText.setText(new StringBuilder()
					.append(!TextUtils.isEmpty(shareTitle) ? (shareTitle.length() < 15 ? shareTitle : shareTitle.substring(0, 11) + " ") : "")
					.append(!TextUtils.isEmpty(shareContent) ? (shareContent.length() < 15 ? shareContent : shareContent.substring(0, 14) + "...") : "")
					.toString());

			if (urlPresenter != null)
				urlPresenter = null;
		} catch (Exception e) {
			if (urlPresenter != null)
				urlPresenter = null;
		}

	}

	@Override
	public void onExtractUrlError(String data) {
		try {
			Log.e(TAG, "showExtraUrlError message=" + JsonHelper.getString2(data, "message"));

			if (urlPresenter != null) {
				urlPresenter = null;
			}
		} catch (Exception e) {
			if (urlPresenter != null) {
				urlPresenter = null;
			}
		}
	}

	/**
	 * Shared by like and comment requests; actionType picks the branch. After a comment,
	 * review_cnt "4" becomes "5评论" and the input is cleared, while the comment list itself is not
	 * reloaded.
	 */
	@Override
	public void onSuccess(String data) {

		try {
			loadingDialog.dismiss();
			if ("1".equals(actionType)) {
				Log.e(TAG, "点赞成功");
				praiseNum++;
				praiseText.setText(String.valueOf(praiseNum) + "赞");
			}
			if ("2".equals(actionType)) {
				Toast.makeText(MainTabCicleDetailAc.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
				commentNum++;
				commentText.setText(String.valueOf(commentNum) + "评论");
				commentEdit.setText("");
			}
			if (commentPresenter != null) {
				commentPresenter = null;
			}
		} catch (Exception e) {
			if (commentPresenter != null) {
				commentPresenter = null;
			}
		}
	}

	/**
	 * A failed like only logs, so the icon and notPraised keep the state set by the tap. A failed
	 * comment shows the server message and keeps the typed text in the input.
	 */
	@Override
	public void onFailure(String data) {
		try {
			loadingDialog.dismiss();
			if ("1".equals(actionType)) {

				Log.e(TAG, "点赞失败");
			}
			if ("2".equals(actionType)) {
				Toast.makeText(MainTabCicleDetailAc.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
			}
			if (commentPresenter != null) {
				commentPresenter = null;
			}
		} catch (Exception e) {
			if (commentPresenter != null) {
				commentPresenter = null;
			}
		}

	}

	/**
	 * Lowers the local count by one, for example "3赞" becomes "2赞".
	 */
	@Override
	public void onLoveCancelled(String data) {
		try {
			Log.e(TAG, "showCancleLoveSuccess message=" + JsonHelper.getString2(data, "message"));

			praiseNum--;
			praiseText.setText(String.valueOf(praiseNum) + "赞");

			if (cancelLovePresenter != null) {
				cancelLovePresenter = null;
			}
		} catch (Exception e) {
			if (cancelLovePresenter != null) {
				cancelLovePresenter = null;
			}
		}
	}

	/**
	 * Only logs; the icon and notPraised keep the unliked state set by the tap.
	 */
	@Override
	public void onCancelLoveFailed(String data) {
		try {
			Log.e(TAG, "showCancleLoveError message=" + JsonHelper.getString2(data, "message"));

			if (cancelLovePresenter != null) {
				cancelLovePresenter = null;
			}
		} catch (Exception e) {
			if (cancelLovePresenter != null) {
				cancelLovePresenter = null;
			}
		}
	}

	/**
	 * finish only schedules the activity's end, so the presenter field below is still cleared.
	 */
	@Override
	public void onDynamicDeleted(String data) {
		try {
			Toast.makeText(MainTabCicleDetailAc.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
			finish();

			if (deletePresenter != null) {
				deletePresenter = null;
			}
		} catch (Exception e) {
			if (deletePresenter != null) {
				deletePresenter = null;
			}
		}
	}

	/**
	 * The screen stays open and shows the server's message.
	 */
	@Override
	public void onDeleteDynamicFailed(String data) {
		try {
			Toast.makeText(MainTabCicleDetailAc.this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();

			if (deletePresenter != null) {
				deletePresenter = null;
			}
		} catch (Exception e) {
			if (deletePresenter != null) {
				deletePresenter = null;
			}
		}
	}

}
