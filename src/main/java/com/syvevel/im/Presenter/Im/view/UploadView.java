/*
 * Success delivers an ArrayList of strings; errors deliver one string instead.
 */
package com.syvevel.im.Presenter.Im.view;

import java.util.ArrayList;

public interface UploadView {

    void onSuccess(ArrayList<String> imgPath_r);

    void onError(String error);
}
