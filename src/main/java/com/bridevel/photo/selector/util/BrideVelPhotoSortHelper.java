/*
 * Supplies BrideVelPhoto comparators by name, by date ascending or by date descending, picked
 * through sortMethod, which defaults to name. The comparators are built once and mapped in the
 * constructor; getComparator returns the one for the current method, and every comparison consults
 * the shared reverse flag.
 */
package com.bridevel.photo.selector.util;

import com.bridevel.photo.selector.bean.BrideVelPhoto;

import java.util.Comparator;
import java.util.HashMap;

public class BrideVelPhotoSortHelper {

    public enum PhotoSortMethod {
        name, date, dateOrder,
    }

    private boolean reverse;
    private HashMap<PhotoSortMethod, Comparator> comparators = new HashMap<PhotoSortMethod, Comparator>();

    private Comparator nameComparator = new BaseComparator() {
        @Override
        public int comparePhoto(BrideVelPhoto a, BrideVelPhoto b) {
            return a.name.compareToIgnoreCase(b.name);
        }
    };

    private Comparator dateComparator = new BaseComparator() {
        @Override
        public int comparePhoto(BrideVelPhoto a, BrideVelPhoto b) {
            // Dates are compared as strings, character by character and ignoring case, not as
            // numbers.
            return a.date.compareToIgnoreCase(b.date);
        }
    };

    private Comparator dateOrderComparator = new BaseComparator() {
        @Override
        public int comparePhoto(BrideVelPhoto a, BrideVelPhoto b) {
            // The arguments are swapped to get descending order; with reverse set, the two swaps
            // cancel and this sorts ascending.
            return b.date.compareToIgnoreCase(a.date);
        }
    };

    private PhotoSortMethod sortMethod = PhotoSortMethod.name;

    public BrideVelPhotoSortHelper() {
        comparators.put(PhotoSortMethod.name, nameComparator);
        comparators.put(PhotoSortMethod.date, dateComparator);
        comparators.put(PhotoSortMethod.dateOrder, dateOrderComparator);
    }

    public void setSortMethod(PhotoSortMethod sortMethod) {
        this.sortMethod = sortMethod;
    }

    public PhotoSortMethod getSortMethod() {
        return sortMethod;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public Comparator getComparator() {
        // Returns the comparator for the method current at call time; a later setSortMethod does
        // not change one already handed out.
        return comparators.get(sortMethod);
    }

    private int sign(long x) {
        return x > 0 ? 1 : x < 0 ? -1 : 0;
    }

    /**
     * Casts both arguments to BrideVelPhoto, so sorting any other element type throws
     * ClassCastException.
     */
    abstract class BaseComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return comparePhotos((BrideVelPhoto) lhs, (BrideVelPhoto) rhs);
        }

        public int comparePhotos(BrideVelPhoto a, BrideVelPhoto b) {
            // As an inner class, each comparator reads the enclosing helper's reverse field.
            return reverse ? comparePhoto(b, a) : comparePhoto(a, b);
        }

        protected abstract int comparePhoto(BrideVelPhoto a, BrideVelPhoto b);
    }

}
