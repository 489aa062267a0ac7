package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

/**
 * 扫码或分析二维码时的菜单 dialog
 */
public class RecognitionQRDialog extends Dialog {

    /**
     * Neither button dismisses the dialog itself; a listener must call dismiss() on the dialog it
     * is passed.
     */
    private static final String TAG = "RecognitionQRDialog";
    private Context context;
    private SharePreferenceUtil spUtil;
    private TextView savePicButton;
    private TextView savePic2Button;
    OnSavePicListener savePicListener;
    OnSavePic2Listener secondListener;
    private String qrText;

    /**
     * 设置保存图片监听事件回调监听器
     * @param listener 回调监听器
     */
    public void setSavePicListener(OnSavePicListener listener) {
        this.savePicListener = listener;
    }

    /**
     * 设置第二个按钮单击事件的监听器
     * @param listener 回调监听器
     */
    public void setSecondListener(OnSavePic2Listener listener) {
        this.secondListener = listener;
    }


    /**
     * 包含参数的构造函数
     * @param context  上下文
     * @param qrText   二维码文本
     */
    public RecognitionQRDialog(Context context, String qrText) {
        // Theme_Dialog plus the transparent window background below leaves all visible framing to
        // the inflated layout.
        super(context, android.R.style.Theme_Dialog);
        try {
            // Must run before setContentView, because requesting a window feature after content is
            // added throws. Any failure here is only logged, leaving the dialog half built.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View view = View.inflate(context, R.layout.qr_pic_dialog, null);
            setContentView(view);
            this.context = context;
            savePicButton = (TextView) view.findViewById(R.id.save_pic);
            savePic2Button = (TextView) view.findViewById(R.id.save_pic2);
            spUtil = YjbApplication.getInstance().getSpUtil();
            this.qrText = qrText;
            // Called last so both button fields have already been found in the inflated view.
            setupClickListeners();
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }

    }

    /**
     * 为2个按钮设置单击事件监听器
     */
    private void setupClickListeners() {
        try{
            savePicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   try {
                       // The listener is read at click time, so setSavePicListener may be called
                       // after construction. With no listener set, the tap does nothing. The
                       // scanned text is passed through unchanged.
                       if (null != savePicListener) {
                           savePicListener.onSavePicClick(RecognitionQRDialog.this, qrText);
                       }
                   } catch (Exception e) {
                       // Exceptions from the listener are logged and swallowed, and the dialog
                       // stays open.
                       Logger.error(TAG,e.toString());
                   }
                }
            });

            savePic2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   try {
                       if (secondListener != null) {
                           secondListener.onSecondClick(RecognitionQRDialog.this);
                       }
                   } catch (Exception e) {
                       Logger.error(TAG,e.toString());
                   }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }

    }

    /**
     * 保存图片的监听器接口
     */
    public interface OnSavePicListener {
        void onSavePicClick(RecognitionQRDialog dialog, String qrText);
    }

    /**
     * 第二个按钮单击事件的监听器接口
     */
    public interface OnSavePic2Listener {
        void onSecondClick(RecognitionQRDialog dialog);
    }
}
