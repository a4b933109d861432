/*
 * Named dialog choice; when its value is a time code, the code is also turned into milliseconds in
 * timeMilis at construction.
 */
package com.melvabex.orderalert.library.model.utils;

public class DialogListItem {
    public String name;
    public String value;
    public boolean isCancelable = false;
    public boolean isTime = true; // value is a time like "1d", "1m", "1s" etc.
    public long timeMilis = 0;

    /**
     * Always parses value as a time code, because isTime defaults to true.
     */
    public DialogListItem(String name, String value) {
        this.name = name;
        this.value = value;
        timeMilis = parseValueToMilis(value);
    }

    public DialogListItem(String name, String value, boolean isCancelable, boolean isTime) {
        this.name = name;
        this.value = value;
        this.isCancelable = isCancelable;
        this.isTime = isTime;
        // Items that are not times keep timeMilis at 0.
        if (isTime) {
            timeMilis = parseValueToMilis(value);
        }
    }

    // value should be in format like:
    // "1d" -> 1 day
    // "30d" -> 30 days
    // "2h" -> 2 hours
    // "30m" -> 30 minutes
    // "45s" -> 45 seconds
    private long parseValueToMilis(String value) {
        // The last character is the unit and the rest is the number, so "30m" splits into "30" and
        // "m". An empty value throws StringIndexOutOfBoundsException, and a non-numeric prefix
        // throws NumberFormatException.
        String numValStr = value.substring(0, value.length() - 1);
        String unit = value.substring(value.length() - 1, value.length());
        long timeValue = 0;

        // Each case yields seconds, which are scaled to milliseconds at the end: "30m" gives 1800,
        // then 1,800,000. An unknown unit returns 0 directly.
        switch (unit) {
            case "d": // day
                timeValue = Long.valueOf(numValStr) * 3600 * 24;
                break;
            case "h": // hour
                timeValue = Long.valueOf(numValStr) * 3600;
                break;
            case "m": // minute
                timeValue = Long.valueOf(numValStr) * 60;
                break;
            case "s": // second
                timeValue = Long.valueOf(numValStr);
                break;
            default:
                return 0;
        }

        return timeValue * 1000;
    }
}
