/*
 * Shows the stream of orders for the selected date range and reports how many count and what they
 * total. onCreateLoader builds the loader as an OrdersLoader over mUpdatedAtMin and mUpdatedAtMax,
 * and the load is forced when onRefresh restarts it with ARG_FORCE_DOWNLOAD. The fragment itself
 * is the loader callback. MainPagerAdapter reaches the fragment through downloadNewOrders when the
 * dates or store change, and each resume triggers downloadOnResume. countOrders turns a loaded
 * list into the count, total and currency passed to mListener.
 */
package com.melvabex.orderalert.woocommerce.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvabex.orderalert.library.fragments.AStreamFragment;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.BaseOrders;
import com.melvabex.orderalert.library.model.Currency;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.utils.Filter;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.woocommerce.OrderAlertApp;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.activities.OrderDetailActivity;
import com.melvabex.orderalert.woocommerce.adapters.OrdersAdapter;
import com.melvabex.orderalert.woocommerce.client.ApiClient;
import com.melvabex.orderalert.woocommerce.loaders.OrdersLoader;
import com.melvabex.orderalert.woocommerce.utils.DateHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Order stream. Orders load through loader LOADER_ORDERS, and the count and total are reported
 * to the listener.
 */
public class StreamFragment extends AStreamFragment {


  /**
   * Factory that packs the date name, filter, order id and store-changed flag into the arguments
   * via getArgs; MainPagerAdapter creates the page this way.
   */
  public static StreamFragment newInstance(String dateName, Filter filter, String orderId, boolean storeChanged) {
    StreamFragment fragment = new StreamFragment();
    fragment.setArguments(getArgs(dateName, filter, orderId, storeChanged));
    return fragment;
  }

  @Override
  protected void startOrderDetailActivity(BaseOrder baseOrder) {
    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
    intent.putExtra(OrderDetailActivity.EXTRA_ORDER, baseOrder);
    startActivity(intent);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Every resume, including the first, calls downloadOnResume; the first resume also clears
    // mFirstOnResume.
    if (mFirstOnResume) {
      mFirstOnResume = false;
    }
    downloadOnResume(null);

  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_stream, container, false);

    // The adapter is created over the shared mOrders list and the current date name before
    // initializeBody lays out the body around v.
    mOrdersAdapter = new OrdersAdapter(getActivity(), mOrders, mDateName);
    return initializeBody(v);
  }

  @Override
  public Loader<Response<BaseOrders>> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case LOADER_ORDERS:
        setShowOrdersProgressLoading();
        // A forced loader is built only when the args carry ARG_FORCE_DOWNLOAD set to true, as
        // onRefresh supplies. Loads started without args fall through to the unforced path.
        if (args != null && args.getBoolean(ARG_FORCE_DOWNLOAD)) {
          return new OrdersLoader(getActivity(), mUpdatedAtMin, mUpdatedAtMax, true);
        }
        // When canCallForceDownload allows it and a context is present, a forced request for the
        // same range also goes to the server. The loader returned below stays unforced either way.
        if (canCallForceDownload() && getContext() != null) {
          // fire-and-forget request; the response is not used here
          ApiClient.getApiInterface().getOrders(OrderAlertApp.PLATFORM, getAccessToken(), mUpdatedAtMin, mUpdatedAtMax, true, false)
                  .enqueue(new Callback<Response<BaseOrders>>() {
                    @Override
                    public void onResponse(Call<Response<BaseOrders>> call, retrofit2.Response<Response<BaseOrders>> response) {
                    }

                    @Override
                    public void onFailure(Call<Response<BaseOrders>> call, Throwable t) {
                    }
                  });
        }
        return new OrdersLoader(getActivity(), mUpdatedAtMin, mUpdatedAtMax, false);
      default:
        // Other loader ids get no loader.
        return null;
    }
  }

  @Override
  public void onRefresh() {
    // ARG_FORCE_DOWNLOAD set to true is what sends onCreateLoader down the forced branch.
    Bundle args = new Bundle();
    args.putBoolean(ARG_FORCE_DOWNLOAD, true);
    // restartLoader drops a load still running under LOADER_ORDERS, so a pull during it is still forced.
    getLoaderManager().restartLoader(LOADER_ORDERS, args, this);
  }

  @Override
  public void downloadNewOrders(Filter filter, String date, boolean first, boolean storeChanged) {
    setFilter(filter);
    // The adapter exists only after onCreateView, so a call before then just sets the filter and
    // downloads.
    if (mOrdersAdapter != null) {
      mOrdersAdapter.setDateName(mDateName);
    }
    downloadOrders(first, storeChanged, null);
  }

  @Override
  protected void countOrders(List<BaseOrder> baseOrders, boolean refresh) {
    // Count and total stay at -1 when the list is null, which tells the listener there is no data.
    int count = -1;
    float total = -1;
    Currency currency = null;
    Currency listCurrency = null;
    // This is read before the null check, so the current store must have shop info even when there
    // are no orders.
    Currency storeCurrency = StoreManager.get().getCurrentStore(getActivity()).getShopInfo().currency;

    if (baseOrders != null) {
      count = baseOrders.size();
      total = 0;
      currency = storeCurrency;

      boolean sameCurrency = true;
      // The display currency is the store's unless its id is 0, in which case it is the first
      // order's. An empty list keeps the store currency and sums to 0.
      if (count > 0) {
        listCurrency = baseOrders.get(0).order.price.currency;
        currency = storeCurrency.id != 0 ? storeCurrency : listCurrency;
      }

      for (BaseOrder baseOrder : baseOrders) {
        // Mixed currencies are detected by comparing each order's currency id with both the first
        // order's and the chosen one.
        if ((listCurrency != null && listCurrency.id != baseOrder.order.price.currency.id) || (currency != null && currency.id != baseOrder.order.price.currency.id)) {
          sameCurrency = false;
        }
        // Orders created before mUpdatedAtMin, or with status cancelled, refunded or failed, are
        // neither counted nor summed. For example, three orders in one currency paid 10, 20 and a
        // cancelled 5 give count 2 and total 30.
        if (DateHelper.stringToDate(mUpdatedAtMin, DateHelper.PARAM_FULL_DATE_PATTERN).after(baseOrder.order.created) ||
            (baseOrder.status.status != null && (baseOrder.status.status.equals("cancelled") || baseOrder.status.status.equals("refunded") || baseOrder.status.status.equals("failed")))) {
          count--;
        }
        else {
          total += baseOrder.order.price.price;
        }
      }
      // With mixed currencies the count stands but the total becomes -1, so no sum across
      // currencies is reported.
      if (!sameCurrency) {
        total = -1;
      }
    }
    mListener.onOrdersCount(count, total, currency, refresh);
  }

  @Override
  protected LoaderManager.LoaderCallbacks getLoaderCallback() {
    // The fragment implements the loader callbacks itself, so onCreateLoader above serves the base
    // class's loads.
    return this;
  }
}
