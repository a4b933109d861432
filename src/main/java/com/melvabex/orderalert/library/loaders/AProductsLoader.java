/*
 * Base for background loaders that fetch the products of one order as a Response of Products,
 * keyed by the order id given at construction.
 */
package com.melvabex.orderalert.library.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.orderalert.library.model.Products;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.utils.StoreManager;

abstract public class AProductsLoader extends AsyncTaskLoader<Response<Products>> {

    private String mOrderId;

    public AProductsLoader(Context context, String orderId) {
        super(context);

        mOrderId = orderId;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        forceLoad();
    }

    public String getAccessToken() {
        // The token is looked up on each call, so it reflects whichever store StoreManager reports
        // as current at that moment.
        return StoreManager.get().getCurrentStore(getContext()).getAccessTokenString();
    }

    public String getOrderId() {
        return mOrderId;
    }

}
