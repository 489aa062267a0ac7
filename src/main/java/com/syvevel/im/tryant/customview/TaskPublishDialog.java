/*
 * Prompt dialog with a title, a message and cancel and confirm text buttons. After construction,
 * cancel just dismisses and confirm has no action. The setSureButton and setCancelButton families
 * replace those listeners with handlers that run the optional callback and then dismiss. The
 * colored variants also parse a color string with Color.parseColor, which throws
 * IllegalArgumentException on an unknown format.
 */
package com.syvevel.im.tryant.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;

public class TaskPublishDialog extends Dialog {
    private static final String TAG = TaskPublishDialog.class.getSimpleName();
    private TextView cancelTv;
    private TextView sureTv;
    private TextView titleTv;
    private TextView msgTv;
    private SureCallback sureCallback;
    private CancelCallback cancelCallback;


    public void setSureCallback(SureCallback sureCallback) {
        this.sureCallback = sureCallback;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public TaskPublishDialog(Context context) {
        this(context,0);
    }

    public TaskPublishDialog(Context context,int theme) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        try{
            View view = View.inflate(context, R.layout.dialog_task_publishpromt, null);
            setContentView(view);

            cancelTv = (TextView) view.findViewById(R.id.search_tv);
            sureTv = (TextView) view.findViewById(R.id.sure_tv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            msgTv = (TextView) view.findViewById(R.id.msg_tv);

            // This default listener dismisses without any callback; setCancelButton or
            // setColoredCancelButton replaces it.
            cancelTv.setClickable(true);
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });

            // The confirm button is made clickable but gets no listener, so tapping it does
            // nothing until a setSure method is called.
            sureTv.setClickable(true);

        }catch (Exception e){
            e.printStackTrace();
            Logger.error(TAG, e.toString());
        }

    }

    public void setTitleText(String text){
        titleTv.setText("提示");
    }

    /**
     * GONE removes the title from the layout entirely instead of leaving an empty gap.
     */
    public void setTitleVisible(boolean visible){
        if(visible){
            titleTv.setVisibility(View.VISIBLE);
        }else{
            titleTv.setVisibility(View.GONE);
        }
    }

    public void setMessage(String text){
        msgTv.setText(text);
    }

    /**
     * color must be a string Color.parseColor accepts, such as "#ff783c"; otherwise it throws
     * before the text is set.
     */
    public void setColoredMessage(String color,String text){
        msgTv.setTextColor(Color.parseColor(color));
        msgTv.setText(text);
    }

    /**
     * Each call replaces the previous confirm listener. callback may be null, in which case the
     * tap only dismisses; otherwise the callback runs first.
     */
    public void setSureButton(String text,final SureCallback callback){
        sureTv.setText(text);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null)
                    callback.onSure();
                dismiss();
            }

        });
    }

    /**
     * The color is parsed unconditionally, so null or an empty string throws here, unlike in
     * setColoredCancelButton.
     */
    public void setColoredSureButton(String text,String color,final SureCallback callback){
        sureTv.setText(text);
        sureTv.setTextColor(Color.parseColor(color));
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null)
                    callback.onSure();
                dismiss();
            }

        });
    }


    public void setCancelButton(String text,final CancelCallback callback){
        // The label is the passed text.
        cancelTv.setText(text);
        // Replaces the constructor's plain dismiss listener with one that runs the optional
        // callback before dismissing.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null)
                    callback.onCancel();
                dismiss();
            }

        });
    }

    public void setColoredCancelButton(String text,String color,final CancelCallback callback){
        cancelTv.setText(text);
        // A null or empty color keeps the current text color instead of failing.
        if(color!=null&&!color.isEmpty()){
            cancelTv.setTextColor(Color.parseColor(color));
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null)
                    callback.onCancel();
                dismiss();
            }

        });
    }
    /**
     * Invoked by the confirm button's handler just before the dialog dismisses.
     */
    public interface SureCallback{
        public void onSure();
    }

    /**
     * Invoked by the cancel button's handler, only after setCancelButton or setColoredCancelButton
     * has installed it.
     */
    public interface CancelCallback{
        public void onCancel();
    }

}
