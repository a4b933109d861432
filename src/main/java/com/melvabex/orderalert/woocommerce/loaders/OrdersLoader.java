/*
 * Builds the WooCommerce order fetch for the shared loader base class. The constructor hands the
 * update window and the force flag to the base class, and the background load reads them back to
 * build a single API call.
 */
package com.melvabex.orderalert.woocommerce.loaders;

import android.content.Context;

import com.melvabex.orderalert.library.loaders.AOrdersLoader;
import com.melvabex.orderalert.library.model.BaseOrders;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.woocommerce.OrderAlertApp;
import com.melvabex.orderalert.woocommerce.client.ApiClient;

public class OrdersLoader extends AOrdersLoader {
    public OrdersLoader(Context context, String updatedAtMin, String updatedAtMax, boolean forceDownload) {
        super(context, updatedAtMin, updatedAtMax, forceDownload);
    }

    @Override
    public Response<BaseOrders> loadInBackground() {
        // Sends the platform id, the stored access token, the window and the force flag, plus a
        // fixed false last argument, and wraps the result in a Response.
        return ApiClient.executeCall(ApiClient.getApiInterface().getOrders(
                OrderAlertApp.PLATFORM,
                getAccessToken(),
                getUpdatedAtMin(),
                getUpdatedAtMax(),
                getForceDownload(),
                false
        ));
    }
}
