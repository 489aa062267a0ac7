/*
 * Runs a PullFriendToGroupTask built from five strings and a list of member ids, and keeps it in
 * the request field so that stop() can cancel it. start() first cancels any pending task, then
 * registers callbacks that forward the reply to this object's listeners. In a finally block, each
 * callback cancels and clears the field if it still holds that same task. At most one task started
 * here is tracked at a time.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.friend.PullFriendToGroupTask;
import com.syvevel.im.Presenter.Im.action.PullFriendToGroupCommand;
import com.log.Logger;

import java.util.List;

public class PullFriendToGroup implements PullFriendToGroupCommand{
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String tag = "PullFriend2Groupimpl";
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;
    /**
     * The list is passed to the task as given and is not copied here, so the task sees any changes
     * the caller makes to it before start().
     */
    private List<String> memberIds;




    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private PullFriendToGroupTask request;


    /**
     * The list sits third in both this constructor and the task's constructor, between the second
     * and third strings.
     */
    public PullFriendToGroup(String firstArg, String secondArg, List<String> memberIds, String thirdArg, String fourthArg, String fifthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.memberIds = memberIds;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
    }

    @Override
    public void start() {
        // Cancelling first means a second start() ends the earlier task instead of leaving it
        // running untracked.
        stop();
        final PullFriendToGroupTask task = new PullFriendToGroupTask(firstArg,secondArg,memberIds,thirdArg,fourthArg,fifthArg
        );
        request = task;
        request.setOnSuccessListener(new PullFriendToGroupTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(tag,"onSuccess------------》model回调获取数据"+result);
                    if (successListener!=null){
                        successListener.onSuccess(result);
                    }
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                }finally {
                    // The identity check stops a reply from an older task, if one still arrives
                    // after being replaced, from cancelling the task that replaced it.
                    if (request!=null && request==task){
                        request.cancel();
                        request = null;
                    }
                }
            }
        });
        request.setOnErrorListener(new PullFriendToGroupTask.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(tag,"onError------------》model回调获取数据"+result);
                    if (errorListener!=null){
                        errorListener.onError(result);
                    }
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                }finally {
                    if (request!=null && request==task){
                        request.cancel();
                        request = null;
                    }
                }
            }
        });
        request.execute();
    }

    @Override
    public void stop() {
        if (request!=null){
            request.cancel();
            request = null;
        }
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

}
