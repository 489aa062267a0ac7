/*
 * Bottom-anchored, full-width action sheet with review, delete and cancel entries for a comment.
 * Everything is built in the constructor. Listeners are read at click time, so they may be set
 * after construction. Review and delete each notify their listener when one is set and then
 * dismiss; cancel only dismisses.
 */
package com.syvevel.im.module.yjq.customview;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvevel.im.R;

/**
 * @desc 评论删除提示框
 */

public class DeleteCommentDialog extends Dialog {
    private static final String TAG = DeleteCommentDialog.class.getSimpleName();

    private TextView reviewTv;
    private TextView cancelTv;
    private TextView deleteTv;

    private DeleteCommentListener deleteListener;
    private ReviewListener reviewListener;

    public void setDeleteListener(DeleteCommentListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
    }

    public DeleteCommentDialog(Context context) {
        this(context, 0);
    }

    public DeleteCommentDialog(Context context, int type) {
        // The platform dialog theme is used as the base, and the window settings below then
        // override its background, size and position.
        super(context, android.R.style.Theme_Dialog);
        // This must run before setContentView below, because the platform rejects feature requests
        // once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Zero offsets keep the sheet flush against the bottom edge chosen by the gravity call.
        lp.x = 0;
        lp.y = 0;
        window.setGravity(Gravity.BOTTOM);
        // The edited attributes take effect only once they are written back here.
        window.setAttributes(lp);

        // Any failure while inflating or finding views is logged and swallowed, and the dialog
        // then shows without its buttons wired.
        try {
            View view = View.inflate(context, R.layout.dialog_yjq_delete_comment, null);
            setContentView(view);
            reviewTv = (TextView) view.findViewById(R.id.review_tv);
            cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
            deleteTv = (TextView) view.findViewById(R.id.delete_tv);

            cancelTv.setClickable(true);
            cancelTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DeleteCommentDialog.this.dismiss();
                }
            });

            deleteTv.setClickable(true);
            deleteTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDelete();
                    }
                    // Dismisses even when no delete listener is registered, so tapping delete
                    // always closes the sheet.
                    DeleteCommentDialog.this.dismiss();
                }
            });

            reviewTv.setClickable(true);
            reviewTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (reviewListener != null) {
                        reviewListener.onReview();
                    }
                    // The review listener runs before dismiss, so it sees the dialog still
                    // showing.
                    DeleteCommentDialog.this.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

    }

    public interface ReviewListener {
        void onReview();
    }

    public interface DeleteCommentListener {
        void onDelete();
    }
}
