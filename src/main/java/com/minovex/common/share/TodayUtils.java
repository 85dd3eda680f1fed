package com.minovex.common.share;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date as the server expects it in the "today" header, e.g. 20240131.
 */
public class TodayUtils {

    public static String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
