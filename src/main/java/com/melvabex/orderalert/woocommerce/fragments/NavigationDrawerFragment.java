/*
 * Fills in the navigation drawer's actions for this app. The base drawer fragment builds the view,
 * and this class adds the version footer. It also maps the settings, do-not-disturb, about and
 * logout entries to this app's screens and API client. Logging out sends the platform, access
 * token and FCM token to the logout endpoint, and names LoginActivity for what follows.
 */
package com.melvabex.orderalert.woocommerce.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvabex.orderalert.library.fragments.ANavigationDrawerFragment;
import com.melvabex.orderalert.library.views.DrawerItemView;
import com.melvabex.orderalert.woocommerce.BuildConfig;
import com.melvabex.orderalert.woocommerce.OrderAlertApp;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.activities.AboutActivity;
import com.melvabex.orderalert.woocommerce.activities.DndActivity;
import com.melvabex.orderalert.woocommerce.activities.LoginActivity;
import com.melvabex.orderalert.woocommerce.activities.SettingsActivity;
import com.melvabex.orderalert.woocommerce.client.ApiClient;

public class NavigationDrawerFragment extends ANavigationDrawerFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The super call comes first. mBody, the drawer body held by the base class, is searched and
    // returned only after it.
    super.onCreateView(inflater, container, savedInstanceState);

    DrawerItemView navFooterAppVersion = mBody.findViewById(R.id.nav_footer_app_version);
    TextView text = navFooterAppVersion.findViewById(R.id.li_nav_text);
    // The footer item's text view shows the build's version name, formatted into the
    // R.string.app_version string.
    text.setText(getString(R.string.app_version, BuildConfig.VERSION_NAME));
    return mBody;
  }

  @Override
  protected void showSettings() {
    startActivity(new Intent(getActivity(), SettingsActivity.class));
  }

  @Override
  protected void showDoNotDisturb() {
    startActivity(new Intent(getActivity(), DndActivity.class));
  }

  @Override
  protected void showAbout() {
    startActivity(new Intent(getActivity(), AboutActivity.class));
  }

  @Override
  protected void logOut() {
    // The logout call is handed to the base class's enqueueLogoutCall rather than executed here,
    // together with the LoginActivity target and a true flag.
    enqueueLogoutCall(ApiClient.getApiInterface().logout(OrderAlertApp.PLATFORM, getAccessToken(), getFcmToken()), LoginActivity.class, true);
  }

  @Override
  protected void deleteAllSharedPreferences() {
    // Only the device preferences are deleted here.
    deleteDeviceSharedPreferences();
  }

  @Override
  protected Intent getLoginActivityIntent() {
    return new Intent(getActivity(), LoginActivity.class);
  }
}
