// Stand-in for QMUI's list popup (com.qmuiteam:qmui 1.x is not served; 2.x needs AndroidX): a
// PopupWindow holding a ListView of the given adapter, shown below (or above) an anchor view.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class QMUIListPopup {
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;
    public static final int DIRECTION_NONE = 2;

    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_AUTO = 4;

    private final Context context;
    private final BaseAdapter adapter;
    private int preferredDirection;
    private int animStyle = ANIM_AUTO;
    private PopupWindow window;
    private PopupWindow.OnDismissListener dismissListener;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        this.context = context;
        this.preferredDirection = direction;
        this.adapter = adapter;
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(onItemClickListener);
        int rowGuess = (int) (48 * context.getResources().getDisplayMetrics().density);
        int height = Math.min(maxHeight, Math.max(rowGuess, adapter.getCount() * rowGuess));
        window = new PopupWindow(listView, width, height, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) dismissListener.onDismiss();
            }
        });
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setPreferredDirection(int direction) {
        this.preferredDirection = direction;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show(View anchor) {
        if (window == null) return;
        if (preferredDirection == DIRECTION_TOP) {
            window.showAsDropDown(anchor, 0, -anchor.getHeight() - window.getHeight());
        } else {
            window.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (window != null) window.dismiss();
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }
}
