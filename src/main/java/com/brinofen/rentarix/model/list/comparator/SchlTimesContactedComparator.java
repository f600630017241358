/*
 * Sorts highlighted contacts by the timesContacted field, most contacted first.
 */
package com.brinofen.rentarix.model.list.comparator;

import com.brinofen.rentarix.model.list.SimpleContactHighLight;

import java.util.Comparator;

public class SchlTimesContactedComparator implements
        Comparator<SimpleContactHighLight> {

    @Override
    public int compare(SimpleContactHighLight object1,
            SimpleContactHighLight object2) {
        int result = 0;
        try {
            // Counts 7 (object1) and 3 give -4, so 7 sorts first; a null item is printed and
            // yields 0.
            result = object2.timesContacted - object1.timesContacted;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

}
