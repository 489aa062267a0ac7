/*
 * Shows an on-screen KeyboardView built from an XML key layout in place of the system input
 * method, and feeds its key presses into one EditText. Each constructor finds the view, loads the
 * key layout, disables key previews, attaches the shared key listener and tells the window to keep
 * the system keyboard hidden. setEditText then chooses the target field and wires its focus, click
 * and touch events to showKeyboard and hideKeyboard. Key presses edit only the field held in
 * editText, at its cursor: done hides the view, delete removes one character and any other key
 * inserts a character.
 */
package com.syvevel.customView;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 自定义键盘
 */
public class KeyboardHelper {

    private Activity activity;
    private KeyboardView keyboardView;
    private EditText editText;

    /**
     * A single listener shared by both constructors; it reads editText on every key, so changing
     * the target with setEditText takes effect on the next press.
     */
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

        // Codes the key layout XML must assign to the done and delete keys; any other code is
        // inserted as text.
        public static final int CODE_DONE = -3;
        public static final int CODE_DELETE = -5;

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Key presses are ignored until setEditText has been called; until then editText is null.
            if (editText == null) {
                return;
            }
            // Only the selection start is used, so with a range selected the new character goes in
            // before it and the selected text is kept.
            Editable editable = editText.getText();
            // 获得该的光标位置
            int start = editText.getSelectionStart();

            if (primaryCode == CODE_DONE) {
                hideKeyboard();
            } else if (primaryCode == CODE_DELETE) {
                // 删除
                if (editable != null && start > 0) {
                    // Removes the single character left of the cursor: with text "abcd" and the
                    // cursor at 3, delete(2, 3) leaves "abd". At position 0 nothing happens.
                    editable.delete(start - 1, start);
                }
            } else {
                // The key code is cast straight to a char, so a key whose code is 65 inserts "A".
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeUp() {

        }
    };

    /**
     * 键盘处理类构造器
     *
     * @param activity
     * @param keyboardViewId
     * @param xmlLayoutResId
     */
    public KeyboardHelper(Activity activity, int keyboardViewId,
                          int xmlLayoutResId) {

        this.activity = activity;

        // Looks the view up in the activity's content, so the activity's layout must already be
        // set and must contain it.
        keyboardView = (KeyboardView) this.activity
                .findViewById(keyboardViewId);
        // The key layout is parsed here; the keys appear once the view is made visible.
        keyboardView.setKeyboard(new Keyboard(this.activity, xmlLayoutResId));

        keyboardView.setPreviewEnabled(false); // NOTE Do not show the preview
        // balloons

        keyboardView.setOnKeyboardActionListener(keyListener);

        // Hide the standard keyboard initially
        this.activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 键盘处理类构造器
     *
     * @param activity
     * @param keyboardViewId
     * @param xmlLayoutResId
     */
    public KeyboardHelper(Activity activity, View view, int keyboardViewId,
                          int xmlLayoutResId) {

        this.activity = activity;

        // Variant for layouts that are not the activity's content view: the keyboard view is
        // searched inside the given view, and the Keyboard is built with the application context.
        keyboardView = (KeyboardView) view
                .findViewById(keyboardViewId);
        keyboardView.setKeyboard(new Keyboard(this.activity.getApplicationContext(), xmlLayoutResId));

        keyboardView.setPreviewEnabled(false); // NOTE Do not show the preview
        // balloons

        keyboardView.setOnKeyboardActionListener(keyListener);

        // Hide the standard keyboard initially
        this.activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 检查键盘是否显示
     *
     * @return 键盘是否可见
     */
    public boolean isKeyboardVisible() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both report false.
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示键盘
     *
     * @param edtTextView 输入框
     */
    public void showKeyboard(View edtTextView) {
        // 显示键盘
        keyboardView.setVisibility(View.VISIBLE);
        // Re-enables the keys that hideKeyboard disabled.
        keyboardView.setEnabled(true);
        // Closes any system keyboard tied to the field's window so the two never show together;
        // with a null view the custom keyboard still appears but the system one is left alone.
        if (edtTextView != null) {
            ((InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(edtTextView.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // GONE rather than INVISIBLE, so the keyboard also frees its layout space.
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    /**
     * 将View 绑定到按键屏幕上
     *
     * @param editTextId the id of the EditText
     */
    public void bindEditTextById(int editTextId) {
        // Searches the activity's content, so it works only for fields in that layout. It wires
        // show and hide behaviour only and does not set editText, so key presses still go to
        // whichever field setEditText chose.
        EditText edtView = (EditText) activity.findViewById(editTextId);

        // Gaining focus shows the keyboard and losing it hides it, so moving between bound fields
        // keeps the keyboard in step.
        edtView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(v);
                } else {
                    hideKeyboard();
                }
            }
        });

        // A click on a field that already has focus fires no focus change, so this handler reopens
        // the keyboard after it was closed with done.
        edtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v);
            }
        });

        edtView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Switching to TYPE_NULL while the view handles the touch lets the touch place the
                // cursor without the system keyboard opening; restoring the saved type afterwards
                // keeps the field's own input behaviour.
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();       // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                edittext.onTouchEvent(event);               // Call the view's own handler
                edittext.setInputType(inType);              // Restore input type

                return true; // Consume touch event
            }
        });

        // Disable spell check
        edtView.setInputType(edtView.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    }


    /**
     * Sets the field that key presses edit and gives it the same focus, click and touch handling
     * as bindEditTextById. The argument must not be null, since its listeners are attached right
     * away.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(v);
                } else {
                    hideKeyboard();
                }
            }
        });

        this.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v);
            }
        });

        this.editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();       // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                edittext.onTouchEvent(event);               // Call the view's own handler
                edittext.setInputType(inType);              // Restore input type

                return true; // Consume touch event
            }
        });

        // Disable spell check
        this.editText.setInputType(this.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Returns the field last passed to setEditText, or null if none has been set.
     */
    public EditText getEditText() {
        return editText;
    }

}
