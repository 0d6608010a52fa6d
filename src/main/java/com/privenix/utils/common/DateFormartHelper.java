package com.privenix.utils.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DateFormartHelper {
    public static void sortDateList(List<String> list) {
        // Month names are parsed in the default locale. The list is sorted in place in ascending
        // time order.
        final DateFormat df = new SimpleDateFormat("ddMMMyyyy");
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                try {
                    long time1 = df.parse(o1).getTime();
                    long time2 = df.parse(o2).getTime();
                    if (time1 > time2) {
                        return 1;
                    } else if (time1 == time2) {
                        return 0;
                    } else {
                        return -1;
                    }
                } catch (ParseException e) {
                    // If either string fails to parse, o1 is ranked after o2.
                    return 1;
                }
            }
        });
    }
}
