/*
 * Shows a full-screen list of price options and reports the one the user taps. The constructor
 * binds the list to an adapter and marks a starting row through it. The click handler moves a
 * check icon from the old row to the tapped one, updates selectedPosition, notifies the listener
 * and closes the dialog. Each tap therefore ends the dialog.
 */
package com.syvevel.im.tryant.customview.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.syvevel.im.tryant.adapter.traffic.IpPriceAdapter;
import com.syvevel.im.tryant.model.trafic.buy.IpPriceInfo;

import java.util.ArrayList;

public class IpPriceDialog extends Dialog {
    private static final String TAG = IpPriceDialog.class.getSimpleName();
    private ArrayList<IpPriceInfo> priceList;
    private ListView listView;
    private IpPriceAdapter adapter;
    private IpPriceSelectListener listener;
    /**
     * List position of the checked row; a starting value of -1 becomes 0.
     */
    private int selectedPosition;
    /**
     * Uses the platform dialog theme.
     */
    public IpPriceDialog(Context context, ArrayList<IpPriceInfo> priceList, int selectedPos, boolean isMobile) {
        this(context, android.R.style.Theme_Dialog, priceList, selectedPos, isMobile);

    }

    public IpPriceDialog(Context context, int theme, ArrayList<IpPriceInfo> priceList, int selectedPos, boolean isMobile) {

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
            View view = View.inflate(context, R.layout.dialog_traffic_ip_selected, null);
            setContentView(view);

            listView = (ListView) view.findViewById(R.id.listview);

            this.priceList = priceList;
            // The adapter exists only when priceList is non-null, but setSelection below always
            // uses it, so a null list ends in the catch before the click handler is attached.
            if(this.priceList != null){
                adapter = new IpPriceAdapter(context, isMobile);
                adapter.setItems(this.priceList);
                listView.setAdapter(adapter);
            }
            selectedPosition = selectedPos;
            // With selectedPos = -1, row 0 is marked and setSelection gets true; with selectedPos
            // = 3, row 3 is marked and it gets false.
            if (selectedPosition == -1) {
                selectedPosition = 0;
                adapter.setSelection(true, selectedPosition);
            } else
                adapter.setSelection(false, selectedPosition);
            final Drawable selectedIcon = context.getResources().getDrawable(R.drawable.traffic_sel_icon);
            // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to the
            // icon's minimum size, or the icon would not show.
            selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
            final Drawable unselectedIcon = context.getResources().getDrawable(R.drawable.traffic_unsel_icon);
            unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    IpPriceInfo ipPrice = (IpPriceInfo) listView.getItemAtPosition(position);
                    // Tapping the row that is already checked skips the icon swap but still
                    // reports and dismisses.
                    if (selectedPosition != position) {
                        // 取消之前的选中项
                        LinearLayout preLine = (LinearLayout) listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
                        // Null when the old row is scrolled off screen; only visible rows get
                        // their icon reset here.
                        if (preLine != null) {
                            TextView preButton = (TextView) preLine.findViewById(R.id.ip_price_tv);
                            preButton.setCompoundDrawables(unselectedIcon, null, null, null);
                        }
                        // 设置选中项
                        TextView button = (TextView) view.findViewById(R.id.ip_price_tv);

                        button.setCompoundDrawables(selectedIcon, null, null, null);
                        // Stored as the item's list position; the old view is found relative to
                        // the first visible row on the next tap.
                        selectedPosition = position;
                    }
                    // The listener is optional, and the dialog closes whether or not one is set.
                    if (null != listener)
                        listener.onItemSelected(ipPrice, selectedPosition);
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e.toString());
        }
    }

    public void setListener(IpPriceSelectListener listener){
        this.listener = listener;
    }


    public interface IpPriceSelectListener{
        void onItemSelected(IpPriceInfo ipPriceInfo, int selectedPosition);
    }

    /**
     * Reads position 0 through the ListView's adapter, so it depends on the constructor having
     * bound a non-null list.
     */
    public IpPriceInfo getFirstItem(){
        return (IpPriceInfo) listView.getItemAtPosition(0);
    }

}
