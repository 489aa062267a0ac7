/*
 * Shows a content panel at the bottom of the screen, either as an overlay added to the activity's
 * content frame or, when isDialogMode returns true, inside a Dialog; here isDialogMode returns
 * false, so the overlay path runs. initDialogView must run first, because show, dismiss, isShowing
 * and setKeyListenerEnabled use the rootView or dialogView it inflates. initAnimation must run
 * before any animated show or dismiss. Showing adds rootView to contentParent and plays the in
 * animation on contentContainer. Dismissing plays the out animation, then dismissImmediately posts
 * the removal, resets addedToContainer and isDismissing, and notifies the dismiss listener.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.utils.AnimationHelper;

/**
 * Popup that behaves like a Dialog but lays out beautifully
 */
public class BasePickerView {
    /**
     * One params object is shared: it fills the width, wraps the height and pins contentContainer
     * to the bottom, and dialog mode sets pixel side margins of 30 on this same object.
     */
    private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    protected int colorSubmit = 0xFF057DFF;//确定按钮文字颜色
    protected int colorCancel = 0xFFC2DAF5;//取消按钮文字颜色
    protected int colorBackground = 0xFFF5F5F5;//背景颜色
    protected int colorTitleText = 0xFF000000;//标题文字颜色
    protected int colorTitleBg = 0xFFFFFFFF;//标题背景颜色
    /**
     * Passed to AnimationHelper to pick the in and out animation resources; it stays BOTTOM in
     * this class.
     */
    private int gravity = Gravity.BOTTOM;
    private ViewGroup rootView;        // this is the outmost view of pickerView
    protected ViewGroup contentContainer;
    protected View anchorView;         // where the popup attach to
    public ViewGroup contentParent;
    /**
     * Decides whether show and dismiss play animations; the show overloads that take bgViewAlpha
     * write it here.
     */
    private boolean isAnimated = true;
    /**
     * True from the start of a dismissal until the posted removal runs, so repeated dismiss calls
     * during the out animation are ignored.
     */
    private boolean isDismissing;
    private Animation inAnimation;
    private Animation outAnimation;
    private OnDismissListener dismissListener;
    private Context context;
    /**
     * Set before addView and cleared only by the posted removal.
     */
    private boolean addedToContainer;

    /**
     * dismisses the picker when the back key is pressed while it is showing
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the back key's ACTION_DOWN is consumed, so the matching ACTION_UP passes on;
            // when the panel is not showing, the key goes through untouched.
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_DOWN &&
                    isShowing()) {
                dismiss();
                return true;
            }
            return false;
        }
    };
    /**
     * Dismisses on the first down event on the outmost container and returns false, so the event
     * is not consumed here.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            return false;
        }
    };

    public BasePickerView(Context context) {
        this.context = context;
    }

    /**
     * inflates the dialog view or the root view and its content container.
     */
    protected void initDialogView(int bgColor) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Dialog mode inflates a detached view and hands it to initDialog; overlay mode inflates
        // rootView, which show attaches later.
        if (isDialogMode()) {
            // construct an empty dialog view for further usage
            dialogView = (ViewGroup) inflater.inflate(R.layout.layout_basepickerview, null, false);
            dialogView.setBackgroundColor(Color.TRANSPARENT);

            contentContainer = (ViewGroup) dialogView.findViewById(R.id.content_container);

            // set layout parameter of contentContainer
            params.leftMargin = 30;
            params.rightMargin = 30;
            contentContainer.setLayoutParams(params);

            initDialog();

            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // Looked up only when unset, so a caller can assign contentParent first; otherwise
            // context must be an Activity, whose content frame becomes the parent.
            if (contentParent == null)
                contentParent = (ViewGroup) ((Activity) context).getWindow().getDecorView()
                        .findViewById(android.R.id.content);

            // construct an empty view for further usage
            rootView = (ViewGroup) inflater.inflate(R.layout.layout_basepickerview, contentParent, false);
            // rootView was inflated against contentParent without being attached, which only
            // supplies layout params; here it is made to fill the parent.
            rootView.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // A bgColor of 0 keeps the background from the layout.
            if (bgColor != 0) {
                rootView.setBackgroundColor(bgColor);
            }

            contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
            contentContainer.setLayoutParams(params);
        }

