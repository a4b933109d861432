/*
 * Supplies a single-page ViewPager whose only tab is the order stream, and passes date and store
 * changes on to that page. getItem creates the StreamFragment and keeps it, and setArgs uses the
 * kept fragment to start a new download.
 */
package com.melvabex.orderalert.woocommerce.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melvabex.orderalert.library.adapters.AMainPagerAdapter;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.fragments.StreamFragment;

public class MainPagerAdapter extends AMainPagerAdapter {

  private static final int PAGE_COUNT = 1;

  private StreamFragment mStreamFragment;

  /**
   * Titles are indexed by page position. The array's length follows PAGE_COUNT, so the one entry
   * set in the constructor covers every position that getCount allows.
   */
  private String[] mTabTitles = new String[PAGE_COUNT];

  public MainPagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    mContext = context;
    mTabTitles[0] = mContext.getString(R.string.stream_title);
  }

  @Override
  public final void setArgs(String dateName, String updatedAtMin, boolean storeChanged) {
    saveDates(dateName, updatedAtMin);
    // Before getItem has run there is no fragment, so only the dates are saved. A download starts
    // only when the date differs from getDate() or the store has changed; the same date on the
    // same store does nothing.
    if (mStreamFragment != null && (!updatedAtMin.equals(getDate()) || storeChanged)) {
      setDate(updatedAtMin);
      mStreamFragment.downloadNewOrders(mFilter, null, true, storeChanged);
    }
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0:
        mStreamFragment = StreamFragment.newInstance(mTabTitles[0], mFilter, getOrderId(), isStoreChanged());
        return mStreamFragment;
      default:
        return null;
    }

  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mTabTitles[position];
  }

  @Override
  public int getCount() {
    return PAGE_COUNT;
  }
}
