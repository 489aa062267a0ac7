/*
 * Searches for a user by the typed text and routes to the matching profile screen. Two text
 * watchers run on each edit: the activity itself relabels and rewires the result row, and an
 * anonymous one toggles the clear button and the result row and rewires the search button. A click
 * on either starts a UserInfoPresenter lookup unless the text is the user's own id or nickname.
 * onUserInfoLoaded then starts a FriendShipPresenter check, whose callbacks open ChattingOtherInfo
 * for an existing friend or ShowUserInfoActivity otherwise. searchMode, userInfo and the presenter
 * fields carry state between these callbacks, and each callback nulls its presenter field when
 * done.
 */
package com.syvevel.im.module.friend.reqaddfriend;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.cardview.ChattingHelperInfoAc;
import com.syvevel.im.Presenter.Im.FriendShipPresenter;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.view.FriendCheckCallback;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.GetCardIdPresenter;
import com.syvevel.im.view.GetCardIdView;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.json.JsonHelper;
import com.log.Logger;

public class SearchFriendActivity extends Activity implements TextWatcher, FriendCheckCallback, UserInfoCallback, GetCardIdView {

    private EditText searchEdit;
    private Button searchButton;
    private TextView resultText,helperText;;
    private LinearLayout resultLayout;
    private String TAG = "SearchFriendActivity";
    private ImageView backView;
    private UserInfo userInfo;
    /**
     * Set only by onCardIdLoaded, which passes it on as the card_id extra.
     */
    private String cardId;
    protected LoadingDialog2 loadingDialog;
    protected GetCardIdPresenter cardPresenter;
    private UserInfoPresenter searchPresenter;
    private FriendShipPresenter friendPresenter;
    private SharePreferenceUtil spUtil;
    private ImageView clearButton;
    /**
     * Both search clicks set it to 1, and it goes back to 0 once ShowUserInfoActivity is opened;
     * the friend-check callbacks open that screen only while it is 1.
     */
    private int searchMode = 0; //0不查或不再查询,1查询好友信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait, asking only when the current request differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs before setContentView, so whatever it changes is already in effect when the layout
        // is inflated.
        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.main_contact_add_friend);

        backView = (ImageView) findViewById(R.id.add_friend_back);
        searchEdit = (EditText) findViewById(R.id.edit_main_contact_search);
        searchButton = (Button) findViewById(R.id.btn_main_contact_search);
        resultText = (TextView) findViewById(R.id.tv_main_contact_search);

        resultLayout = (LinearLayout) findViewById(R.id.lin_main_contact_search);

        clearButton = (ImageView) findViewById(R.id.add_friend_search_del);

        helperText = (TextView) findViewById(R.id.tv_main_helper_search); //助手

        // Registers the activity's own onTextChanged; the anonymous watcher added below is a
        // second listener, and both run on every edit.
        searchEdit.addTextChangedListener(this);

        spUtil = YjbApplication.getInstance().getSpUtil();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.VISIBLE);
                    // The search button gets its listener only once the box first holds text, and
                    // every non-empty edit replaces it with a fresh one; before that, taps on the
                    // button do nothing here.
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Three cases: empty after trimming shows a toast; the user's own
                                // id or nickname opens ChattingPersonalInfo with no request;
                                // anything else starts a lookup.
                                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                                    Toast.makeText(SearchFriendActivity.this, getResources().getString(R.string.input_content),
                                            Toast.LENGTH_LONG).show();
                                } else if (!TextUtils.isEmpty(searchEdit.getText().toString().trim()) &&
                                        searchEdit.getText().toString().trim().equals(spUtil.getUserId())) {
                                    //我的号
                                    startActivity(new Intent(SearchFriendActivity.this, ChattingPersonalInfo.class));
                                } else if (!TextUtils.isEmpty(searchEdit.getText().toString().trim()) &&
                                        searchEdit.getText().toString().trim().equals(spUtil.getNickName())) {
                                    //我
                                    startActivity(new Intent(SearchFriendActivity.this, ChattingPersonalInfo.class));
                                } else {
                                    searchMode = 1;
                                    // An older lookup is cancelled before the field is replaced,
                                    // so the field holds at most one running lookup.
                                    if (searchPresenter != null) {
                                        searchPresenter.cancel();
                                    }
                                    // Unlike the result-row path, this path neither checks the
                                    // network nor shows a loading dialog; failures come back
                                    // through onUserInfoFailed.
                                    searchPresenter = new UserInfoPresenter(SearchFriendActivity.this
                                            , searchEdit.getText().toString().trim(), spUtil.getUserIdentifier().trim(), "1",
                                            spUtil.getUserId(), "Android", "api/user.php");
                                    searchPresenter.loadUserInfo();
                                }
                            } catch (Exception e) {
                                Logger.log(TAG, e.toString());
                            }
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires both watchers, which hide the clear button and the
                // result row.
                searchEdit.setText("");
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Dismisses the dialog and cancels or releases each presenter still held; callbacks
            // that already finished have nulled their fields, so those are skipped.
            if (userInfo != null) {
                userInfo = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (cardPresenter != null) {
                cardPresenter.release();
                cardPresenter = null;
            }
            if (searchPresenter != null) {
                searchPresenter.cancel();
                searchPresenter = null;
            }

            if (friendPresenter != null) {
                friendPresenter.cancel();
                friendPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called on every edit: it echoes the text in the result row and replaces the row's click
        // listener.
        resultText.setText("查找好友：" + searchEdit.getText());
        resultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        ToastUtils2.showToast(SearchFriendActivity.this, getResources().getString(R.string.input_content));
                    } else if (!TextUtils.isEmpty(searchEdit.getText().toString().trim()) &&
                            searchEdit.getText().toString().trim().equals(spUtil.getUserId())) {
                        //我的号
                        startActivity(new Intent(SearchFriendActivity.this, ChattingPersonalInfo.class));
                    } else if (!TextUtils.isEmpty(searchEdit.getText().toString().trim()) &&
                            searchEdit.getText().toString().trim().equals(spUtil.getNickName())) {
                        //我
                        startActivity(new Intent(SearchFriendActivity.this, ChattingPersonalInfo.class));
                    } else {
                        searchMode = 1;
                        // Without a network nothing visible happens, with no toast, dialog or
                        // request, but searchMode is still set to 1.
                        boolean isNetConnect = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());

                        if (isNetConnect) {
                            // Each click makes a new dialog; both lookup callbacks dismiss it and
                            // null the field in their finally blocks.
                            loadingDialog = new LoadingDialog2(SearchFriendActivity.this);
                            loadingDialog.setMessage(getResources().getString(R.string.data_sub));
                            loadingDialog.setCancelable(true);
                            loadingDialog.show();

                            //搜索并分析
                            if (searchPresenter != null) {
                                searchPresenter.cancel();
                            }
                            searchPresenter = new UserInfoPresenter(SearchFriendActivity.this
                                    , searchEdit.getText().toString().trim(), spUtil.getUserIdentifier().trim(), "1",
                                    spUtil.getUserId(), "Android", "api/user.php");
                            searchPresenter.loadUserInfo();

                        }
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });

    }


    @Override
    public void onUserInfoLoaded(UserInfo uInfo) {
        try {
            //成功
            userInfo = uInfo;
            // Compares the found id with the stored user identifier, while the checks before the
            // lookup compare against getUserId; a match opens the own profile instead of a
            // friendship check.
            if (spUtil.getUserIdentifier().equals(userInfo.getId())) {
                //我
                startActivity(new Intent(SearchFriendActivity.this, ChattingPersonalInfo.class));
            } else {
                //非我
                friendPresenter = new FriendShipPresenter(SearchFriendActivity.this, spUtil.getUserIdentifier(),
                        uInfo.getId(), spUtil.getUserId(), "Android", "api/friend.php");
                friendPresenter.fetch();
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // The finally runs for both branches and on exceptions, so the dialog always closes
            // and searchPresenter is dropped before the next lookup.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (searchPresenter != null) searchPresenter = null;
        }
    }

    @Override
    public void onUserInfoFailed(String error) {
        try {
            // "sendError" is treated as a transport failure and shows a generic network message;
            // any other value is parsed as a JSON body and its message field is shown.
            if (!TextUtils.isEmpty(error) && error.equals("sendError")) {
                ToastUtils2.showToast(this, getResources().getString(R.string.network_difference));
            } else {
                ToastUtils2.showToast(this, JsonHelper.getString(error, "message"));
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (searchPresenter != null) searchPresenter = null;
        }
    }


    @Override
    public void onFriendCheckSuccess(String friendVerify) {
        try {
            // The response holds a data object whose type field picks the route: "1" opens the
            // friend's info screen, and anything else, including a missing type, falls through to
            // the stranger profile.
            String data = JsonHelper.getString(friendVerify,"data");
            String type = JsonHelper.getString(data, "type");
            if (!TextUtils.isEmpty(type) && type.equals("1")) {
                ToastUtils2.showToast(this, getResources().getString(R.string.already_friend));

                Intent intent = new Intent(SearchFriendActivity.this, ChattingOtherInfo.class);
                intent.putExtra("friend_id", userInfo.getId());
                intent.putExtra("user_name", userInfo.getUserName());
                intent.putExtra("head_img", userInfo.getHeadImg());
                // The display name falls back to the nickname, then the username, then empty; for
                // example, display name "" and nickname "Ann" give "Ann".
                intent.putExtra("user_name_show", !TextUtils.isEmpty(userInfo.getDisplayName()) ? userInfo.getDisplayName() :
                        (!TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getNickName() :
                                (!TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getUserName() : "")));
                intent.putExtra("friend_nick", userInfo.getNickName());
                startActivity(intent);
                finish();
            } else {
                // The stranger profile receives userInfo as the Serializable info extra, and this
                // screen closes behind it.
                if (searchMode == 1) {
                    //打开对方的信息
                    Intent it = new Intent(this, ShowUserInfoActivity.class);
                    it.putExtra("info", userInfo);
                    Logger.log(TAG, "minfo==" + userInfo);
                    startActivity(it);
                    finish();
                    searchMode = 0;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (friendPresenter != null) friendPresenter = null;
        }
    }

    @Override
    public void onFriendCheckFailed(String strangerInfo) {
        try {
            // A failed check is handled like "not a friend" and opens the same stranger profile.
            if (searchMode == 1) {
                //打开对方的信息
                Intent it = new Intent(SearchFriendActivity.this, ShowUserInfoActivity.class);
                it.putExtra("info", userInfo);
                Logger.log(TAG, "minfo=" + userInfo.toString());
                startActivity(it);
                searchMode = 0;
                finish();
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (friendPresenter != null) friendPresenter = null;
        }

    }


    @Override
    public void onCardIdLoaded(String cardId) {
        try {
            this.cardId = cardId;
            // Opens ChattingHelperInfoAc with the card id and the trimmed search text as card_num,
            // then closes this screen.
            Intent intent = new Intent(this, ChattingHelperInfoAc.class);
            intent.putExtra("card_id", this.cardId);
            intent.putExtra("card_num", searchEdit.getText().toString().trim());
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (cardPresenter != null) cardPresenter = null;
        }
    }

    @Override
    public void onCardIdFailed(String error) {
        try {
            // Same split as onUserInfoFailed: "sendError" shows the network message, anything else
            // shows the JSON message field.
            if (!TextUtils.isEmpty(error) && error.equals("sendError")) {
                ToastUtils2.showToast(this, getResources().getString(R.string.network_difference));
            } else {
                ToastUtils2.showToast(this, JsonHelper.getString(error,"message"));
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (cardPresenter != null) cardPresenter = null;
        }
    }

}
