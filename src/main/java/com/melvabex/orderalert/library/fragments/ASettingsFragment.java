package com.melvabex.orderalert.library.fragments;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.Response;

import es.dmoral.toasty.Toasty;

import io.sentry.Sentry;

import retrofit2.Call;

/**
 * The change listener is registered only between onResume and onPause, so edits made while the
 * screen is not resumed are not handled here.
 */
public abstract class ASettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Any failure reverts the switch for key and, while the screen is attached, shows a warning:
     * transport error, non-2xx reply, null body or success false.
     */
    protected void enqueueUpdateDeviceCall(Call<Response<String>> call, final String key) {
        call.enqueue(new retrofit2.Callback<Response<String>>() {
            @Override
            public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                if (response.isSuccessful()) {
                    Response<String> body = response.body();
                    if (body == null || !body.success) {
                        revertPreference(key);
                        Sentry.capture("OA Error in update Order Statuses: " + response.toString());
                        if (isAdded()) {
                            Toasty.warning(getActivity(), getString(R.string.device_update_order_statuses_error)).show();
                        }
                    }
                } else {
                    revertPreference(key);
                    Sentry.capture("Error in update Order Statuses: " + response.toString());
                    if (isAdded()) {
                        Toasty.warning(getActivity(), getString(R.string.device_update_order_statuses_error)).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<String>> call, Throwable t) {
                revertPreference(key);
                Sentry.capture(t);
                if (isAdded()) {
                    Toasty.warning(getActivity(), getString(R.string.device_update_order_statuses_error)).show();
                }
            }
        });
    }

    /**
     * The listener is removed while the switch is flipped back, so the revert is not handled as a
     * user change and does not send another update. It is put back only while the screen is
     * resumed, as onResume does. key must name a SwitchPreferenceCompat.
     */
    protected void revertPreference(String key) {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(key);
        switchPreference.setChecked(!switchPreference.isChecked());
        if (isResumed()) {
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    protected String getFcmToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
