/*
 * Fills a shared error layout for one of three error codes, using the error_image, error_title,
 * error_subtitle, error_text and error_try_again views found inside it. For each code it sets an
 * icon, starts a zoom animation on it, sets the title and subtitle from resources, and sets the
 * body text from resources unless a caller text is given. The retry control is hidden when there
 * are no orders and shown for connection and server errors. The layout is made visible before the
 * switch runs.
 */
package com.melvabex.orderalert.library.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;

public class ErrorHelper {

    public static final int ERR_NO_ORDERS = 1;
    public static final int ERR_CONNECTION = 2;
    public static final int ERR_SERVER = 3;

    public static void showErrorPage(Context context, View errorView, int errorCode) {
        showErrorPage(context, errorView, errorCode, null);
    }

    /**
     * errorText replaces only the body text; the title and subtitle always come from resources.
     */
    public static void showErrorPage(Context context, View errorView, int errorCode, String errorText) {
        errorView.setVisibility(View.VISIBLE);
        // A new animation is loaded on every call.
        Animation errorZoom = AnimationUtils.loadAnimation(context, R.anim.zoom_bounce_in);

        // Any other code leaves the view visible with whatever content it had before.
        switch (errorCode) {
            case ERR_NO_ORDERS:
                ((ImageView) errorView.findViewById(R.id.error_image)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_no_orders));
                errorView.findViewById(R.id.error_image).startAnimation(errorZoom);
                ((TextView) errorView.findViewById(R.id.error_title)).setText(context.getString(R.string.error_no_orders_title));
                ((TextView) errorView.findViewById(R.id.error_subtitle)).setText(context.getString(R.string.error_no_orders_subtitle));
                if(errorText == null)
                    ((TextView) errorView.findViewById(R.id.error_text)).setText(context.getString(R.string.error_no_orders_text));
                else
                    ((TextView) errorView.findViewById(R.id.error_text)).setText(errorText);
                // Retry is hidden because an empty order list is not a failure.
                errorView.findViewById(R.id.error_try_again).setVisibility(View.GONE);
            break;
            case ERR_CONNECTION:
                ((ImageView) errorView.findViewById(R.id.error_image)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_connection_error));
                errorView.findViewById(R.id.error_image).startAnimation(errorZoom);
                ((TextView) errorView.findViewById(R.id.error_title)).setText(context.getString(R.string.error_no_connection_title));
                ((TextView) errorView.findViewById(R.id.error_subtitle)).setText(context.getString(R.string.error_no_connection_subtitle));
                if(errorText == null)
                    ((TextView) errorView.findViewById(R.id.error_text)).setText(context.getString(R.string.error_no_connection_text));
                else
                    ((TextView) errorView.findViewById(R.id.error_text)).setText(errorText);
                // Retry is shown so the user can repeat the failed request.
                errorView.findViewById(R.id.error_try_again).setVisibility(View.VISIBLE);
            break;
            // The server case has the same layout as the connection case, with its own icon and
            // strings.
            case ERR_SERVER:
                ((ImageView) errorView.findViewById(R.id.error_image)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_server_error));
                errorView.findViewById(R.id.error_image).startAnimation(errorZoom);
                ((TextView) errorView.findViewById(R.id.error_title)).setText(context.getString(R.string.error_server_title));
                ((TextView) errorView.findViewById(R.id.error_subtitle)).setText(context.getString(R.string.error_server_subtitle));
                if(errorText == null)
                    ((TextView) errorView.findViewById(R.id.error_text)).setText(context.getString(R.string.error_server_text));
                else
                    ((TextView) errorView.findViewById(R.id.error_text)).setText(errorText);
                errorView.findViewById(R.id.error_try_again).setVisibility(View.VISIBLE);
            break;
        }
    }

}
