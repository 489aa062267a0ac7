/*
 * Sends one add-friend request through AskAddFriendTask and passes the reply to optional
 * listeners. start() builds the task from the six constructor values, attaches success and error
 * handlers, then sends it. The task is kept in a field so that stop() can cancel it. Each handler
 * logs the payload, calls the matching listener if one is set, then cancels and clears the task.
 * The handlers read the listener fields only when a reply arrives, so a listener set after that
 * point misses the reply.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.AskAddFriendCommand;
import com.syvevel.friend.AskAddFriendTask;
import com.log.Logger;

/**
 * 添加好友 Presenter 实现
 * <p>
 * 负责管理 AskAddFriendTask 请求生命周期，实现 AskAddFriendCommand 接口。
 * </p>
 */
public class AddFriendInfoPresenter implements AskAddFriendCommand {

	private String tag = "AskAddFriendInfoimpl";
	private String userId;
	private String friendId;
	private String askReason;
	private String userInfo;
	private String extraInfo;
	private String encryptKey;
	/**
	 * Set by start(). Cleared by stop() or by a handler when a reply arrives, so a later stop()
	 * finds null and does nothing.
	 */
	private AskAddFriendTask request;

	/**
	 * 成功回调接口
	 */
	public interface SuccessCallback {
		void onSuccess(String response);
	}

	private SuccessCallback successListener;

	/**
	 * 错误回调接口
	 */
	public interface ErrorCallback {
		void onError(String error);
	}

	private ErrorCallback errorListener;

	/**
	 * 构造函数，传入添加好友所需参数
	 */
	public AddFriendInfoPresenter(
			String userId,
			String friendId,
			String askReason,
			String userInfo,
			String extraInfo,
			String encryptKey
	) {
		this.userId = userId;
		this.friendId = friendId;
		this.userInfo = userInfo;
		this.extraInfo = extraInfo;
		this.askReason = askReason;
		this.encryptKey = encryptKey;
	}

	/**
	 * 设置成功回调监听
	 */
	public void setSuccessListener(SuccessCallback listener) {
		this.successListener = listener;
	}

	/**
	 * 设置错误回调监听
	 */
	public void setErrorListener(ErrorCallback listener) {
		this.errorListener = listener;
	}

	@Override
	public void start() {
		// Each call builds a new task and overwrites the field, so only the most recent task is
		// reachable from stop().
		request = new AskAddFriendTask(
				userId, friendId, askReason,
				userInfo, extraInfo, encryptKey
		);
		// 设置成功监听，处理成功响应
		request.setOnSuccessListener(new AskAddFriendTask.SuccessListener() {
			@Override
			public void onSuccess(String response) {
				try {
					Logger.log(tag, "onSuccess------------》model回调获取数据" + response);
					if (null != successListener) {
						successListener.onSuccess(response);
					}
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					// Returning here skips the release below. If the success listener throws, the
					// task stays in the field until stop() is called.
					return;
				}
				// 回调正常完成后释放请求
				if (null != request) {
					request.cancel();
					request = null;
				}
			}
		});
		// 设置错误监听，处理错误响应
		request.setOnErrorListener(new AskAddFriendTask.ErrorListener() {
			@Override
			public void onError(String error) {
				try {
					Logger.log(tag, "onError------------》model回调获取数据" + error);
					if (null != errorListener) {
						errorListener.onError(error);
					}
				} catch (Exception e) {
					Logger.log(tag, e.toString());
				} finally {
					// The finally block releases the task whether or not the error listener threw.
					if (null != request) {
						request.cancel();
						request = null;
					}
				}
			}
		});
		// 发起请求
		request.send();
	}

	@Override
	public void stop() {
		// The null check makes repeated stop() calls, or a stop() after a reply, do nothing.
		if (null != request) {
			request.cancel();
			request = null;
		}
	}
}
