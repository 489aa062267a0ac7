package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.MyFragmentPagerAdapter;
import com.tools.TimeUtil;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.GetOrderByGroupPresenter;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.Presenter.view.BindCallback;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.bean.UserEmoji;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.wallet.securedtransaction.TransactionDetailActivity;
import com.syvevel.im.server.MessageSenderStub;
import com.syvevel.im.server.PayPasswordDialog;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.request.EmojiListFetcher;
import com.quatenix.share.AlbumActivity4Tryant;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity2 extends FragmentActivity implements Face01.EmojiSelectListener, Face02.EmojiSelectListener,
		Face03.EmojiSelectListener, Face04.EmojiSelectListener,Face05.EmojiSelectListener
		,Face06.EmojiSelectListener,Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener, View.OnClickListener,
		AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener,RecordButton.RecordListener,
		ChatPresenterView, ChatEventListener,ChatPresenterCallback,ChatPresenterHandler,GroupInfo2.ClearListener,
		ChatMessageAdapter.NameLongPressListener,CollectEmotionsInfoAc.DestroyCallback
		, WsNoticeDispatcher.GroupChatCallback, ControllerActivity.PictureUpdateListener,AlbumActivity4Tryant.OnFinishListener,EasyPermissions.PermissionCallbacks{

	/**
	 * Backing list for chatAdapter; onCleared empties it in place and binds a new adapter to it.
	 */
	private List<ChatMessage> messages = new ArrayList<>();

	/**
	 * Static, so these are shared across all instances of the activity and are set from outside
	 * it.
	 */
	public static ChatStatusCallback chatListener;
	public static ActionCallback actionCallback;

	private EditText inputEditText;
	protected ChatMessage currentMessage;

	private ChatDao chatDao;

	public interface ActionCallback {
		void onClose();
	}

	public interface MessageListener {
		void onMessage(ChatMessage message);

		void onMessageUpdate(ChatMessage message);
	}

	public interface StatusListener {
		void onStatus();

		void onStatus(StatusInfo info);
	}


	protected ProgressBar progressBar;
	private LinearLayout dotsContainer;
	private ListView messageList;
	private SharePreferenceUtil spUtil;

	private String userName;

	private String chatUserId;
	private YjbApplication application;

	private ImageView collectFaceTab;

	private FrameLayout collectPanel;
	private FrameLayout bottomPanel;
	private FrameLayout collect2Panel;


	private Button voiceRecordButton;

	private RelativeLayout faceChooseLayout;

	private LinearLayout faceDefaultBar;
	///////////////管理表情控件
	
	private ViewPager facePager;
	private ViewPager facePager2;
	private RemoteChatService chatService;
	/**
	 * Created once for this activity and registered with the service in bindChatService.
	 */
	private final IpcMessageListener serviceCallback = new IpcMessageListener(this);

	protected boolean autoScroll2=true;
	private ChatMessageAdapter chatAdapter;
	private Bitmap bitmap;




	public interface RefreshCallback{
		void onRefresh();
	}
	
	public interface TextCallback{
		void onResult(String s);
	}

	public static TextCallback textCallback;
    
	public static final int DEFAULT_MAX_COUNT = 256;

	/**
	 * Views are matched by reference: only the given view gets the darker background and all
	 * others turn white. Errors are logged, not thrown.
	 */
	public void highlightPageDot(ImageView item,ArrayList<ImageView> viewsList){
		try {
			for (ImageView img :viewsList) {
				if (img==item) {
					img.setBackgroundColor(Color.parseColor("#e5e5e5"));
				}else {
					img.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
			
		} catch (Exception e) {
			Logger.print("ChattingActivity2",e.toString());
		}
		
	}
	//定义底部标题背景色
	public void resetPageDots(ArrayList<ImageView> viewsList){
		try {
			// A null or empty list is a no-op.
			if (viewsList==null||viewsList.isEmpty()) return;
			for (ImageView item:viewsList) {
				item.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		} catch (Exception e) {
			Logger.print("ChattingActivity2",e.toString());
		}
		
	}

	/**
	 * 构造要发送的消息对象
	 *
	 * @param type
	 * @param text
	 * @param fileName
	 * @param fileLocalPath
	 * @param urlBlog
	 * @param urlTitle
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private ChatMessage buildMessage(String type, String text, String fileName, String fileLocalPath,
			String urlBlog, String urlTitle) {
		ChatMessage message = new ChatMessage();
		// type must be a decimal string. Integer.valueOf throws NumberFormatException for null or
		// non-numeric input. A value with no case leaves the body text unset, but the sender and
		// receiver fields below are still filled.
		switch (Integer.valueOf(type)) {
		case 1:// 文字消息类型
			message.setMessage(text);
			message.setSending(true);
			break;

		case 2:// 上传单张图片
			message.setMessage(getResources().getString(R.string.picture));
			message.setImage("file:/" + fileName);
			Logger.print("ChattingActivity2","8**************压缩后本地的地址fileLocalPath--------" + fileLocalPath);
			message.setRealImage("file:/" + fileLocalPath);
			message.setPicMsgSend(true);
			break;
		case 3:// 上传单个语音
			message.setVoiceMsgSend(true);
			message.setMessage(getResources().getString(R.string.voice));
			message.setImage(fileName);
			message.setRealImage(fileLocalPath);
			break;
		case 4:// 上传视频
			message.setVideoMsgSend(true);
			message.setMessage(getResources().getString(R.string.video));
			message.setImage("file:/" + fileName);
			message.setRealImage("file:/" + fileLocalPath);
			break;
		case 7:// 引用消息类型
			message.setSendShareMsg(true);
			message.setMessage(getResources().getString(R.string.share_msg));
			message.setUrlBlog(urlBlog);
			message.setUrlTitle(urlTitle);
			message.setImage("file:/" + fileLocalPath);
			break;
		case 28:
			message.setMessage(text);
			message.setSending(true);
			break;
		case 29:
			message.setMessage(text);
			break;
		case 101:// 上传表情类型
			message.isPicEmotionMsgSend = true;
			message.setMessage("["+getResources().getString(R.string.dynamic_expression)+"]");
			message.setImage("http://" + fileName);
			break;
		default:
			break;
		}
		// These fields are set for every type. setNickname and setHeadImg each run twice; the
		// later calls are the ones kept, so the nickname comes from getNickName.
		message.setHeadImg(spUtil.getHeadImageUrl());
		message.setNickname(spUtil.getNick());
		message.setUserId(spUtil.getUserId());
		message.setFrom(spUtil.getUserId());
		message.setTo(userName);
		message.setTouserid(chatUserId);
		message.setFrouserid(spUtil.getUserIdentifier());
		message.setNickname(spUtil.getNickName());
		message.setMsgId(spUtil.getUserId());
		message.setHeadImg(spUtil.getHeadImageUrl());
		message.setType(2);
		message.setMsgType(type);
		message.setReaded(true);
		// Millisecond timestamp used as an alternate id; two messages built in the same
		// millisecond share it.
		message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
		// 设置消息发送状态
		message.setMsgSendStatus(true);
		message.setMsgSending(true);

		// Formatting then parsing drops the milliseconds, e.g. 12:30:05.742 becomes 12:30:05.000,
		// so the stored date has whole-second precision.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			message.setDate(sDateFormat.parse(sDateFormat.format((long) System.currentTimeMillis())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			message.setShowTimeStr(TimeUtil.formatDisplay(sDateFormat.format(message.getDate())));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return message;
	}

	@Override
	public void onCleared() {
		Logger.print("ChattingActivity2","------------清空聊天记录-------------");
		// The list and adapter back views, so the reset runs on the UI thread whatever thread
		// reports the clear.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				messages.clear();

				// A new adapter over the same emptied list. setSelection receives -1 here because
				// the list is empty.
				chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
				messageList.setAdapter(chatAdapter);
				messageList.setSelection(messages.size() - 1);
				updateLastMessage();
			}
		});
	};

	private void bindChatService() {
		Logger.print("ChattingActivity2", "setupService ======= 所在的进程ID " + android.os.Process.myPid());
		Logger.print("ChattingActivity2", "***********************setupService**所在线程**********************" + Thread.currentThread().getName());

		// The binder is fetched on a pool thread. chatService stays unset until this task runs,
		// and sendMessageViaService calls through it.
		ThreadPoolUtils.submitQuietly(new Runnable() {
			@Override
			public void run() {
				IBinder service = PayPasswordDialog
						.getInstance(YjbApplication.getInstance())
						.getBinder(1);
				// chatService is written from the pool thread; other methods read it from whatever
				// thread they run on.
				chatService =  MessageSenderStub.asInterface(service);
				try {
					// A RemoteException is only printed, and serviceCallback is then not
					// registered.
					chatService.registerCallback(serviceCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private TextView orderStatusView;
	private void sendMessageViaService(String frouserid,String touserid,int type,String message,String fileLocalPath,String realimage,String image,String width,String length,String voiceLength,String picpath,String order_id, String originName,ChatMessage currentMessage){
		// The IPC call runs on a pool thread, not the caller's. The token is read when the task
		// runs, not when it is queued.
		ThreadPoolUtils.submitQuietly(new Runnable() {
			@Override
			public void run() {
				try {
					Logger.print("ChattingActivity2","binder 连接池发送消息");
					chatService.sendMessage(frouserid,touserid,type,message,fileLocalPath,realimage,image,width,length,voiceLength,picpath,
							YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),originName,currentMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadOrderStatus(){
		new GetOrderByGroupPresenter(new BindCallback() {
			@Override
			public void onSuccess(String result)  {
				// data and order_id are final because the click listener below captures order_id.
				final String data = JsonHelper.getString2(result,"data");
				final String order_id = JsonHelper.getString2(data,"id");
				String order_status = JsonHelper.getString2(data,"status");//-1订单已删除 0订单待确认 1进保中 2结束 3（订单取消）4卖家申请解冻
				// Codes follow the note above. Any other value leaves the banner's text and
				// visibility as they were, though the click listener below is still set.
				switch (order_status){
					case "0":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("订单等待确认");
						orderStatusView.setBackgroundColor(Color.parseColor("#4a90e2"));
						break;
					case "1":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("双方正在进保交易（点击查看详情）");
						orderStatusView.setBackgroundColor(Color.parseColor("#4a90e2"));
						break;
					case "2":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("担保交易已结束");
						orderStatusView.setBackgroundColor(Color.parseColor("#c8c8c8"));
						break;
					case "3":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("担保交易已取消");
						orderStatusView.setBackgroundColor(Color.parseColor("#c8c8c8"));
						break;
					case "4":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("卖家申请解冻");
						orderStatusView.setBackgroundColor(Color.parseColor("#4a90e2"));
						break;
					case "-1":
						orderStatusView.setVisibility(View.VISIBLE);
						orderStatusView.setText("订单已删除");
						orderStatusView.setBackgroundColor(Color.parseColor("#c8c8c8"));
						break;
				}
				// order_id is captured from this response, so a click opens the order from the
				// latest successful load.
				orderStatusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChattingActivity2.this,TransactionDetailActivity.class);
						intent.putExtra("order_id",order_id);
						startActivity(intent);
					}
				});
			}
			@Override
			public void onError(String errorMsg) {
				// Any load failure hides the banner.
				orderStatusView.setVisibility(View.GONE);
			}
		},chatUserId, "api/assure.php").loadOrderByGroup();
	}

	@Override
	public void onEmojiPanelsReady() {
		loadEmojiPanels();
	}

	/**
	 * 获取表情列表
	 */
	private void loadEmojiPanels() {
		try {
			Logger.print("ChattingActivity2","0000000000000000");
			final EmojiListFetcher fetcher = new EmojiListFetcher(spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/emoji.php");

			fetcher.setEmojiListListener(new EmojiListFetcher.EmojiListListener() {
				@Override
				public void onEmojiList(ArrayList<UserEmoji> emojiList) {

					// The DAO is created lazily and shared through a static field, built for the
					// user id read at that moment.
					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
					}
					ArrayList<String> emoji = new ArrayList<>();
					// The list always begins with this fixed entry, followed by the stored ones.
					// It is therefore never empty, and the size check below always passes.
					emoji.add("emoji.example/api/uploads/1488597397.png");
					emoji.addAll(YjbApplication.messageDao.loadAll());
					Logger.print("ChattingActivity2","************" + emoji);

					if (emoji != null && emoji.size() > 0) {

						final ArrayList views = new ArrayList<>();

						// Old dots are removed so the dot row matches the page list built below.
						dotsContainer.removeAllViews();

						// The other three panels are hidden and the collected-emoji panel is shown
						// before the pager is rebuilt.
						faceChooseLayout.setVisibility(View.GONE);
						collectPanel.setVisibility(View.GONE);
						bottomPanel.setVisibility(View.GONE);
						collect2Panel.setVisibility(View.VISIBLE);
						ArrayList<Fragment> fragment_list = new ArrayList<>();

						// 每页8个表情
						int firstCount= 0;
						// Eight emojis per page, and firstCount is the number of full pages (0
						// when there are fewer than eight). With 19 entries this gives 2 full
						// pages (indexes 0-7 and 8-15). The block below then adds a page for
						// 16-18, making 3 pages and 3 dots.
						if (emoji.size()/8==0) {
							firstCount=0;
						}else
						{
							firstCount=(emoji.size()/8);
						}
						int lastKey=0;
						for (int i = 0; i <firstCount; i++) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));
							if(i==0){
								imgV.setBackgroundResource(R.drawable.circle_gray_dot);
							}else {
								imgV.setBackgroundResource(R.drawable.circle_white_dot);
							}
							FaceFragment myFaceFragment = new FaceFragment();
							ArrayList<String> dd = new ArrayList<String>();
							for (int k = i*8; k <(i+1)*8; k++) {
								dd.add(emoji.get(k));
								lastKey=k;
							}
							myFaceFragment.setItems(dd);
							myFaceFragment.setCategory(i);
							fragment_list.add(myFaceFragment);
							dotsContainer.addView(imgV);
							views.add(imgV);
						}
						// The remainder page starts at lastKey+1, the index after the last full
						// page. When the size is an exact multiple of eight, e.g. 16, this page is
						// still added and holds no items. Its dot starts white because page 0 is
						// the highlighted one.
						if (firstCount>0) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));

							imgV.setBackgroundResource(R.drawable.circle_white_dot);
							ArrayList<String> dd = new ArrayList<String>();
							dotsContainer.addView(imgV);
							views.add(imgV);
							FaceFragment myFaceFragment2 = new FaceFragment();
							for (int l = lastKey+1; l <emoji.size(); l++) {
								dd.add(emoji.get(l));
							}
							myFaceFragment2.setItems(dd);
							firstCount+=1;
							fragment_list.add(myFaceFragment2);
						}
						
		
						// Fewer than eight entries: a single page holds them all and its dot
						// starts highlighted.
						if (firstCount==0) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));

							imgV.setBackgroundResource(R.drawable.circle_gray_dot);

							ArrayList<String> dd = new ArrayList<String>();
							dotsContainer.addView(imgV);
							views.add(imgV);
							FaceFragment myFaceFragment2 = new FaceFragment();
							for (int l = 0; l <emoji.size(); l++) {
								dd.add(emoji.get(l));
							}
							myFaceFragment2.setItems(dd);
							myFaceFragment2.setCategory(0);
							firstCount+=1;
							fragment_list.add(myFaceFragment2);
						}
						// The listener passes this call's dot list, matching the adapter set just
						// below.
						facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								updatePageDots(position, views);
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});

						facePager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragment_list));
						// The offscreen limit equals the page count, so every page's fragment
						// stays created while swiping.
						facePager.setOffscreenPageLimit(firstCount);
					}
				}
			});

			fetcher.setErrorListener(new EmojiListFetcher.EmojiErrorListener() {
				@Override
				public void onError(String error) {

					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
					}
					// Error path: only the stored entries are paged, without the fixed leading
					// one. An empty store leaves the panels and pager untouched, and pages built
					// here get no category.
					ArrayList<String> emojiList = YjbApplication.messageDao.loadAll();

					Logger.print("ChattingActivity2","************" + emojiList);

					if (emojiList != null && emojiList.size() > 0) {

						final ArrayList views = new ArrayList<>();

						dotsContainer.removeAllViews();

						faceChooseLayout.setVisibility(View.GONE);
						collectPanel.setVisibility(View.GONE);
						bottomPanel.setVisibility(View.GONE);
						collect2Panel.setVisibility(View.VISIBLE);
						ArrayList<Fragment> fragment_list = new ArrayList<>();

						int firstCount= 0;
						if (emojiList.size()/8==0) {
							firstCount=0;
						}else
						{
							firstCount=(emojiList.size()/8);
						}
						int lastKey=0;
						for (int i = 0; i <firstCount; i++) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));
							if(i==0){
								imgV.setBackgroundResource(R.drawable.circle_gray_dot);
							}else {
								imgV.setBackgroundResource(R.drawable.circle_white_dot);
							}
							FaceFragment myFaceFragment = new FaceFragment();
							ArrayList<String> dd = new ArrayList<String>();
							for (int k = i*8; k <(i+1)*8; k++) {
								dd.add(emojiList.get(k));
								lastKey=k;
							}
							myFaceFragment.setItems(dd);
							fragment_list.add(myFaceFragment);
							dotsContainer.addView(imgV);
							views.add(imgV);
						}
						if (firstCount>0) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));

							imgV.setBackgroundResource(R.drawable.circle_white_dot);
							ArrayList<String> dd = new ArrayList<String>();
							dotsContainer.addView(imgV);
							views.add(imgV);
							FaceFragment myFaceFragment2 = new FaceFragment();
							for (int l = lastKey+1; l <emojiList.size(); l++) {
								dd.add(emojiList.get(l));
							}
							myFaceFragment2.setItems(dd);
							firstCount+=1;
							fragment_list.add(myFaceFragment2);
						}


						if (firstCount==0) {
							ImageView imgV = new ImageView(ChattingActivity2.this);
							int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
							imgV.setLayoutParams(new LinearLayout.LayoutParams(size,size));

							imgV.setBackgroundResource(R.drawable.circle_gray_dot);

							ArrayList<String> dd = new ArrayList<String>();
							dotsContainer.addView(imgV);
							views.add(imgV);
							FaceFragment myFaceFragment2 = new FaceFragment();
							for (int l = 0; l <emojiList.size(); l++) {
								dd.add(emojiList.get(l));
							}
							myFaceFragment2.setItems(dd);
							firstCount+=1;
							fragment_list.add(myFaceFragment2);
						}
						facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								updatePageDots(position, views);
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});

						Logger.print("ChattingActivity2","=================fragment_list.SIZE=="+fragment_list.size());
						facePager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragment_list));
						facePager.setOffscreenPageLimit(firstCount);
					}
				}
			});

			fetcher.fetch();

		} catch (Exception e) {
			Logger.print("ChattingActivity2",e.toString());
		}
	}

}
