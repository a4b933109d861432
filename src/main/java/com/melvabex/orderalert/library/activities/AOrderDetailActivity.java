/*
 * Abstract base for order detail screens. Back and toolbar up both go through onBackPressed, which
 * on Lollipop and later drops the shared element enter transition and fades out. A subclass may
 * build a receiver with createNotificationReceiver; it is registered for local notification
 * broadcasts only while the screen is resumed. It shows an in-app notification and sets two static
 * flags. Phone and email actions ask for confirmation in a ViewDialog before opening the dialer or
 * an email chooser.
 */
package com.melvabex.orderalert.library.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.firebase.MyFirebaseMessagingService;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.utils.notifications.InAppNotification;
import com.melvabex.orderalert.library.views.ViewDialog;

public abstract class AOrderDetailActivity extends ABaseActivity {

    protected static final String TAG = "OrderDetailActivity";

    public static final String EXTRA_ORDER = "Order";

    /**
     * Static flags that this class only ever sets to true, when an in-app order notification is
     * shown while this screen is open.
     */
    public static boolean sTempDisableOrderTransitions = false;
    public static boolean sShowOrdersProgressLoading = false;

    /**
     * Stays null unless createNotificationReceiver runs, which must happen before onResume for the
     * receiver to be registered.
     */
    protected BroadcastReceiver mNotificationReceiver = null;

    @Override
    public void onBackPressed() {

        // Android 5.0 & higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Disable shared element transition on exit
            this.getWindow().setSharedElementEnterTransition(null);

            // Fade out
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            this.finish();

        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // This allows us to catch the finish when toolbar back / up button is pressed
        this.onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered in onResume and unregistered in onPause, so only a screen in the foreground
        // reacts to notifications.
        if (mNotificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                    new IntentFilter(MyFirebaseMessagingService.NOTIFICATION_EVENT));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mNotificationReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(mNotificationReceiver);
        }
    }

    /**
     * order type is passed from notification
     */
    protected void createNotificationReceiver() {

        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String title = intent.getStringExtra(MyFirebaseMessagingService.EXTRA_NOTIFICATION_TITLE);
                String message = intent.getStringExtra(MyFirebaseMessagingService.EXTRA_NOTIFICATION_MESSAGE);
                String orderType = intent.getStringExtra(MyFirebaseMessagingService.EXTRA_NOTIFICATION_DATA_TYPE_KEY);

                // Broadcasts without an order type are ignored, and the flags stay unchanged.
                if (orderType != null) {
                    new InAppNotification(context, AOrderDetailActivity.this, orderType).show(title, message);
                    sTempDisableOrderTransitions = true;
                    sShowOrdersProgressLoading = true;
                }
            }
        };
    }

    protected void callPhoneNumber(final String phoneNumber) {

        ViewDialog dialog = new ViewDialog(this);
        dialog.setIcon(R.drawable.ic_call);
        dialog.setTitle(getString(R.string.call_phone_number_title, phoneNumber));
        dialog.setMessage(getString(R.string.call_phone_number_message));
        dialog.showOkButton(true);
        dialog.showCancelButton(true);
        dialog.show();

        // The dialer opens only after OK; ACTION_DIAL fills in the number without placing the
        // call.
        dialog.setOnOkClickListener(confirmDialog -> {
            confirmDialog.getAlertDialog().dismiss();
            startCallIntent(phoneNumber);
        });
    }

    private void startCallIntent(final String phoneNumber) {

        // fromParts builds a tel: URI from the raw number.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));

        startActivity(intent);
    }

    protected void sendEmail(final String emailAddress) {

        ViewDialog dialog = new ViewDialog(this);
        dialog.setIcon(R.drawable.ic_mailbox);
        dialog.setTitle(getString(R.string.send_email_title, emailAddress));
        dialog.setMessage(getString(R.string.send_email_message));
        dialog.showOkButton(true);
        dialog.showCancelButton(true);
        dialog.show();


        dialog.setOnOkClickListener(confirmDialog -> {

            confirmDialog.getAlertDialog().dismiss();
            startEmailIntent(emailAddress);
        });
    }

    private void startEmailIntent(String emailAddress) {

        // Uses a mailto URI plus EXTRA_EMAIL with an empty subject and body, shown through a
        // chooser titled with the address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        this.startActivity(Intent.createChooser(intent, getString(R.string.send_email_title, emailAddress)));
    }

    protected abstract void bindOrderToView(BaseOrder order);
}
