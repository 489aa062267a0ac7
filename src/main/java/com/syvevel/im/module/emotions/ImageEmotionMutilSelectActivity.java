/*
 * Lists the user's collected emojis from the local DAO in a grid, lets the user pick several by
 * tapping, and deletes the picked ones. Selection is kept in two places that change together: each
 * CollectEmotion's selected flag, which the adapter draws, and the selectedEmojis list, which
 * drives the button count and the paths sent. A delete asks the server first, then removes the
 * same paths locally and updates both counters. When the emoji list fetch that follows succeeds,
 * allEmojis is reloaded from the DAO and the adapter is rebuilt.
 */
package com.syvevel.im.module.emotions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.adapter.ImageSelectAdapter;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.CollectEmotion;
import com.syvevel.im.bean.UserEmoji;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.request.DelUserEmojiRequest;
import com.syvevel.request.EmojiListFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageEmotionMutilSelectActivity extends Activity {
    private static final int MODE_EDIT = 0x1;
    protected boolean modified = false;
    private static final int MODE_NORMAL = 0x0;

    private static final String TAG = "ImageEmotionMutilSelectActivity";

    private YJBGridView gridView;
    private Button selectButton;

    private ImageSelectAdapter adapter;

    private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

    /**
     * Holds the same objects that are in allEmojis, in tap order. A tap adds an item only if it is
     * absent, so the list has no duplicates.
     */
    private ArrayList<CollectEmotion> selectedEmojis = new ArrayList<CollectEmotion>();
    private ArrayList<String> selectedNames = new ArrayList<String>();
    /**
     * The backing list given to the adapter; after a delete it is refilled in place from the DAO.
     */
    private ArrayList<CollectEmotion> allEmojis = new ArrayList<CollectEmotion>();
    private TextView countText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
            setContentView(R.layout.modify_emotion_infos);
            countText = (TextView) findViewById(R.id.total_num_tv);
            gridView = (YJBGridView) findViewById(R.id.gv_emotions);
            // The DAO is a shared static that may not exist yet, so it is created for the current
            // user id before the first read.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                        YjbApplication.getInstance().getSpUtil().getUserId());
            }

            ArrayList<CollectEmotion> collectEmotions = YjbApplication.messageDao.getCollectEmotions();
            for (CollectEmotion emotion : collectEmotions) {
                // Clears every flag on load so the grid starts with nothing marked, matching the
                // empty selectedEmojis.
                emotion.selected = false;
                allEmojis.add(emotion);
            }
            adapter = new ImageSelectAdapter(ImageEmotionMutilSelectActivity.this, allEmojis);
            gridView.setAdapter(adapter);
            // For example, 12 stored emojis give the share_have text, then "12", then the
            // yjq_share_one text.
            countText.setText(getResources().getString(R.string.share_have) + String.valueOf(allEmojis.size()) + getResources().getString(R.string.yjq_share_one));
            selectButton = (Button) findViewById(R.id.select_num_btn);
            // Must come after selectButton is looked up, because setupListeners attaches a
            // listener to it.
            setupListeners();

            // Marks position 0 and then clears all choices, leaving the grid's own check state
            // empty. What shows as selected comes only from the selected flags.
            gridView.setItemChecked(0, true);
            gridView.clearChoices();
        } catch (Exception e) {
            // Any failure during setup is only logged, which can leave a partly built screen.
            Logger.log(TAG, e.toString());
        }
    }

    private void updateSelectionText() {
        Logger.log("ImageEmotionMutilSelectActivity", "删除(" + selectedEmojis.size() + ")" + getResources().getString(R.string.yjq_share_one));
        // With 3 picked, the label reads the delete text, then "(3)", then the yjq_share_one text.
        selectButton.setText(getResources().getString(R.string.delete) + "(" + selectedEmojis.size() + ")" + getResources().getString(R.string.yjq_share_one));
    }

    private void setupListeners() {
        try {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items that are not CollectEmotion are ignored, so such taps change neither
                    // the selection nor the label.
                    Object object = gridView.getItemAtPosition(position);
                    if (object instanceof CollectEmotion) {
                        CollectEmotion tmp = (CollectEmotion) object;
                        // The flag and the list flip together, so the drawn state and the delete
                        // count always agree.
                        if (tmp.selected) {
                            tmp.selected = false;
                            if (selectedEmojis.contains(tmp)) {
                                selectedEmojis.remove(tmp);
                            }
                        } else {
                            tmp.selected = true;
                            if (!selectedEmojis.contains(tmp)) {
                                selectedEmojis.add(tmp);
                            }
                        }
                        // Redraws every cell so the changed flag shows, then refreshes the count
                        // on the button.
                        adapter.notifyDataSetChanged();
                        updateSelectionText();
                    }
                }
            });
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Paths are collected up front and captured by the callback, so the local
                    // delete removes exactly what was sent even after selectedEmojis is cleared.
                    // An empty selection sends an empty path list.
                    final ArrayList<String> paths = new ArrayList<String>();
                    for (CollectEmotion emotion : selectedEmojis) {
                        paths.add(emotion.path);
                    }
                    DelUserEmojiRequest request = new DelUserEmojiRequest(paths, YjbApplication.getInstance().getSpUtil().getToken(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
                    request.setSuccessListener(new DelUserEmojiRequest.DelUserEmojiSuccessListener() {
                        @Override
                        public void onResult(String response) {
                            // The local delete runs only after the server reports success. If it
                            // returns false, nothing on screen changes and the selection stays.
                            if (YjbApplication.messageDao.deleteCollectEmotions(paths)) {
                                Toast.makeText(YjbApplication.getInstance(), getResources().getString(R.string.del_stickers_success), Toast.LENGTH_SHORT).show();
                                // Must run before selectedEmojis.clear(), because it reads the
                                // selection size. For example, 12 total with 3 picked shows 9.
                                countText.setText(getResources().getString(R.string.share_have) + String.valueOf(allEmojis.size() - selectedEmojis.size()) + getResources().getString(R.string.yjq_share_one));
                                selectButton.setText(getResources().getString(R.string.delete) + "(0)" + getResources().getString(R.string.yjq_share_one));
                                selectedEmojis.clear();
                                if (YjbApplication.messageDao == null) {
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                            YjbApplication.getInstance().getSpUtil().getUserId());
                                }
                                // The callback below rebuilds the grid from the DAO's collected
                                // emotions rather than from the list it receives.
                                EmojiListFetcher fetcher = new EmojiListFetcher(YjbApplication.getInstance().getSpUtil().getToken(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
                                fetcher.setEmojiListListener(new EmojiListFetcher.EmojiListListener() {
                                    @Override
                                    public void onEmojiList(ArrayList<UserEmoji> data) {
                                        if (YjbApplication.messageDao == null) {
                                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                                    YjbApplication.getInstance().getSpUtil().getUserId());
                                        }
                                        ArrayList<CollectEmotion> collectEmotions = YjbApplication.messageDao.getCollectEmotions();
                                        // Refilled in place, so allEmojis stays the single list
                                        // object this screen holds.
                                        if (!allEmojis.isEmpty()) {
                                            allEmojis.clear();
                                        }

                                        for (CollectEmotion emotion : collectEmotions) {
                                            emotion.selected = false;
                                            allEmojis.add(emotion);
                                        }
                                        // A fresh adapter over the refilled list replaces the old
                                        // one, and every selected flag is false again.
                                        adapter = new ImageSelectAdapter(ImageEmotionMutilSelectActivity.this, allEmojis);
                                        gridView.setAdapter(adapter);
                                    }
                                });

                                fetcher.fetch();
                            }
                        }
                    });
                    request.setErrorListener(new DelUserEmojiRequest.DelUserEmojiErrorListener() {
                        @Override
                        public void onResult(String response) {
                            // A server error only shows a toast. The selection and the grid stay
                            // as they were, so the user can retry.
                            Toast.makeText(YjbApplication.getInstance(), getResources().getString(R.string.del_stickers_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                    request.send();
                }
            });
        } catch (Exception e) {
            // Only errors raised while attaching listeners are caught here. The callbacks run
            // later, outside this try.
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Has the public (View) signature that a layout onClick attribute requires. Like onBack below,
     * it closes the screen.
     */
    public void doCancel(View view) {
        this.finish();
    }

    public void onBack(View view) {
        finish();
    }
}
