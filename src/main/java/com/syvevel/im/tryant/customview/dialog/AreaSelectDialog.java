/*
 * Shows a full-screen dialog where the user picks regions from a grid and confirms the choice. The
 * constructor styles the window, inflates the layout, puts the tip text in place and binds the
 * area list to an adapter-backed GridView. When a cell is tapped, the adapter callback writes that
 * cell's selected state back into the shared list. The confirm button then hands that same list to
 * the listener. A second path, addAreaViews, builds the grid by hand in a GridLayout and keeps
 * selection in a boolean array instead of in the items.
 */
package com.syvevel.im.tryant.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.tryant.adapter.traffic.area.AreaAdapter;
import com.syvevel.im.tryant.model.trafic.buy.AreaInfo;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

public class AreaSelectDialog extends Dialog {
    private static final String TAG = AreaSelectDialog.class.getSimpleName();
    /**
     * The adapter callback changes the items of this list in place, and onConfirm receives this
     * same list, so callers read each item's selected field to see the choice.
     */
    private ArrayList<AreaInfo> areas;
    /**
     * Holds per-position selection for addAreaViews only; it must have at least areas.size()
     * entries, since it is indexed by list position.
     */
    private boolean[] selectedFlags;
    /**
     * Filled only by addAreaViews; the constructor fills gridView through the adapter instead.
     */
    private GridLayout areaLayout;
    private TextView tipText;
    private ImageView cancelImg;
    private ImageView sureImg;
    private GridView gridView;
    private AreaAdapter adapter;
    private AreaConfirmListener confirmListener;
    /**
     * The multiple argument is used only in the tip text. If any step throws, the exception is
     * logged and the dialog keeps whatever was built up to that point.
     */
    public AreaSelectDialog(Context context, ArrayList<AreaInfo> areas, int multiple) {
        super(context, android.R.style.Theme_Dialog);
        this.areas = areas;
        adapter = new AreaAdapter(context);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        try {
            this.areas = areas;
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.yjq_white_trans);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                window.setGravity(Gravity.CENTER);
                // A dim amount of 0 leaves the screen behind the dialog undarkened.
                window.setDimAmount(0);
            }
            View view = View.inflate(context, R.layout.dialog_traffic_place_area, null);
            this.setContentView(view);
            areaLayout = (GridLayout) view.findViewById(R.id.area_layout);
            gridView = (GridView) view.findViewById(R.id.grid_view);
            tipText = (TextView) view.findViewById(R.id.area_tip_tv);
            cancelImg = (ImageView) view.findViewById(R.id.cancel_img);
            sureImg = (ImageView) view.findViewById(R.id.sure_img);
            tipText.setText("选择投放地区后，总价格会提高" + multiple + "倍");
            cancelImg.setClickable(true);
            cancelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            sureImg.setClickable(true);
            sureImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(confirmListener != null) {
                        // Passes every area, selected or not; the receiver must filter on each
                        // item's selected field.
                        confirmListener.onConfirm(AreaSelectDialog.this.areas);
                    }
                    dismiss();
                }
            });

            adapter.setItems(this.areas);
            gridView.setAdapter(adapter);
            adapter.setOnAreaSelectedListener(new AreaAdapter.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(AreaInfo areaInfo, int position) {
                    // The position from the adapter is used to index this.areas, so adapter rows
                    // and list entries must stay in the same order.
                    AreaInfo info = AreaSelectDialog.this.areas.get(position);
                    info.selected = areaInfo.selected;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e.toString());
        }
    }

    public void setConfirmListener(AreaConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Builds one clickable TextView per area and places it in areaLayout. The array passed in both
     * sets each cell's first look and receives every later toggle. A null area list shows a toast
     * and adds nothing.
     */
    private void addAreaViews(Context context, boolean[] selectFlags) {
        if(areas == null) {
            ToastUtils2.showToast(context, "null");
            return;
        }
        this.selectedFlags = selectFlags;
        // Converts 12 dp to pixels for the current screen density; for example, at density 2.0
        // this gives 24 px.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        int index = -1;
        // four area cells per grid row
        for(int i = 0; i <= areas.size() / 4; i++) {
            for(int j = 0; j < 4; j++) {
                // This break only leaves the inner loop. That is enough, because index reaches
                // areas.size() only during the last outer pass.
                if(++ index == areas.size()) {
                    break;
                }

                // Copied into a final local so each click handler keeps its own index rather than
                // the changing loop counter.
                final int position = index;
                final TextView textView = new TextView(context);
                if(selectedFlags[position]) {
                    textView.setBackgroundResource(R.drawable.area_sel_bg);
                    textView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    textView.setBackgroundResource(R.drawable.area_unsel_bg);
                    textView.setTextColor(Color.parseColor("#666666"));
                }
                textView.setGravity(Gravity.CENTER);
                textView.setText(areas.get(position).regionName);
                textView.setTextSize(16);
                textView.setClickable(true);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the selectedFlags field, so each toggle writes into the array that
                        // was passed to addAreaViews, and the caller can read the result from it.
                        if(selectedFlags[position]) {
                            textView.setBackgroundResource(R.drawable.area_unsel_bg);
                            textView.setTextColor(Color.parseColor("#666666"));
                            selectedFlags[position] = false;
                        } else {
                            textView.setBackgroundResource(R.drawable.area_sel_bg);
                            textView.setTextColor(Color.parseColor("#ffffff"));
                            selectedFlags[position] = true;
                        }
                    }
                });
                // Weight 1f on both the row and column specs lets GridLayout share spare space
                // evenly, so the four columns get equal width.
                GridLayout.Spec row = GridLayout.spec(i, 1f);
                GridLayout.Spec column = GridLayout.spec(j, 1f);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(row, column);
                params.bottomMargin = margin;
                params.setGravity(Gravity.LEFT);
                areaLayout.addView(textView, params);
            }
        }

    }

    /**
     * Called once when the confirm button is tapped, just before the dialog is dismissed.
     */
    public interface AreaConfirmListener {
        void onConfirm(ArrayList<AreaInfo> areas);
    }
}
