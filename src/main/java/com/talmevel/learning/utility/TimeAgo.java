/*
 * getTimeAgo subtracts the date from the current clock and checks the gap against rising
 * thresholds. It returns the first string resource whose limit the gap is under. The unit
 * constants are built one on another, starting from a single second.
 */
package com.talmevel.learning.utility;

import android.content.Context;

import com.talmevel.learning.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * How long ago a date was, in words: "just now", minutes, hours, "yesterday", days; after 30 days
 * the date itself. A date in the future counts as just now.
 */
public class TimeAgo {

    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(Date date, Context context) {
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE_MILLIS) {
            return context.getString(R.string.time_ago_just_now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return context.getString(R.string.time_ago_a_minute);
        } else if (diff < HOUR_MILLIS) {
            // Counts round down: a gap of 150,000 ms is past the two-minute limit, and 150,000 /
            // 60,000 gives 2 minutes.
            return context.getString(R.string.time_ago_minutes, diff / MINUTE_MILLIS);
        } else if (diff < 2 * HOUR_MILLIS) {
            return context.getString(R.string.time_ago_an_hour);
        } else if (diff < DAY_MILLIS) {
            return context.getString(R.string.time_ago_hours, diff / HOUR_MILLIS);
        } else if (diff < 2 * DAY_MILLIS) {
            return context.getString(R.string.time_ago_yesterday);
        } else if (diff < 30 * DAY_MILLIS) {
            // Days run from 2 up to 29, since a gap of 29.9 days still divides down to 29 and a
            // gap of 30 days falls through to the date.
            return context.getString(R.string.time_ago_days, diff / DAY_MILLIS);
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }
}
