/*
 * Lists ten identical rows from layout_finance_home_item and reports taps by position to an
 * optional OnItemClickListener. When each holder is created, it resizes the last '%' in the
 * layout's rate text with a span. Binding only attaches the click handler. The handler reads the
 * listener field at click time, so setListener takes effect even for rows already shown.
 */
package com.syvevel.im.module.finance.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.utils.DensityUtil;

public class DebitAdapter extends RecyclerView.Adapter<DebitAdapter.DebitHolder> {
    private Context context;

    /**
     * May be null, in which case taps are ignored.
     */
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(DebitHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public DebitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DebitAdapter(Context context) {
        this.context = context;
    }

    public DebitHolder createHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_finance_home_item, parent, false);
        return new DebitHolder(root);
    }

    public void bindHolder(DebitHolder holder, final int position) {

        // A new handler replaces the old one on every bind, so a reused row reports the position
        // it is now bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Fixed at ten rows, none backed by data.
        return 10;
    }

    class DebitHolder extends RecyclerView.ViewHolder {

        private TextView rateView;

        public DebitHolder(View itemView) {
            super(itemView);
            rateView = (TextView) itemView.findViewById(R.id.rate_tv);

            // This reads the layout's static text, so it runs once per holder rather than on each
            // bind. For example, with "8.5%", lastIndexOf gives 3 and the span covers index 3 to
            // 4, resizing only the '%' to the pixel size DensityUtil.sp2px returns for 14. The
            // text must contain '%': with none, start is -1 and setSpan rejects the range.
            String rateStr = rateView.getText().toString();
            int start = rateStr.lastIndexOf("%");
            SpannableString spannableString = new SpannableString(rateStr);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.sp2px(context, 14.0F));
            spannableString.setSpan(absoluteSizeSpan, start, start + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            rateView.setText(spannableString);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
