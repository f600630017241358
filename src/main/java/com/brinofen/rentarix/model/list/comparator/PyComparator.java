/*
 * Orders contacts for an alphabetical list. Empty getQpNameStr values go last, contacts then group
 * by the first character of getQpName()[0], and within a group names starting with an ASCII letter
 * come before others. Every string comparison goes through the private compare, which remaps
 * characters with changeASCII so that letters sort case-insensitively ahead of digits, space and
 * punctuation.
 */
package com.brinofen.rentarix.model.list.comparator;

import com.brinofen.rentarix.model.list.SimpleContact;

import java.io.Serializable;
import java.util.Comparator;

public class PyComparator implements Comparator<SimpleContact>, Serializable {
    private static final long serialVersionUID = 4812257326087439258L;

    @Override
    public int compare(SimpleContact object1, SimpleContact object2) {
        int ret = -1;
        String pingYin1 = object1.getQpNameStr();
        String pingYin2 = object2.getQpNameStr();
        // Both empty compare equal; otherwise the empty one sorts after the non-empty one.
        if (((pingYin1 == null) || (pingYin1.length() == 0))
                && ((pingYin2 == null) || (pingYin2.length() == 0))) {
            return 0;
        }
        if ((pingYin1 == null) || (pingYin1.length() == 0)) {
            return 1;
        }
        if ((pingYin2 == null) || (pingYin2.length() == 0)) {
            return -1;
        }
        // getQpName() must be non-null with a non-empty first element here, since its first
        // character is read; a difference there decides the order outright.
        if (compare(object1.getQpName()[0].substring(0, 1),
                object2.getQpName()[0].substring(0, 1)) != 0) {
            return compare(object1.getQpName()[0].substring(0, 1),
                    object2.getQpName()[0].substring(0, 1));
        }
        boolean isLetter1 = false;
        boolean isLetter2 = false;
        // Only ASCII letters count; getName() must be non-empty because charAt(0) is read.
        if (('a' <= object1.getName().charAt(0) && object1.getName().charAt(0) <= 'z')
                || ('A' <= object1.getName().charAt(0) && object1.getName().charAt(0) <= 'Z')) {
            isLetter1 = true;
        }
        if (('a' <= object2.getName().charAt(0) && object2.getName().charAt(0) <= 'z')
                || ('A' <= object2.getName().charAt(0) && object2.getName().charAt(0) <= 'Z')) {
            isLetter2 = true;
        }
        if (isLetter1 && isLetter2) {
            ret = compare(pingYin1, pingYin2);
        } else if (isLetter1 && !isLetter2) {
            ret = -1;
        } else if (!isLetter1 && isLetter2) {
            ret = 1;
        } else {
            // When neither name starts with a letter, order falls back to the whole first
            // getQpName() element, then the hex text of the first name character, then
            // getQpNameStr.
            if (compare(object1.getQpName()[0], object2.getQpName()[0]) == 0)
                if ((compare(Integer.toHexString(object1.getName().charAt(0)),
                        Integer.toHexString(object2.getName().charAt(0)))) == 0) {
                    ret = compare(pingYin1, pingYin2);
                } else {
                    ret = compare(Integer.toHexString(object1.getName()
                            .charAt(0)), Integer.toHexString(object2.getName()
                            .charAt(0)));
                }
            else {
                ret = compare(object1.getQpName()[0], object2.getQpName()[0]);
            }
        }
        return ret;
    }

	private int compare(String value, String value2) {
        // Compares remapped characters up to the shorter length and returns their difference; if
        // one string is a prefix of the other the shorter sorts first, e.g. "ab" against "abc"
        // gives 2 - 3 = -1.
        char v1[] = value.toCharArray();
        char v2[] = value2.toCharArray();
        int len1 = v1.length;
        int len2 = v2.length;
        int n = Math.min(len1, len2);
        int i = 0;
        int j = 0;

        if (i == j) {
            int k = i;
            int lim = n + i;
            while (k < lim) {
                char c1 = changeASCII(v1[k]);
                char c2 = changeASCII(v2[k]);
                if (c1 != c2) {
                    return c1 - c2;
                }
                k++;
            }
        } else {
            while (n-- != 0) {
                char c1 = changeASCII(v1[i++]);
                char c2 = changeASCII(v2[j++]);
                if (c1 != c2) {
                    return c1 - c2;
                }
            }
        }
        return len1 - len2;
    }

    /**
     * Shifts A-Z and a-z both onto 32-57 and space through @ onto 58-90, so 'A' and 'a' both
     * become 32 while '0' (48) becomes 74 and sorts after every letter; other characters keep
     * their code.
     */
    private char changeASCII(char pPer) {
        char result;
        // A--Z
        if ('A' <= pPer && pPer <= 'Z') {
            result = (char) (pPer - 33);
        }
        // a--z
        else if ('a' <= pPer && pPer <= 'z') {
            result = (char) (pPer - 65);
        }
        // space--@
        else if (' ' <= pPer && pPer <= '@') {
            result = (char) (pPer + 26);
        } else {
            result = pPer;
        }
        return result;
    }

}
