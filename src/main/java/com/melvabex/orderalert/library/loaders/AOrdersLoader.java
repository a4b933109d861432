/*
 * Base for background loaders that fetch a list of orders bounded by two updated-at strings,
 * returned as a Response of BaseOrders. Subclasses implement loadInBackground and read the bounds,
 * force flag and token through the getters.
 */
package com.melvabex.orderalert.library.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.orderalert.library.model.BaseOrders;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.utils.StoreManager;

abstract public class AOrdersLoader extends AsyncTaskLoader<Response<BaseOrders>> {

    private String mUpdatedAtMin;

    private String mUpdatedAtMax;

    private boolean mForceDownload;

    public AOrdersLoader(Context context, String updatedAtMin, String updatedAtMax, boolean forceDownload) {
        super(context);

        mUpdatedAtMin = updatedAtMin;
        mUpdatedAtMax = updatedAtMax;
        mForceDownload = forceDownload;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // forceLoad runs on every start with no check for an earlier result, so each return to the
        // started state runs a fresh background load.
        forceLoad();
    }

    public String getAccessToken() {
        return StoreManager.get().getCurrentStore(getContext()).getAccessTokenString();
    }

    public String getUpdatedAtMin() {
        return mUpdatedAtMin;
    }

    public String getUpdatedAtMax() {
        return mUpdatedAtMax;
    }

    public boolean getForceDownload() {
        return mForceDownload;
    }

}
