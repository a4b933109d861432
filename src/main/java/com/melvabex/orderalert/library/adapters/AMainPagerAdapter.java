/*
 * Abstract fragment pager base that keeps the chosen date name, the last and current dates, a
 * store-changed flag and an order id to redirect to. Subclasses receive these through setArgs and
 * store them with saveDates, which also rebuilds mFilter using the full-date pattern. getItem
 * returns null and getCount returns 0 here, so a subclass must override both to show any page.
 */
package com.melvabex.orderalert.library.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvabex.orderalert.library.model.utils.Filter;
import com.melvabex.orderalert.library.utils.BaseDateHelper;

public abstract class AMainPagerAdapter extends FragmentPagerAdapter {

    protected Filter mFilter;
    protected Context mContext;

    private String mOrderId;
    private String mDateName;
    private String mLastDate;
    private String mDate;
    private boolean mStoreChanged;

    public AMainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Nastavi argumenty pre fragmenty
     */
    public abstract void setArgs(String dateName, String date, boolean storeChanged);


    protected void saveDates(String dateName, String date) {
        mDateName = dateName;
        mLastDate = date;
        // mDate takes the incoming date only while it is still null: a first call with date A sets
        // mDate and mLastDate to A, while a second call with B changes mLastDate to B and leaves
        // mDate at A until setDate is called.
        mDate = mDate == null ? mLastDate : mDate;
        mFilter = new Filter(dateName, date, BaseDateHelper.PARAM_FULL_DATE_PATTERN);
    }

    @Override
    public Fragment getItem(int position) {
        // Default with no page; subclasses supply the fragments.
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }


    public String getDateName() {
        return mDateName;
    }

    public void setDateName(String dateName) {
        mDateName = dateName;
    }

    public String getLastDate() {
        return mLastDate;
    }

    public void setLastDate(String lastDate) {
        mLastDate = lastDate;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setRedirectToOrderDetail(String orderId) {
        mOrderId = orderId;
    }

    public boolean isStoreChanged() {
        return mStoreChanged;
    }

    public void setStoreChanged(boolean storeChanged) {
        mStoreChanged = storeChanged;
    }
}
