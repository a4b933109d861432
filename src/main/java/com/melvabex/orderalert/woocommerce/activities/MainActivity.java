/*
 * Builds the main screen: the toolbar, the info bar, the navigation drawer, and the order pager
 * with its tabs. The activity then closes if no store is active, or otherwise handles any launch
 * intent that carries extras. Stream fragments call back into it to update the info bar's count,
 * total and title text. They also ask it to run the API client version check after orders are
 * downloaded.
 */
package com.melvabex.orderalert.woocommerce.activities;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.melvabex.orderalert.library.activities.AMainActivity;
import com.melvabex.orderalert.library.fragments.AStreamFragment;
import com.melvabex.orderalert.library.model.Currency;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.adapters.MainPagerAdapter;
import com.melvabex.orderalert.woocommerce.fragments.NavigationDrawerFragment;

public class MainActivity extends AMainActivity implements AStreamFragment.OnFragmentInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_main);

        // Set Toolbar as Actionbar
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.stream_title);
        setSupportActionBar(mToolbar);

        mInfoBarText = findViewById(R.id.infobar_text);
        mTotalCount = findViewById(R.id.infobar_total_count);
        mTotalPrice = findViewById(R.id.infobar_total_price);
        mInfoBarOrder = findViewById(R.id.infobar_image_order);
        mInfoBarProgress = findViewById(R.id.infobar_progress_order);

        // Tints the info bar spinner white. SRC_IN keeps the spinner's own shape and replaces only
        // its color.
        mInfoBarProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.setFocusableInTouchMode(true);

        // Set Hamburger Icon to open Navigation Drawer
        mDrawerToggle = setupDrawerToggle(mToolbar);

        // Set drawer listener to ActionBar toggle
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Set the ViewPager adapter and tab layout
        mAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        // Runs after mAdapter exists and before the adapter is attached to the pager.
        setInitialDate();

        mViewPager = findViewById(R.id.main_pager);
        mViewPager.setAdapter(mAdapter);
        mTabLayout = findViewById(R.id.main_tab_layout);
        // Tabs are taken from the pager's adapter, so the adapter has to be set on the pager
        // first.
        mTabLayout.setupWithViewPager(mViewPager);

        // Setup and initialize drawer
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer fragment receives the drawer layout, the pager and the adapter, so it can
        // only be set up once all three exist.
        mNavigationDrawerFragment.setUp(mDrawerLayout, mViewPager, mAdapter);

        // finish() does not end onCreate, so it returns before an intent with extras is processed.
        if(!StoreManager.get().isStoreActive(this)) {
            finish();
            return;
        }

        // An intent without extras is not processed at all.
        if(getIntent().getExtras() != null) {
            processIntent(getIntent());
        }
    }

    /**
     * Required by the listener interface; it takes no action.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Passes count, total and canChange straight to setInfoBar. Only the currency may be swapped
     * for the current store's currency.
     */
    @Override
    public void onOrdersCount(int count, float total, Currency currency, boolean canChange) {
        // Fall back to the current store's currency when none is given
        if(currency == null)
            setInfoBar(count, total, StoreManager.get().getCurrentStore(this).getShopInfo().currency, canChange);
        else
            setInfoBar(count, total, currency, canChange);
    }

    @Override
    public void onToolbarTitleSet(String title) {
        // The given title is inserted into the order_created string for the info bar.
        mInfoBarText.setText(getString(R.string.order_created, title));
    }

    @Override
    public void onOrdersDownload() {
        // Runs after every orders download. The helper decides whether the dialog is actually
        // shown.
        showApiClientVersionErrorDialogIfNeeded();
    }
}
