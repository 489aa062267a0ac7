package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.LogUtils;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 获取好友消息列表
 */
public class  LastFriendListLoader {

	private static final int unreadThreshold = 20;

	private static final String logTag = "IMYJBGetLastFriendList";
	private LoadMessageTask loadTask;
	public String userId;
	private LastFriendErrorCallback errorCallback;
	private LastFriendResultCallback listCallback;
	private Handler handler;

	private Runnable pendingRunnable;
	
	public void setErrorCallback(LastFriendErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
	}
	public void setListCallback(LastFriendResultCallback listCallback) {
		this.listCallback = listCallback;
	}
	public LastFriendListLoader(String userId, String iv, String t, String sg) {
		this.userId = userId;
		if (YjbApplication.messageDao==null) {
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getAccount());
		}
		YjbApplication.getInstance();
	}

	public void loadLastFriends() {
		loadTask = new LoadMessageTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void cancelLoad() {
		if (loadTask!=null) {
			loadTask.cancel(true);
		}
	}

	public void release() {
		try {
			if (handler!=null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			if (pendingRunnable!=null) {
				pendingRunnable = null;
			}
		} catch (Exception e) {
			Log.e(logTag, "onDestroy"+e.toString());
		}
	}

	class LoadMessageTask extends AsyncTask<Void,Void, ArrayList<GroupMember>> {

		@Override
		protected ArrayList<GroupMember> doInBackground(Void... params) {
			ArrayList<GroupMember> result = null;
			try {
				if (YjbApplication.messageDao==null) {
					YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getAccount());
				}
				ArrayList<GroupMember> list = YjbApplication.messageDao.getLastMessageList(userId);
				ArrayList<GroupMember> userList = new ArrayList<GroupMember>();
				if (list!=null&&list.size()>0) {
					for (GroupMember msg : list) {
						try {
							switch (Integer.valueOf(msg.getChatType())) {
							case 1:
								if (msg.getTargetId().equals("6")) {//系统通知账号的消息
									msg.setHeadImg("assets://system_informs_icon.png");
									msg.setUserName("星河助手");
									msg.setFriendUserName("星河助手");
									int num = YjbApplication.messageDao.getUnreadCount(msg.getTargetId(), msg.getChatType());//最近一条消息显示的未读数
									int messageTotal = YjbApplication.messageDao.getMessageCount(msg.getTargetId());
									msg.setUnreadCount(num + (messageTotal > unreadThreshold ? messageTotal : 0) + "");
									if (YjbApplication.getInstance().mDrafts.containsKey(msg.getTargetId())) {
										msg.setContent("[草稿]" + YjbApplication.getInstance().mDrafts.get(msg.getTargetId()).content);
									}
									userList.add(msg);
								}else {
									Map<String, String> result2 = YjbApplication.messageDao.getFriendInfo(msg.getTargetId());
									if (result2!=null&&result2.size()>0) {
										msg.setHeadImg(result2.get("headImg"));
										msg.setUserName(result2.get("user_name"));
										msg.setFriendUserName(result2.get("friend_user_name"));
										int num = YjbApplication.messageDao.getUnreadCount(msg.getTargetId(), msg.getChatType());//最近一条消息显示的未读数
										int messageTotal = YjbApplication.messageDao.getMessageCount(msg.getTargetId());
										msg.setUnreadCount(num + (messageTotal > unreadThreshold ? messageTotal : 0) + "");
										if (YjbApplication.getInstance().mDrafts.containsKey(msg.getTargetId())) {
											msg.setContent("[草稿]" + YjbApplication.getInstance().mDrafts.get(msg.getTargetId()).content);
										}
										userList.add(msg);
									}else {
										HashMap<String,String> result3 = YjbApplication.messageDao.queryFriendInfo(msg.getPeerId());
										if (result3!=null&&result3.size()>0) {
											msg.setHeadImg(result3.get("headImg"));
											msg.setUserName(result3.get("user_name"));
											msg.setFriendUserName(result3.get("friend_user_name"));
											int num = YjbApplication.messageDao.getUnreadCount(msg.getTargetId(), msg.getChatType());//最近一条消息显示的未读数
											int messageTotal = YjbApplication.messageDao.getMessageCount(msg.getTargetId());
											msg.setUnreadCount(num + (messageTotal > unreadThreshold ? messageTotal : 0) + "");
											if (YjbApplication.getInstance().mDrafts.containsKey(msg.getTargetId())) {
												msg.setContent("[草稿]" + YjbApplication.getInstance().mDrafts.get(msg.getTargetId()).content);
											}
											userList.add(msg);
										}

									}
								}
								break;
							case 2:
								if (msg.getSenderId().equals("6")||msg.getReceiverId().equals("6")) {
									ArrayList<String> heardlist2 = new ArrayList<String>();
									heardlist2.add("assets://system_informs_icon.png");
									msg.setHeadImgList(heardlist2);
									msg.setGroupName("星河助手");
									int num = YjbApplication.messageDao.getUnreadCount(msg.getTargetId(), msg.getChatType());//最近一条消息显示的未读数
									int messageTotal = YjbApplication.messageDao.getMessageCount(msg.getTargetId());
									msg.setUnreadCount(num + (messageTotal > unreadThreshold ? messageTotal : 0) + "");
									if (YjbApplication.getInstance().mDrafts.containsKey(msg.getTargetId())) {
										msg.setContent("[草稿]" + YjbApplication.getInstance().mDrafts.get(msg.getTargetId()).content);
									}
									userList.add(msg);
								}else {
									Map<String, String> result1 = YjbApplication.messageDao.getGroupInfo(msg.getTargetId());
									if (result1!=null&&result1.size()>0) {
										if (!TextUtils.isEmpty(result1.get("headImg"))) {
											ArrayList<String> heardlist = new ArrayList<String>();
											JSONArray ary = new JSONArray(result1.get("headImg"));
											if (ary!=null&&ary.length()>0) {
												for (int i = 0; i < ary.length(); i++) {
													if (!TextUtils.isEmpty(ary.getString(i))&&!(ary.getString(i).equals(""))) {
														heardlist.add(ary.getString(i));
													}else {
														heardlist.add("assets://head_inage_icon.png");
													}
												}
												msg.setHeadImgList(heardlist);
											}
										}
										msg.setGroupName(result1.get("user_name"));
										int num = YjbApplication.messageDao.getUnreadCount(msg.getTargetId(), msg.getChatType());//最近一条消息显示的未读数
										int messageTotal = YjbApplication.messageDao.getMessageCount(msg.getTargetId());
										msg.setUnreadCount(num + (messageTotal > unreadThreshold ? messageTotal : 0) + "");
										if (YjbApplication.getInstance().mDrafts.containsKey(msg.getTargetId())) {
											msg.setContent("[草稿]" + YjbApplication.getInstance().mDrafts.get(msg.getTargetId()).content);
										}
										userList.add(msg);
									}else {
										Map<String, String> result3 = YjbApplication.messageDao.queryGroupInfo(msg.getPeerId());
										if (result3!=null&&result3.size()>0) {
											if (!TextUtils.isEmpty(result3.get("headImg"))) {
												ArrayList<String> heardlist = new ArrayList<String>();
												JSONArray ary = new JSONArray(result3.get("headImg"));
												if (ary!=null&&ary.length()>0) {
													for (int i = 0; i < ary.length(); i++) {
														if (!TextUtils.isEmpty(ary.getString(i))&&!(ary.getString(i).equals(""))) {
															heardlist.add(ary.getString(i));
														}else {
															heardlist.add("assets://head_inage_icon.png");
														}
													}
													msg.setHeadImgList(heardlist);
												}
											}
											msg.setGroupName(result3.get("user_name"));

											int num = YjbApplication.messageDao.getUnreadCount(msg.getTargetId(), msg.getChatType());//最近一条消息显示的未读数
											int messageTotal = YjbApplication.messageDao.getMessageCount(msg.getTargetId());
											msg.setUnreadCount(num + (messageTotal > unreadThreshold ? messageTotal : 0) + "");
											if (YjbApplication.getInstance().mDrafts.containsKey(msg.getTargetId())) {
												msg.setContent("[草稿]" + YjbApplication.getInstance().mDrafts.get(msg.getTargetId()).content);
											}
											userList.add(msg);
										}

									}
								}
								break;
							case 3:
								Map<String, String> systemResult = YjbApplication.messageDao.getFriendInfo(msg.getTargetId());
								if (systemResult!=null&&systemResult.size()>0) {
									msg.setHeadImg(systemResult.get("headImg"));
									msg.setUserName(systemResult.get("user_name"));
									msg.setUnreadCount("0");
									userList.add(msg);
								}
								break;
							default:
								break;
							}
						} catch (Exception e) {
							Log.e(logTag, ""+e.toString());
						}
					}
					if (userList!=null&&userList.size()>0) {
						ArrayList<GroupMember> msglist2 = new ArrayList<GroupMember>();
						for (GroupMember msg : userList) {
							if (msg.getChatType().equals("3")) {
								SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								long lcc_time = Long.valueOf(System.currentTimeMillis()+1000*5);
								String date_time = sdr.format(new Date(lcc_time));
								msg.setTime(date_time);
							}
							msglist2.add(msg);
						}
						Collections.sort(msglist2, new MessageTimeComparator());
						Collections.reverse(msglist2);
						result = msglist2;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(logTag, "消息列表异常子线程读--->"+e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<GroupMember> result) {
			deliverResult(result);
		}
		protected void deliverResult(ArrayList<GroupMember> result) {
			super.onPostExecute(result);
			try {
				if (listCallback!=null) {
					listCallback.onResult(result);
				}else {
					if (errorCallback!=null) {
						errorCallback.onError("sendError");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(logTag,e.toString());
			}
		}
	}


	Runnable resendRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtils.info("resend msg...");
			loadLastFriends();
		}
	};
	static class ListHandler extends Handler{
		SoftReference<LastFriendListLoader> ownerRef = null;
		public ListHandler(LastFriendListLoader owner) {
			super();
			this.ownerRef = new SoftReference<LastFriendListLoader>(owner);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (ownerRef.get()==null) {
					return;
				}
				if (msg.what==1) {
					SoftReference<ArrayList<GroupMember>> obj = (SoftReference<ArrayList<GroupMember>>) msg.obj;
					if (ownerRef.get().listCallback!=null&&ownerRef.get()!=null&&obj!=null) {
						ownerRef.get().listCallback.onResult(obj.get());
					}
				}
				if (msg.what==2) {
					if (ownerRef.get().errorCallback!=null) {
						if (ownerRef.get().errorCallback!=null)
							ownerRef.get().errorCallback.onError("sendError");
					}
				}
			} catch (Exception e) {
				Log.e(logTag, ""+e);
			}

		}
	}
	static class ReadMsgListRunnable implements Runnable{

		LastFriendListLoader loader =null;
		public ReadMsgListRunnable(LastFriendListLoader owner) {
			this.loader = owner;
		}

		@Override
		public void run() {
			try {
				if (loader!=null) {
					if (!TextUtils.isEmpty(loader.userId)) {
						Log.e(logTag,"数据库操作消息列表"+"user_id"+loader.userId);
						ArrayList<GroupMember> list = YjbApplication.messageDao.getLastMessageList(YjbApplication.getInstance().getSpUtil().getUserId());
						ArrayList<GroupMember> userList = new ArrayList<GroupMember>();
						if (list!=null&&list.size()>0) {

							for (GroupMember msg : list) {
								try {
									switch (Integer.valueOf(msg.getChatType())) {
									case 1:
										Map<String, String> result2 = YjbApplication.messageDao.getFriendInfo(msg.getTargetId());
										if (result2!=null&&result2.size()>0) {
											msg.setHeadImg(result2.get("headImg"));
											msg.setUserName(result2.get("user_name"));
											msg.setUnreadCount(YjbApplication.messageDao.getUnreadCount(msg.getTargetId(), msg.getChatType())+"");//最近一条消息显示的未读数
											userList.add(msg);
										}
										break;
									case 2:
										Map<String, String> result1 = YjbApplication.messageDao.getGroupInfo(msg.getTargetId());
										if (result1!=null&&result1.size()>0) {
											if (!TextUtils.isEmpty(result1.get("headImg"))) {
												ArrayList<String> heardlist = new ArrayList<String>();
												JSONArray ary = new JSONArray(result1.get("headImg"));
												if (ary!=null&&ary.length()>0) {
													for (int i = 0; i < ary.length(); i++) {
														if (!TextUtils.isEmpty(ary.getString(i))&&!(ary.getString(i).equals(""))) {
															heardlist.add(ary.getString(i));
														}else {
															heardlist.add("assets://head_inage_icon.png");
														}
													}
													msg.setHeadImgList(heardlist);
												}
											}
											msg.setGroupName(result1.get("user_name"));
											msg.setUnreadCount(YjbApplication.messageDao.getUnreadCount(msg.getTargetId(), msg.getChatType())+"");//最近一条消息显示的未读数
											userList.add(msg);
										}
										break;
									case 3:
										Map<String, String> systemResult = YjbApplication.messageDao.getFriendInfo(msg.getTargetId());
										if (systemResult!=null&&systemResult.size()>0) {
											msg.setHeadImg(systemResult.get("headImg"));
											msg.setUserName(systemResult.get("user_name"));
											msg.setUnreadCount("0");
											userList.add(msg);
										}
										break;
									default:
										break;
									}
								} catch (Exception e) {
									Log.e(logTag, "foreach--"+e.toString());
								}
							}
							if (userList!=null&&userList.size()>0) {
								ArrayList<GroupMember> msglist2 = new ArrayList<GroupMember>();
								for (GroupMember usermsg : userList) {
									if (usermsg.getChatType().equals("3")) {
										SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										long lcc_time = Long.valueOf(System.currentTimeMillis()+1000*5);
										String date_time = sdr.format(new Date(lcc_time));
										usermsg.setTime(date_time);
									}
									msglist2.add(usermsg);
								}
								Collections.sort(msglist2, new MessageTimeComparator());
								Collections.reverse(msglist2);
								if (Looper.myLooper() == null ) {
									Looper.prepare();
								}
								Message msg = Message.obtain();
								msg.what = 1;
								SoftReference<ArrayList<GroupMember>> cc = new SoftReference<ArrayList<GroupMember>>(msglist2);
								msg.obj = cc;
								loader.handler.sendMessage(msg);
								Looper.loop();
							}else {
								if (Looper.myLooper() == null ) {
									Looper.prepare();
								}
								Message msg = Message.obtain();
								msg.what = 2;
								Log.e(logTag, "消息列表无数据");
								loader.handler.sendMessage(msg);
								Looper.loop();
							}
						}else {
							if (Looper.myLooper() == null ) {
								Looper.prepare();
							}
							Message msg = Message.obtain();
							msg.what = 2;
							Log.e(logTag, "消息列表无数据");
							loader.handler.sendMessage(msg);
							Looper.loop();
						}
					}
				}
			} catch (Exception e) {
				Log.e(logTag, "read msg list data exception ----" + e.toString());
				if (Looper.myLooper() == null ) {
					Looper.prepare();
				}
				Message msg = Message.obtain();
				msg.what = 2;
				Log.e(logTag, "消息列表无数据");
				loader.handler.sendMessage(msg);
				Looper.loop();
			}
		}
	}
	
	static class MessageTimeComparator implements Comparator {
		@Override
		public int compare(Object objG, Object objH) {
			return compareItems((GroupMember) objG, (GroupMember) objH);
		}

		public int compareItems(GroupMember itemG, GroupMember itemH) {
			return itemG.getTime().compareTo(itemH.getTime());
		}
	}

	public interface LastFriendResultCallback {
		public void onResult(ArrayList<GroupMember> msglist);
	}

	public interface LastFriendErrorCallback {
		public void onError(String msg);
	}

}
