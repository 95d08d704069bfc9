/*
 * Turns timestamps into relative-time labels and large counts into short suffixed strings, with no
 * instance state. getTimestamp parses a formatted date string and passes its epoch millis to
 * getTimeAgo with the non-active wording. It then swaps any day count above 31 for a short date,
 * and falls back to the now string on parse failures or null results. getTimeAgo can also be
 * called directly with active set for the act_ wording, and coolFormat recurses once per thousand
 * step to pick its suffix.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;

import com.yahoo.mashebem.yoyoemojination.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LastSeenTime {
    /**
     * Millisecond units used to bucket a difference; DAY_MILLIS is 86,400,000, which fits easily
     * in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS ;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * One suffix per power of a thousand, indexed by coolFormat's recursion depth, so index 0 is
     * thousands.
     */
    private static char[] suffixes = {'k','m','b','t'};
    public static String getTimestamp(String timestamp, Context context){
        String timestampResult;

        // The input must match the date_format resource pattern; a mismatch raises ParseException
        // and a null timestamp raises NullPointerException, and both give the now string.
        SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.date_format));

        try {
            Date date = formatter.parse(timestamp);
            long time = date.getTime();
            timestampResult = getTimeAgo(time,context,false);
        } catch (ParseException e) {
            timestampResult = context.getString(R.string.now);
            e.printStackTrace();
        } catch (NullPointerException e){
            timestampResult = context.getString(R.string.now);
            e.printStackTrace();
        }
        try{
            // getTimeAgo returns null for a future or non-positive time, so contains throws here
            // and the catch below reports now instead.
            if(timestampResult.contains(context.getString(R.string.days_ago))){
                String result;
                // Removing the space and the days_ago label leaves the bare count, e.g. 40 from a
                // 40-day label, ready for parseInt.
                result = timestampResult.replace(" "+context.getString(R.string.days_ago),"");
                if(Integer.parseInt(result)>31){
                    // Past 31 days the count is replaced by a date: the original string is
                    // reparsed with the short_date_format pattern and formatted back with the same
                    // pattern.
                    SimpleDateFormat newFormat = new SimpleDateFormat(context.getString(R.string.short_date_format));
                    try {
                        Date date = newFormat.parse(timestamp);
                        timestampResult = newFormat.format(date);
                    } catch (ParseException e) {
                        timestampResult = context.getString(R.string.now);
                        e.printStackTrace();
                    }
                }else {
                    timestampResult = result + " " + context.getString(R.string.days_ago);
                }
            }
        }catch (NullPointerException e){
            timestampResult = context.getString(R.string.now);
            e.printStackTrace();
        }

        return timestampResult;
    }
     public static String getTimeAgo(long time, Context context,Boolean active) {
        // Values below 10^12 are read as seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms
        // before the comparison with now.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time = time * SECOND_MILLIS;
        }
        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        long diff = now - time;

        // The active flag selects the act_ strings and prepends act to the counted forms; both
        // branches use the same thresholds.
        if(active.equals(true)){
            if (diff < MINUTE_MILLIS) {
                return context.getString(R.string.act_sec_ago);
            } else if (diff < 2 * MINUTE_MILLIS) {
                return context.getString(R.string.act_min_ago);
            } else if (diff < 50 * MINUTE_MILLIS) {
                return context.getString(R.string.act)+ " " +diff / MINUTE_MILLIS +" " +context.getString(R.string.act_min_ago);
            } else  if (diff < 90 * MINUTE_MILLIS) {
                return  context.getString(R.string.act_hr_ago);
            }else if (diff < 24 * HOUR_MILLIS) {
                return context.getString(R.string.act)+" "+diff / HOUR_MILLIS + " " +context.getString(R.string.act_hrs_ago);
            } else if (diff < 48 * HOUR_MILLIS) {
                return  context.getString(R.string.act_yestaday);
            }  else {
                return context.getString(R.string.act)+" "+diff / DAY_MILLIS + " " +context.getString(R.string.act_days_ago);
            }
        }else if(diff < MINUTE_MILLIS){
            return  context.getString(R.string.sec_ago);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return context.getString(R.string.min_ago);
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division floors the count: 125,000 ms gives 2, and this branch covers 2 to
            // 49 minutes.
            return diff / MINUTE_MILLIS +" " +context.getString(R.string.mins_ago);
        } else  if (diff < 90 * MINUTE_MILLIS) {
            // 50 to 89 minutes all give the single-hour label, so the counted form starts at 90
            // minutes, which floors to 1.
            return context.getString(R.string.hr_ago);
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " " +context.getString(R.string.hrs_ago);
        } else if (diff < 48 * HOUR_MILLIS) {
            return  context.getString(R.string.yestaday);
        } else {
           // From 48 hours on, days are floored, so 49 hours gives 2; getTimestamp looks for this
           // days_ago suffix.
           return diff / DAY_MILLIS + " " +context.getString(R.string.days_ago);
        }
    }

    /**
     * iteration is the suffix index and starts at 0 for thousands; each recursion divides by a
     * thousand and moves one suffix on.
     */
    public static String coolFormat(double n, int iteration) {
        if (n < 1000) {
            // values below a thousand are shown as plain integers
            return String.valueOf((int) n);
        }
        // Truncates to one decimal of thousands: 1,550 becomes 15 and then 1.5, while 1,234,567
        // becomes 1234.5, which is 1000 or more and recurses to give 1.2m.
        double d = ((long) n / 100) / 10.0;
        boolean isRound = (d * 10) % 10 == 0;//true if the decimal part is equal to 0 (then it's trimmed anyway)
        return (d < 1000? //this determines the class, i.e. 'k', 'm' etc
                ((d > 99.9 || isRound || (!isRound && d > 9.99)? //this decides whether to trim the decimals
                        (int) d * 10 / 10 : d + "" // (int) d * 10 / 10 drops the decimal
                ) + "" + suffixes[iteration])
                : coolFormat(d, iteration+1));

    }
}
