package com.melvabex.orderalert.woocommerce;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubbackend.StubBackend;

/**
 * Does the host's part for every test: the stand-in backend on this machine (the API client reads
 * its URL from "orderalert.api.url" when first used), and the content providers that the system
 * starts before the app on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubBackend backend;

    @Before
    public void startHost() {
        if (backend == null) {
            backend = StubBackend.start(0);
            System.setProperty("orderalert.api.url", backend.baseUrl());
        }
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, BuildConfig.APPLICATION_ID + ".firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, BuildConfig.APPLICATION_ID + ".com.squareup.picasso");
    }
}
