/*
 * Creates a group by sending a GroupCreator request with an owner id, a list of member ids, a
 * name, a description and an image. start() keeps the request in a field. The handlers log the
 * payload, forward it if a listener is set, and then only clear that field. stop() cancels the
 * request and clears the field. Because the handlers null the field, a stop() after a reply has
 * nothing to cancel.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.CreateGroupCommand;
import com.syvevel.request.GroupCreator;
import com.log.Logger;

import java.util.ArrayList;

/**
 * 创建群请求的 Presenter
 * 实现 CreateGroupCommand 接口，管理请求生命周期。
 */
public class CreateGroupPresenter implements CreateGroupCommand {

	private String tag = "CreateGroupimpl";
	private String ownerId;
	/**
	 * This field holds the caller's list object itself, so changes the caller makes before start()
	 * are present when the request is built.
	 */
	private ArrayList<String> memberIds;
	private String groupName;
	private String groupDesc;
	private String groupImage;
	/**
	 * Non-null only from start() until a reply or stop().
	 */
	private GroupCreator request;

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
	 * 构造函数，传入创建群所需参数
	 */
	public CreateGroupPresenter(
			String ownerId,
			ArrayList<String> memberIds,
			String groupName,
			String groupDesc,
			String groupImage
	) {
		this.ownerId = ownerId;
		this.memberIds = memberIds;
		this.groupName = groupName;
		this.groupDesc = groupDesc;
		this.groupImage = groupImage;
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
		request = new GroupCreator(
				ownerId, memberIds, groupName, groupDesc, groupImage
		);
		// 设置成功监听，处理成功响应
		request.setSuccessListener(new GroupCreator.SuccessListener() {
			@Override
			public void onSuccess(String response) {
				try {
					Logger.log(tag, "onSuccess------------》model回调获取数据" + response);
					if (null != successListener) {
						successListener.onSuccess(response);
					}
				} catch (Exception e) {
					Logger.log(tag, e.toString());
				} finally {
					// 无论成功或异常都要释放请求
					if (null != request) {
						// On this path only the field is cleared. cancel() is called from stop()
						// alone.
						request = null;
					}
				}
			}
		});
		// 设置错误监听，处理错误响应
		request.setErrorListener(new GroupCreator.ErrorListener() {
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
					if (null != request) {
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
		// The null check makes stop() do nothing after a reply or a previous stop().
		if (null != request) {
			request.cancel();
			request = null;
		}
	}
}
