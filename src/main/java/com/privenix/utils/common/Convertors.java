package com.privenix.utils.common;

import java.util.List;

public class Convertors {
    public static String listToString(List<String> list){

        // Return an empty string for null input
        if(list == null)return "";
        // Initiallize buffer with empty string
        StringBuffer result = new StringBuffer();
        // Append string to buffer from the list
        for(String item : list)
        {
            // Every item is followed by a comma, including the last. For example, ["a","b"] gives
            // "a,b,", and an empty list gives "".
            result.append(item).append(',');
        }
        // Reutrn the string
        return result.toString();
    }
}
