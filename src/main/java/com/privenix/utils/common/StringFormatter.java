/*
 * Converts loosely written text into numbers and sets: toFloat and toInteger strip commas and
 * spaces before parsing and give 0 for null, empty text, a lone minus sign or text that won't
 * parse, while toSet splits comma-separated text into a sorted set.
 */
package com.privenix.utils.common;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class StringFormatter {
    public static float toFloat(String s) {
        if (null == s) return 0;
        //remove commas and spaces: 1,234.5 => 1234.5
        s = s.replaceAll("[, ]+","");
        if (s.isEmpty() || s.equals("-"))
            return (float) 0;

        try {
            return Float.parseFloat(s);
        } catch(NumberFormatException e) {
            return (float) 0;
        }
    }

    /**
     * Decimals such as 1.5 and values past int range such as 3,000,000,000 fail parseInt and give
     * 0.
     */
    public static int toInteger(String s) {
        if (null == s) return 0;

        //remove commas and spaces: 1,234 => 1234
        s = s.replaceAll("[, ]+","");
        if (s.isEmpty() || s.equals("-")) return 0;
        try {
            return Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return 0;
        }
    }
    public static Set<String> toSet(String string) {
        return toSet(string, null);
    }

    public static Set<String> toSet(String string, Comparator<String> caseInsensitiveOrder) {
        Set<String> set;
        if (null != caseInsensitiveOrder)
            set = new TreeSet<String>(caseInsensitiveOrder);
        else
            set = new TreeSet<String>();
        // Pieces are not trimmed, so "a, b" gives "a" and " b"; duplicates merge, and trailing
        // empty pieces are dropped by split.
        String[] split = string.split(",");
        for(String str : split) {
            set.add(str);
        }
        return set;
    }
}
