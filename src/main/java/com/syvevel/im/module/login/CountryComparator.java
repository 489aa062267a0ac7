/*
 * Orders CountryItems by their letter so that equal letters end up next to each other, with "@"
 * placed before every other letter and "#" after every other letter.
 */
package com.syvevel.im.module.login;

import java.util.Comparator;

public class CountryComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        CountryItem first = (CountryItem) o1;
        CountryItem second = (CountryItem) o2;
        return compareLetters(first,second);
    }
    public int compareLetters(CountryItem o1,CountryItem o2){
        if(o1.getLetter().equals(o2.getLetter())){
            return 0;
        }
        // Examples: "@" vs "B" gives -1, "B" vs "#" gives -1, "#" vs "B" gives 1; any other pair
        // uses String.compareTo, so "a" sorts after "Z".
        if(o1.getLetter().equals("@")  || o2.getLetter().equals("#")){
            return -1;
        }else if(o1.getLetter().equals("#") || o2.getLetter().equals("@")){
            return 1;
        }else{
            return o1.getLetter().compareTo(o2.getLetter());
        }
    }
}
