/*
 * Fetches the details of one red packet and turns the response into a summary map and a list of
 * receiver records for a RedPacketDetailsCallback. loadRedPacketInfo starts the request and
 * attaches two handlers. The success handler reads the data object, formats the money values with
 * NumberFormatUtil, picks a display name for each receiver and calls showReceivers. A parsing
 * exception or an error response instead goes to onLoadFailed. Both handlers drop the task
 * reference when they finish, release stops a request still in progress, and the view is held
 * weakly so a collected view is skipped.
 */
package com.syvevel.im.Presenter.Im;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.syvevel.im.Presenter.Im.action.GetRedPacketInfo;
import com.syvevel.im.Presenter.Im.request.GetRedPacketInfoImpl;
import com.syvevel.im.Presenter.Im.view.RedPacketDetailsCallback;
import com.syvevel.im.bean.RedPacketRecord;
import com.syvevel.im.utils.NumberFormatUtil;

import com.json.JsonHelper;
import com.log.Logger;

public class RedPacketInfoPresenter {
    /**
     * Weak alias of model. Either handler or release sets it to null, and after that
     * loadRedPacketInfo and release both do nothing, so each presenter serves one request.
     */
    private WeakReference<GetRedPacketInfo> task;
    /**
     * Strong reference that keeps the request object reachable while task points at it. Nothing in
     * this class clears it.
     */
    private GetRedPacketInfo model;
    private WeakReference<RedPacketDetailsCallback> view;
    private String tag = "GetRedPacketInfoPresenter";

    /**
     * 构造函数
     */
    public RedPacketInfoPresenter(RedPacketDetailsCallback view, String hongbao_id, String access_token, String text, String user_id, String capital_type){
        this.view = new WeakReference<>(view);
        Logger.d("红包id====", hongbao_id);
        model = new GetRedPacketInfoImpl(hongbao_id, access_token, text, user_id, capital_type);
        task = new WeakReference<GetRedPacketInfo>(model);
    }

    /**
     * 获取红包详情
     */
    public void loadRedPacketInfo(){
        try {
            if (task != null && task.get() != null) {
                // Uses start rather than execute, and release later calls stop on the same object.
                task.get().start();
                ((GetRedPacketInfoImpl)task.get()).setSuccessCallback(new GetRedPacketInfoImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String redPacketInfo) {
                        try {
                            // All summary fields come from the data object of the response. num,
                            // is_ad, ad_url and money are stored in the map under those same keys.
                            String data = JsonHelper.getString(redPacketInfo, "data");
                            //红包个数
                            String num = JsonHelper.getString(data, "num");
                            String is_ad = JsonHelper.getString(data, "is_ad");
                            String ad_url = JsonHelper.getString(data, "ad_url");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("num", num);
                            map.put("is_ad", is_ad);
                            map.put("ad_url", ad_url);
                            //红包金额
                            String totalMoney = JsonHelper.getString(data, "money");
                            // Only the formatted total is put in the map, so the view never sees
                            // the raw money string.
                            map.put("money", NumberFormatUtil.formatTwoDecimals(totalMoney));
                            data = JsonHelper.getString(redPacketInfo, "data");
                            String hongbao_list = JsonHelper.getString(data, "hongbao_list");
                            // If hongbao_list is not a JSON array, this throws. The catch below
                            // logs it and reports the failure to the view.
                            JSONArray jsonArray = new JSONArray(hongbao_list);
                            JSONObject record;
                            ArrayList<RedPacketRecord> list = new ArrayList<>();
                            // An empty hongbao_list array gives an empty list, and showReceivers
                            // is still called with the summary map.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                record = jsonArray.getJSONObject(i);
                                // Each field is read by turning the record back into a string with
                                // toString and parsing it again through JsonHelper.
                                String id = JsonHelper.getString(record.toString(), "id");
                                String user_id = JsonHelper.getString(record.toString(), "user_id");
                                String hongbao_id = JsonHelper.getString(record.toString(), "hongbao_id");
                                String money = JsonHelper.getString(record.toString(), "money");
                                String status = JsonHelper.getString(record.toString(), "status");
                                String create_time = JsonHelper.getString(record.toString(), "create_time");
                                String user_name = JsonHelper.getString(record.toString(), "user_name");
                                String image = JsonHelper.getString(record.toString(), "image");
                                String nick_name = JsonHelper.getString(record.toString(), "nick_name");
                                String mark_name = JsonHelper.getString(record.toString(), "mark_name");
                                String group_nick_name = JsonHelper.getString(record.toString(), "group_nick_name");
                                // Each receiver's amount is formatted the same way as the total
                                // before it is stored.
                                money = NumberFormatUtil.formatTwoDecimals(money);
                                // Display-name order is mark_name, then group_nick_name, then
                                // nick_name, then user_name. For example, with mark_name and
                                // group_nick_name empty and nick_name set to abc, the record shows
                                // abc. If all four are empty, the empty user_name is used.
                                if (TextUtils.isEmpty(mark_name)) {
                                    if (!TextUtils.isEmpty(group_nick_name)) {
                                        mark_name = group_nick_name;
                                    } else {
                                        if (!TextUtils.isEmpty(nick_name)) {
                                            mark_name = nick_name;
                                        } else {
                                            mark_name = user_name;
                                        }
                                    }
                                }
                                // The chosen display name goes in the mark_name position. The
                                // other name fields are not kept separately in the record.
                                RedPacketRecord redPacketRecord = new RedPacketRecord(id, user_id, hongbao_id, money, status, create_time, mark_name, image);
                                list.add(redPacketRecord);
                            }
                            if (view != null && view.get() != null) {
                                // The summary map and the receiver list reach the view together in
                                // a single call.
                                view.get().showReceivers(map, list);
                            }
                        } catch (Exception e) {
                            // Any failure while parsing, formatting or inside showReceivers ends
                            // here. The view then gets onLoadFailed with the raw success response.
                            Logger.d(tag, e.toString());
                            if (view != null && view.get() != null) {
                                view.get().onLoadFailed(redPacketInfo);
                            }
                        } finally {
                            // Runs whether or not parsing succeeded, so a finished request always
                            // leaves task null.
                            if (task != null){
                                task = null;
                            }
                        }
                    }
                });
                ((GetRedPacketInfoImpl)task.get()).setErrorCallback(new GetRedPacketInfoImpl.ErrorCallback() {
                    @Override
                    public void onError(String taskInfo) {
                        try {
                            // The message field is read only for logging. onLoadFailed receives
                            // the full error response.
                            Logger.d(tag, "onError------------》回调获取数据" + JsonHelper.getString(taskInfo, "message"));
                            if (view != null && view.get() != null) {
                                view.get().onLoadFailed(taskInfo);
                            }
                        } catch (Exception e) {
                            Logger.d(tag, e.toString());
                        } finally {
                            if (task != null){
                                // Clearing task here also turns any later release call into a
                                // no-op.
                                task = null;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.d(tag, e.toString());
        }
    }

    /**
     * Has an effect only while the request is pending. Once a handler has set task to null,
     * nothing is stopped.
     */
    public void release(){
        if (task != null && task.get() != null) {
            task.get().stop();
            task = null;
        }
    }
}
