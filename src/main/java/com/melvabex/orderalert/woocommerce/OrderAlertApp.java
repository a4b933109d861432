/*
 * Sets up the WooCommerce build of the app on top of the shared library application class. On
 * creation it logs the app name and, when a Sentry DSN value is found under the given metadata
 * key, starts Sentry and tags it with the app name. Before the base context is attached, it fixes
 * the UI language to Dutch or English. It also gives the base class this build's version name and
 * API interface. A static helper gathers account, device and current-store details and passes them
 * to setSentryUser.
 */
package com.melvabex.orderalert.woocommerce;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.client.ApiInterface;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.LanguageHelper;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.woocommerce.client.ApiClient;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderAlertApp extends AOrderAlertApplication {
    /** Log identifier. */
    private static final String TAG = "OA App - WooCommerce";

    /** Platform identifier. */
    public static final String PLATFORM = "woocommerce";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, getString(R.string.app_name));

        // When no DSN value is found, Sentry is never initialised and the app tag is not added.
        String sentryDsn = getMetadata(this, "com.getsentry.raven.android.DSN");
        if(sentryDsn != null) {
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(getApplicationContext()));
            Sentry.getContext().addTag("app", getString(R.string.app_name));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Only the language code is compared, so a Belgian Dutch locale ("nl") still gets Dutch,
        // while a German locale ("de") gets English.
        String languageString = Locale.getDefault().getLanguage();

        // Defaults to English for any locale except Dutch
        if(languageString.equals("nl"))
            super.attachBaseContext(LanguageHelper.onAttach(base, "nl"));
        else
            super.attachBaseContext(LanguageHelper.onAttach(base, "en"));
    }

    @Override
    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public ApiInterface getApiInterface() {
        return ApiClient.getApiInterface();
    }

    /**
     * Saves email, URL, FCM token, language, connectivity and current store to Sentry.
     * @param context Application context
     * @param email Account email
     * @param url Account URL
     */
    public static void setInfoToSentry(Context context, String email, String url) {
        // The device's ANDROID_ID gets an "android:" prefix and is passed to setSentryUser as its
        // first argument.
        String androidId = "android:" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, Object> ctx = new HashMap<>();
        ctx.put("email", email);
        ctx.put("url", url);
        ctx.put("fcmToken", getFcmToken());
        // The Locale object itself goes into the map, not its language code.
        ctx.put("language", Locale.getDefault());
        ctx.put("connectivity", getConnectivity(context));
        Store store = StoreManager.get().getCurrentStore(context);

        String eshopName = null;
        String eshopId = null;
        String platformId = null;
        // With no current store, the shop keys are left out of the map and the name, shop ID and
        // platform ID passed on stay null.
        if(store != null) {
            ShopInfo shopInfo = store.getShopInfo();
            eshopName = shopInfo.eshopName;
            ctx.put("Eshop ID", shopInfo.id);
            ctx.put("Platform ID", shopInfo.platformId);
            eshopId = String.valueOf(shopInfo.id);
            platformId = String.valueOf(shopInfo.platformId);
        }

        setSentryUser(androidId, email, eshopName, ctx, eshopId, platformId);

        Log.d(TAG, "Sentry info saved");
    }
}
