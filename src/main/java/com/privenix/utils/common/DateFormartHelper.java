package com.privenix.utils.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DateFormartHelper {
    public static void sortDateList(List<String> list) {
        // Month names are parsed in English whatever the device locale. The list is sorted in
        // place in ascending time order.
        final DateFormat df = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH);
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
                    // A string that fails to parse ranks after every date; two such strings are equal.
                    return Boolean.compare(df.parse(o1, new ParsePosition(0)) == null,
                            df.parse(o2, new ParsePosition(0)) == null);
                }
            }
        });
    }
}
