/*
 * Builds a post from a task's icon, description and id, and passes it to AddDynamicPresenter
 * together with the stored user id and token. The given view goes to the presenter, and addDynamic
 * starts the work.
 */
package com.syvevel.im.tryant.module.task;

import android.content.Context;

import com.syvevel.im.Presenter.Im.view.AddDynamicView;
import com.syvevel.im.Presenter.Im.AddDynamicPresenter;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.task.MyPublishInfo;

import java.util.ArrayList;

public class DynamicPublisher {
    private Context context;
    public DynamicPublisher(Context context){
        this.context = context;
    }

    public void shareTask(AddDynamicView helper, MyPublishInfo taskDetail, String title){
        // The image list and the description list run in parallel: the single task icon is paired
        // with an empty description.
        ArrayList<String> imageIds = new ArrayList<>();
        imageIds.add(taskDetail.taskIcon);
        ArrayList<String> imageDescriptions = new ArrayList<>();
        imageDescriptions.add("");
        // User id and token come from the application's stored settings. The literal "2" and the
        // task id occupy fixed argument positions.
        new AddDynamicPresenter(helper, YjbApplication.getInstance().getSpUtil().getUserId(), taskDetail.description, title, imageIds,
                imageDescriptions, "", "", "2", taskDetail.id, YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/dynamic.php").addDynamic();
    }
}
