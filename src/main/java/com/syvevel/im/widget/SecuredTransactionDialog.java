/*
 * Shows a centered dialog with a title, two clickable text rows and an optional back icon,
 * configured through the nested Builder. The Builder collects the strings, the back-icon flag and
 * an optional theme. build() picks the themed constructor only when a theme other than -1 was set.
 * The constructors copy those values, and onCreate inflates the layout, fills the views and
 * attaches the three click listeners. Listeners are read only in onCreate, so their setters must
 * run before the dialog is first shown to take effect.
 */
package com.syvevel.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.utils.DensityUtil;

public class SecuredTransactionDialog extends Dialog {

    private Context                 context;
    LayoutInflater                  inflater;
    /**
     * These listeners stay null until their setters are called, so any row left unset gets no
     * click handler.
     */
    private View.OnClickListener    item1ClickListener;
    private View.OnClickListener    item2ClickListener;
    private View.OnClickListener    backClickListener;
    private String                  title;
    private String                  text1;
    private String                  text2;
    private boolean                 showBack;

    /**
     * Strings the Builder never set arrive as null, and TextView.setText shows null as empty text.
     */
    public SecuredTransactionDialog(Builder builder) {
        super(builder.context);
        context = builder.context;
        title = builder.title;
        text1 = builder.text1;
        text2 = builder.text2;
        showBack = builder.showBack;
        inflater = LayoutInflater.from(builder.context);
    }

    public SecuredTransactionDialog(Builder builder, int theme) {
        super(builder.context, theme);
        context = builder.context;
        title = builder.title;
        text1 = builder.text1;
        text2 = builder.text2;
        showBack = builder.showBack;
        inflater = LayoutInflater.from(builder.context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent ignores the root's layout size attributes, so the window
        // size is set explicitly at the end of this method.
        View view = inflater.inflate(R.layout.secured_transaction_dialog, null);
        setContentView(view);
        if (showBack){
            view.findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        }
        else {
            // GONE, unlike INVISIBLE, also frees the icon's space in the layout.
            view.findViewById(R.id.iv_back).setVisibility(View.GONE);
        }

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_text_1 = (TextView) view.findViewById(R.id.tv_text_1);
        TextView tv_text_2 = (TextView) view.findViewById(R.id.tv_text_2);
        RelativeLayout rl_item_1 = (RelativeLayout) view.findViewById(R.id.rl_item_1);
        RelativeLayout rl_item_2 = (RelativeLayout) view.findViewById(R.id.rl_item_2);
        tv_title.setText(title);
        tv_text_1.setText(text1);
        tv_text_2.setText(text2);
        rl_item_1.setOnClickListener(item1ClickListener);
        rl_item_2.setOnClickListener(item2ClickListener);
        // The listener is attached even when the icon is hidden, but a GONE view cannot receive
        // taps.
        view.findViewById(R.id.iv_back).setOnClickListener(backClickListener);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        // Sizes are given in dp and converted for the screen density, so the dialog keeps the same
        // physical size of 305 by 151 dp on every device.
        wl.height = DensityUtil.dpToPx(context, 151.0F);
        wl.width = DensityUtil.dpToPx(context, 305.0F);
        window.setAttributes(wl);
    }

    public void setItem1ClickListener(View.OnClickListener itemClickListener) {
        this.item1ClickListener = itemClickListener;
    }

    public void setItem2ClickListener(View.OnClickListener itemClickListener) {
        this.item2ClickListener = itemClickListener;
    }

    public void setBackClickListener(View.OnClickListener itemClickListener) {
        this.backClickListener = itemClickListener;
    }

    public final static class Builder {

        private Context context;
        private String  title;
        private String  text1;
        private String  text2;
        private boolean showBack;
        /**
         * -1 marks that no theme was chosen, which is what build() checks for.
         */
        private int     themeResId = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText1(String text1) {
            this.text1 = text1;
            return this;
        }

        public Builder setText2(String text2) {
            this.text2 = text2;
            return this;
        }

        /**
         * 设置是否显示返回按钮
         */
        public Builder setShowBack(boolean isShow) {
            this.showBack = isShow;
            return this;
        }

        /**
         * 设置Dialog的样式
         *
         * @param themeResId 样式文件。
         */
        public Builder setThemeResId(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        /**
         * For example, a Builder whose setThemeResId was never called keeps -1 and gets the
         * default dialog theme, while setThemeResId(R.style.X) routes through the two-argument
         * constructor.
         */
        public SecuredTransactionDialog build() {
            if (themeResId != -1)
                return new SecuredTransactionDialog(this, themeResId);
            else
                return new SecuredTransactionDialog(this);
        }
    }
}
