package com.mcxtzhang.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mcxtzhang.indexlib.IndexBar.item.IndexEntity;
import com.mcxtzhang.indexlib.IndexBar.sort.IndexSorter;
import com.mcxtzhang.indexlib.IndexBar.sort.IndexSortStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The letter column beside a contact list. setmSourceDatas sorts the entries by their pinyin
 * (IndexSorter) and, when real indexes are asked for, shows only the letters in use; touching a
 * letter shows it in the pressed text view and scrolls the list to its first entry. Lists whose
 * entries are not IndexEntity keep their order and the full letter column.
 */
public class IndexBar extends View {

    public static String[] INDEX_STRING = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final IndexSortStrategy sorter = new IndexSorter();
    private List<String> indexDatas = new ArrayList<>(Arrays.asList(INDEX_STRING));
    private List<?> sourceDatas;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;
    private boolean needRealIndex;
    private int headerViewCount;

    public IndexBar(Context context) {
        super(context);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IndexBar setmPressedShowTextView(TextView pressedShowTextView) {
        this.pressedShowTextView = pressedShowTextView;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public IndexBar setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    @SuppressWarnings("unchecked")
    public IndexBar setmSourceDatas(List<?> sourceDatas) {
        this.sourceDatas = sourceDatas;
        boolean indexable = sourceDatas != null;
        for (int i = 0; indexable && i < sourceDatas.size(); i++) {
            indexable = sourceDatas.get(i) instanceof IndexEntity;
        }
        if (indexable) {
            sorter.sort((List<? extends IndexEntity>) sourceDatas);
        }
        if (indexable && needRealIndex) {
            List<String> tags = new ArrayList<>();
            sorter.collectIndexTags((List<? extends IndexEntity>) sourceDatas, tags);
            indexDatas = tags;
        } else {
            indexDatas = new ArrayList<>(Arrays.asList(INDEX_STRING));
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexDatas.isEmpty()) {
            return;
        }
        float cell = getHeight() / (float) indexDatas.size();
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(Math.max(cell * 0.7f, 1f));
        for (int i = 0; i < indexDatas.size(); i++) {
            String letter = indexDatas.get(i);
            canvas.drawText(letter, (getWidth() - paint.measureText(letter)) / 2, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (pressedShowTextView != null) {
                pressedShowTextView.setVisibility(View.GONE);
            }
            return true;
        }
        if (indexDatas.isEmpty()) {
            return true;
        }
        int index = (int) (event.getY() / getHeight() * indexDatas.size());
        index = Math.max(0, Math.min(index, indexDatas.size() - 1));
        String letter = indexDatas.get(index);
        if (pressedShowTextView != null) {
            pressedShowTextView.setVisibility(View.VISIBLE);
            pressedShowTextView.setText(letter);
        }
        if (layoutManager != null && sourceDatas != null) {
            for (int i = 0; i < sourceDatas.size(); i++) {
                Object entry = sourceDatas.get(i);
                if (entry instanceof IndexEntity && letter.equals(((IndexEntity) entry).getTag())) {
                    layoutManager.scrollToPositionWithOffset(i + headerViewCount, 0);
                    break;
                }
            }
        }
        return true;
    }
}
