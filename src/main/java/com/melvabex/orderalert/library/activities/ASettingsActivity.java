/*
 * Abstract settings base that, on every resume, shows a notice box when the app's notifications
 * are disabled and links it to the system app-details screen. Subclasses call bindViews after
 * setting their layout; fields left null are skipped in onResume.
 */
package com.melvabex.orderalert.library.activities;

import android.support.v4.app.NotificationManagerCompat;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;

abstract public class ASettingsActivity extends ABaseActivity {

    protected static final String TAG = "SettingsActivity";

    // Layout variables
    private LinearLayout mNotificationsDisabledBox;
    private TextView mNotificationsDisabledSettings;

    @Override
    protected void onResume() {
        super.onResume();

        if (mNotificationsDisabledBox != null) {

            boolean isEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

            // Shakes and shows the box on each resume while notifications are off, so coming back
            // from system settings after enabling them hides it.
            if (!isEnabled) {
                mNotificationsDisabledBox.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                mNotificationsDisabledBox.setAlpha(1.0f);
            } else {
                mNotificationsDisabledBox.setAlpha(0.0f);
            }
        }

        if (mNotificationsDisabledSettings != null) {
            mNotificationsDisabledSettings.setOnClickListener(view ->
                    AOrderAlertApplication.startAppDetailsSettingsIntent(this));
        }
    }

    /**
     * Must run after the content view is set. Ids missing from the layout leave the fields null,
     * and onResume then skips them.
     */
    protected void bindViews() {

        // Notifications
        mNotificationsDisabledBox = findViewById(R.id.notifications_disabled_box);
        mNotificationsDisabledSettings = findViewById(R.id.notifications_disabled_settings);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // This allows us to catch the finish when toolbar back / up button is pressed
        this.onBackPressed();
        return true;
    }
}
