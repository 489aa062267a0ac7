/*
 * Requests a page of dynamics for a user between a start and an end time through
 * GetHotDynamicListImpl. The raw reply goes to the weakly held view's onSuccess or onFailure.
 * Because the model field keeps the request object reachable, the weak request reference stays set
 * and every getAllDynamicList call sends it again.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.GetHotDynamicList;
import com.syvevel.im.Presenter.Im.request.GetHotDynamicListImpl;
import com.syvevel.im.Presenter.Im.view.GetAllDynamicListView;

/**
 * Loads the dynamic list with paging and a time range. The view is held weakly; the request is
 * also kept strongly.
 */
public class GetAllDynamicListPresenter {

	private WeakReference<GetAllDynamicListView> view;
	private WeakReference<GetHotDynamicList> request;
	private GetHotDynamicList model;
	private static final String tag = "GetAllDynamicListPresenter";
	
	/**
	 * 描述：构造方法
	 */
	public GetAllDynamicListPresenter(GetAllDynamicListView handler, String userId, String pageNo, String pageSize,String starttime, String overTime,String cmd) {
		view = new WeakReference<GetAllDynamicListView>(handler);
		// Paging and time arguments pass through as strings in the order userId, pageNo, pageSize,
		// starttime, overTime, cmd; nothing is parsed or range-checked here.
		model = new GetHotDynamicListImpl(userId,pageNo,pageSize,starttime,overTime,cmd);
		request = new WeakReference<GetHotDynamicList>(model);
	}

	/**
	 * 描述：获取所有动态列表
	 * 
	 */
	public void getAllDynamicList(){
		// Exceptions from execute() or from attaching listeners are caught by the outer catch and
		// only logged.
		try {
            if (request != null && request.get() != null) {
                request.get().execute();
                 ((GetHotDynamicListImpl) request.get()).setSuccessListener(new GetHotDynamicListImpl.SuccessListener() {
                    @Override
                    public void onResult(String result) {
                        try {
                        	// A collected view drops the reply without error.
                        	if (view != null && view.get() != null) {
                        		view.get().onSuccess(result);
                        	}
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
                ((GetHotDynamicListImpl) request.get()).setErrorListener(new GetHotDynamicListImpl.ErrorListener() {
                    @Override
                    public void onResult(String result) {
                        try {
                            // Only the reply's "message" field is logged, but onFailure receives
                            // the whole reply string.
                            Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                            if (view != null && view.get() != null) {
                            	view.get().onFailure(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
	}
}
