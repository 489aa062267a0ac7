/*
 * Launch screen that routes the user after start-up. If activities already sit below it in the
 * task and it was opened as the launcher entry, it finishes at once. Otherwise, one millisecond
 * after onCreate, an empty stored user id or a pending account switch sends the user to
 * LoginActivity. A known user starts GetContactInfoService and loads the chat list through a
 * CursorLoader, and the result becomes recent friends handed to MainActivity2 before this activity
 * finishes. The presenter callbacks are a second route to MainActivity2 and release the presenter
 * they hold.
 */
package com.syvevel.im;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.login.login.LoginActivity;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.UnreadMsgListPresenter;
import com.syvevel.im.Presenter.Im.view.LoadCallback;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.provider.ChatContract;
import com.syvevel.im.provider.ChatContract.ListColumns;
import com.syvevel.im.server.GetContactInfoService;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.newpage.MainActivity2;
import com.log.Logger;

import java.util.ArrayList;

public class AppStart extends Activity implements RecentListView,LoadCallback {

	private final static String TAG="AppStart";
	protected LastFriendPresenter messageClient;
	private YjbApplication app;
	private SharePreferenceUtil spUtil ;
	private Context context;
	private Handler handler=new Handler();
	private LoaderManager lm=null;
	private LoaderManager.LoaderCallbacks<Cursor> lcb = null;
	private UnreadMsgListPresenter connectTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG,"----onCreate------");
		setContentView(R.layout.app_start);
		// A launcher MAIN intent on a non-root instance means activities already sit below it;
		// finishing shows them instead of starting over.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
					finish();
					return;
				}
			}
		}
		this.context = this;
		app=YjbApplication.getInstance();
		spUtil=app.getSpUtil();
		scheduleLoginCheck();
	}

	private void scheduleLoginCheck() {
		// Posting defers the check until onCreate has returned; the handler was created on the
		// main thread, so the Runnable runs there.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Either an empty user id or the account-switch flag forces a fresh login.
				if (TextUtils.isEmpty(spUtil.getUserId()) || YjbApplication.getInstance().getSpUtil().isSwitchAccount()) {
					Intent intent = new Intent(AppStart.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Logger.log(TAG, "已经登录过，启动登录2");
					Intent i = new Intent(AppStart.this, GetContactInfoService.class);
					startService(i);
					startChatLoader();
				}
			}
		}, 1);
	}
	private void startChatLoader() {
		// Without braces only this assignment is guarded; the lcb check and initLoader run on
		// every call.
		if (lm == null)
			lm = getLoaderManager();
			if (lcb == null)
				lcb = new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public void onLoadFinished(Loader<Cursor> c, Cursor sc) {
						onChatCursorLoaded(c, sc);
					}

					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
						Logger.log(TAG,
								"--->>onCreateLoader被执行"
										+ "CONTENT_URI=" + ListColumns.CONTENT_URI);
						// Newest rows come first by the table's _ID; the projection is null, so
						// all columns are returned.
						String mOrderBy = ListColumns.TABLE_NAME
								+ "." + BaseColumns._ID + " DESC ";
						String[] columns = ChatContract.LIST_COLUMNS;
						CursorLoader cl = new CursorLoader(context.getApplicationContext(),
								ListColumns.CONTENT_URI, null, null,
								null, mOrderBy);
						return cl;
					}

					public void onChatCursorLoaded(Loader<Cursor> l, Cursor c) {
						// A null cursor is only logged.
						if (c==null){
							Logger.log(TAG, "ListChat onLoadFinished fail!");
						}else{
							Logger.log(TAG, "ListChat onLoadFinished 被执行");
							// The message DAO is a static shared through YjbApplication, created
							// here on first use for the current user id.
							if (YjbApplication.messageDao==null)
								YjbApplication.messageDao= DataInfoFactory.getMessageDao(
									YjbApplication.getInstance(), spUtil.getUserId());
							try {
								// Any exception while reading or navigating falls to the catch,
								// which still opens MainActivity2, only without the friend list.
								ArrayList<GroupMember> ms = YjbApplication.messageDao
										.readLastFriends(c, 10);
								Bundle bundle = new Bundle();
								// The same key names the bundle entry and the intent extra, as in
								// showLastFriends, so MainActivity2 gets one extra shape from
								// either route.
								bundle.putParcelableArrayList("lastfirendinfos", ms);
								Intent intent = new Intent(AppStart.this,MainActivity2.class);
								intent.putExtra("lastfirendinfos",bundle);
								AppStart.this.startActivity(intent);
								// The slide animation is applied right after startActivity and
								// before finish.
								AppStart.this.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
								finish();
							} catch (Exception e) {
								Logger.log(TAG,"appStart获取数据出错:e="+e.toString() );
								AppStart.this.startActivity(new Intent(AppStart.this, MainActivity2.class));
								AppStart.this.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
								finish();
							}
						}
					}
					public void onLoaderReset(Loader<Cursor> c) {
						Logger.log(TAG, "--->>onLoaderReset被执行。");
					}
				};
			// 调用该方法后，上面的
			// public Loader<Cursor>
			// onCreateLoader(int id, Bundle bundle){}方法将被调用
			lm.initLoader(0, null, lcb);
		}



	@Override
	public void onContactListLoaded(ArrayList<ChatMessage> res) {
		YjbApplication.getInstance();
	}

	@Override
	public void onSessionReady(String sessionId) {	
		//获取好友
		try{
			// The presenter reports back through showLastFriends or showError.
			// connectTask is detached on both the success and exception paths.
			messageClient = new LastFriendPresenter(this,spUtil.getUserIdentifier(), spUtil.getUserId(), "Android","api/message.php");
			messageClient.fetch();
			if(connectTask!=null){
				connectTask.detachView();
				connectTask=null;
			}
		}catch(Exception e){
			e.printStackTrace();
			if(connectTask!=null){
				connectTask.detachView();
				connectTask=null;
			}
			Logger.log(TAG, e.toString());
		}
		
		
	}

	@Override
	public void showLastFriends(ArrayList<GroupMember> lastFriendList) {
		try{
			Bundle fbundle = new Bundle();
			fbundle.putParcelableArrayList("lastfirendinfos", lastFriendList);
			Intent intent = new Intent(AppStart.this,MainActivity2.class);
			intent.putExtra("lastfirendinfos",fbundle);
			// The presenter is detached and dropped before this activity leaves, so its view link
			// is cleared.
			if(messageClient!=null){
				messageClient.detachView();
				messageClient=null;
			}
			AppStart.this.startActivity(intent);
			AppStart.this.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			AppStart.this.finish();
		}catch(Exception e){
			e.printStackTrace();
		if(messageClient!=null){
			messageClient.detachView();
			messageClient=null;  
		}
		}
		
		
	} 

	@Override
	public void showError(String errMsg) {	
		try{
			Logger.log(TAG, "获取消息列表失败");
			// The empty check comes first, so a null message never reaches equals; only
			// "sendError" detaches the presenter here, and any message still opens MainActivity2
			// with no friend list.
			if(!TextUtils.isEmpty(errMsg) && errMsg.equals("sendError")){
				if(messageClient!=null){
					messageClient.detachView();
					messageClient=null;
				}
			}
			startActivity(new Intent(AppStart.this, MainActivity2.class));
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			finish();
		}catch(Exception e){
			if(messageClient!=null){
				messageClient.detachView();
				messageClient=null;  
			}
			Logger.log(TAG,e.toString());
		}

	}



}
