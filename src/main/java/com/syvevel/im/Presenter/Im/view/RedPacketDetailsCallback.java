/*
 * Success gives a String-to-String Map and an ArrayList of RedPacketRecord; failure, one string.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.RedPacketRecord;

import java.util.ArrayList;
import java.util.Map;

public interface RedPacketDetailsCallback {
    void showReceivers(Map<String, String> map, ArrayList<RedPacketRecord> arrayList);

    void onLoadFailed(String str);
}
