/*
 * Sorts contacts by getTimesContacted(), highest first, by subtracting the first count from the
 * second.
 */
package com.brinofen.rentarix.model.list.comparator;

import com.brinofen.rentarix.model.list.SimpleContact;

import java.util.Comparator;

public class TimesContactedComparator implements Comparator<SimpleContact> {

    @Override
    public int compare(SimpleContact object1, SimpleContact object2) {
        int result = 0;
        try {
            // An exception from a null contact is printed and the pair is treated as equal.
            result = object2.getTimesContacted() - object1.getTimesContacted();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

}
