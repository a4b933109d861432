/*
 * Fills order detail TextViews with a formatted date, a multi-line address, and a status shown
 * with its color and icon glyph. Each static method writes its result straight into the view it is
 * given.
 */
package com.melvabex.orderalert.woocommerce.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.melvabex.orderalert.library.model.OrderStatus;
import com.melvabex.orderalert.library.utils.BaseOrderUtils;
import com.melvabex.orderalert.library.utils.IconHelper;
import com.melvabex.orderalert.woocommerce.R;

import java.util.Date;

public class OrderUtils extends BaseOrderUtils {
    public static void setDate(Context context, TextView textView, Date date) {
        textView.setText(DateHelper.dateToString(date, DateHelper.DISPLAY_FULL_DATE_WITH_YEAR_FORMAT, true));
    }

    /**
     * Builds the address one line per part and skips any part that is null; the name line is
     * always added first.
     */
    public static void setAddress(Context context, TextView textView, String name, String street, String city, String postCode,String country) {
        StringBuilder sb = new StringBuilder();

        sb.append(name);
        sb.append("\n");

        // City and street go on one line only when both are present, city first; for example, city
        // "Springfield" and street "Main St" give "Springfield Main St".
        if(city != null && street != null) {
            sb.append(city);
            sb.append(" ");
            sb.append(street);
            sb.append("\n");
        }

        if(postCode != null) {
            sb.append(postCode);
            sb.append("\n");
        }

        if(country != null) {
            sb.append(country);
        }

        String address = sb.toString();

        if (!address.equals("")) {
            textView.setText(address);
        } else {
            textView.setText(context.getString(R.string.missing_data));
        }
    }

    /**
     * A null status leaves the view unchanged.
     */
    public static void setStatus(Context context, TextView textView, OrderStatus orderStatus) {
        if(orderStatus != null) {
            // The status color must be a string that Color.parseColor accepts, such as "#RRGGBB",
            // or the call throws.
            textView.setTextColor(Color.parseColor(orderStatus.color));

            // Icon font glyph code; unknown statuses keep the default glyph
            String iconCode = IconHelper.Icon.WC_UNKNOWN_STATE;

            // A known status keeps the parsed color and gets its own glyph. An empty or unknown
            // status switches the text to the app's primary color and keeps the unknown-state
            // glyph.
            if (orderStatus.status != null && !orderStatus.status.equals("")) {
                switch (orderStatus.status) {
                    case "pending":
                        iconCode = IconHelper.Icon.WC_PENDING_STATE;
                        break;
                    case "processing":
                        iconCode = IconHelper.Icon.WC_PROCESSING_STATE;
                        break;
                    case "on-hold":
                        iconCode = IconHelper.Icon.WC_ON_HOLD_STATE;
                        break;
                    case "completed":
                        iconCode = IconHelper.Icon.WC_COMPLETED_STATE;
                        break;
                    case "cancelled":
                        iconCode = IconHelper.Icon.WC_CANCELLED_STATE;
                        break;
                    case "refunded":
                        iconCode = IconHelper.Icon.WC_REFUNDED_STATE;
                        break;
                    case "failed":
                        iconCode = IconHelper.Icon.WC_FAILED_STATE;
                        break;
                    default:
                        textView.setTextColor(ContextCompat.getColor(context, R.color.oa_main_primary));
                        break;
                }
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.oa_main_primary));
            }

            // The icon is set after every branch, so the view always ends up with a glyph.
            IconHelper.setIcon(textView, iconCode);
        }
    }

}
