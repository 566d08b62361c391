/*
 * Formats the current instant as Paris-local text using one lazily created, shared static
 * formatter.
 */
package gg.fenveza.ui.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils{
    public static DateFormat df;

    public static String getServerTime()
    {
       if( df == null)
       {
           // Day, short month name, 24-hour clock, then an AM/PM marker.
           df = new SimpleDateFormat("d MMM, HH:mm:ss a");
           df.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
       }
       Date date = new Date();
       return df.format(date);
    }
}
