/*
 * Lets the user switch Do Not Disturb on or off, pick its start and end times, and register that
 * choice with the server for this device's messaging token. onCreate fills the views from default
 * preferences. Each switch toggle or confirmed time pick goes through onDndChanged, which converts
 * the times to UTC and enqueues the update request. Preferences are rewritten only when the server
 * answers with success, so a failed update leaves the stored values as they were while the screen
 * keeps showing the new ones. onResume separately warns when system notifications are off for the
 * app.
 */
package com.melvabex.orderalert.library.activities;

import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.utils.PreferenceManager;

import es.dmoral.toasty.Toasty;

import io.sentry.Sentry;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class ADndActivity extends ABaseActivity implements CompoundButton.OnCheckedChangeListener {
    protected static final String TAG = "DndActivity";

    /**
     * Guard for onDndChanged, set by the first switch toggle or time-field tap and never cleared,
     * so it is false only until the user interacts.
     */
    private boolean mChanged = false;
    private SwitchCompat mDndSwitch;
    private LinearLayout mDndDatesBox;
    private EditText mDndFrom;
    private EditText mDndTo;

    private LinearLayout mNotificationsDisabledBox;
    private TextView mNotificationsDisabledSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dnd);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.do_not_disturb);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Activity items
        mDndSwitch = findViewById(R.id.dnd_switch);
        mDndDatesBox = findViewById(R.id.dnd_dates_box);
        mDndFrom = findViewById(R.id.dnd_from);
        mDndTo = findViewById(R.id.dnd_to);

        mNotificationsDisabledBox = findViewById(R.id.notifications_disabled_box);
        mNotificationsDisabledSettings = findViewById(R.id.notifications_disabled_settings);

        // on/off switch
        mDndSwitch.setChecked(getDndState());
        enableDatesBox(mDndSwitch.isChecked());
        mDndSwitch.setOnCheckedChangeListener(this);

        // from
        mDndFrom.setText(getDndFrom());
        mDndFrom.setOnClickListener(v -> showTimePicker(mDndFrom));

        // to
        mDndTo.setText(getDndTo());
        mDndTo.setOnClickListener(v -> showTimePicker(mDndTo));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The notice is hidden and shown through alpha rather than View visibility, so the box
        // keeps its layout space either way; the shake plays on every resume while notifications
        // are off.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            // Show the notice that Do Not Disturb has no effect while notifications are disabled
            mNotificationsDisabledBox.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            mNotificationsDisabledBox.setAlpha(1);
        }
        else {
            mNotificationsDisabledBox.setAlpha(0);
        }

        // Re-set on every resume, replacing the previous listener.
        mNotificationsDisabledSettings.setOnClickListener(v -> {
            AOrderAlertApplication.startAppDetailsSettingsIntent(this);
        });
    }

    /**
     * Every toggle sends a request; turning the switch off sends "off" for both times and hides
     * the times box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mChanged = true;
        enableDatesBox(isChecked);
        onDndChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void onDndChanged() {
        if (mChanged) {
            String from = null;
            String to = null;

            if (mDndSwitch.isChecked()) {
                // The times are parsed in the device zone on today's date and formatted in UTC,
                // so today's zone offset applies. With a UTC+2 default zone, "22:00" is sent as
                // "20:00".
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                SimpleDateFormat dayAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                // The trailing space in the day pattern lets day + "22:00" match the yyyy-MM-dd
                // HH:mm pattern.
                String day = new SimpleDateFormat("yyyy-MM-dd ", Locale.getDefault()).format(new Date());
                Date d1 = null;
                Date d2 = null;
                // If either text fails to parse, both from and to stay null and the request is
                // still sent with those nulls.
                try {
                    d1 = dayAndTime.parse(day + mDndFrom.getText().toString());
                    d2 = dayAndTime.parse(day + mDndTo.getText().toString());

                    // Convert Date to UTC format
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    from = sdf.format(d1);
                    to = sdf.format(d2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                from = "off";
                to = "off";
            }

            // The token comes from getFcmToken and may be null; the response is handled
            // asynchronously in enqueueDndCall.
            enqueueDndCall(AOrderAlertApplication.getInstance()
                    .getApiInterface()
                    .updateDeviceDnd(getFcmToken(), from, to));
        }
    }

    /**
     * On success it saves the switch and both texts as they are when the response arrives, not as
     * they were when the request was made. An unsuccessful HTTP status, a null body or a false
     * success flag is reported to Sentry with the same warning toast, and network failures in
     * onFailure show that toast too.
     */
    private void enqueueDndCall(Call<Response<String>> call) {
        call.enqueue(new Callback<Response<String>>() {
            @Override
            public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                if (response.isSuccessful()) {
                    Response resp = response.body();
                    if (resp != null && resp.success) {
                        // save DND preferences
                        saveDndState(mDndSwitch.isChecked());
                        saveDndFrom(mDndFrom.getText().toString());
                        saveDndTo(mDndTo.getText().toString());
                    }
                    else {
                        Sentry.capture("OA Error in update Dnd: " + response.toString());
                        Toasty.warning(ADndActivity.this, getString(R.string.dnd_error)).show();
                    }
                } else {
                    Sentry.capture("Error in update Dnd: " + response.toString());
                    Toasty.warning(ADndActivity.this, getString(R.string.dnd_error)).show();
                }
            }

            @Override
            public void onFailure(Call<Response<String>> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
                Sentry.capture(t);
                Toasty.warning(ADndActivity.this, getString(R.string.dnd_error)).show();
            }
        });
    }

    /**
     * Opens a 24-hour picker seeded from the field's "H:mm" text; text without exactly two
     * colon-separated parts is only logged and no picker appears. mChanged is set on the tap
     * itself, even if the picker is then cancelled.
     */
    private void showTimePicker(EditText time) {
        mChanged = true;
        String t = time.getText().toString();
        StringTokenizer tk = new StringTokenizer(t, ":");

        if (tk.countTokens() == 2) {
            int h = Integer.valueOf(tk.nextToken());
            int m = Integer.valueOf(tk.nextToken());

            TimePickerDialog dialog = new TimePickerDialog(this,
                    R.style.TimePickerDialogTheme, (view, hourOfDay, minute) -> {
                        // Only minutes are zero-padded, so 7:05 becomes "7:05" and 22:30 stays
                        // "22:30", matching the "6:00" default.
                        time.setText(minute < 10 ? hourOfDay + ":0" + minute : hourOfDay + ":" + minute);
                        onDndChanged();
                    }, h, m, true);
            dialog.show();
            // Styling runs after show() so that the dialog's views exist to be looked up.
            colorizeTimePicker(dialog);
        } else {
            Log.e(TAG, "Bad Time Format!");
        }
    }

    private void enableDatesBox(boolean enable) {
        if (enable) {
            mDndDatesBox.setVisibility(View.VISIBLE);
        } else {
            mDndDatesBox.setVisibility(View.GONE);
        }
    }

    /**
     * Colors the title, the title divider and the number picker dividers of the time picker dialog.
     */
    private void colorizeTimePicker(TimePickerDialog timePickerDialog) {
        // These are framework-internal view names; a name the system lacks yields id 0, and the
        // null checks below cover views that are not found.
        Resources systemResources = Resources.getSystem();
        int hourNumberPickerId = systemResources.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = systemResources.getIdentifier("minute", "id", "android");
        int titleId = systemResources.getIdentifier("alertTitle", "id", "android");
        int titleDividerId = systemResources.getIdentifier("titleDivider", "id", "android");

        Window window = timePickerDialog.getWindow();
        if (window != null) {
            TextView titleView = window.getDecorView().findViewById(titleId);
            View titleDivider = window.getDecorView().findViewById(titleDividerId);

            if (titleView != null) {
                titleView.setTextColor(ContextCompat.getColor(this, R.color.dnd_title));
            }

            if (titleDivider != null) {
                titleDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.dnd_time_picker_accent));
            }
        }

        NumberPicker hourNumberPicker = timePickerDialog.findViewById(hourNumberPickerId);
        NumberPicker minuteNumberPicker = timePickerDialog.findViewById(minuteNumberPickerId);

        setDividerColor(hourNumberPicker);
        setDividerColor(minuteNumberPicker);
    }

    /**
     * Hack to change the selection divider color through reflection.
     */
    private void setDividerColor(NumberPicker picker) {
        // Writes a new ColorDrawable into NumberPicker's private mSelectionDivider field through
        // reflection, once per child of the picker; a missing field or access error is only logged
        // as a warning, and a null picker is ignored.
        if (picker == null)
            return;

        final int count = picker.getChildCount();

        for (int i = 0; i < count; i++) {
            try {
                Field dividerField = picker.getClass().getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.dnd_time_picker_accent));
                dividerField.set(picker, colorDrawable);
                picker.invalidate();
            } catch (Exception e) {
                Log.w("setDividerColor", e);
            }
        }
    }

    /**
     * The stored times are the "H:mm" texts from the fields, not the UTC values sent to the
     * server; defaults are "22:00" and "6:00", and the switch defaults to off.
     */
    protected String getDndFrom() {
        return PreferenceManager.getAppDefaultPreferences(this).getString(
                getString(R.string.pk_dnd_from),
                "22:00");
    }

    protected void saveDndFrom(String from) {
        PreferenceManager.getAppDefaultPreferences(this).edit().putString(
                getString(R.string.pk_dnd_from),
                from).apply();
    }

    protected String getDndTo() {
        return PreferenceManager.getAppDefaultPreferences(this).getString(
                getString(R.string.pk_dnd_to),
                "6:00");
    }

    protected void saveDndTo(String to) {
        PreferenceManager.getAppDefaultPreferences(this).edit().putString(
                getString(R.string.pk_dnd_to),
                to).apply();
    }

    protected boolean getDndState() {
        return PreferenceManager.getAppDefaultPreferences(this).getBoolean(
                getString(R.string.pk_dnd),
                false);
    }

    protected void saveDndState(boolean on) {
        PreferenceManager.getAppDefaultPreferences(this).edit().putBoolean(
                getString(R.string.pk_dnd),
                on).apply();
    }

}
