package com.melvabex.orderalert.woocommerce;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.melvabex.orderalert.library.client.ApiInterface;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.woocommerce.client.ApiClient;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubbackend.StubBackend;

/**
 * Does the host's part for every test: the stand-in backend on this machine (the API client reads
 * its URL from "orderalert.api.url" when first used), and the content providers that the system
 * starts before the app on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The stores of stubs/backend/store.json. */
    protected static final int LINDEN = 101;
    protected static final int HARBOR = 102;

    protected static StubBackend backend;

    @Before
    public void startHost() {
        if (backend == null) {
            backend = StubBackend.start(0);
            System.setProperty("orderalert.api.url", backend.baseUrl());
        }
        backend.reset();
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, BuildConfig.APPLICATION_ID + ".firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, BuildConfig.APPLICATION_ID + ".com.squareup.picasso");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper (where Retrofit and AsyncTask deliver their results) until the
     * condition holds; fails after 20 s.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Leaves the app as a finished login leaves it: the store's secret token, access token and shop
     * info, fetched through the app's API client from the stand-in, saved as the current store.
     */
    protected static Store signIn(int eshopId) {
        ApiInterface api = ApiClient.getApiInterface();
        try {
            Token[] tokens = issueTokens(eshopId);
            ShopInfo shopInfo = api.getShopInfo("woocommerce", tokens[1].accessToken, true).execute().body().data;
            StoreManager.get().addStore(context(), tokens[0], tokens[1], shopInfo, StoreManager.WOOCOMMERCE);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return StoreManager.get().getCurrentStore(context());
    }

    /** The secret token and the access token that the stand-in issues for the store's keys. */
    protected static Token[] issueTokens(int eshopId) throws IOException {
        String name = eshopId == LINDEN ? "linden_0001" : "harbor_0002";
        ApiInterface api = ApiClient.getApiInterface();
        Token secretToken = api.connect("woocommerce", "ck_" + name, "cs_" + name, null, null,
                backend.storeUrl(eshopId), "owner@example.com", null, null, null, null, null, null, null, null)
                .execute().body().data;
        return new Token[]{secretToken, api.getAccessToken(secretToken.accessToken).execute().body().data};
    }
}
