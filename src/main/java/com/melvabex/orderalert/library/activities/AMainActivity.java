/*
 * Abstract base for the main order screen. It wires the toolbar menu's snooze and date-picker
 * icons, the drawer toggle, the tab pager adapter and the info bar. Snooze is kept in default
 * preferences as an active flag and an end time. A CountDownTimer shows the time left in the
 * snooze dialog title and clears the stored state when it finishes. onStart restarts the timer
 * from the stored end time and onStop cancels it. A snooze choice first calls the API through
 * enqueueSnoozeCall, and local state changes only after a successful response.
 */
package com.melvabex.orderalert.library.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.adapters.AMainPagerAdapter;
import com.melvabex.orderalert.library.adapters.DialogListAdapter;
import com.melvabex.orderalert.library.firebase.MyFirebaseMessagingService;
import com.melvabex.orderalert.library.fragments.ANavigationDrawerFragment;
import com.melvabex.orderalert.library.model.Currency;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.utils.DialogListItem;
import com.melvabex.orderalert.library.utils.BaseDateHelper;
import com.melvabex.orderalert.library.utils.BaseOrderUtils;
import com.melvabex.orderalert.library.utils.IconHelper;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.views.ListDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Subclasses set the protected view, drawer and adapter fields. Several of them (mDrawerToggle,
 * mDrawerLayout, mAdapter, mNavigationDrawerFragment, mTotalCount, mTotalPrice, mInfoBarProgress)
 * are used without null checks. Only mInfoBarOrder and mInfoBarText are optional.
 */
public abstract class AMainActivity extends ABaseActivity {

    protected static final String TAG = "MainActivity";

    // Back button
    private boolean mDoubleBackToExit = false;
    private long mLastBackPress = 0;
    private boolean mCanExit = false;

    // Toolbar
    protected Toolbar mToolbar;
    protected TextView mSnoozeIcon;
    protected TextView mDatePickerIcon;

    // Tabs
    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;
    protected AMainPagerAdapter mAdapter;

    protected ProgressBar mInfoBarProgress;
    protected TextView mTotalCount;
    protected TextView mTotalPrice;
    protected ImageView mInfoBarOrder;
    protected TextView mInfoBarText;

    // Drawer
    protected ANavigationDrawerFragment mNavigationDrawerFragment;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;

    // Notifications
    private ListDialog mSnoozeListDialog = null;
    /**
     * Rebuilt on each snooze click. The turn-off entry is last and exists only while snooze is
     * active, which onFinish relies on when it removes the last entry.
     */
    private ArrayList<DialogListItem> mSnoozeList;
    private CountDownTimer mSnoozeCountDownTimer = null;
    /**
     * Set true on the first tick rather than at start, and false on finish or cancel. onStart and
     * onSnoozeClick check it so they don't start a second timer while one is ticking.
     */
    private boolean mIsCdtSnoozeRunning = false;

