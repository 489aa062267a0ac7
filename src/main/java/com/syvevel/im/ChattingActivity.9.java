package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.tools.MyFragmentPagerAdapter;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.bean.UserEmoji;
import com.syvevel.im.dao.im.message.MessageDaoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.server.BinderPool;
import com.syvevel.im.server.MessageServiceStub;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.request.UserEmojiRequest;
import com.quatenix.share.AlbumActivity4Tryant;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The chat screen acts as its own listener for emoji pages, recording, the chat presenter, service
 * notices, media pickers and permission results.
 */
public class ChattingActivity extends FragmentActivity implements
		Face01.EmojiSelectListener, Face02.EmojiSelectListener, Face03.EmojiSelectListener, Face04.EmojiSelectListener,
		Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener,
		View.OnClickListener, AdapterView.OnItemClickListener,
		FaceDownloadAdapter.DownloadRefreshListener,
		RecordButton.RecordListener,
		ChatEventListener,
		ChatPresenterCallback,
		ChatPresenterHandler,
		ChatPresenterView,
		CollectEmotionsInfoAc.DestroyCallback,
		ChattingOtherInfoSet.ChatClearListener,
		com.syvevel.im.server.WsNoticeDispatcher.ChatCallback,
		ControllerActivity.PictureUpdateListener,
		AlbumActivity4Tryant.OnFinishListener,
		EasyPermissions.PermissionCallbacks {
	/**
	 * These listeners are static, so a single listener is shared by all instances of this screen
	 * and stays set after the activity is gone.
	 */
	public static ActionCallback refreshListener;
	public static MessageListener messageListener;
	private static final int REQUEST_CODE = 1;
	private ChatMessageAdapter chatAdapter;
	private YjbApplication app;
	private SharePreferenceUtil userInfo;
	private RelativeLayout defaultFacePanel;
	private RelativeLayout rootLayout;
	private LinearLayout chatInputRootLayout;
	protected boolean isLoading;
	private MessageService messageService;
	private ImageView defaultTab;
	private ImageView cameraTab;
	private ImageView collectTab;
	private FrameLayout faceContainer;
	private ViewPager facePager;
	private ViewPager downloadedFacePager;
	private LinearLayout faceTabLayout;
	private LinearLayout downloadedDotLayout;
	private LinearLayout customDotLayout;
	private FrameLayout downloadedFacePanel;
	private FrameLayout customFacePanel;
	private ViewPager customPager;
	private ArrayList<ImageView> faceAddImages;
	private ArrayList<String> imagePaths;
	protected ArrayList<Integer> selectedPositions;
	protected ChatMessage currentMessage;
	protected ProgressBar progressBar;
	private ListView messageList;
	private List<ChatMessage> messages = new ArrayList<>();
	private List<ChatMessage> destinationList = new ArrayList<>();
	/**
	 * Created once per activity and bound to it. setupService registers this same object with the
	 * message service.
	 */
	private final IpcMessageCallback serviceCallback = new IpcMessageCallback(this);
	protected int scrollState = 0;
	protected boolean autoScroll = true;

	public interface ChangeListener {
		void onRefresh();
	}

	/**
	 * Callback interface for message change notifications.
	 */
	public interface MessageListener {
		void onMessageAdded(ChatMessage newMessage);

		void onMessageRemoved(ChatMessage removedMessage);
	}

	public interface ChatIdListener {
		void onDraftSaved(String chatId);
	}

	public interface ActionCallback {
		void onAction();
	}

	/**
	 * The selected emoji's file path is sent as an emotion message, labelled with the localized
	 * dynamic-expression string.
	 */
	@Override
	public void onEmojiSelected(String path) {
		Logger.log("ChattingActivity", "emotionUrls filePath=" + path);
		sendEmotion(path, getResources().getString(R.string.dynamic_expression));
	}

	/**
	 * Called when the download list changes, so the pack tabs are rebuilt from the DAO.
	 */
	@Override
	public void onRefresh() {
		loadDownloadedFaces();
	}

	/**
	 * Rebuilds the downloaded-face tab strip from scratch on every call, one 40dp icon per
	 * downloaded pack. A null list from the DAO leaves the current strip untouched. Any exception
	 * is logged and swallowed, so the strip can be left partly built.
	 */
	private void loadDownloadedFaces() {
		try {
			// The DAO is created lazily for the current user id. The same check is repeated in
			// every path that reads emojis, because any of them may run first.
			if (YjbApplication.messageDao == null) {
				YjbApplication.messageDao = MessageDaoFactory.create(YjbApplication.getInstance(),
						YjbApplication.getInstance().getSpUtil().getUserId());
			}
			ArrayList<FaceDownloadInfo> list = YjbApplication.messageDao.getFaceDownloadInfos();
			if (list != null) {
				if (faceAddImages != null && !faceAddImages.isEmpty()) {
					faceAddImages.clear();
				}
				if (faceTabLayout != null) {
					faceTabLayout.removeAllViews();
				}
				faceAddImages = new ArrayList<>();
				faceTabLayout.removeAllViews();
				for (FaceDownloadInfo info : list) {
					ImageView faceIcon = new ImageView(this);
					int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0F, getResources().getDisplayMetrics());
					faceIcon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
					// Padding is one fifth of the icon size. At 40dp on a 3x density that is a
					// 120px icon with 24px padding on each side.
					faceIcon.setPadding(iconSize / 5, iconSize / 5, iconSize / 5, iconSize / 5);
					Glide.with(YjbApplication.getInstance()).load("http://" + info.iconUrl).asBitmap().into(faceIcon);
					faceIcon.setClickable(true);
					faceIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The three fixed tabs are cleared before the tapped pack icon is
							// highlighted among the downloaded icons. Only one tab in the whole
							// bar ends up gray.
							ChattingActivity.this.defaultTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.cameraTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.collectTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.defaultTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.cameraTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.collectTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.selectTab(faceIcon, ChattingActivity.this.faceAddImages);
							ArrayList emojis = YjbApplication.messageDao.getFaceEmojis(info.id);
							Logger.log("ChattingActivity", "************" + emojis);
							// A pack with no emojis changes only the tab highlight. The visible
							// panel stays as it was.
							if (emojis != null && emojis.size() > 0) {
								ArrayList dots = new ArrayList<>();
								if (ChattingActivity.this.downloadedDotLayout != null) {
									ChattingActivity.this.downloadedDotLayout.removeAllViews();
								}
								// Exactly one face panel is visible at a time. Every panel switch
								// hides the other three before showing its own.
								ChattingActivity.this.defaultFacePanel.setVisibility(View.GONE);
								ChattingActivity.this.faceContainer.setVisibility(View.GONE);
								ChattingActivity.this.customFacePanel.setVisibility(View.GONE);
								ChattingActivity.this.downloadedFacePanel.setVisibility(View.VISIBLE);
								ArrayList<Fragment> fragmentList = new ArrayList<>();
								// one page per eight emojis
								int pages;
								// Page count is the number of full eight-emoji pages. For example,
								// 19 emojis give 2 full pages (indices 0-7 and 8-15), then a
								// trailing page with 16-18, so the pager ends with 3 pages. Fewer
								// than eight give 0 here and fall through to the single-page
								// branch.
								if (emojis.size() / 8 == 0) {
									pages = 0;
								} else {
									pages = emojis.size() / 8;
								}
								int lastIndex = 0;
								for (int i = 0; i < pages; i++) {
									ImageView dot = new ImageView(ChattingActivity.this);
									int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
											ChattingActivity.this.getResources().getDisplayMetrics());
									dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
									if (i == 0) {
										dot.setBackgroundResource(R.drawable.circle_gray_dot);
									} else {
										dot.setBackgroundResource(R.drawable.circle_white_dot);
									}
									FaceFragment fragment = new FaceFragment();
									ArrayList items = new ArrayList<>();
									for (int j = i * 8; j < (i + 1) * 8; j++) {
										items.add(emojis.get(j));
										lastIndex = j;
									}
									fragment.setItems(items);
									fragmentList.add(fragment);
									ChattingActivity.this.downloadedDotLayout.addView(dot);
									dots.add(dot);
								}
								// remaining emojis after the full pages
								if (pages > 0) {
									ImageView dot = new ImageView(ChattingActivity.this);
									int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
											ChattingActivity.this.getResources().getDisplayMetrics());
									dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
									dot.setBackgroundResource(R.drawable.circle_white_dot);
									ChattingActivity.this.downloadedDotLayout.addView(dot);
									dots.add(dot);
									FaceFragment fragment = new FaceFragment();
									ArrayList items = new ArrayList<>();
									for (int j = lastIndex + 1; j < emojis.size(); j++) {
										items.add(emojis.get(j));
									}
									fragment.setItems(items);
									fragmentList.add(fragment);
									pages++;
								}
								// fewer than eight emojis: a single page
								if (pages == 0) {
									ImageView dot = new ImageView(ChattingActivity.this);
									int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
											ChattingActivity.this.getResources().getDisplayMetrics());
									dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
									dot.setBackgroundResource(R.drawable.circle_gray_dot);
									ChattingActivity.this.downloadedDotLayout.addView(dot);
									dots.add(dot);
									FaceFragment fragment = new FaceFragment();
									ArrayList items = new ArrayList<>();
									for (int j = 0; j < emojis.size(); j++) {
										items.add(emojis.get(j));
									}
									fragment.setItems(items);
									fragmentList.add(fragment);
									pages++;
								}
								ChattingActivity.this.downloadedFacePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
									@Override
									public void onPageSelected(int position) {
										ChattingActivity.this.setCurrentPageDot(position, dots);
									}

									@Override
									public void onPageScrolled(int position, float offset, int offsetPixels) {
									}

									@Override
									public void onPageScrollStateChanged(int state) {
									}
								});
								ChattingActivity.this.downloadedFacePager.setAdapter(new MyFragmentPagerAdapter(ChattingActivity.this.getSupportFragmentManager(),
										fragmentList));
								// The offscreen limit equals the final page count, so every emoji
								// page stays attached. Swiping never recreates a FaceFragment.
								ChattingActivity.this.downloadedFacePager.setOffscreenPageLimit(pages);
							}
						}
					});
					faceTabLayout.addView(faceIcon);
					faceAddImages.add(faceIcon);
				}
			}
		} catch (Exception e) {
			Logger.log("ChattingActivity", "\u83b7\u53d6\u6dfb\u52a0\u8868\u60c5\u5f02\u5e38----" + e.toString());
		}
	}

	/**
	 * Dot indices match pager positions. Every dot is set white first and then the selected one
	 * gray, so exactly one is marked. An out-of-range page is caught and only logged.
	 */
	public void setCurrentPageDot(int page, ArrayList<ImageView> dots) {
		Logger.log("ChattingActivity", "setCurPageFace------------>");
		try {
			for (ImageView dot : dots) {
				dot.setImageResource(R.drawable.circle_white_dot);
			}
			dots.get(page).setImageResource(R.drawable.circle_gray_dot);
		} catch (Exception e) {
			Logger.log("ChattingActivity", e.toString());
		}
	}

	/**
	 * Tabs are matched by identity, not equality. The selected view gets the gray background and
	 * every other tab in the list gets white.
	 */
	public void selectTab(ImageView selected, ArrayList<ImageView> tabs) {
		try {
			for (ImageView tab : tabs) {
				if (tab == selected) {
					tab.setBackgroundColor(Color.parseColor("#e5e5e5"));
					continue;
				}
				tab.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		} catch (Exception e) {
			Logger.log("ChattingActivity", e.toString());
		}
	}

	/**
	 * A null or empty list is a no-op.
	 */
	public void resetDotBackgrounds(ArrayList<ImageView> list) {
		try {
			if (list != null && !list.isEmpty()) {
				for (ImageView imageView : list) {
					imageView.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
		} catch (Exception e) {
			Logger.log("ChattingActivity", e.toString());
		}
	}

	private void loadRemoteEmojis() {
		try {
			UserEmojiRequest request = new UserEmojiRequest(userInfo.getToken(), userInfo.getUserId(), "Android", "api/emoji.php");
			request.setSuccessListener(new UserEmojiRequest.SuccessListener() {
				@Override
				public void onSuccess(ArrayList<UserEmoji> result) {
					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = MessageDaoFactory.create(YjbApplication.getInstance(),
								YjbApplication.getInstance().getSpUtil().getUserId());
					}
					// The server result is not read. The list is always the fixed leading entry
					// followed by the locally collected emojis, so it is never empty and the
					// custom panel is always shown.
					ArrayList emojis = new ArrayList<>();
					emojis.add("cdn.example/api/uploads/1488597397.png");
					emojis.addAll(YjbApplication.messageDao.getCollectedEmojis());
					Logger.log("ChattingActivity", "************" + emojis);
					if (emojis != null && emojis.size() > 0) {
						ArrayList dots = new ArrayList<>();
						ChattingActivity.this.customDotLayout.removeAllViews();
						ChattingActivity.this.defaultFacePanel.setVisibility(View.GONE);
						ChattingActivity.this.faceContainer.setVisibility(View.GONE);
						ChattingActivity.this.downloadedFacePanel.setVisibility(View.GONE);
						ChattingActivity.this.customFacePanel.setVisibility(View.VISIBLE);
						ArrayList<Fragment> fragmentList = new ArrayList<>();
						int pages;
						// Same paging rule as the downloaded panel. The fixed first entry always
						// counts toward the eight-per-page split, so the split shifts every
						// collected emoji by one slot.
						if (emojis.size() / 8 == 0) {
							pages = 0;
						} else {
							pages = emojis.size() / 8;
						}
						int lastIndex = 0;
						for (int i = 0; i < pages; i++) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							if (i == 0) {
								dot.setBackgroundResource(R.drawable.circle_gray_dot);
							} else {
								dot.setBackgroundResource(R.drawable.circle_white_dot);
							}
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = i * 8; j < (i + 1) * 8; j++) {
								items.add(emojis.get(j));
								lastIndex = j;
							}
							fragment.setItems(items);
							// Only the full pages and the single-page case get a category index.
							// The trailing remainder page is added without one.
							fragment.setCategory(i);
							fragmentList.add(fragment);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
						}
						if (pages > 0) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							dot.setBackgroundResource(R.drawable.circle_white_dot);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = lastIndex + 1; j < emojis.size(); j++) {
								items.add(emojis.get(j));
							}
							fragment.setItems(items);
							fragmentList.add(fragment);
							pages++;
						}
						if (pages == 0) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							dot.setBackgroundResource(R.drawable.circle_gray_dot);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = 0; j < emojis.size(); j++) {
								items.add(emojis.get(j));
								Logger.log("ChattingActivity", (String) emojis.get(j));
							}
							fragment.setItems(items);
							fragment.setCategory(0);
							fragmentList.add(fragment);
							pages++;
						}
						ChattingActivity.this.customPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								ChattingActivity.this.setCurrentPageDot(position, dots);
							}

							@Override
							public void onPageScrolled(int position, float offset, int offsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
						ChattingActivity.this.customPager.setAdapter(new MyFragmentPagerAdapter(ChattingActivity.this.getSupportFragmentManager(),
								fragmentList));
						ChattingActivity.this.customPager.setOffscreenPageLimit(pages);
					}
				}
			});
			// on failure, show the locally collected emojis
			request.setErrorListener(new UserEmojiRequest.ErrorListener() {
				@Override
				public void onError(String error) {
					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = MessageDaoFactory.create(YjbApplication.getInstance(),
								YjbApplication.getInstance().getSpUtil().getUserId());
					}
					// Fallback with no fixed entry. If nothing is collected or the DAO returns
					// null, the panels keep whatever visibility they had.
					ArrayList emojis = YjbApplication.messageDao.getCollectedEmojis();
					Logger.log("ChattingActivity", "************" + emojis);
					if (emojis != null && emojis.size() > 0) {
						ArrayList dots = new ArrayList<>();
						ChattingActivity.this.customDotLayout.removeAllViews();
						ChattingActivity.this.defaultFacePanel.setVisibility(View.GONE);
						ChattingActivity.this.faceContainer.setVisibility(View.GONE);
						ChattingActivity.this.downloadedFacePanel.setVisibility(View.GONE);
						ChattingActivity.this.customFacePanel.setVisibility(View.VISIBLE);
						ArrayList<Fragment> fragmentList = new ArrayList<>();
						int pages;
						if (emojis.size() / 8 == 0) {
							pages = 0;
						} else {
							pages = emojis.size() / 8;
						}
						int lastIndex = 0;
						for (int i = 0; i < pages; i++) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							if (i == 0) {
								dot.setBackgroundResource(R.drawable.circle_gray_dot);
							} else {
								dot.setBackgroundResource(R.drawable.circle_white_dot);
							}
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = i * 8; j < (i + 1) * 8; j++) {
								items.add(emojis.get(j));
								lastIndex = j;
							}
							fragment.setItems(items);
							fragmentList.add(fragment);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
						}
						if (pages > 0) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							dot.setBackgroundResource(R.drawable.circle_white_dot);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = lastIndex + 1; j < emojis.size(); j++) {
								items.add(emojis.get(j));
							}
							fragment.setItems(items);
							fragmentList.add(fragment);
							pages++;
						}
						if (pages == 0) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							dot.setBackgroundResource(R.drawable.circle_gray_dot);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = 0; j < emojis.size(); j++) {
								items.add(emojis.get(j));
							}
							fragment.setItems(items);
							fragmentList.add(fragment);
							pages++;
						}
						ChattingActivity.this.customPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								ChattingActivity.this.setCurrentPageDot(position, dots);
							}

							@Override
							public void onPageScrolled(int position, float offset, int offsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
						ChattingActivity.this.customPager.setAdapter(new MyFragmentPagerAdapter(ChattingActivity.this.getSupportFragmentManager(),
								fragmentList));
						ChattingActivity.this.customPager.setOffscreenPageLimit(pages);
					}
				}
			});
			request.execute();
		} catch (Exception e) {
			Logger.log("ChattingActivity", e.toString());
		}
	}

	@Override
	public void ensureCustomEmojisLoaded() {
		loadRemoteEmojis();
	}

	/**
	 * The clear notice may arrive off the main thread, so all list and adapter changes are posted
	 * to the UI thread.
	 */
	@Override
	public void onChatCleared() {
		Logger.log("ChattingActivity", "------------\u6e05\u7a7a\u804a\u5929\u8bb0\u5f55-------------");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The last message is reset before the list is cleared, while it is still
				// reachable.
				if (ChattingActivity.this.messages.size() > 0) {
					ChattingActivity.this.messages.get(ChattingActivity.this.messages.size() - 1).reset();
				}
				ChattingActivity.this.messages.clear();
				// A fresh adapter is bound over the same, now empty, list instead of notifying the
				// old one.
				ChattingActivity.this.chatAdapter = new ChatMessageAdapter(ChattingActivity.this, ChattingActivity.this.messages);
				ChattingActivity.this.messageList.setAdapter(ChattingActivity.this.chatAdapter);
				ChattingActivity.this.messageList.setSelection(ChattingActivity.this.messages.size() - 1);
				// Listeners are told about the clear through onMessageRemoved, with a placeholder
				// built from empty text instead of a real removed message.
				if (ChattingActivity.messageListener != null) {
					ChattingActivity.messageListener.onMessageRemoved(ChattingActivity.this.buildMessage("", (String) null));
				}
			}
		});
	}

	/**
	 * The binder lookup and callback registration run on a pool thread to keep IPC off the UI
	 * thread. Until that task finishes, messageService is still null.
	 */
	private void setupService() {
		Logger.log("ChattingActivity",
				"setupService ======= \u6240\u5728\u7684\u8fdb\u7a0bID " + android.os.Process.myPid());
		Logger.log("ChattingActivity",
				"***********************setupService**\u6240\u5728\u7ebf\u7a0b**********************"
				+ Thread.currentThread().getName());
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				IBinder binder = BinderPool.getInstance(YjbApplication.getInstance()).queryBinder(1);
				ChattingActivity.this.messageService = MessageServiceStub.asInterface(binder);
				try {
					// If registration throws RemoteException, the trace is printed and the screen
					// simply gets no service callbacks.
					ChattingActivity.this.messageService.registerCallback(ChattingActivity.this.serviceCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
