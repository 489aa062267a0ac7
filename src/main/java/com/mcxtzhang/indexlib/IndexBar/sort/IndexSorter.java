/*
 * Orders index entities by pinyin for an index bar. sort runs the steps in a fixed order.
 * convertToPinyin first builds each indexable item's uppercase pinyin from its source text, one
 * character at a time. fillIndexLetters then sets the tag to the first letter or "#", and the
 * comparator orders the items by tag and pinyin. Each step returns this so calls can be chained,
 * and each does nothing on a null or empty list. collectIndexTags reads the tags, so it belongs
 * after sort.
 */
package com.mcxtzhang.indexlib.IndexBar.sort;

import addressbook.AddressBookManager;
import com.mcxtzhang.indexlib.IndexBar.item.IndexEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 默认的排序方法
 */
public class IndexSorter implements IndexSortStrategy {

    public IndexSorter() {
    }

    @Override
    public IndexSortStrategy convertToPinyin(List<? extends IndexEntity> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return this;
        }
        int total = dataList.size();
        IndexEntity indexable;
        for (int i = 0; i < total; i++) {
            indexable = dataList.get(i);
            StringBuilder sb = new StringBuilder();
            // Items that are not indexable keep whatever pinyin they already had.
            if (indexable.isIndexable()) {
                String py = indexable.getSourceText();
                for (int j = 0; j < py.length(); j++) {
                    char c = py.charAt(j);
                    // Each character is converted on its own, and the uppercase results are joined
                    // with no separator.
                    sb.append(AddressBookManager.getInstance().getPinyin(String.valueOf(c)).toUpperCase());
                }
                indexable.setPinyin(sb.toString());
            }
        }

        return this;
    }

    @Override
    public IndexSortStrategy fillIndexLetters(List<? extends IndexEntity> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return this;
        }
        int total = dataList.size();
        IndexEntity indexable;
        for (int i = 0; i < total; i++) {
            indexable = dataList.get(i);
            if (indexable.isIndexable()) {
                // Needs the pinyin: convertToPinyin must run first. An empty pinyin yields no
                // first char.
                String pinyin = indexable.getPinyin().toString();
                String firstIndexChar = pinyin.isEmpty() ? "" : pinyin.substring(0, 1);
                // For example, pinyin "ZHANG" gives tag "Z", while pinyin starting with a digit,
                // or empty pinyin, gives "#".
                if (firstIndexChar.matches("[A-Z]")) {
                    indexable.setTag(firstIndexChar);
                } else {
                    indexable.setTag("#");
                }
            }
        }
        return this;
    }

    @Override
    public IndexSortStrategy sort(List<? extends IndexEntity> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return this;
        }

        convertToPinyin(dataList);
        fillIndexLetters(dataList);
        // Collections.sort is stable, so items that compare equal keep their input order.
        Collections.sort(dataList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((IndexEntity)o1, (IndexEntity)o2);
            }

            public int compareItems(IndexEntity item1, IndexEntity item2) {
                // "#" items sort after all letters; other indexable pairs sort by pinyin. Non-indexable
                // items sort before indexable ones and compare equal among themselves.
                if (item1.isIndexable() &&
                        item2.isIndexable()) {
                    if (item1.getTag().equals("#")) {
                        return item2.getTag().equals("#") ? 0 : 1;
                    } else if (item2.getTag().equals("#")) {
                        return -1;
                    } else {
                        // Items with the same letter are ordered by their full pinyin strings, so
                        // "LI" comes before "LIU".
                        return item1.getPinyin().compareTo(item2.getPinyin());
                    }
                } else if (item1.isIndexable() != item2.isIndexable()) {
                    return item1.isIndexable() ? 1 : -1;
                } else {
                    return 0;
                }
            }
        });
        return this;
    }

    /**
     * 收集所有不重复的tag
     *
     * @param dataList
     * @param inputIndexList
     */
    @Override
    public IndexSortStrategy collectIndexTags(List<? extends IndexEntity> dataList
            , List<String> inputIndexList) {
        if (dataList == null || dataList.isEmpty()) {
            return this;
        }
        IndexEntity indexable;
        int total = dataList.size();
        for (int i = 0; i < total; i++) {
            indexable = dataList.get(i);
            String indexChar = indexable.getTag();
            // The check is a linear scan, and new tags are appended in the order first seen, so
            // sorted input yields the tags in display order. Entries already in inputIndexList are
            // kept.
            if (!inputIndexList.contains(indexChar)) {
                inputIndexList.add(indexChar);
            }
        }
        return this;
    }

}
