package com.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup holding a view, dropped below an anchor view; a touch outside closes it. Made through
 * its builder: new PayPasswordDialog.BinderPoolStub(context).setView(view).create().showAt(anchor, x, y).
 */
public class PayPasswordDialog {

    private final PopupWindow popupWindow;

    private PayPasswordDialog(View contentView) {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /** Shows the popup below anchor, moved by xOffset and yOffset. */
    public PayPasswordDialog showAt(View anchor, int xOffset, int yOffset) {
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
        return this;
    }

    public void dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static class BinderPoolStub {
        private final Context context;
        private View view;

        public BinderPoolStub(Context context) {
            this.context = context;
        }

        public BinderPoolStub setView(View view) {
            this.view = view;
            return this;
        }

        public PayPasswordDialog create() {
            return new PayPasswordDialog(view != null ? view : new View(context));
        }
    }
}
