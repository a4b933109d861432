/*
 * Checks the shared API client through the screens that use it. It covers the client headers on
 * every request, a redirected POST sent again with its body, no request logging, and retries of
 * server errors that end in the error page. It also covers the update dialog for a deprecated
 * version and the refresh of an access token near expiry. Backend behaviour is set per test before
 * the login screen starts, and the static version status is put back after each test.
 */
package com.melvabex.orderalert.woocommerce.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.woocommerce.AppTestCase;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.activities.LoginActivity;
import com.melvabex.orderalert.woocommerce.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

/** The API client's headers, redirects, retries, error bodies, version status and token refresh. */
public class ApiClientTest extends AppTestCase {

    private static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void waitForMainScreen(LoginActivity login) {
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts the records published to OkHttpClient's java.util.logging logger; flush and close
     * have nothing to do.
     */
    private static class CountingHandler extends Handler {
        int records;

        @Override
        public void publish(LogRecord record) {
            records++;
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    /**
     * VersionStatus is a static field of AApiClient, so without this the deprecated-version test
     * would pass its status on to the tests that run after it.
     */
    @After
    public void versionStatusBackToOk() {
        AApiClient.VersionStatus = AApiClient.VERSION_STATUS_OK;
    }

    @Test
    public void requestsCarryTheClientHeadersAndAPostAnswered307IsSentAgainToItsLocation() {
        Logger okHttpLog = Logger.getLogger(OkHttpClient.class.getName());
        CountingHandler logged = new CountingHandler();
        okHttpLog.addHandler(logged);
        // The backend answers the device update with a 307. The request recorded with moved=1 and
        // the app version shows the POST was sent again, with its body, to the new location.
        backend.setMoved("api/device/update");
        startLogin();
        waitFor("the device info", () -> backend.device("") != null && backend.device("").containsKey("app_version"));

        List<Map<String, String>> sent = backend.requests("api/device/update");
        assertTrue(sent.stream().anyMatch(r -> "1".equals(r.get("moved")) && "1.2.9".equals(r.get("app_version"))));
        // Both the first request and the resent one must carry the three client headers and the
        // device language.
        for (Map<String, String> r : sent) {
            assertEquals("android", r.get("X-MD-Api-Client"));
            assertEquals("1.2.9", r.get("X-MD-Api-Client-Version"));
            assertEquals("woocommerce", r.get("X-MD-Api-Client-Platform"));
            assertEquals("en", r.get("device_lang"));
        }
        // A release build writes no request, with its tokens, to the log.
        okHttpLog.removeHandler(logged);
        assertEquals(0, logged.records);
    }

    @Test
    public void serverErrorsAreRetriedThenShowTheErrorPageAndBugCodeWhoseTryAgainLogsIn() {
        // A saved old key makes the login screen ask for the secret at once, and the backend fails
        // that request with 500.
        PreferenceManager.getAppDefaultPreferences(context()).edit().putString("key", "legacy-key-1").commit();
        backend.setFailing("api/eshop/oauth/secret", 500);
        LoginActivity login = startLogin();
        View errorBox = login.findViewById(R.id.login_error_box);
        waitFor("the error page", () -> errorBox.getVisibility() == View.VISIBLE);
        assertEquals(context().getString(R.string.error_server_title),
                ((TextView) errorBox.findViewById(R.id.error_title)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.bug_qr_code_box).getVisibility());
        // Four requests, the first try and three retries, all answered 500, before the error page
        // and the bug code show.
        assertEquals(4, backend.requests("api/eshop/oauth/secret").size());

        // A status of 0 stops the failing; try again must then carry the login through to the main
        // screen.
        backend.setFailing("api/eshop/oauth/secret", 0);
        errorBox.findViewById(R.id.error_try_again).performClick();
        waitForMainScreen(login);
    }

    @Test
    public void aDeprecatedClientVersionShowsTheUpdateDialog() {
        // A saved store gives the login screen requests to make. Their answers carry the
        // DEPRECATED status and the version 2.0.0 that the dialog must show.
        signIn(LINDEN);
        backend.setVersionStatus("DEPRECATED", "2.0.0");
        startLogin();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.update_available),
                ((TextView) dialog.findViewById(R.id.dialog_title_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_title_message)).getText().toString().contains("(2.0.0)"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_dialog_update).getVisibility());
    }

    @Test
    public void anAccessTokenCloseToExpiryIsRefreshedBeforeTheRequest() {
        // A lifetime of 300 puts the access token signIn gets close enough to expiry that the next
        // start must refresh it first.
        backend.setAccessTokenLifetime(300);
        Store store = signIn(LINDEN);
        // A reader's set from the preferences is not changed under it when the store is saved.
        Set<String> held = PreferenceManager.getAppDefaultPreferences(context()).getStringSet(context().getString(R.string.pk_stores), null);
        // The string form is taken before the login saves the refreshed store and compared after
        // it.
        String heldBefore = held.toString();
        waitForMainScreen(startLogin());
        assertEquals(heldBefore, held.toString());

        // signIn made the first access request and the refresh on start made the second, sent with
        // the secret token's access token. The last shop-info request must then use the new token
        // rather than the one signIn stored.
        assertEquals(store.getSecretToken().accessToken, backend.requests("api/eshop/oauth/access").get(1).get("access_token"));
        List<Map<String, String>> shopInfo = backend.requests("api/eshop/woocommerce/shop-info");
        assertNotEquals(store.getAccessTokenString(), shopInfo.get(shopInfo.size() - 1).get("access_token"));
    }
}
