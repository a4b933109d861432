/*
 * Shows the app's preference screen. When one of the three order notification switches changes, it
 * tells the server the new setting for this device's FCM token.
 */
package com.melvabex.orderalert.woocommerce.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.melvabex.orderalert.library.fragments.ASettingsFragment;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.client.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends ASettingsFragment {

  /**
   * Android recreates fragments through a public no-argument constructor, so this constructor must
   * stay.
   */
  public SettingsFragment() {
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.app_preferences);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    List<String> keys = new ArrayList<String>() {
      {
        add(getString(R.string.pk_new_orders));
        add(getString(R.string.pk_updated_orders));
        add(getString(R.string.pk_deleted_orders));
      }
    };
    // Changes to any other preference are ignored.
    if (!keys.contains(key)) {
      return;
    }

    // The value is read with a default of true, so a missing value is sent as "true".
    String value = String.valueOf(sharedPreferences.getBoolean(key, true));
    String newOrders = null;
    String updatedOrders = null;
    String deletedOrders = null;
    // The case labels are literals, so the pk_ string resources must hold exactly these keys. Only
    // the changed setting is sent and the other arguments stay null. For example, turning new
    // orders off sends newOrders as "false" and null for the rest.
    switch (key) {
      case "new_orders":
        newOrders = value;
        break;
      case "updated_orders":
        updatedOrders = value;
        break;
      case "deleted_orders":
        deletedOrders = value;
        break;
    }
    enqueueUpdateDeviceCall(ApiClient.getApiInterface().updateDeviceNotifications(getFcmToken(), newOrders, updatedOrders, null, null, deletedOrders), key);
  }

}
