/*
 * Stores the whole seconds from then to now, clamped at zero, and reports the largest whole unit.
 */
package com.allelor.others;

import java.util.Date;

/**
 * Relative time between two dates, e.g. "5 minutes ago".
 */
public class TimeDifference {

    private final long seconds;

    public TimeDifference(Date now, Date then) {
        seconds = Math.max(0, (now.getTime() - then.getTime()) / 1000);
    }

    public String getDifferenceString() {
        if (seconds < 60)
            return "Just now";
        long minutes = seconds / 60;
        if (minutes < 60)
            return ago(minutes, "minute");
        long hours = minutes / 60;
        if (hours < 24)
            return ago(hours, "hour");
        // Each unit rounds down: 90,000 seconds is 25 hours and gives "1 day ago".
        return ago(hours / 24, "day");
    }

    private static String ago(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }
}
