/*
 * Stand-in for the treasury platform's date helpers.
 */
package kd.tmc.fbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
