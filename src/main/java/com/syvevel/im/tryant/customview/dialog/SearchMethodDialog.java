/*
 * Shows a full-screen list of search methods, with a tip about the percentage surcharge, and
 * reports a choice that can also be cleared. The constructor binds the list to an adapter and
 * passes the starting position to it. On each tap, the handler highlights the tapped row and then
 * resets the previously selected one. The new selection, or none if the same row was tapped again,
 * goes to the listener, and the dialog closes after every tap.
 */
package com.syvevel.im.tryant.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.tryant.adapter.traffic.SearchMethodAdapter;
import com.syvevel.im.tryant.model.trafic.SearchMethodInfo;

import java.util.ArrayList;

public class SearchMethodDialog extends Dialog {
    private static final String TAG = "tryant_" + SearchMethodDialog.class.getSimpleName();
    private ArrayList<SearchMethodInfo> methodList;
    private SearchMethodAdapter adapter;
    private TextView tipText;
    private ListView listView;
    private SearchMethodListener listener;
    /**
     * Holds -1 when no method is selected, and the click handler treats -1 that way.
     */
    private int selectedPosition;
    public SearchMethodDialog(Context context, ArrayList<SearchMethodInfo> methodList, int selectedPos, int percentAddition) {
        this(context, android.R.style.Theme_Dialog, methodList, selectedPos, percentAddition);
    }

    public SearchMethodDialog(Context context, int theme, ArrayList<SearchMethodInfo> methodList, int selectedPos, int percentAddition) {
        super(context, theme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {

            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.transparent);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                window.setGravity(Gravity.CENTER);
            }
            View view = View.inflate(context, R.layout.dialog_traffic_search_method, null);
            setContentView(view);
            listView = (ListView) view.findViewById(R.id.listview);
            tipText = (TextView) view.findViewById(R.id.search_tip_tv);
            // percentAddition only affects this text.
            tipText.setText("选择搜索方式后，在原总价基础上\n增加" + percentAddition + "%");
            this.methodList = methodList;
            // The adapter is built only for a non-null list, yet setSelectedPosition below always
            // uses it, so a null list ends in the catch without a click handler.
            if(this.methodList != null){
                adapter = new SearchMethodAdapter(context);
                adapter.setItems(this.methodList);
                listView.setAdapter(adapter);
            }

            // Bounds are set because setCompoundDrawables draws at the drawable's bounds.
            final Drawable selectedIcon = context.getResources().getDrawable(R.drawable.traffic_sel_icon);
            selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
            final Drawable unselectedIcon = context.getResources().getDrawable(R.drawable.traffic_unsel_icon);
            unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());
            selectedPosition = selectedPos;
            // Passed on unchanged, so -1 reaches the adapter when nothing is preselected.
            adapter.setSelectedPosition(selectedPosition);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchMethodInfo searchMethod = (SearchMethodInfo) listView.getItemAtPosition(position);
                    // 设置选中项
                    TextView button = (TextView) view.findViewById(R.id.ip_price_tv);

                    // The tapped row is highlighted first and the old row reset after it. When
                    // both are the same visible row, the reset wins, and tapping the selected row
                    // turns it off.
                    button.setCompoundDrawables(selectedIcon, null, null, null);
                    button.setTextColor(Color.parseColor("#ff783c"));
                    // 取消之前的选中项
                    if(selectedPosition != -1) {
                        // The list position is made relative to the first visible row, because
                        // getChildAt only covers on-screen children.
                        LinearLayout preLine = (LinearLayout) listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
                        if (preLine != null) {
                            TextView preButton = (TextView) preLine.findViewById(R.id.ip_price_tv);
                            preButton.setCompoundDrawables(unselectedIcon, null, null, null);
                            preButton.setTextColor(Color.parseColor("#333333"));
                        }
                    }
                    // 再次点击选中项则取消
                    if(selectedPosition == position) {
                        selectedPosition = -1;
                        searchMethod = null;
                    } else
                        selectedPosition = position;
                    // The listener is optional, and the dialog is dismissed either way.
                    if (null != listener)
                        listener.onMethodSelected(searchMethod, selectedPosition);
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e.toString());
        }
    }

    public void setListener(SearchMethodListener listener){
        this.listener = listener;
    }

    /**
     * searchMethod is null exactly when selectedPosition is -1.
     */
    public interface SearchMethodListener{
        void onMethodSelected(SearchMethodInfo searchMethod, int selectedPosition);
    }

}