    // Dates
    private ListDialog mDatePickerListDialog = null;
    private ArrayList<DialogListItem> mDatePickerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets content draw behind the status bar and colours the bar. The translucent flag must
        // be cleared and the draw-backgrounds flag set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
        }
    }

    @Override
    public void onBackPressed() {

        // Second press within the window: super finishes the activity.
        if (mDoubleBackToExit) {
            super.onBackPressed();
            return;
        }

        mDoubleBackToExit = true;

        Toasty.info(this, getString(R.string.exit_text), Toast.LENGTH_SHORT).show();

        // Resets the flag after 2000 ms. For example, a press at 0 s shows the toast, a press at
        // 1.5 s exits, and a press at 2.5 s would only show the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoubleBackToExit = false;
            }
        }, 2000);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer is opened here only for the home item that the toggle consumed, unless the
        // toggle has just closed it. Every other item falls through to super.
        if (mDrawerToggle.onOptionsItemSelected(item) && item.getItemId() == android.R.id.home) {

            // Opens the drawer only when it isn't already showing, so a visible drawer is left as
            // it is.
            if (!mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Brings the toggle's indicator in line with the restored drawer state; mDrawerToggle must
        // already be set by the subclass at this point.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clear all notification when user checks app
        NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nMgr != null) {
            // Removes every notification this app has posted as soon as the main screen is in
            // front.
            nMgr.cancelAll();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStart starts the countdown again from the stored end time.
        cancelSnoozeCountDownTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the countdown only if stored snooze is on and no timer is ticking. For example,
        // an end time 90,000 ms ahead gives a 90-second timer. An end time already passed clears
        // the flag and end time instead.
        if (!mIsCdtSnoozeRunning && this.getSnoozeState()) {

            long miliseconds = this.getSnoozeTo() - System.currentTimeMillis();

            if (miliseconds > 0) {
                startSnoozeCountDownTimer(miliseconds);
            } else {
                this.saveSnoozeState(false);
                this.saveSnoozeTo(0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Both menu items get custom action views, so their clicks go to the icon listeners below
        // rather than to onOptionsItemSelected.
        this.getMenuInflater().inflate(R.menu.main, menu);

        // SNOOZE & DATE ICONS
        final LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {

            final View snoozeView = inflater.inflate(R.layout.menu_snooze, null);
            final View datePickerView = inflater.inflate(R.layout.menu_date_picker, null);

            menu.findItem(R.id.menu_snooze).setActionView(snoozeView);
            menu.findItem(R.id.menu_date_picker).setActionView(datePickerView);

            mSnoozeIcon = snoozeView.findViewById(R.id.menu_icon_snooze);
            mDatePickerIcon = datePickerView.findViewById(R.id.menu_icon_date_picker);

            IconHelper.setIcon(mSnoozeIcon, "e907");
            IconHelper.setIcon(mDatePickerIcon, "e90a");

            // Shows the stored snooze state on the freshly inflated icon each time the menu is
            // built.
            this.toggleSnoozeIcon(this.getSnoozeState());

            mSnoozeIcon.setOnClickListener(view -> onSnoozeClick());

            mDatePickerIcon.setOnClickListener(view -> onDatePickerClick());
        }

        // Return true so that the menu is displayed in the Toolbar
        return true;
    }

    /**
     * Switches store and sets order redirect from notification extras
     *
     * @param intent intent carrying the notification extras
     */
    protected void processIntent(Intent intent) {

        // The store id arrives as a string. A non-numeric value only prints the stack trace and
        // leaves both the store and the adapter unchanged.
        String eshopId = intent.getStringExtra(MyFirebaseMessagingService.EXTRA_NOTIFICATION_DATA_ESHOP_ID);

        if (eshopId != null) {
            try {
                int id = Integer.valueOf(eshopId);
                boolean storeChanged = mNavigationDrawerFragment.switchStoreFromNotification(id);
                // Tells the adapter whether the drawer actually switched store.
                mAdapter.setStoreChanged(storeChanged);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Order to open
        String orderId = intent.getStringExtra(MyFirebaseMessagingService.EXTRA_NOTIFICATION_DATA_ORDER_ID);

        if (orderId != null) {
            // The order id is handed to the adapter for a redirect, independently of whether a
            // store id was present.
            mAdapter.setRedirectToOrderDetail(orderId);
        }
    }

    /**
     * Set date from saved Preferences and return it
     */
    protected String setInitialDate() {

        // The stored key defaults to "today".
        String pkDate = PreferenceManager.getAppDefaultPreferences(this)
                .getString(getString(R.string.pk_date), "today");
        String date;
        // getIdentifier returns 0 when no string named "date_picker_<key>" exists. For example,
        // "today" resolves to date_picker_today, while any other key falls back to the saved
        // pk_date_name text.
        int labelId = this.getResources().getIdentifier("date_picker_" + pkDate, "string", this.getPackageName());

        if (labelId == 0) { // fixed custom date name
            date = PreferenceManager.getAppDefaultPreferences(this)
                    .getString(getString(R.string.pk_date_name), getString(R.string.date_picker_today));
        } else { // date_picker.xml
            date = getString(labelId);
        }

        // Set subtitle & date name for adapter
        if (mInfoBarText != null) {
            mInfoBarText.setText(getString(R.string.order_created, date));
        }

        // Passes the display name and the key, with the same false flag the date-picker click
        // uses.
        mAdapter.setArgs(date, pkDate, false);

        return date;
    }

    private void onSnoozeClick() {

        // A new dialog is made on every click and replaces the reference the timer callbacks
        // update.
        mSnoozeListDialog = new ListDialog(this);

        // Clear dialogs background (because of shadow)
        Window window = mSnoozeListDialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // Create
        mSnoozeList = new ArrayList<>();

        // Prepare data
        mSnoozeList.add(new DialogListItem(getString(R.string.snooze_20m), "20m"));
        mSnoozeList.add(new DialogListItem(getString(R.string.snooze_1h), "1h"));
        mSnoozeList.add(new DialogListItem(getString(R.string.snooze_2h), "2h"));
        mSnoozeList.add(new DialogListItem(getString(R.string.snooze_4h), "4h"));
        mSnoozeList.add(new DialogListItem(getString(R.string.snooze_8h), "8h"));
        mSnoozeList.add(new DialogListItem(getString(R.string.snooze_24h), "24h"));

        // Only an active snooze gets the turn-off entry. enqueueSnoozeCall sends cancelable items
        // to onSuccessCancelClick instead of starting a timer.
        if (this.getSnoozeState()) {
            mSnoozeList.add(new DialogListItem(getString(R.string.snooze_turn_off), "off", true, true));
        }

        DialogListAdapter adapter = new DialogListAdapter(this, mSnoozeList);

        // Show
        mSnoozeListDialog.show();

        // Snooze active: hide cancel button
        if (this.getSnoozeState()) {
            mSnoozeListDialog.findViewById(R.id.dialog_list_bottom_line).setVisibility(View.GONE);
            mSnoozeListDialog.getCancel().setVisibility(View.GONE);
        }

        // If a timer is ticking, its onTick sets the title. Otherwise, an active snooze with time
        // left starts a timer that fills the title on its first tick. With no snooze, a static
        // title is set, with a notice appended when notifications are disabled.
        if (!mIsCdtSnoozeRunning) {

            if (this.getSnoozeState()) {

                long miliseconds = this.getSnoozeTo() - System.currentTimeMillis();

                if (miliseconds > 0) {
                    this.startSnoozeCountDownTimer(miliseconds);
                }

            } else {

                boolean isEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

                if (isEnabled) {
                    mSnoozeListDialog.setTitle(R.string.snooze_dialog_title);
                } else {
                    String dialogTitle = getString(R.string.snooze_dialog_title) + "\n\n" + getString(R.string.notifications_disabled_title);
                    mSnoozeListDialog.setTitle(dialogTitle);
                }
            }
        }

        mSnoozeListDialog.setListViewAdapter(adapter);

        // Snooze API
        mSnoozeListDialog.setOnItemClickListener(item ->
                enqueueSnoozeCall(
                        AOrderAlertApplication
                                .getInstance()
                                .getApiInterface()
                                .updateDeviceSnooze(getFcmToken(), item.value),
                        item));

        mSnoozeListDialog.setOnCancelClickListener(() -> mSnoozeListDialog.dismiss());
    }

    /**
     * Make a call to API and then decide if cancel or success. Avoids code repetition
     *
     * @param call  snooze API call
     * @param item  selected snooze item
     */
    private void enqueueSnoozeCall(Call<Response<String>> call, DialogListItem item) {

        // A null call does nothing, so the dialog stays open with no message.
        if (call != null) {

            call.enqueue(new Callback<Response<String>>() {

                @Override
                public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> responseRetrofit) {

                    // Both the HTTP status and the body's success flag must hold. Any other
                    // outcome shows a warning and leaves the dialog open so the user can retry.
                    if (responseRetrofit.isSuccessful()) {

                        Response<String> response = responseRetrofit.body();

                        if (response != null && response.success) {

                            // Only the turn-off entry is cancelable; every other item starts a
                            // snooze.
                            if (!item.isCancelable) {
                                AMainActivity.this.onSuccessItemClick(item);
                            } else {
                                AMainActivity.this.onSuccessCancelClick();
                            }

                            mSnoozeListDialog.dismiss();

                        } else {
                            // Unknown error
                            Toasty.warning(AMainActivity.this, getString(R.string.snooze_error)).show();
                        }

                    } else {
                        Toasty.warning(AMainActivity.this, getString(R.string.snooze_error)).show();
                    }
                }

                @Override
                public void onFailure(Call<Response<String>> call, Throwable t) {
                    // String.valueOf turns a null message into the text "null" before logging.
                    Log.e(TAG, String.valueOf(t.getMessage()));
                    Toasty.warning(AMainActivity.this, getString(R.string.snooze_error)).show();
                }
            });
        }
    }

    /**
     * Show & set order date data source
     */
    private void onDatePickerClick() {

        // Rebuilt on each click. A choice only updates the adapter; it calls no API and isn't
        // saved to preferences here.
        mDatePickerListDialog = new ListDialog(this);

        // Clear dialogs background (because of shadow)
        Window window = mDatePickerListDialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // Create
        mDatePickerList = new ArrayList<>();

        // Prepare data
        mDatePickerList.add(new DialogListItem(getString(R.string.date_picker_today), "today", false, false));
        mDatePickerList.add(new DialogListItem(getString(R.string.date_picker_last_24h), "last_24h", false, false));
        mDatePickerList.add(new DialogListItem(getString(R.string.date_picker_last_48h), "last_48h", false, false));
        mDatePickerList.add(new DialogListItem(getString(R.string.date_picker_last_3d), "last_3d", false, false));
        mDatePickerList.add(new DialogListItem(getString(R.string.date_picker_last_7d), "last_7d", false, false));
        DialogListAdapter adapter = new DialogListAdapter(this, mDatePickerList);

        // Show
        mDatePickerListDialog.show();
        mDatePickerListDialog.setTitle(R.string.date_picker_dialog_title);
        mDatePickerListDialog.setListViewAdapter(adapter);

        mDatePickerListDialog.setOnItemClickListener(item -> {
            // Prepare
            String dateValue = item.value;
            String dateName = item.name;

            // The display name and the key, for example "last_24h", go to the adapter together.
            mAdapter.setArgs(dateName, dateValue, false);
            mDatePickerListDialog.dismiss();
        });

        mDatePickerListDialog.setOnCancelClickListener(() -> mDatePickerListDialog.dismiss());
    }

    protected void onSuccessItemClick(DialogListItem item) {

        // The timer starts before the state is stored. If timeMilis is 3,600,000, snoozeTo becomes
        // now plus one hour.
        this.startSnoozeCountDownTimer(item.timeMilis);

        // The end time is persisted so onStart can resume the countdown after the screen has been
        // stopped.
        long snoozeTo = System.currentTimeMillis() + item.timeMilis;
        this.saveSnoozeState(true);
        this.saveSnoozeTo(snoozeTo);
        this.toggleSnoozeIcon(true);
    }

    protected void onSuccessCancelClick() {

        // Stops the timer before clearing the stored state, so onFinish doesn't run afterwards.
        this.cancelSnoozeCountDownTimer();
        this.saveSnoozeState(false);
        this.saveSnoozeTo(0);
        this.toggleSnoozeIcon(false);
    }

    /**
     * -1 marks missing data for the count and the price separately. For example, count 5 and price
     * -1 show "5" and the missing_data text. With anim the values bounce; otherwise the order icon
     * is just made visible.
     */
    protected void setInfoBar(int totalCount, float totalPrice, Currency currency, boolean anim) {

        if (totalCount == -1) {
            mTotalCount.setText(R.string.missing_data);
        } else {
            mTotalCount.setText(String.valueOf(totalCount));
        }

        if (totalPrice == -1) {
            mTotalPrice.setText(R.string.missing_data);
        } else {
            BaseOrderUtils.setPrice(this, mTotalPrice, totalPrice, currency);
        }

        if (anim) {
            mTotalCount.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce_top));

            if (mInfoBarOrder != null) {
                mInfoBarOrder.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce_top));
            }

            mTotalPrice.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce_top));

        } else {
            if (mInfoBarOrder != null) {
                mInfoBarOrder.setVisibility(View.VISIBLE);
            }
        }

        // The progress bar is hidden whichever values arrive.
        mInfoBarProgress.setVisibility(View.GONE);
    }

    /**
     * Swaps between the active and inactive glyph and colour. mSnoozeIcon must already have been
     * set in onCreateOptionsMenu.
     */
    private void toggleSnoozeIcon(boolean isActive) {

        if (isActive) {
            IconHelper.setIcon(mSnoozeIcon, "e928");
            mSnoozeIcon.setTextColor(getResources().getColor(R.color.snooze_on));
        } else {
            IconHelper.setIcon(mSnoozeIcon, "e907");
            mSnoozeIcon.setTextColor(getResources().getColor(R.color.snooze_off));
        }
    }

    private void startSnoozeCountDownTimer(long miliseconds) {

        // Any previous timer is cancelled first, so the field refers to the only live timer.
        this.cancelSnoozeCountDownTimer();

        // Ticks every 100 ms over the given duration.
        mSnoozeCountDownTimer = new CountDownTimer(miliseconds, 100L) {

            public void onTick(long millisUntilFinished) {
                mIsCdtSnoozeRunning = true;

                if (mSnoozeListDialog != null) {
                    // The remaining time is worked out from the stored end time rather than
                    // millisUntilFinished, so the title matches preferences.
                    long diff = AMainActivity.this.getSnoozeTo() - System.currentTimeMillis();
                    String dialogTitleSuffix = BaseDateHelper.getRemainingTimeFromMilis(AMainActivity.this, diff);
                    mSnoozeListDialog.setTitle(R.string.snooze_dialog_title_active, dialogTitleSuffix);
                }
            }

            public void onFinish() {

                mIsCdtSnoozeRunning = false;

                if (mSnoozeListDialog != null) {
                    mSnoozeListDialog.setTitle(R.string.snooze_dialog_title);

                    mSnoozeListDialog.findViewById(R.id.dialog_list_bottom_line).setVisibility(View.VISIBLE);
                    mSnoozeListDialog.getCancel().setVisibility(View.VISIBLE);

                    // While snooze is active the last entry is the turn-off item. Removing it and
                    // refreshing the list leaves only the duration choices once the snooze
                    // expires.
                    mSnoozeList.remove(mSnoozeList.size() - 1);
                    ((ArrayAdapter) mSnoozeListDialog.getListViewAdapter()).notifyDataSetChanged();
                }

                // When the timer runs out, the stored state and the icon return to not snoozed.
                AMainActivity.this.saveSnoozeState(false);
                AMainActivity.this.saveSnoozeTo(0);
                AMainActivity.this.toggleSnoozeIcon(false);
            }

        }.start();
    }

    private void cancelSnoozeCountDownTimer() {

        // The field stays set after cancelling, so a later call cancels the same timer again.
        if (mSnoozeCountDownTimer != null) {
            mIsCdtSnoozeRunning = false;
            mSnoozeCountDownTimer.cancel();
        }
    }

    /**
     * Defaults to false when nothing is stored.
     */
    private boolean getSnoozeState() {
        return PreferenceManager.getAppDefaultPreferences(this).getBoolean(getString(R.string.pk_snooze), false);
    }

    private void saveSnoozeState(boolean state) {
        PreferenceManager.getAppDefaultPreferences(this).edit().putBoolean(getString(R.string.pk_snooze), state).apply();
    }

    /**
     * 0 means no end time is stored.
     */
    private long getSnoozeTo() {
        return PreferenceManager.getAppDefaultPreferences(this).getLong(getString(R.string.pk_snooze_to), 0L);
    }

    private void saveSnoozeTo(long time) {
        PreferenceManager.getAppDefaultPreferences(this).edit().putLong(getString(R.string.pk_snooze_to), time).apply();
    }

    /**
     * Subclasses pass their toolbar and store the result in mDrawerToggle. The two strings are the
     * open and close descriptions for accessibility.
     */
    protected ActionBarDrawerToggle setupDrawerToggle(Toolbar toolbar) {
        return new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }
}
