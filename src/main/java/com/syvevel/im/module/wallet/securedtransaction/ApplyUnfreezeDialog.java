/*
 * Shows a fixed-size, centered dialog from apply_unfreeze_dialog, whose tv_confirm view runs
 * whatever listener the caller supplied. setOnConfirmListener must be called before the dialog is
 * first shown, because onCreate binds the listener only once, when it builds the content view.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.utils.DensityUtil;

public class ApplyUnfreezeDialog extends Dialog{
    private TextView confirmButton;
    private View.OnClickListener confirmListener;
    private Context context;

    public ApplyUnfreezeDialog(@NonNull Context context) {
        super(context, R.style.dialog2);
        // Kept so that onCreate can convert the dp sizes to pixels with the same context the
        // dialog was built with.
        this.context = context;
    }

    public void setOnConfirmListener(View.OnClickListener listener){
        confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_unfreeze_dialog);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(confirmListener);
        //获取对话框的窗体
        Window dialogWindow = getWindow();
        //对话框的宽、高（dp转px）
        int width = DensityUtil.dpToPx(context,270);
        int hight = DensityUtil.dpToPx(context,133);
        //获取窗口对应的布局属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The transparent background and zero decor padding leave the 270x133 dp layout as the
        // only visible box, with no default dialog frame around it.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        lp.gravity = Gravity.CENTER;
        lp.height = hight;
        lp.width = width;
        dialogWindow.setAttributes(lp);
    }
}
