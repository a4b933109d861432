/*
 * Base for background loaders that fetch one order wrapped in a Response. Subclasses supply
 * loadInBackground and read the order id and force-download flag from construction, plus the
 * access token of the current store.
 */
package com.melvabex.orderalert.library.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.utils.StoreManager;

abstract public class AOrderLoader extends AsyncTaskLoader<Response<BaseOrder>> {

    private String mOrderId;

    private boolean mForceDownload;

    public AOrderLoader(Context context, String orderId, boolean forceDownload) {
        super(context);

        mOrderId = orderId;
        mForceDownload = forceDownload;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // An AsyncTaskLoader does not begin loadInBackground on its own when started, so forceLoad
        // is what actually kicks off each load.
        forceLoad();
    }

    public String getAccessToken() {
        return StoreManager.get().getCurrentStore(getContext()).getAccessTokenString();
    }

    public String getOrderId() {
        return mOrderId;
    }

    public boolean getForceDownload() {
        return mForceDownload;
    }

}
