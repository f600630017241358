/*
 * Sorts call-log items by the string form of their call date, largest first.
 */
package com.brinofen.rentarix.model.list.comparator;

import com.brinofen.rentarix.model.list.CallsListItem;

import java.util.Comparator;

public class CallLogComparator implements Comparator<CallsListItem> {

    @Override
    public int compare(CallsListItem object1, CallsListItem object2) {
        int result = 0;
        try {
            String number1 = String.valueOf(object1.getCallDate());
            String number2 = String.valueOf(object2.getCallDate());
            // Swapped arguments put the larger string first; a thrown exception, such as from a
            // null item, is printed and yields 0.
            result = number2.compareToIgnoreCase(number1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

}
