/*
 * Sends a list of phone numbers through ApiClient, merges the server's per-number user data into
 * the phone's own contacts, and returns them sorted by initial letter. After a successful reply,
 * handleResponse parses the "connects_list" array into AddFriendContantInfo objects and marks
 * friends through the shared message DAO. readContacts then loads device and SIM contacts. Each
 * local contact whose digits match a server phone takes on the server fields. sortByInitial sets
 * an A–Z or "#" key from AddressBookManager's pinyin and sorts with InitialComparator. Resends and
 * error reporting follow the same "SEND_MSG_ERROR" and retryCount scheme, but success delivers a
 * list instead of a string.
 */
package com.syvevel.request;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import addressbook.AddressBookManager;
import com.log.Logger;
import com.json.JsonHelper;
import com.tools.PhoneUtil;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.AddFriendContantInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectsListLoader {
    /**
     * Raised on every reply. The first five error replies each post a resend, and the sixth
     * reports "sendError".
     */
    public int retryCount;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };
    /**
     * Passed unchanged to getConnectsList. A local contact matches a server entry only when the
     * server's "tel" string equals that contact's digit-only number exactly.
     */
    private ArrayList<String> phoneNumbers;
    private ApiClient serverApi;
    private ConnectsListTask mTask;
    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;
    private static final String logTag = "GetConnectstListAsync";
    private ConnectsListSuccessListener successListener;
    private ConnectsListErrorListener errorListener;
    private Handler handler;
    public void setSuccessListener(ConnectsListSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ConnectsListErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public ConnectsListLoader(ArrayList<String> phoneNumbers, String requestArg1, String requestArg2, String requestArg3, String requestArg4) {

        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.phoneNumbers = phoneNumbers;
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg3 = requestArg3;
        this.requestArg4 = requestArg4;
        handler = new Handler();
    }

    public void startRequest() {

        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            mTask = new ConnectsListTask();
            mTask.execute();
        } else {


            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }


    public void cancelRequest() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }


    class ConnectsListTask extends AsyncTask<Void, Integer, String> {


        @Override
        protected String doInBackground(Void... params) {
            String jsonString = requestServer(params);
            return jsonString;
        }

        protected String requestServer(Void... params) {
            return serverApi.getConnectsList(phoneNumbers, requestArg1, requestArg2, requestArg3, requestArg4);
        }


        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);

        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);

            LogUtils.warnTagged(logTag, "get_emoji_list jsonString=" + jsonString);
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {

                if (retryCount > 5) {
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }

            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String msg = JsonHelper.getString2(jsonString, "return");

                Logger.log(logTag, "return=" + msg);
                if (action.equals("get_connects_list") && "200".equals(JsonHelper.getString2(msg, "code"))) {


                    try {
                        // The DAO is a shared static. If nothing has built it yet, it is created
                        // here for the current user id, because the isFriend check below needs it.
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                    YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        String friendsStr = JsonHelper.getString2(msg, "data");
                        JSONArray arr = new JSONArray(JsonHelper.getString2(friendsStr, "connects_list"));//得到数组
                        ArrayList<AddFriendContantInfo> listFromService = new ArrayList<AddFriendContantInfo>();
                        for (int i = 0; i < arr.length(); i++) {
                            // getString throws JSONException when any listed key is missing, which
                            // aborts the whole parse. The catch below only logs, so neither
                            // listener is called in that case.
                            JSONObject result = arr.getJSONObject(i);
                            AddFriendContantInfo info = new AddFriendContantInfo();
                            info.phone = result.getString("tel");
                            info.user_id = result.getString("user_id");
                            if (YjbApplication.messageDao.isFriend(info.user_id)) {
                                info.isFriend = true;
                                // "mark_name" is read only for friends. Non-friends keep whatever
                                // markName value AddFriendContantInfo starts with.
                                info.markName = result.getString("mark_name");

                            } else {
                                info.isFriend = false;
                            }
                            info.user_name = result.getString("user_name");
                            info.nick_name = result.getString("nick_name");
                            info.image = result.getString("image");
                            listFromService.add(info);
                        }

                        // This runs on the main thread, because handleResponse is called from
                        // onPostExecute, and it queries the contacts provider synchronously.
                        ArrayList<AddFriendContantInfo> address = readContacts();
                        // merge the server data into the matching local contacts
                        if (address != null) {
                            // Local contacts with no server match keep isOnlyLocal true from
                            // readContacts. If one phone matches several server entries, the last
                            // one wins, because the inner loop does not stop at the first match.
                            for (AddFriendContantInfo contact : address) {
                                // Seeds the sort key with the display name; sortByInitial later
                                // replaces it with one letter or "#".
                                contact.sortLetters = contact.contactName;
                                for (AddFriendContantInfo serverInfo : listFromService) {
                                    if (contact.phone.equals(serverInfo.phone)) {
                                        contact.user_id = serverInfo.user_id;
                                        contact.user_name = serverInfo.user_name;
                                        contact.nick_name = serverInfo.nick_name;
                                        contact.markName = serverInfo.markName;
                                        contact.image = serverInfo.image;
                                        contact.isFriend = serverInfo.isFriend;
                                        contact.isOnlyLocal = false;
                                    }
                                }
                            }
                        }
                        if (successListener != null) {
                            // Only local contacts are delivered, so server entries without a
                            // matching phone are dropped. If address is null, the loop in
                            // sortByInitial throws inside its try, and onSuccess receives null.
                            successListener.onSuccess(sortByInitial(address));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.log(logTag, e.toString());
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(msg);
                    }
                }
            }
        }


    }


    /**
     * Returns a new list holding the same objects with sortLetters rewritten, or null if anything
     * throws.
     */
    private ArrayList<AddFriendContantInfo> sortByInitial(List<AddFriendContantInfo> contactInfoList) {
        AddressBookManager addressBookManager = null;
        ArrayList<AddFriendContantInfo> listToSort=null;
        try {
            addressBookManager = AddressBookManager.getInstance();
            InitialComparator initialComparator = new InitialComparator();
            listToSort = new ArrayList<AddFriendContantInfo>();
            for (final AddFriendContantInfo info : contactInfoList) {
                String firstName = addressBookManager.getPinyin(info.sortLetters);
                String first = firstName.substring(0, 1).toUpperCase();

                // Example: a pinyin result starting with "l" gives the key "L", while one starting
                // with a digit or "_" gives "#".
                if (first.matches("[A-Z]")) {
                    info.sortLetters = first.toUpperCase();

                } else {
                    info.sortLetters = "#";


                }
                listToSort.add(info);
            }
            Collections.sort(listToSort, initialComparator);//比较器排序
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
            // One bad contact discards the whole result instead of only that entry. For example,
            // an empty pinyin string makes substring throw.
            listToSort = null;
        }
        return listToSort;
    }

    /**
     * As a raw Comparator it casts both arguments, so sorting anything other than
     * AddFriendContantInfo throws ClassCastException.
     */
    static class InitialComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {
            return compareInitials((AddFriendContantInfo) lhs, (AddFriendContantInfo) rhs);
        }

        /**
         * Orders "@" before everything, "#" after everything, and the rest by String.compareTo.
         * Example: ("B","#") gives -1, ("#","A") gives 1, and ("A","C") gives a negative value.
         * Equal keys, including two "#", return 0 before the special cases are checked.
         */
        public int compareInitials(AddFriendContantInfo lhs, AddFriendContantInfo rhs) {
            if (lhs.sortLetters.equals(rhs.sortLetters)) {
                return 0;
            }
            if (lhs.sortLetters.equals("@") || rhs.sortLetters.equals("#")) {
                return -1;
            } else if (lhs.sortLetters.equals("#") || rhs.sortLetters.equals("@")) {
                return 1;
            } else {
                return lhs.sortLetters.compareTo(rhs.sortLetters);
            }
        }

    }

    /**
     * readContacts reads these columns by position, so their order fixes the indexes: 0 is name, 1
     * is number, 2 is photo id and 3 is contact id.
     */
    private static final String[] contactColumns = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    };

    private ArrayList<AddFriendContantInfo> readContacts() {


        Cursor cursor = null;
        Cursor simCursor = null;
        ArrayList<AddFriendContantInfo> contactsList = new ArrayList<AddFriendContantInfo>();
        try {
            ContentResolver contentResolver = YjbApplication.getInstance().getContentResolver();
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    contactColumns, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AddFriendContantInfo info = new AddFriendContantInfo();
                    // Every non-digit is stripped so formatting is ignored; for example "12-34 5"
                    // becomes "12345". Only numbers that PhoneUtil accepts are kept.
                    String phoneNum = cursor.getString(1);
                    if (!TextUtils.isEmpty(phoneNum)) {
                        StringBuffer phone = new StringBuffer();
                        for (int i = 0; i < phoneNum.length(); i++) {
                            if (Character.isDigit(phoneNum.charAt(i))) {
                                phone.append(phoneNum.charAt(i));
                            }
                        }
                        if (PhoneUtil.isValidNumber(phone.toString())) {
                            info.phone = phone.toString();
                            info.contactName = cursor.getString(0);
                            // Device rows store the contact id as copyId along with the photo id;
                            // SIM rows below set neither field.
                            info.copyId = cursor.getLong(3);
                            info.photo_id = cursor.getLong(2);
                            info.isOnlyLocal=true;
                            contactsList.add(info);
                        }
                    }
                }
            }
            // contacts stored on the SIM card
            Uri SIMuri = Uri.parse("content://icc/adn");

            // The SIM query reuses the same column names but reads only positions 0 and 1. A
            // number stored on both the phone and the SIM produces two entries, since nothing
            // removes duplicates.
            simCursor = contentResolver.query(SIMuri, contactColumns, null, null, null);
            if (simCursor != null) {
                while (simCursor.moveToNext()) {
                    AddFriendContantInfo info = new AddFriendContantInfo();
                    String phoneNumSim = simCursor.getString(1);
                    if (!TextUtils.isEmpty(phoneNumSim)) {
                        StringBuffer phoneS = new StringBuffer();
                        for (int i = 0; i < phoneNumSim.length(); i++) {
                            if (Character.isDigit(phoneNumSim.charAt(i))) {
                                phoneS.append(phoneNumSim.charAt(i));
                            }
                        }
                        if (PhoneUtil.isValidNumber(phoneS.toString())) {
                            info.phone = phoneS.toString();
                            info.contactName = simCursor.getString(0);
                            info.isOnlyLocal=true;
                            contactsList.add(info);
                        }
                    }
                }
            }

            Logger.log(logTag, contactsList.toString());
        } catch (Exception e) {
            Logger.log(logTag, "获取通讯录异常" + e.toString());
            // A failure in either query returns null instead of a partial list, and the finally
            // block still closes both cursors.
            contactsList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (simCursor != null) {
                simCursor.close();
            }

        }

        return contactsList;


    }


    public interface ConnectsListSuccessListener {
        public void onSuccess(ArrayList<AddFriendContantInfo> result);


    }

    public interface ConnectsListErrorListener {
        public void onError(String result);

    }


}
