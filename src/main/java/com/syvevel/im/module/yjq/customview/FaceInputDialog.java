/*
 * Bottom-docked text input for writing or replying, with an emoji panel the user can switch to.
 * init configures a focusable, undimmed window and fills the editor with any draft text. It then
 * builds one six-column grid per emoji page, one indicator dot per grid and the pager holding the
 * grids, and finally wires the listeners and raises the soft keyboard. That order matters because
 * the dots and the pager both use the grids. The face button toggles between keyboard mode and
 * panel mode through the faceShown flag. Text leaves the dialog through SendListener on send, or
 * through TextDismissListener as a draft when the dialog closes unsent.
 */
package com.syvevel.im.module.yjq.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.ViewPagerAdapter;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.module.yjq.adapter.FaceAdapter;
import com.syvevel.im.utils.EmojiManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FaceInputDialog extends Dialog {
    private static final String TAG = FaceInputDialog.class.getSimpleName();
    private Context context;

    private ImageView faceImg;
    private EditText contentEdt;
    private Button sendBtn;

    private RelativeLayout faceLayout;

    private ViewPager viewPager;             //是可以左右滑动的  里面盛放的是多个gridView
    private LinearLayout pointLayout;// 表情底下的小圆点

    /**
     * True while the keyboard is the active input and the emoji panel is hidden, and false while
     * the panel is showing. init starts it at true.
     */
    private boolean faceShown;

    private ArrayList<View> faceViews;       // 里面是多个grid对象
    private ArrayList<FaceAdapter> faceAdapters;
    /**
     * Updated by the pager's page-change callback and read by every grid's click handler to pick
     * the adapter, so a tap resolves against the page being viewed.
     */
    private int currentPage = 0; //当前页
    private SendListener sendListener;
    private TextDismissListener dismissListener;
    private FaceSelectListener chatListener;
    private boolean sent;       //有没有发送    如果再输入框中没有发送  而是退出了  那么就要退出的时候保存当前的内容  发送了的话就不用保存  本地也就没有必要记录当前内容了
    private boolean emojiEnabled;
    /**
     * One inner list per emoji page, taken from EmojiManager. Its size decides how many grids and
     * dots are created.
     */
    private List<List<StatusInfo>> faceGroups;
    private ArrayList<ImageView> dots;            //多个下方小圆点


    /**
     * Starts with text as the draft and the default hint.
     */
    public FaceInputDialog(Context context, String text) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        init(text, null);
    }

    /**
     * A non-empty name becomes part of the reply hint.
     */
    public FaceInputDialog(Context context, String text, String name) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        init(text, name);
    }

    public void setChatListener(FaceSelectListener chatListener) {
        this.chatListener = new WeakReference<>(chatListener).get();
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setDismissListener(TextDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    //初始化默认内容  text  设置编辑框默认内容  name 设置编辑框默认提示语
    private void init(String text, String name) {
        // Starts in keyboard mode because init ends by raising the keyboard.
        faceShown = true;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Apply background and no border for this dialog.
        window.setBackgroundDrawableResource(R.color.yjq_white_trans);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Zero offsets keep the box flush against the bottom edge chosen by the gravity below.
        lp.y = 0;
        lp.x = 0;
        window.setGravity(Gravity.BOTTOM);      //让dialog依附在底部
        window.setAttributes(lp);
        /**
         * 清除 FLAG_NOT_FOCUSABLE 与 FLAG_ALT_FOCUSABLE_IM，使输入框能获取焦点并弹出软键盘
         */
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        /**
         * STATE_ALWAYS_VISIBLE:总是可见，当输入窗口获取到焦点
         */
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        window.setDimAmount(0f);// 背景不变暗

        // Any failure from here on is logged and swallowed, so a partly built dialog may still be
        // shown.
        try {
            View view = View.inflate(context, R.layout.dialog_yjq_content, null);
            setContentView(view);
            faceImg = (ImageView) view.findViewById(R.id.face_img);
            contentEdt = (EditText) view.findViewById(R.id.content_edt);
            sendBtn = (Button) view.findViewById(R.id.send_btn);


            viewPager = (ViewPager) view.findViewById(R.id.view_pager);
            pointLayout = (LinearLayout) view.findViewById(R.id.point_layout);
            faceLayout = (RelativeLayout) view.findViewById(R.id.face_layout);
            if (text != null) {
                contentEdt.setText(text);
                // Placing the cursor at the end lets typing continue the restored draft.
                contentEdt.setSelection(text.length());

                // change send btn style
                if (!text.isEmpty()) {
                    // The enabled style is applied here because the text watcher is attached
                    // later, in bindListeners, and does not fire for this initial setText.
                    sendBtn.setBackgroundResource(R.drawable.shape_yjq_content_btn_enable);
                    sendBtn.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            if (name != null && !name.isEmpty()) {
                contentEdt.setHint("回复" + name + "：");
            }

            // Order matters: initDots counts faceViews and initViewPager hands faceViews to the
            // pager adapter, so the grids must exist first.
            initFaceGrids();
            initDots();
            initViewPager();
            bindListeners();
            //评论的時候默認彈出輸入法
            showKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Wires the send button, editor, face toggle and dismiss callback. It runs after the views are
     * found and the draft text is set.
     */
    private void bindListeners() {

        //发送按钮监听
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check uses the trimmed text, so whitespace-only input is not sent.
                if (!contentEdt.getText().toString().trim().isEmpty()) {   //如果编辑框的内容不为空  才能发送
                    if (sendListener != null) {
                        // The flag is set only when a listener receives the text. With no send
                        // listener, the dismiss callback below still reports the text as a draft.
                        sent = true;
                        sendListener.onSend(contentEdt.getText().toString().trim());
                    }
                    FaceInputDialog.this.dismiss();
                }
            }
        });

        //编辑框监听
        contentEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The style follows the raw text, so whitespace alone gives the button its enabled
                // look even though the send handler refuses to send it.
                if (s.toString().isEmpty()) {
                    sendBtn.setBackgroundResource(R.drawable.shape_yjq_content_btn);
                    sendBtn.setTextColor(Color.parseColor("#999999"));

                } else {
                    sendBtn.setBackgroundResource(R.drawable.shape_yjq_content_btn_enable);
                    sendBtn.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //点击编辑框上的时候  判断当前faceLayout   如果显示着 那就隐藏 显示软件盘
        contentEdt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the editor switches back only while the panel is showing; in keyboard
                // mode the tap is left to the editor itself.
                if (!faceShown) {
                    faceShown = true;
                    showKeyboard();
                }
            }
        });

        //表情图片监听
        faceImg.setClickable(true);
        faceImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    /* 如果face隐藏的话，显示之，如果显示着就隐藏了 */
                if (faceShown) {
                    faceShown = false;
                    // hideKeyboard also swaps the face button icon to the keyboard icon, so the
                    // same button now offers the way back.
                    hideKeyboard();

                    viewPager.setVisibility(View.VISIBLE);
                    faceLayout.setVisibility(View.VISIBLE);
                } else {
                    faceShown = true;
                    showKeyboard();

                    faceLayout.setVisibility(View.GONE);
                }

            }
        });

        //对话框关闭的时候  如果没有触发发送  则回调保存当前草稿
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drafts are reported trimmed. After a send that reached a listener, the flag
                // suppresses this callback so the sent text is not saved again.
                if (dismissListener != null && !sent) {
                    dismissListener.onTextDismissed(contentEdt.getText().toString().trim());
                }
            }
        });
    }

	/**
	 * Builds one GridView and one FaceAdapter per page. faceAdapters and faceViews stay
	 * index-aligned with faceGroups, and the click handler depends on that through currentPage.
	 */
	private void initFaceGrids() {
        faceGroups = EmojiManager.getInstance().pages;
        faceViews = new ArrayList<>();
        faceAdapters = new ArrayList<>();
        for (int i = 0; i < faceGroups.size(); i++) {
            GridView gridView = new GridView(context);                                       //每个界面所显示的表情的集合实际上是一个gridView
            FaceAdapter faceAdapter = new FaceAdapter(context, faceGroups.get(i));  //就是gridview 和 adapter 和  data
            gridView.setAdapter(faceAdapter);

            faceAdapters.add(faceAdapter);          //点击时按当前页数取对应的adapter

            // 用來響應點擊每個表情事件
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        // The adapter is picked by currentPage rather than from parent, so this
                        // depends on the pager having reported the visible page. Position indexes
                        // into that page's list.
                        StatusInfo entity = (StatusInfo) faceAdapters.get(currentPage).getItem(position);

                        // The delete entry is recognised by its drawable resource id being stored
                        // as the entry's code.
                        if (entity.getCode() == R.drawable.face_del_icon) {   //如果是删除键
                            int selection = contentEdt.getSelectionStart();
                            String text = contentEdt.getText().toString();
                            // With the cursor at 0, or no cursor (-1), there is nothing before it,
                            // so the delete key removes nothing.
                            if (selection > 0) {        //如果当前有内容 那么删除光标前一个
                                String text2 = text.substring(selection - 1, selection);
                                Logger.info(TAG, "text2=" + text2);
                                // A closing bracket is treated as the end of an emoji token and
                                // deleted back to the nearest '['. For "hi[smile]" with the cursor
                                // at 9, lastIndexOf gives 2 and delete(2, 9) leaves "hi". With no
                                // '[', only the bracket itself is deleted.
                                if ("]".equals(text2)) {
                                    int start = text.lastIndexOf("[", selection - 1);
                                    int end = selection;
                                    if (start >= 0) {
                                        contentEdt.getText().delete(start, end);
                                        return;
                                    }
                                }
                                // Otherwise one character before the cursor is removed: "abc" with
                                // the cursor at 3 becomes "ab".
                                contentEdt.getText().delete(selection - 1,
                                        selection);
                            }
                        }
                        // Only entries with a non-empty message insert anything. append adds the
                        // span at the end of the text, not at the cursor.
                        if (!TextUtils.isEmpty(entity.getMessage())) {     //将当前emoji添加到输入框中 以便正确显示
                            // The select listener hears about the pick before the span is
                            // appended.
                            if (chatListener != null) {                     //chatting
                                chatListener.onFaceSelected(entity);
                            }

                            // EmojiManager builds the styled span from the entry's code and
                            // message.
                            SpannableString ss = EmojiManager.getInstance().buildIconSpan(context, entity.getCode(), entity.getMessage());
                            contentEdt.append(ss);
                        }
                    } catch (Exception e) {
                        // Any error while handling a tap is logged and the tap is ignored, so a
                        // bad entry never closes the dialog.
                        Logger.info(TAG, "face onItemClick  " + e.toString());
                    }
                }
            });
            // Six columns per row. Spacing, padding and the cache colour hint are raw values, and
            // the transparent selector removes the press highlight.
            gridView.setNumColumns(6);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(5, 0, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setGravity(Gravity.CENTER);

            faceViews.add(gridView);
        }
    }

    private void initDots() {
        dots = new ArrayList<>();
        // One dot per grid, so the indicator count matches the pager's page count.
        for (int i = 0; i < faceViews.size(); i++) {
            ImageView dot = new ImageView(context);
            dot.setBackgroundResource(R.drawable.circle_white_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins and size are raw pixels, so the dots look smaller on denser screens.
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.width = 10;
            params.height = 10;
            pointLayout.addView(dot, params);
            // The first dot starts gray because the pager opens on page 0.
            if (i == 0)
                dot.setImageResource(R.drawable.circle_gray_dot);
            else
                dot.setImageResource(R.drawable.circle_white_dot);
            dots.add(dot);
        }
    }

    //初始化可以左右滑动的表情icon view
    private void initViewPager() {
        viewPager.setAdapter(new ViewPagerAdapter(faceViews));
        viewPager.setCurrentItem(0);
        // currentPage is reset together with the pager, so grid taps resolve against page 0 until
        // the user swipes.
        currentPage = 0;
        /**
         * 滑动的时候要记录当前页数   删除字符串的时候按当前页取表情
         * 滑动的时候同时改变下方小圆点
         */
        //监听滑动的监听事件 要 刷新下方的小圆点
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dots and currentPage are updated together on each selected page.
                updateDots(position);
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Marks the dot at paramInt gray and all others white. A value outside the range leaves every
     * dot white.
     */
    public void updateDots(int paramInt) {
        for (int i = 0; i < dots.size(); i++) {
            if (paramInt == i)
                dots.get(i).setImageResource(R.drawable.circle_gray_dot);
            else
                dots.get(i).setImageResource(R.drawable.circle_white_dot);
        }
    }

    private void placeholder() {        //目前没用上  静默 占位
    }

    private void hideKeyboard() {       //隐藏系统软件盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is skipped when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN. It
        // is also skipped when no view has focus, because a window token is needed to hide the
        // keyboard.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this
                    .getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(this
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        faceImg.setImageResource(R.drawable.yjq_keybord_icon);
    }

    private void showKeyboard() {       //弹出系统软件盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // contentEdt is null only if init failed before finding it, and then no keyboard is
        // requested.
        if (contentEdt != null) {
            imm.showSoftInput(contentEdt, 0);
        }

        // Keyboard mode shows the face icon and hides the panel; hideKeyboard performs the
        // opposite icon swap.
        faceImg.setImageResource(R.drawable.yjq_face_icon);
        faceLayout.setVisibility(View.GONE);
    }

    /**
     * Receives the trimmed text when send is tapped with non-whitespace content.
     */
    public interface SendListener {
        void onSend(String txt);
    }

    /**
     * Receives the trimmed editor text when the dialog closes without a send, even when that text
     * is empty.
     */
    public interface TextDismissListener {
        void onTextDismissed(String txt);
    }

}
