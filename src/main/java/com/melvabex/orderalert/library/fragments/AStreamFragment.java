/*
 * Abstract fragment that shows a swipe-to-refresh list of orders. initializeBody first fills the
 * list from locally saved orders, and then the orders loader runs. onLoadFinished compares the
 * response with the previously saved orders, flags new and updated orders, attaches returns,
 * notifies the adapter and saves the merged list again. Subclasses supply the loader callbacks,
 * the order counting, the detail screen and notification-driven downloads, and they must assign
 * mOrdersAdapter before initializeBody runs. The static
 * AOrderDetailActivity.sShowOrdersProgressLoading flag is set before each load and cleared when it
 * finishes, which decides whether the overlay shows and whether counts animate. The host activity
 * must implement OnFragmentInteractionListener or onAttach throws.
 */
package com.melvabex.orderalert.library.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.activities.AOrderDetailActivity;
import com.melvabex.orderalert.library.adapters.AOrdersAdapter;
import com.melvabex.orderalert.library.firebase.MyFirebaseMessagingService;
import com.melvabex.orderalert.library.loaders.AOrdersLoader;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.BaseOrders;
import com.melvabex.orderalert.library.model.Currency;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.Return;
import com.melvabex.orderalert.library.model.utils.DataContext;
import com.melvabex.orderalert.library.model.utils.Filter;
import com.melvabex.orderalert.library.utils.BaseDateHelper;
import com.melvabex.orderalert.library.utils.BaseOrderUtils;
import com.melvabex.orderalert.library.utils.BugQrCodeHelper;
import com.melvabex.orderalert.library.utils.ErrorHelper;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.library.utils.notifications.InAppNotification;
import com.melvabex.orderalert.library.utils.wrappers.LinearLayoutManagerWrapper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AStreamFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Response<BaseOrders>> {

    protected static final String TAG = "StreamFragment";

    /**
     * Bundle keys written by getArgs and read back by setArgs into the filter and redirect fields
     * below.
     */
    protected static final String ARG_NAME = "name";
    protected static final String ARG_DATE_NAME = "date_name";
    protected static final String ARG_DATE = "date";
    protected static final String ARG_UPDATED_AT_MIN = "updated_at_min";
    protected static final String ARG_UPDATED_AT_MAX = "updated_at_max";
    protected static final String ARG_ORDER_ID = "order_id";
    protected static final String ARG_FORCE_DOWNLOAD = "force_download";
    protected static final String ARG_STORE_CHANGED = "store_changed";
    protected static final String ARG_RETURNS_DOWNLOAD = "returns_download";

    /**
     * Loader id shared by every initLoader, restartLoader and destroyLoader call here;
     * onLoadFinished casts to AOrdersLoader only when the id matches.
     */
    protected static final int LOADER_ORDERS = 1;

    /**
     * Pull distance in density-independent units; getTotalDragDistance scales it to pixels.
     */
    private static final int CIRCLE_TARGET = 128;

    protected OnFragmentInteractionListener mListener;

    protected String mName;
    protected String mDate;
    protected String mDateName;
    protected String mUpdatedAtMin;
    protected String mUpdatedAtMax;

    /**
     * Order to open once orders arrive; onLoadFinished reads it a single time and then sets it to
     * null, so only the first finished load can open the detail screen.
     */
    private String mRedirectOrderId;

    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    private StickyRecyclerHeadersDecoration mStickyRecyclerHeadersDecoration;
    private ViewGroup mErrorBox;
    private ViewGroup mBugQrCodeBox;
    private ProgressBar mProgressBar;
    private FrameLayout mProgressOverlay;

    protected boolean mFirstOnResume;

    /**
     * Set by downloadOrders and consumed and reset to false in onLoadFinished, but only on the
     * branch where previously saved orders exist.
     */
    protected boolean mForceNotifyDataSetChanged = false;

    /**
     * When true, orders missing from the saved list are not marked isNew, so switching stores does
     * not highlight every order.
     */
    private boolean mStoreChanged; // whether the store was changed

    protected AOrdersAdapter mOrdersAdapter;
    /**
     * Cleared and refilled on each non-empty successful load, then persisted with
     * BaseOrderUtils.saveOrders.
     */
    protected ArrayList<BaseOrder> mOrders = new ArrayList<>();
    /**
     * Replaced only when a response carries a non-empty returns list, so otherwise the previous
     * returns are attached again.
     */
    protected List<Return> mReturns = new ArrayList<>();


    protected abstract LoaderManager.LoaderCallbacks getLoaderCallback();
    protected abstract void countOrders(List<BaseOrder> orders, boolean animate);
    protected abstract void startOrderDetailActivity(BaseOrder order);
    public abstract void downloadNewOrders(Filter filter, String orderId, boolean loadFromSavedState, boolean adjustExistingData);

    protected String getAccessToken() {
        return StoreManager.get().getCurrentStore(getContext()).getAccessTokenString();
    }


    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra(MyFirebaseMessagingService.EXTRA_NOTIFICATION_TITLE);
            String message = intent.getStringExtra(MyFirebaseMessagingService.EXTRA_NOTIFICATION_MESSAGE);
            String orderType = intent.getStringExtra(MyFirebaseMessagingService.EXTRA_NOTIFICATION_DATA_TYPE_KEY);
            String orderId = intent.getStringExtra(MyFirebaseMessagingService.EXTRA_NOTIFICATION_DATA_ORDER_ID);


            // Only notifications carrying a data type react; the in-app banner needs a live view,
            // but the download below runs even without one, using the current date filter and the
            // notified order id, with no saved state and no adjustment of existing data.
            if (orderType != null) {

                if (getView() != null) {
                    InAppNotification notification = new InAppNotification(context, getActivity(), orderType);

                    // show in-app notification message
                    notification.show(title, message);
                }

                // load new orders
                downloadNewOrders(new Filter(mDateName, mDate, BaseDateHelper.PARAM_FULL_DATE_PATTERN), orderId, false, false);

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirstOnResume = true;
        // Global flag, so the first finished load shows the overlay and animates counts.
        AOrderDetailActivity.sShowOrdersProgressLoading = true;
        setArgs();

        // Registered with the activity's local broadcast manager; the matching unregister is in
        // onDestroy, so the receiver lives for the whole fragment lifetime, not just while
        // visible.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNotificationReceiver,
                new IntentFilter(MyFirebaseMessagingService.NOTIFICATION_EVENT));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNotificationReceiver);
    }


    /**
     * initLoader reuses a loader that is still alive under LOADER_ORDERS, in which case args are
     * ignored; setFilter also stores the date choice in preferences.
     */
    public void downloadOnResume(Bundle args) {
        AOrderDetailActivity.sTempDisableOrderTransitions = false;
        setFilter(new Filter(mDateName, mDate, BaseDateHelper.PARAM_FULL_DATE_PATTERN));
        getLoaderManager().initLoader(LOADER_ORDERS, args, getLoaderCallback());
    }

    /**
     * Packs the filter's four date fields, the redirect id and the store-changed flag; a null
     * filter throws here.
     */
    protected static Bundle getArgs(String name, Filter filter, String orderId, boolean storeChanged) {
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_DATE_NAME, filter.getDateName());
        args.putString(ARG_DATE, filter.getDate());
        args.putString(ARG_UPDATED_AT_MIN, filter.getUpdatedAtMin());
        args.putString(ARG_UPDATED_AT_MAX, filter.getUpdatedAtMax());
        args.putString(ARG_ORDER_ID, orderId);
        args.putBoolean(ARG_STORE_CHANGED, storeChanged);
        return args;
    }

    /**
     * With no arguments every field keeps its current value.
     */
    protected void setArgs() {
        if (getArguments() != null) {
            mName = getArguments().getString(ARG_NAME);
            mDateName = getArguments().getString(ARG_DATE_NAME);
            mDate = getArguments().getString(ARG_DATE);
            mUpdatedAtMin = getArguments().getString(ARG_UPDATED_AT_MIN);
            mUpdatedAtMax = getArguments().getString(ARG_UPDATED_AT_MAX);
            mRedirectOrderId = getArguments().getString(ARG_ORDER_ID);
            mStoreChanged = getArguments().getBoolean(ARG_STORE_CHANGED, false);
        }
    }


    /**
     * Only the date name and date are persisted, under pk_date_name and pk_date, as two separate
     * asynchronous edits; the updated-at bounds live only in fields.
     */
    protected void setFilter(Filter filter) {
        mDateName = filter.getDateName();
        mDate = filter.getDate();
        mUpdatedAtMin = filter.getUpdatedAtMin();
        mUpdatedAtMax = filter.getUpdatedAtMax();

        PreferenceManager.getAppDefaultPreferences(getActivity()).edit().putString(
                getString(R.string.pk_date_name), mDateName).apply();
        PreferenceManager.getAppDefaultPreferences(getActivity()).edit().putString(
                getString(R.string.pk_date), mDate).apply();
    }


    /**
     * Wires the list, swipe refresh, overlay, error and QR boxes, then shows saved orders at once
     * so the screen is not empty while the loader runs. The progress bar stays visible until saved
     * orders are found or a load finishes.
     */
    protected View initializeBody(View view) {
        mStickyRecyclerHeadersDecoration = new StickyRecyclerHeadersDecoration(mOrdersAdapter);

        // Set up SwipeRefreshLayout
        mSwipeRefresh = view.findViewById(R.id.stream_refresh);
        mSwipeRefresh.setDistanceToTriggerSync(getTotalDragDistance());
        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeRefresh.setColorSchemeResources(R.color.swipe_refresh_icon);
        mSwipeRefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_background);

        mRecyclerView = view.findViewById(R.id.stream_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
        mRecyclerView.addItemDecoration(mStickyRecyclerHeadersDecoration);

        mProgressOverlay = view.findViewById(R.id.stream_progress_overlay);
        mErrorBox = view.findViewById(R.id.error_box);
        mProgressBar = view.findViewById(R.id.stream_progress);
        mProgressBar.setVisibility(View.VISIBLE);
        mBugQrCodeBox = view.findViewById(R.id.bug_qr_code_box);

        mRecyclerView.setAdapter(mOrdersAdapter);

        // load orders from saved data
        List<BaseOrder> savedOrders = BaseOrderUtils.getOrders(getActivity());
        // Saved orders lose their isNew highlight and are written back, so the highlight is
        // cleared in storage too.
        if (savedOrders != null) {
            mProgressBar.setVisibility(View.GONE);

            for (int i = 0; i < savedOrders.size(); i++) {
                savedOrders.get(i).isNew = false;
            }
            mOrders.clear();
            mOrders.addAll(savedOrders);
            mOrdersAdapter.notifyDataSetChanged();

            // update saved orders
            BaseOrderUtils.saveOrders(getActivity(), mOrders);
        }

        // The retry button clears the error box and starts a load through refresh.
        mErrorBox.findViewById(R.id.error_try_again).setOnClickListener(v -> refresh());

        return view;
    }

    /**
     * restartLoader drops any running loader with the same id and starts a new one with args,
     * unlike refresh and downloadOnResume.
     */
    public void downloadOrders(boolean forceNotifyDataSetChanged, boolean storeChanged, Bundle args) {
        mForceNotifyDataSetChanged = forceNotifyDataSetChanged;
        mStoreChanged = storeChanged;
        AOrderDetailActivity.sShowOrdersProgressLoading = true;
        getLoaderManager().restartLoader(LOADER_ORDERS, args, getLoaderCallback());
    }


    /**
     * initLoader with null args starts a new load because onLoadFinished destroys the loader after
     * each delivery.
     */
    protected void refresh() {
        mErrorBox.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_ORDERS, null, getLoaderCallback());
    }

    /**
     * Shows the progress overlay while orders are loading and hides the bug QR code.
     */
    protected void setShowOrdersProgressLoading() {
        // The overlay appears only while the global flag is set, but the bug QR code is hidden
        // either way.
        if (AOrderDetailActivity.sShowOrdersProgressLoading) {
            mProgressOverlay.setVisibility(View.VISIBLE);

            // hide visible error box
            if (mErrorBox.getVisibility() == View.VISIBLE) {
                mErrorBox.setVisibility(View.GONE);
            }
        }
        BugQrCodeHelper.hideBugQrCode(mBugQrCodeBox);
    }

    /**
     * Allows a forced download at most once a day and records the time only when it allows one.
     * The stored default is 0, so the first call returns true. For example, last at 10:00
     * yesterday and now at 11:00 today gives 25 hours, more than DAY_IN_MILLIS, so it returns true
     * and stores the new time.
     */
    protected boolean canCallForceDownload() {

        long currentTimeMillis = System.currentTimeMillis();
        long difference = currentTimeMillis - PreferenceManager.getAppDefaultPreferences(getActivity()).getLong(getString(R.string.pk_force_download), 0);

        if (difference > DateUtils.DAY_IN_MILLIS) {
            PreferenceManager.getAppDefaultPreferences(getActivity()).edit().putLong(
                    getString(R.string.pk_force_download), currentTimeMillis).apply();
            return true;
        }
        return false;
    }


    /**
     * Appends every return whose orderId matches order i; calling it twice for the same order adds
     * the returns twice.
     */
    protected void setReturnsToOrder(List<BaseOrder> orders, int i) {
        for (Return r : mReturns) {
            if (r.orderId.equals(orders.get(i).order.id)) {
                orders.get(i).returns.add(r);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Response<BaseOrders>> loader, Response<BaseOrders> data) {

        // Kept in a local because the field is cleared below, yet the merge still needs it to
        // avoid highlighting the redirected order.
        String redirectOrderId = mRedirectOrderId;
        if (redirectOrderId != null) {
            try {
                // Opens the first order whose id matches; an exception is reported to Sentry and
                // does not stop the rest of the update.
                if (data.success && data.data != null) {
                    Iterator<BaseOrder> it = data.data.orders.iterator();

                    while (it.hasNext()) {
                        BaseOrder order = it.next();
                        if (order.order.id.equals(redirectOrderId)) {
                            startOrderDetailActivity(order);
                            break;
                        }
                    }
                }
            }  catch (Exception e) {
                e.printStackTrace();
                Sentry.capture(e);
            }
        }
        mRedirectOrderId = null;

        // The force-download flag comes only from an AOrdersLoader with this id; any other loader
        // counts as not forced.
        boolean forceDownload = loader.getId() != LOADER_ORDERS ? false : ((AOrdersLoader) loader).getForceDownload();
        // Destroying the loader makes the next initLoader start a fresh request instead of
        // redelivering this result.
        getLoaderManager().destroyLoader(loader.getId());
        mSwipeRefresh.setRefreshing(false);
        mProgressOverlay.setVisibility(View.GONE);

        // Read and then cleared, so only this load sees it; it becomes the animate argument to
        // countOrders.
        boolean showProgress = AOrderDetailActivity.sShowOrdersProgressLoading;
        AOrderDetailActivity.sShowOrdersProgressLoading = false;
        BugQrCodeHelper.hideBugQrCode(mBugQrCodeBox);

        // View work runs only while a view exists; onOrdersDownload at the end is called in every
        // case.
        if (getView() != null) {
            mListener.onToolbarTitleSet(mDateName);

            if (data.success && data.data != null) {

                mProgressBar.setVisibility(View.GONE);

                countOrders(data.data.orders, showProgress);

                if (data.data.orders.size() != 0) {

                    mRecyclerView.setVisibility(View.VISIBLE);
                    mErrorBox.setVisibility(View.GONE);

                    if (data.data.returns != null && data.data.returns.size() != 0) {
                        mReturns = data.data.returns;
                    }

                    List<BaseOrder> responseOrders = data.data.orders;
                    List<BaseOrder> previousOrders = BaseOrderUtils.getOrders(getActivity());

                    // Applied to the response with mUpdatedAtMin before the comparison with saved
                    // orders.
                    BaseOrderUtils.splitOrders(responseOrders, mUpdatedAtMin);

                    // -1 means no scroll. A new order sets 0 and an updated one sets its own
                    // index, so the last change in the loop wins; an update at index 2 followed by
                    // a new order at index 5 ends at 0, scrolling to the top.
                    int last = -1;
                    if (previousOrders != null) {

                        mOrders.clear();

                        for (int i = 0; i < responseOrders.size(); i++) {

                            // An order absent from the saved list counts as new, highlighted
                            // unless it is the redirect target or the store just changed.
                            if (!BaseOrderUtils.isOrderSaved(responseOrders.get(i), previousOrders)) { // NEW order

                                if (!responseOrders.get(i).order.id.equals(redirectOrderId) && !mStoreChanged) {
                                    responseOrders.get(i).isNew = true;
                                }
                                mOrdersAdapter.notifyItemInserted(i);
                                Log.d(TAG, "Order created");
                                last = 0;
                            } else {
                                // A changed saved order is highlighted both as new and as updated.
                                if (BaseOrderUtils.isOrderUpdated(responseOrders.get(i), previousOrders)) { // UPDATED order
                                    responseOrders.get(i).isNew = true;
                                    responseOrders.get(i).isUpdated = true;

                                    last = i;
                                    mOrdersAdapter.notifyItemChanged(i);
                                    Log.d(TAG, "Order updated");
                                }
                            }
                            // Runs for every order, changed or not, so returns are attached on
                            // each load.
                            setReturnsToOrder(responseOrders, i);
                        }

                        mOrders.addAll(responseOrders);
                        countOrders(mOrders, showProgress);

                        // A forced download refreshes the whole list after the per-item
                        // notifications.
                        if (forceDownload) {
                            mOrdersAdapter.notifyDataSetChanged();
                        }

                        // fewer orders than before: scroll to top and refresh the whole list
                        if (responseOrders.size() < previousOrders.size()) {
                            mRecyclerView.scrollToPosition(0);
                            mOrdersAdapter.notifyDataSetChanged();
                        }

                        if (last != -1) {
                            // scroll to the position where the last change occurred
                            mRecyclerView.scrollToPosition(last);
                        }

                        // One-shot request from downloadOrders: jump to the top, redraw everything
                        // and rebuild sticky headers, then clear it.
                        if (mForceNotifyDataSetChanged) {
                            mRecyclerView.scrollToPosition(0);
                            mOrdersAdapter.notifyDataSetChanged();
                            mStickyRecyclerHeadersDecoration.invalidateHeaders();
                            mForceNotifyDataSetChanged = false;
                        }

                        // update saved orders
                        BaseOrderUtils.saveOrders(getActivity(), mOrders);

                    } else {
                        // Without saved orders there is nothing to compare, so setNewOrders
                        // handles the whole response and the list redraws in full.
                        mOrders.clear();
                        BaseOrderUtils.setNewOrders(responseOrders);

                        for (int i = 0; i < responseOrders.size(); i++) {
                            setReturnsToOrder(responseOrders, i);
                        }

                        mOrders.addAll(responseOrders);
                        countOrders(mOrders, showProgress);

                        mOrdersAdapter.notifyDataSetChanged();

                        // save orders
                        BaseOrderUtils.saveOrders(getActivity(), mOrders);
                    }

                    // Global flag consumed here: a language change forces one full redraw.
                    if (DataContext.languageChanged) {
                        mOrdersAdapter.notifyDataSetChanged();
                        DataContext.languageChanged = false;
                    }

                } else {
                    // hide recyclerview on empty response
                    mRecyclerView.setVisibility(View.INVISIBLE);

                    countOrders(data.data.orders, showProgress);

                    ErrorHelper.showErrorPage(getContext(), mErrorBox, ErrorHelper.ERR_NO_ORDERS);
                }

            } else {
                // error response
                mRecyclerView.setVisibility(View.INVISIBLE); // hide errorous data
                // On failure the count is reset with null and no animation, and the QR box gets
                // the failed response.
                mProgressBar.setVisibility(View.GONE);
                countOrders(null, false);

                ErrorHelper.showErrorPage(getContext(), mErrorBox, ErrorHelper.ERR_SERVER);
                BugQrCodeHelper.showBugQrCode(getContext(), mBugQrCodeBox, data);
            }
        }

        mListener.onOrdersDownload();
    }

    @Override
    public void onLoaderReset(Loader<Response<BaseOrders>> loader) {
    }


    /**
     * 128 units at density 2.0 gives 256 pixels of pull before a refresh.
     */
    protected int getTotalDragDistance() {
        // Calculate the circle target in pixels
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (CIRCLE_TARGET * metrics.density);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here keeps mListener non-null until onDetach; onLoadFinished calls it
        // without a null check.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Callbacks the host activity implements: toolbar title with the date name, order totals and a
     * signal after every finished load.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);

        void onToolbarTitleSet(String title);

        void onOrdersCount(int count, float total, Currency currency, boolean animate);

        void onOrdersDownload();

    }
}
