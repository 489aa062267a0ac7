/*
 * Fetches a collection through a Collection2 request and hands the payload to a GetCollectionView.
 * The view is referenced weakly so this presenter does not keep it alive. The request sits both in
 * a strong field and behind a weak reference. fetchData proceeds only when the weak reference
 * still resolves, calls execute(), and then registers one success listener and one error listener.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.Profile;
import com.syvevel.im.Presenter.Im.request.Collection2;
import com.syvevel.im.Presenter.Im.view.GetCollectionView;
import java.lang.ref.WeakReference;

/**
 * GetCollectionPresenter 控制器，以弱引用持有视图，并以强引用持有模型。
 */
public class GetCollectionPresenter {
    private static final String TAG = "GetCollectionPresenter";
    
    /**
     * Weak handle read by fetchData. It keeps resolving as long as modelHolder holds the same
     * object.
     */
    private WeakReference<Profile> model;
    /**
     * Strong reference that keeps the request reachable, so model.get() does not return null while
     * this presenter is alive.
     */
    private Profile modelHolder;
    /**
     * Weak, so a discarded view can be garbage-collected. Each callback checks get() again before
     * use.
     */
    private WeakReference<GetCollectionView> view;

    /**
     * 构造方法。
     * @param view 视图依赖注入
     */
    public GetCollectionPresenter(GetCollectionView view, String username, String userId, String pageNum, String pageSize, String userInfo) {
        this.view = new WeakReference<>(view);
        this.modelHolder = new Collection2(username, userId, pageNum, pageSize, userInfo);
        this.model = new WeakReference<>(this.modelHolder);
    }

    /**
     * 获取数据的方法。
     */
    public void fetchData() {
        try {
            if (model != null && model.get() != null) {
                model.get().execute();
                
                ((Collection2) model.get()).setSuccessListener(new Collection2.SuccessListener() {
                    @Override
                    public void onSuccess(String encryptData) {
                        try{
                            // Success maps to onCollectionLoaded on GetCollectionView. If the view
                            // has been collected, the result is dropped.
                            if (view != null && view.get() != null) {
                                view.get().onCollectionLoaded(encryptData);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                
                ((Collection2) model.get()).setErrorListener(new Collection2.ErrorListener() {
                    @Override
                    public void onError(String encryptData) {
                        try{
                            // Failure maps to onCollectionFailed. An exception while reading
                            // "message" skips that call, because both share this try block.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(encryptData, "message"));
                            if (view != null && view.get() != null) {
                                view.get().onCollectionFailed(encryptData);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
            }
        }catch (Exception e){
            Logger.log(TAG, e.toString());
        }
    }
}
