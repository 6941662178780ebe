/*
 * Turns feed date text into epoch milliseconds by trying several fixed patterns in order. It also
 * turns epoch milliseconds back into a display string in the device locale, with lowercase am/pm
 * markers.
 */
package com.dorlatia.theblaze;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatDate {

    private static final String dateOutputString = "EEE, d MMM yyyy h:mm:ss aa";

    public static long convertStringToEpoch(String dateString) {

        // Patterns are tried in this order and the first that parses wins; patterns without a
        // zone, such as the fourth, read the time in the device's default time zone.
        ArrayList<String> dateStringOptions = new ArrayList<String> ();
        dateStringOptions.add("EEE, d MMM yyyy H:mm:ss Z");
        dateStringOptions.add("yyyy-MM-d'T'HH:mm:ss'Z'");
        dateStringOptions.add("yyyy-MM-d'T'HH:mm:ssZ");
        dateStringOptions.add("EEE, d MMM yyyy H:mm:ss");
        dateStringOptions.add("EEE, d MMM yyyy H:mm Z");

        Date date = null;
        // Empty or null input falls back to the current time instead of failing, just as input
        // that no pattern can parse does below.
        if(dateString == null || dateString.equals(""))
            return Calendar.getInstance().getTimeInMillis();
        for(String option : dateStringOptions) {
            // Feed dates are in English, whatever the device's language.
            SimpleDateFormat sdf = new SimpleDateFormat(option, Locale.US);
            // A trailing Z marks the time as UTC.
            if (option.endsWith("'Z'"))
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date = sdf.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            // Reached only after a successful parse, so later patterns are not tried.
            break;
        }

        if(date == null)
           return Calendar.getInstance().getTimeInMillis();
        return date.getTime();
    }

    public static String convertEpochToReadableString (Long dateLong) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateOutputString, Locale.getDefault());
        Date resultdate = new Date(dateLong);
        // The replace calls only match English markers, so other locales keep the markers the
        // formatter wrote.
        return sdf.format(resultdate).replace("PM", "pm").replace("AM", "am");
    }

}
