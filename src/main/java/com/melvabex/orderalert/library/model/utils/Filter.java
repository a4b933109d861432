/*
 * Turns a named preset period into two UTC time strings that bound an updated-at range. The
 * constructor picks the day offset and time of day for each bound. getUtcTime passes each local
 * date-time string to BaseDateHelper.convertToUtc in the caller's format. The setters let callers
 * overwrite either bound afterwards.
 */
package com.melvabex.orderalert.library.model.utils;

import com.melvabex.orderalert.library.utils.BaseDateHelper;

public class Filter {
    private String mDateName;
    private String mDate;
    private String mUpdatedAtMin;
    private String mUpdatedAtMax;

    /**
     * filter must not be null, because a switch on a null String throws. An unrecognised preset
     * leaves both bounds null.
     */
    public Filter(String name, String filter, String format) {
        mDateName = name;
        mDate = filter;

        switch (filter) {
            // Day-based presets start at midnight of the earliest day and end at 23:59:59 today,
            // with today counted as one day. last_3d goes back 2 days, last_7d goes back 6 and
            // last_60d goes back 59.
            case "last_3d":
                mUpdatedAtMin = getUtcTime(format, -2, "00:00:00");
                mUpdatedAtMax = getUtcTime(format, 0, "23:59:59");
                break;
            case "today":
                mUpdatedAtMin = getUtcTime(format, 0, "00:00:00");
                mUpdatedAtMax = getUtcTime(format, 0, "23:59:59");
                break;
            case "last_7d":
                mUpdatedAtMin = getUtcTime(format, -6, "00:00:00");
                mUpdatedAtMax = getUtcTime(format, 0, "23:59:59");
                break;
            case "last_24h":
                // These presets start at BaseDateHelper.getTime() instead of midnight. The start
                // is one day back here and two days back for last_48h. The end is still 23:59:59
                // today.
                mUpdatedAtMin = getUtcTime(format, -1, BaseDateHelper.getTime());
                mUpdatedAtMax = getUtcTime(format, 0, "23:59:59");
                break;
            case "last_48h":
                mUpdatedAtMin = getUtcTime(format, -2, BaseDateHelper.getTime());
                mUpdatedAtMax = getUtcTime(format, 0, "23:59:59");
                break;
            case "last_60d":
                mUpdatedAtMin = getUtcTime(format, -59, "00:00:00");
                mUpdatedAtMax = getUtcTime(format, 0, "23:59:59");
                break;
        }
    }

    /**
     * Builds "yyyy-MM-dd'T'" for today shifted by daysDifference and appends time. The result goes
     * to convertToUtc with format.
     */
    private String getUtcTime(String format, int daysDifference, String time) {
        return BaseDateHelper.convertToUtc(BaseDateHelper.getDate("yyyy-MM-dd'T'", daysDifference) + time, format);
    }

    public String getDateName() {
        return mDateName;
    }

    public void setDateName(String dateName) {
        mDateName = dateName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getUpdatedAtMin() {
        return mUpdatedAtMin;
    }

    public void setUpdatedAtMin(String updatedAtMin) {
        mUpdatedAtMin = updatedAtMin;
    }

    public String getUpdatedAtMax() {
        return mUpdatedAtMax;
    }

    public void setUpdatedAtMax(String updatedAtMax) {
        mUpdatedAtMax = updatedAtMax;
    }
}
