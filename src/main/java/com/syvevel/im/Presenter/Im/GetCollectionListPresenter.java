/*
 * Loads one page of a collection list through a CollectionList request and forwards the payload
 * string to the view. Paging values travel as strings straight into the request. fetchData calls
 * execute() and then attaches the listeners; model and view are both held strongly. Any exception
 * inside a listener or during setup is logged and dropped.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.Notification2;
import com.syvevel.im.Presenter.Im.request.CollectionList;
import com.syvevel.im.Presenter.Im.view.GetCollectionListView;

/**
 * Passes the collection-list result to GetCollectionListView. Failures go to onFailure rather than
 * onError.
 */
public class GetCollectionListPresenter {


    private Notification2 model;
    private GetCollectionListView view;

    private String tag = "GetCollectionListPresenter";

    public GetCollectionListPresenter(GetCollectionListView view, String username, String userId, String pageNum, String pageSize, String userInfo, String token) {
        this.view = view;
        // Arguments reach CollectionList in the order received. The field is typed as
        // Notification2, so fetchData casts back to CollectionList to reach the listener setters.
        model = new CollectionList(username,userId,pageNum,pageSize,userInfo,token);

    }


    public void fetchData() {
        try {
            model.execute();
            ((CollectionList) model).setSuccessListener(new CollectionList.SuccessListener() {
                @Override
                public void onSuccess(String encryptData) {
                    try{
                        view.onSuccess(encryptData);
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                    }

                }
            });
            ((CollectionList) model).setErrorListener(new CollectionList.ErrorListener() {
                @Override
                public void onError(String encryptData) {
                    try{
                        // The message is logged before onFailure inside the same try, so an
                        // exception while logging means the view call never happens.
                        Logger.log(tag,"onError------------》回调获取数据"+JsonHelper.getString2(encryptData,"message"));
                        view.onFailure(encryptData);
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                    }

                }
            });
        }catch (Exception e){
            Logger.log(tag,e.toString());
        }
    }
}
