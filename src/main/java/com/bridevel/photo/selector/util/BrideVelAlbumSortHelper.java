/*
 * Supplies Album comparators by name or by photo count, chosen through sortMethod (name by
 * default), with an optional reverse flag. getComparator looks the comparator up in a map that the
 * constructor fills.
 */
package com.bridevel.photo.selector.util;

import com.bridevel.photo.selector.bean.Album;

import java.util.Comparator;
import java.util.HashMap;

public class BrideVelAlbumSortHelper {

    public enum AlbumSortMethod {
        name, size,
    }

    private boolean reverse;
    private HashMap<AlbumSortMethod, Comparator> comparators = new HashMap<AlbumSortMethod, Comparator>();

    private Comparator nameComparator = new BaseComparator() {
        @Override
        public int compareAlbum(Album a, Album b) {
            return a.name.compareToIgnoreCase(b.name);
        }
    };

    private Comparator sizeComparator = new BaseComparator() {
        @Override
        public int compareAlbum(Album a, Album b) {
            // sign maps the count difference to -1, 0 or 1; counts 3 and 7 give -1.
            return sign(a.count - b.count);
        }
    };

    private AlbumSortMethod sortMethod = AlbumSortMethod.name;

    public BrideVelAlbumSortHelper() {
        comparators.put(AlbumSortMethod.name, nameComparator);
        comparators.put(AlbumSortMethod.size, sizeComparator);
    }

    public void setSortMethod(AlbumSortMethod sortMethod) {
        this.sortMethod = sortMethod;
    }

    public AlbumSortMethod getSortMethod() {
        return sortMethod;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * A comparator already returned keeps its method after setSortMethod, but it reads reverse on
     * each comparison, so setReverse still affects it.
     */
    public Comparator getComparator() {
        return comparators.get(sortMethod);
    }

    private int sign(long x) {
        return x > 0 ? 1 : x < 0 ? -1 : 0;
    }

    abstract class BaseComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAlbums((Album) lhs, (Album) rhs);
        }

        public int compareAlbums(Album a, Album b) {
            // Reverse swaps the arguments instead of negating the result.
            return reverse ? compareAlbum(b, a) : compareAlbum(a, b);
        }

        protected abstract int compareAlbum(Album a, Album b);
    }

}
