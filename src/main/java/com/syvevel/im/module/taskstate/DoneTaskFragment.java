/*
 * Shows the user's completed sign records in a list and lets the user open or delete one. The
 * first time the page becomes visible it asks GetSignListPresenter for the list. onSignListLoaded
 * parses data.sign_list into OptionItem objects, shows them through SignListAdapter and clears
 * firstLoad, while onError switches to the placeholder layout instead. A tap starts GetTaskPicFac
 * with the record's names, and a long press opens a dialog whose button sends a
 * DeleteSignPresenter request, handled by onSuccess or onDeleteSignFailed. The fragment registers
 * itself with GetTaskPicFac and MyTaskFragment, and their callbacks clear and reload the list once
 * a load has succeeded.
 */
package com.syvevel.im.module.taskstate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.SignListAdapter;
import com.syvevel.im.Presenter.DeleteSignPresenter;
import com.syvevel.im.Presenter.GetSignListPresenter;
import com.syvevel.im.Presenter.view.DeleteSignCallback;
import com.syvevel.im.Presenter.view.SignListCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.OptionItem;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoneTaskFragment extends Fragment implements DeleteSignCallback, SignListCallback,GetTaskPicFac.TaskPicCallback,MyTaskFragment.OnTaskChangedListener {
    private String TAG = DoneTaskFragment.class.getSimpleName();
    private View rootView;
    private ListView listView;
    private GetSignListPresenter presenter;
    private LinearLayout accountLayout;
    private List<OptionItem> taskList = new ArrayList<>();
    private TextView signNumText;
    private LinearLayout signNumLayout;
    /**
     * Stays true until a list load succeeds. Before then, each time the page is shown it requests
     * the list again, and the two reload callbacks do nothing.
     */
    private boolean firstLoad = true;
    private SharePreferenceUtil spUtil;
    private ArrayList<String> taskNames = new ArrayList<>();
    private String taskName, apkName, status, signId;
    /**
     * This is the count shown in the header. It is set from the list size after a load and lowered
     * by one for each successful delete.
     */
    private int doneCount = 0;
    private OptionItem task;
    private Dialog dialog;
    /**
     * Record picked in the delete dialog; onSuccess removes this exact object from taskList.
     */
    private OptionItem currentTask;
    private DeleteSignPresenter signPresenter;
    private SignListAdapter adapter;
    private String selectedTaskName, selectedApkName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.get_task_sign, container, false);
        initViews();
        setListeners();
        return rootView;
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.get_task_sign);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.get_task_sign_account);
        signNumText = (TextView) rootView.findViewById(R.id.get_sign_task_num);
        signNumLayout = (LinearLayout) rootView.findViewById(R.id.get_task_sign_num);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // Registers this fragment for onTaskPicBack and onTaskChanged. Because this runs from
        // onCreateView, a recreated view registers again.
        GetTaskPicFac.setListener(this);
        MyTaskFragment.setListener(new WeakReference<>(this).get());
    }

    private void setListeners() {
        //列表点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected names are fields. If the item is not an OptionItem, the intent
                // carries the names from the previous tap, or null before any tap.
                Object selectedItem = listView.getItemAtPosition(position);
                if (selectedItem instanceof OptionItem) {
                    OptionItem option = (OptionItem) selectedItem;
                    selectedTaskName = option.getCode();
                    selectedApkName = option.getName();
                    Logger.log(TAG, "taskName=" + selectedTaskName);
                    Logger.log(TAG, "apkName=" + selectedApkName);
                }
                // The extras use the keys taskName and apkName, the same keys GetCreFragment reads
                // from its activity's intent.
                Intent intent = new Intent(getActivity(), GetTaskPicFac.class);
                intent.putExtra("taskName", selectedTaskName);
                intent.putExtra("apkName", selectedApkName);
                startActivity(intent);
            }
        });

        //长按删除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View delView = inflater.inflate(R.layout.get_task_sign_del_dialog, null);
                Button unbindButton = (Button) delView.findViewById(R.id.get_task_sign_unbind);
                //提示对话框
                dialog = new Dialog(getActivity());
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                //设置背景透明
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                //设置布局
                dialog.setContentView(delView);
                // The button does not close the dialog. The dialog is dismissed only when the
                // delete succeeds, so it stays open after a failed request.
                unbindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object selectedItem = listView.getItemAtPosition(position);
                        if (selectedItem instanceof OptionItem) {
                            currentTask = (OptionItem) selectedItem;
                            Logger.log(TAG, "sign_id=" + currentTask.getRemark());
                            // The record ID is carried in the item's remark field and is sent
                            // together with the user's nickname. currentTask is set before execute
                            // so that the success handler knows which item to remove.
                            signPresenter = new DeleteSignPresenter(DoneTaskFragment.this, currentTask.getRemark(), spUtil.getNick(), "Android", "api/sign.php");
                            signPresenter.execute();
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Fetches the list when the page becomes visible and no load has yet succeeded. Hiding the
     * page cancels any toast still showing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstLoad) {
                //获取签到列表
                presenter = new GetSignListPresenter(this, YjbApplication.getInstance().getSpUtil().getPairName(), YjbApplication.getInstance().getSpUtil().getUserId(),
                        "Android", "api/sign.php");
                presenter.loadSignList();
            }
        } else {
            ToastUtils2.cancelToast();
        }
    }

    @Override
    public void onSignListLoaded(String message) {
        try {
            Logger.log(TAG, "showGetSignListSuccess message=" + JsonHelper.getString2(message, "message"));
            if (firstLoad)
                firstLoad = false;
            accountLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            signNumLayout.setVisibility(View.VISIBLE);
            String data = JsonHelper.getString2(message, "data");
            String signList = JsonHelper.getString2(data, "sign_list");
            Logger.log(TAG, "sign_list=" + signList);
            JSONArray signArray = new JSONArray(signList);
            for (int i = 0; i < signArray.length(); i++) {
                JSONObject mapObject = (JSONObject) signArray.get(i);
                taskName = JsonHelper.getString2(mapObject.toString(), "task_name");
                apkName = JsonHelper.getString2(mapObject.toString(), "ApkName");
                taskNames.add(taskName);
                taskNames.add(apkName);
                status = JsonHelper.getString2(mapObject.toString(), "status");
                signId = JsonHelper.getString2(mapObject.toString(), "ID");
                task = new OptionItem();
                task.setCode(taskName);
                task.setName(apkName);
                task.setRemark(signId);
                task.setLabel(status);
                taskList.add(task);
            }
            // The count is the whole list size, so three records give a header text saying three
            // tasks were completed in total.
            doneCount = taskList.size();
            signNumText.setText("共完成" + doneCount + "个任务");
            Logger.log(TAG, "完成任务总数=" + taskList.size());
            // A fresh adapter is made for every load and replaces the previous one on the list.
            adapter = new SignListAdapter(getActivity(), taskList);
            listView.setAdapter(adapter);
            // The presenter reference is dropped after every response, and the catch below also
            // drops it when parsing throws.
            if (presenter != null)
                presenter = null;
        } catch (Exception e) {
            if (presenter != null)
                presenter = null;
        }
    }

    @Override
    public void onError(String message) {
        try {
            Logger.log(TAG, "showGetSignListError message" + JsonHelper.getString2(message, "message"));
            accountLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            signNumLayout.setVisibility(View.GONE);
            ToastUtils2.showToast(getActivity(), JsonHelper.getString2(message, "message"));
            if (presenter != null)
                presenter = null;
        } catch (Exception e) {
            if (presenter != null)
                presenter = null;
        }
    }

    @Override
    public void onSuccess(String message) {
        try {
            ToastUtils2.showToast(getActivity(), JsonHelper.getString2(message, "message"));
            taskList.remove(currentTask);
            dialog.dismiss();
            adapter.notifyDataSetChanged();
            doneCount--;
            signNumText.setText(getResources().getString(R.string.co_completion) + String.valueOf(doneCount) + getResources().getString(R.string.tasks));
            if (taskList.size() == 0) {
                accountLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                signNumLayout.setVisibility(View.GONE);
            }
            if (signPresenter != null)
                signPresenter = null;
        } catch (Exception e) {
            if (signPresenter != null)
                signPresenter = null;
        }
    }

    @Override
    public void onDeleteSignFailed(String message) {
        try {
            ToastUtils2.showToast(getActivity(), JsonHelper.getString2(message, "message"));
            if (signPresenter != null)
                signPresenter = null;
        } catch (Exception e) {
            if (signPresenter != null)
                signPresenter = null;
        }
    }

    @Override
    public void onTaskPicBack() {
        Logger.log(TAG,"----------onSendSignListern--------------");
        if(!firstLoad){
            taskList.clear();
            //获取签到列表
            presenter = new GetSignListPresenter(this, YjbApplication.getInstance().getSpUtil().getPairName(), YjbApplication.getInstance().getSpUtil().getUserId(),
                    "Android", "api/sign.php");
            presenter.loadSignList();
        }
    }

    @Override
    public void onTaskChanged() {
        if(!firstLoad){
            taskList.clear();
            //获取签到列表
            presenter = new GetSignListPresenter(this, YjbApplication.getInstance().getSpUtil().getPairName(), YjbApplication.getInstance().getSpUtil().getUserId(),
                    "Android", "api/sign.php");
            presenter.loadSignList();
        }
    }
}
