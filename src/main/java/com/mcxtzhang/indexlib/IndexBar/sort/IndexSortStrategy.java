package com.mcxtzhang.indexlib.IndexBar.sort;

import com.mcxtzhang.indexlib.IndexBar.item.IndexEntity;

import java.util.List;

/**
 * Prepares an index bar's entries: pinyin of each entry, its index letter, the sorted order and
 * the letters in use. Each step returns the strategy so the steps can be chained.
 */
public interface IndexSortStrategy {
    IndexSortStrategy convertToPinyin(List<? extends IndexEntity> dataList);

    IndexSortStrategy fillIndexLetters(List<? extends IndexEntity> dataList);

    IndexSortStrategy sort(List<? extends IndexEntity> dataList);

    IndexSortStrategy collectIndexTags(List<? extends IndexEntity> dataList, List<String> inputIndexList);
}
