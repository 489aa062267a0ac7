/*
 * Builds a debit home screen with two tabs, a single-column list and two buttons that each open an
 * add screen. setupView inflates the layout, then initViews looks up every widget and wires the
 * clicks, then setupRecycler attaches a DebitAdapter. This order matters because findViewById
 * finds nothing before the layout is set. The activity itself is the shared click listener, and
 * onClick branches on the clicked view's ID to either start another activity or restyle the tab
 * pair. Which tab is selected is kept only in the label colors and indicator visibility, not in a
 * field.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;
import com.syvevel.im.module.finance.ui.adapter.DebitAdapter;

import java.util.ArrayList;

public class DebitHomeActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "DebitHomeActivity";

    private LinearLayout rootLayout;

    private ImageView backView;
    private View statusView;

    private LinearLayout borrowMoneyLayout;
    private LinearLayout lendingLayout;

    private View borrowMoneyIndicator;
    private View lendingIndicator;

    private TextView borrowMoneyText;
    private TextView lendingText;

    private RecyclerView recyclerView;

    private TextView addLendButton;
    private TextView addBorrowMoneyButton;

    private ArrayList<Integer> items;
    private DebitAdapter adapter;

    private void initViews() {
        // The back icon is searched inside the title bar view, so this ID resolves within that bar
        // rather than anywhere in the layout.
        backView = (ImageView) findViewById(R.id.title_layout).findViewById(R.id.back);
        statusView = findViewById(R.id.status_view);

        borrowMoneyLayout = (LinearLayout) findViewById(R.id.lin_borrow_money);
        lendingLayout = (LinearLayout) findViewById(R.id.lin_lending);

        borrowMoneyIndicator = findViewById(R.id.v_borrow_money);
        lendingIndicator = findViewById(R.id.v_lending);

        borrowMoneyText = (TextView) findViewById(R.id.borrow_money);
        lendingText = (TextView) findViewById(R.id.lending);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        addLendButton = (TextView) findViewById(R.id.add_lend);
        addBorrowMoneyButton = (TextView) findViewById(R.id.add_borrow_money);

        rootLayout = (LinearLayout) findViewById(R.id.layout_debit_home);

        backView.setClickable(true);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These four views share this activity's onClick, and any other view ID reaching it does
        // nothing.
        borrowMoneyLayout.setOnClickListener(this);
        lendingLayout.setOnClickListener(this);
        addLendButton.setOnClickListener(this);
        addBorrowMoneyButton.setOnClickListener(this);
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_debit_home);
        // Runs after setContentView because the lookups need the inflated layout, and before
        // setupRecycler, which uses the recyclerView field set here.
        initViews();
        setupRecycler();
    }

    @Override
    protected void setupData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_lend:
                LogUtils.e(TAG, "add_lend");
                Intent addLend = new Intent(this ,AddLendActivity.class);
                startActivity(addLend);

                break;
            case R.id.add_borrow_money:
                Intent addBorrowMoney = new Intent(this, AddBorrowMoneyActivity.class);
                startActivity(addBorrowMoney);

                break;
            // Selecting the lending tab turns its label to a fully opaque blue given in ARGB form
            // and the other label to dark gray, and leaves only the lending indicator visible.
            case R.id.lin_lending:
                //更改选中borrow_money, lending样式
                borrowMoneyText.setTextColor(Color.parseColor("#333333"));
                lendingText.setTextColor(Color.parseColor("#FF2D68E6"));

                //更换标志
                lendingIndicator.setVisibility(View.VISIBLE);
                // GONE, unlike INVISIBLE, also frees the indicator's layout space.
                borrowMoneyIndicator.setVisibility(View.GONE);

                break;
            // Mirrors the lending case, so exactly one tab shows as selected after either click.
            case R.id.lin_borrow_money:
                borrowMoneyText.setTextColor(Color.parseColor("#FF2D68E6"));
                lendingText.setTextColor(Color.parseColor("#333333"));

                borrowMoneyIndicator.setVisibility(View.VISIBLE);
                lendingIndicator.setVisibility(View.GONE);

                break;
        }
    }

    private void setupRecycler() {
        // One span in vertical orientation makes this a single-column list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new DebitAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new DebitAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

    }
}
