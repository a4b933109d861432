/*
 * Date patterns for the inherited date formatting, ranging from the full date with year down to
 * time only; setDate in OrderUtils uses the longest.
 */
package com.melvabex.orderalert.woocommerce.utils;

import com.melvabex.orderalert.library.utils.BaseDateHelper;

public class DateHelper extends BaseDateHelper {
    public static final String DISPLAY_FULL_DATE_WITH_YEAR_FORMAT = "MMMM dd, yyyy @ HH:mm";
    public static final String DISPLAY_FULL_DATE_FORMAT = "dd MMM HH:mm";
    public static final String DISPLAY_HALF_DATE_FORMAT = "E HH:mm";
    public static final String DISPLAY_DATE_FORMAT = "HH:mm";
}