        // Must follow inflation, since it sets focus and the key listener on rootView or
        // dialogView.
        setKeyListenerEnabled(true);
    }

    protected void initAnimation() {
        inAnimation = loadInAnimation();
        outAnimation = loadOutAnimation();
    }


    protected void initEvents() {

    }

    /**
     * 显示
     */
    public void show(View anchorView, boolean bgViewAlpha) {
        this.anchorView = anchorView;
        // bgViewAlpha lands in isAnimated, so it switches the animations on or off.
        this.isAnimated = bgViewAlpha;

        show();
    }

    public void show(boolean bgViewAlpha) {
        this.isAnimated = bgViewAlpha;

        show();
    }

    public void show(View anchorView) {
        this.anchorView = anchorView;

        show();
    }

    public void show() {
        if (isDialogMode()) {
            showDialog();
        } else {

            // A call while already showing does nothing, so rootView is never added twice;
            // requestFocus lets the focusable root receive the back key.
            if (!isShowing()) {
                addedToContainer = true;
                addToContainer(rootView);
                rootView.requestFocus();
            }
        }
    }

    private void addToContainer(View rootView) {
        contentParent.addView(rootView);

        // Only contentContainer animates; the root and its background appear at once.
        if (isAnimated) {
            contentContainer.startAnimation(inAnimation);
        }
    }

    public boolean isShowing() {
        if (isDialogMode()) {
            return false;
        } else {
            // True from show until the posted removal in dismissImmediately runs.
            return rootView.getParent() != null || addedToContainer;
        }
    }

    /**
     * With animations on, removal waits for the out animation's end callback; otherwise it is
     * posted straight away.
     */
    public void dismiss() {
        if (isDialogMode()) {
            dismissDialog();
        } else if (!isDismissing) {
            if (isAnimated) {
                // Each call sets a new listener, replacing any earlier one.
                outAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismissImmediately();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                contentContainer.startAnimation(outAnimation);
            } else {
                dismissImmediately();
            }
            // Set after the removal is posted; the runnable runs later and clears it, so the flag
            // stays true until the view is gone.
            isDismissing = true;
        }
    }

    /**
     * Removal is posted to contentParent's queue so it runs after the current callback, such as
     * the animation end, returns; calling this directly skips both the out animation and the
     * isDismissing check.
     */
    public void dismissImmediately() {
        contentParent.post(new Runnable() {

            @Override
            public void run() {
                contentParent.removeView(rootView);
                addedToContainer = false;
                isDismissing = false;

                if (dismissListener != null) {
                    dismissListener.onDismiss(BasePickerView.this);
                }
            }
        });
    }

    /**
     * The second argument picks the entering animation (true) or the leaving one (false) for the
     * current gravity.
     */
    public Animation loadInAnimation() {
        int resId = AnimationHelper.getAnimationId(gravity, true);
        return AnimationUtils.loadAnimation(context, resId);
    }

    public Animation loadOutAnimation() {
        int resId = AnimationHelper.getAnimationId(gravity, false);
        return AnimationUtils.loadAnimation(context, resId);
    }

    public BasePickerView setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * set to handle input key event
     */
    public void setKeyListenerEnabled(boolean enable) {
        ViewGroup targetView;

        if (isDialogMode()) {
            targetView = dialogView;
        } else {
            targetView = rootView;
        }

        // A view must be focusable, also in touch mode, to receive key events, so both flags
        // change together with the listener.
        targetView.setFocusable(enable);
        targetView.setFocusableInTouchMode(enable);
        if (enable) {
            targetView.setOnKeyListener(keyListener);
        } else {
            targetView.setOnKeyListener(null);
        }
    }

    /**
     * Only the overlay root is affected; before initDialogView has created rootView the call does
     * nothing.
     */
    protected BasePickerView setOutsideTouchable(boolean touchable) {
        if (rootView != null) {
            View backView = rootView.findViewById(R.id.outmost_container);

            if (touchable) {
                backView.setOnTouchListener(touchListener);
            } else {
                backView.setOnTouchListener(null);
            }
        }
        return this;
    }

    // ----------------

    /**
     * dialog implmentation
     */
    private boolean cancelable;

    private Dialog dialog;

    private ViewGroup dialogView;

    /**
     * Kept so initDialog applies it to a dialog built later, and applied at once to an existing
     * dialog.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;

        if (dialog != null) dialog.setCancelable(cancelable);
    }

    /**
     * Searches only inside contentContainer, so it needs initDialogView first.
     */
    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    /**
     * Builds the dialog only if a dialog view was inflated; the dialog's dismiss callback forwards
     * to the same listener the overlay path notifies.
     */
    public void initDialog() {
        if (dialogView != null) {
            dialog = new Dialog(context, R.style.custom_dialog2);
            dialog.setCancelable(cancelable);
            dialog.setContentView(dialogView);
            dialog.getWindow().setWindowAnimations(R.style.pickerview_dialogAnim);
            dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(BasePickerView.this);
                    }
                }
            });
        }
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returning false makes every method that branches on it take the overlay path.
     */
    public boolean isDialogMode() {
        return false;
    }
}
