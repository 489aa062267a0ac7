/*
 * Shows the screen where the user answers a task and submits it, with a locally drawn verification
 * code as a second check. The verify button sends the trimmed answer to the server, and the reply
 * sets answerCorrect and verifiedAnswer. The submit button checks these flags and the typed code
 * before it sends the completion request. A successful completion opens CompleteTaskActivity and
 * closes the host activity. taskInfo must be supplied through setTaskInfo before the buttons do
 * anything. Two view-tree listeners scroll the form as the window resizes or focus moves, and
 * onDestroyView removes them.
 */
package com.syvevel.im.tryant.module.cpc;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.AnswerVerifyRequest;
import com.syvevel.im.tryant.request.TaskCompleteRequest;
import com.syvevel.im.tryant.util.VerifyCodeManager;
import com.syvevel.im.utils.DensityUtil;
import com.json.JsonHelper;
import com.syvevel.im.tryant.model.cpc.MakeTaskInfo;
import com.syvevel.im.utils.ToastUtils2;

/**
 * 接单赚钱任务接取结果
 * 输入答案，获取验证码
 */
public class CpcMakeTaskResultFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag for JSON parse failures in the request callbacks and for the code value read at
     * submit.
     */
    private static final String TAG = CpcMakeTaskResultFragment.class.getSimpleName();


    private EditText answerEdit;
    private Button verifyResultButton;
    private Button submitButton;
    private Button reportButton;

    private EditText codeEdit;
    private ImageView verifyCodeImage;
    private ImageView freshCodeImage;

    /**
     * Only setTaskInfo sets this. The verify and report buttons do nothing while it is null.
     * Submit can only reach taskInfo.advId after a verify has run with a non-null task.
     */
    private MakeTaskInfo taskInfo;
    /**
     * Holds the result of the last answer check from the server. It is set only in submitAnswer's
     * success callback, and editing the answer later does not clear it, so submit also compares
     * the answer with verifiedAnswer, the one that passed.
     */
    private boolean answerCorrect;
    /**
     * Trimmed answer from the last check that the server accepted. A later failed check leaves it
     * unchanged, but answerCorrect becomes false, which blocks submit anyway.
     */
    private String verifiedAnswer;
    /**
     * Assigned in onCreateView before initViews runs, because every findViewById goes through it.
     */
    View rootView;

    /**
     * Shared instance that draws the code image (createBitmap) and returns the text that submit
     * compares against (getCode).
     */
    private VerifyCodeManager verifyCodeManager;
    private ScrollView scrollView;
    /**
     * The layout and focus listeners are kept in fields so that onDestroyView can remove the same
     * instances it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private ViewTreeObserver.OnGlobalFocusChangeListener focusListener;

    public CpcMakeTaskResultFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cpc_maketask_result, container, false);
        // Must run before the next lines and initScrollListeners, which use the views it assigns.
        initViews();
        verifyCodeManager = VerifyCodeManager.getInstance(getActivity().getApplicationContext());
        // A fresh code image is drawn each time the view is created. Tapping freshCodeImage
        // replaces it.
        verifyCodeImage.setImageBitmap(verifyCodeManager.createBitmap());
        initScrollListeners();

        return rootView;
    }

    private void initViews() {
        answerEdit = (EditText) rootView.findViewById(R.id.ans_tv);
        verifyResultButton = (Button) rootView.findViewById(R.id.verify_rs_btn);
        submitButton = (Button) rootView.findViewById(R.id.submit_btn);
        reportButton = (Button) rootView.findViewById(R.id.report_btn);

        codeEdit = (EditText) rootView.findViewById(R.id.code_edt);
        verifyCodeImage = (ImageView) rootView.findViewById(R.id.verify_code_img);
        freshCodeImage = (ImageView) rootView.findViewById(R.id.fresh_code_img);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        verifyResultButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        freshCodeImage.setClickable(true);
        freshCodeImage.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Cancels any toast still showing when the pager moves this page out of view.
        if(!isVisibleToUser){
            ToastUtils2.cancelToast();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_rs_btn:
                // The empty test uses the trimmed text, so an answer of only spaces is treated as
                // no answer.
                if (!answerEdit.getText().toString().trim().isEmpty()) {
                    if (taskInfo != null) submitAnswer(taskInfo.advId, answerEdit.getText().toString().trim());
                } else {
                    ToastUtils2.showToast(getActivity(), "请输入答案");
                }


                break;
            case R.id.submit_btn:
                // The checks run in order: answer present, answer verified and unchanged, code
                // present, code matching. The first one that fails shows its toast and stops. For
                // example, if "abc" was verified and the field now reads "abd", the answer-wrong
                // toast appears with no request. This empty test does not trim. An all-space
                // answer passes it, then fails the next test, because its trimmed "" never equals
                // a verified answer.
                if (!answerEdit.getText().toString().isEmpty()) {
                    if (answerCorrect && answerEdit.getText().toString().trim().equals(verifiedAnswer)) {
                        if (!codeEdit.getText().toString().isEmpty()) {
                            Logger.log(TAG, verifyCodeManager.getCode());
                            // Exact, case-sensitive comparison with the untrimmed code text,
                            // against whatever the manager returns now, which may come from a
                            // refreshed image.
                            if (verifyCodeManager.getCode().equals(codeEdit.getText().toString())) {
                                // Sends the trimmed answer, the same form as the one that was
                                // verified.
                                submitTask(taskInfo.advId, answerEdit.getText().toString().trim());
                            } else {
                                ToastUtils2.showToast(getActivity(), "验证码不正确");
                            }
                        } else {
                            ToastUtils2.showToast(getActivity(), "请输入验证码");

                        }
                    } else {
                        ToastUtils2.showToast(getActivity(), "答案不正确");
                    }
                } else {
                    ToastUtils2.showToast(getActivity(), "请输入答案");
                }


                break;
            case R.id.report_btn:
                // The intent is built first but started only when taskInfo exists, so with no task
                // the tap does nothing.
                Intent intent = new Intent(getActivity(), CpcReportPublishActivity.class);
                if (taskInfo != null) {
                    intent.putExtra("report_task_info", taskInfo);
                    startActivity(intent);
                }
                break;
            case R.id.fresh_code_img:
                // Only redraws the image. The user must type the code for the new image, because
                // submit reads getCode at that moment.
                verifyCodeImage.setImageBitmap(verifyCodeManager.createBitmap());
                break;
        }
    }

    private void initScrollListeners() {
        // Runs on every layout pass of the window, including the resize that happens when the soft
        // keyboard opens or closes.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (isKeyboardShowing()) {
                    scrollView.smoothScrollTo(0, 0);
                } else {
                    if (answerEdit.isFocused()) {
                        // Scrolls 50dp down, converted to pixels for the current screen density.
                        scrollView.smoothScrollTo(0, DensityUtil.dip2px(getActivity(), 50));
                    }
                }
            }
        };
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        focusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // Covers focus moving onto the answer field when no layout pass happens.
                if (answerEdit.isFocused()) {
                    scrollView.smoothScrollTo(0, DensityUtil.dip2px(getActivity(), 50));
                }
            }
        };
        scrollView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
    }

    /**
     * The result is the root height minus the frame bottom minus the frame top, tested against a
     * quarter of the root height. With root 1920, top 72 and bottom 1920, the result is -72, which
     * is at most 480, so it returns true. With bottom 1100 the result is 748, so it returns false.
     */
    private boolean isKeyboardShowing() {
        Rect r = new Rect();
        scrollView.getWindowVisibleDisplayFrame(r);
        int screenHeight = scrollView.getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom - r.top;
        return keypadHeight <= screenHeight / 4;
    }

    /**
     * Only stores the task, with no redraw. It is read later on button taps.
     */
    public void setTaskInfo(MakeTaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }


    /**
     * Sends the answer for server-side checking. The result updates answerCorrect and
     * verifiedAnswer and shows a toast.
     */
    private void submitAnswer(String taskId, final String answer) {
        // Built from the task id, the answer, the stored user id, the platform label and the
        // endpoint URL.
        AnswerVerifyRequest request = new AnswerVerifyRequest(taskId, answer,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://cpc.example/api/cpcclick.php");

        request.setSuccessListener(new AnswerVerifyRequest.AnswerVerifySuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    String data = JsonHelper.getStringField(response, "data");
                    // The reply nests its payload: "data" is read as a string and parsed again for
                    // re_val, where "1" means correct. If parsing throws, the exception is only
                    // logged and the flags keep their earlier values.
                    String rs = JsonHelper.getStringField(data, "re_val");
                    if (rs.equals("1")) {
                        ToastUtils2.showToast(getActivity(), "答案正确");
                        answerCorrect = true;
                        // Stores the captured answer that was sent, not the current field text, so
                        // edits made while waiting are caught by the comparison at submit.
                        verifiedAnswer = answer;
                    } else {
                        ToastUtils2.showToast(getActivity(), "答案错误");
                        answerCorrect = false;
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }

            }
        });

        request.setErrorListener(new AnswerVerifyRequest.AnswerVerifyErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    // The error body is expected to be JSON with a message field. Any other form
                    // is logged and no toast is shown.
                    String message = JsonHelper.getStringField(error, "message");
                    ToastUtils2.showToast(getActivity(), message);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }

            }
        });

        request.send();


    }

    private void submitTask(String taskId, String answer) {
        // The stored user id is passed for two separate constructor arguments.
        TaskCompleteRequest request = new TaskCompleteRequest(taskId, answer, YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://cpc.example/api/cpcclick.php");

        request.setSuccessListener(new TaskCompleteRequest.TaskCompleteSuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    String data = JsonHelper.getStringField(response, "data");
                    String goldEarn = JsonHelper.getStringField(data, "gold_one");
                    String status = JsonHelper.getStringField(data, "status");

                    // For example, gold_one "5" and status "s" give "+ 5 金豆  (s)".
                    String goldMsg= "+ " + goldEarn + " 金豆  (" + status + ")";
                    Intent intent=new Intent(getActivity(),CompleteTaskActivity.class);
                    intent.putExtra("gold_msg",goldMsg);
                    startActivity(intent);
                    // Closes the host activity after starting the completion screen, so the
                    // finished task's screen is not left on the stack.
                    getActivity().finish();

                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });

        request.setErrorListener(new TaskCompleteRequest.TaskCompleteErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    String message = JsonHelper.getStringField(error, "message");
                    ToastUtils2.showToast(getActivity(), message);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });

        request.send();

    }

    @Override
    public void onDestroyView() {
        // Removes the listeners added in initScrollListeners so they stop firing against views of
        // a destroyed layout.
        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        scrollView.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
