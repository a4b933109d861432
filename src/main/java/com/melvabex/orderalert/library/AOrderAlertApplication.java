/*
 * Abstract Application base that, on creation, records itself as the process-wide instance,
 * applies one shared background color to info, error and warning toasts, and starts Smartlook
 * recording when manifest meta-data supplies an API key. Subclasses supply the API client and app
 * version, which getDeviceInfo combines with the OS name, encoded device name and FCM token. The
 * static helpers open system settings or the Play Store page, probe connectivity and Play
 * Services, read manifest meta-data, build a configured Gson and set the Sentry user and tags.
 */
package com.melvabex.orderalert.library;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvabex.orderalert.library.client.ApiInterface;
import com.melvabex.orderalert.library.model.local.DeviceInfo;
import com.melvabex.orderalert.library.model.utils.adapters.FailSafeDateTypeAdapter;
import com.melvabex.orderalert.library.utils.gson.JsonString;
import com.melvabex.orderalert.library.utils.gson.JsonStringDeserializer;
import com.smartlook.sdk.smartlook.Smartlook;

import es.dmoral.toasty.Toasty;

import io.sentry.Sentry;
import io.sentry.event.UserBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class AOrderAlertApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();

    // Set before anything else so getInstance works for code run during the rest of onCreate; it
    // is null before onCreate runs.
    sInstance = this;

    setToastyConfig();

    String apiKey = getMetadata(this, "com.smartlook.ApiKey");
    // Recording starts only when the meta-data entry exists; a missing key or failed package
    // lookup leaves it off.
    if (apiKey != null)
      Smartlook.setupAndStartRecording(apiKey);
  }

  private static AOrderAlertApplication sInstance;

  public static AOrderAlertApplication getInstance() {
    return sInstance;
  }

  public abstract ApiInterface getApiInterface();

  public abstract String getAppVersion();

  public static String getFcmToken() {
    return FirebaseInstanceId.getInstance().getToken();
  }

  public DeviceInfo getDeviceInfo() {
    return new DeviceInfo(getApplicationContext(), getOs(), getDevice(), getFcmToken(),
        getAppVersion());
  }

  public static String getOs() {
    return "Android";
  }

  protected void setToastyConfig() {
    Toasty.Config.getInstance()
        .setInfoColor(ContextCompat.getColor(getApplicationContext(), R.color.toasty_background))
        .setErrorColor(ContextCompat.getColor(getApplicationContext(), R.color.toasty_background))
        .setWarningColor(ContextCompat.getColor(getApplicationContext(), R.color.toasty_background))
        .apply();
  }

  public static void startAppDetailsSettingsIntent(Context context) {
    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // Lets this start from a context that is not an Activity, such as the application context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
    context.startActivity(intent);
  }

  public static boolean openAppInGooglePlay(Context context) {
    // Returns true only when the Play Store page was launched; without available Play Services
    // nothing is opened.
    if (checkPlayServices(context)) {
      // If so, open this app's Play Store page
      String packageName = context.getPackageName();
      String url = "https://play.google.com/store/apps/details?id=" + packageName;
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);
      return true;
    }
    return false;
  }

  public static boolean checkPlayServices(Context context) {
    return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        == com.google.android.gms.common.ConnectionResult.SUCCESS);
  }

  static public boolean isOnline(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = null;
    if (connectivityManager != null) {
      netInfo = connectivityManager.getActiveNetworkInfo();
    }
    // Counts a network that is still connecting as online, not only a fully connected one.
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  public static String getDevice() {
    String manufacturer;
    String model;
    try {
      // Each part is URL-encoded separately, e.g. manufacturer "Acme" and model "X 2" give "Acme
      // X+2"; the separating space is added unencoded.
      manufacturer = URLEncoder.encode(Build.MANUFACTURER, "utf-8");
      model = URLEncoder.encode(Build.MODEL, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      model = "";
      manufacturer = "Unknown";
    }
    return manufacturer + " " + model;
  }

  public static String getMetadata(Context context, String name) {
    try {
      ApplicationInfo ai;
      ai = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      // Returns null when the app has no meta-data bundle, the key is absent or the package lookup
      // fails.
      if (ai.metaData != null) {
        return ai.metaData.getString(name);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String getConnectivity(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = null;
    if (cm != null) {
      activeNetwork = cm.getActiveNetworkInfo();
    }
    if (activeNetwork != null) {
      // Type and subtype names joined by a space, e.g. "MOBILE LTE"; with no active network the
      // text "Not online" is returned instead.
      return activeNetwork.getTypeName() + " " + activeNetwork.getSubtypeName();
    }
    return "Not online";
  }

  public static Gson getGson() {
    // Builds a fresh Gson on each call: JsonString values go through JsonStringDeserializer, dates
    // through the fail-safe adapter factory and a pattern with a numeric zone offset, and parsing
    // is lenient.
    return new GsonBuilder().registerTypeAdapter(JsonString.class,
        new JsonStringDeserializer())
        .registerTypeAdapterFactory(FailSafeDateTypeAdapter.FACTORY)
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        .setLenient()
        .create();
  }

  public static void setSentryUser(String id, String email, String username,
      Map<String, Object> data, String eshopId, String platformId) {
    Sentry.getContext().setUser(new UserBuilder().setId(id)
        .setEmail(email)
        .setUsername(username)
        .setData(data)
        .build());

    // The email is also tagged as user_name, and the shop and platform ids become tags alongside
    // the user record.
    Sentry.getContext().addTag("user_name", email);
    Sentry.getContext().addTag("id", eshopId);
    Sentry.getContext().addTag("platform_id", platformId);
  }
}
