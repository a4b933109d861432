package com.melvabex.orderalert.woocommerce.client;

import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.client.ApiInterface;
import com.melvabex.orderalert.woocommerce.OrderAlertApp;

/**
 * Supplies the service interface for this platform.
 */
public class ApiClient extends AApiClient {

  private static final String API_CLIENT_VERSION = "1.2.9";
  private static final String API_CLIENT_PLATFORM = "woocommerce";
  // The system property "orderalert.api.url" points the client at another server, such as the
  // stand-in backend on this machine.
  private static String SERVICE_URL = System.getProperty("orderalert.api.url", "https://api.service.example/");

  public static ApiInterface getApiInterface() {
    // The version and platform strings go to the shared client builder together with the app's
    // Gson.
    return getBaseApiInterface(getBaseClient(OrderAlertApp.getGson(), SERVICE_URL, API_CLIENT_VERSION, API_CLIENT_PLATFORM));
  }

}
