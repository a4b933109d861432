/*
 * Runs the login screen against the backend. It covers activating, agreeing and granting the
 * camera, entering the key and secret by typing or by a scanned code, confirming email and shop
 * address, and reaching the main screen. Other tests cover the checks made before any connect
 * request, the error dialog for a rejected secret, the migration of a key saved in preferences,
 * and the device info each start sends. Most tests build their LoginActivity through openScanBox,
 * which sets the field the helpers read.
 */
package com.melvabex.orderalert.woocommerce.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.woocommerce.AppTestCase;
import com.melvabex.orderalert.woocommerce.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Adding a store, a returning user and the device sync on the login screen. */
public class LoginActivityTest extends AppTestCase {

    /**
     * Set by openScanBox; type, text and the click helpers read it, so they must run after it.
     */
    private LoginActivity login;

    /** Opens the login screen, activates, agrees and opens the scan box, allowing the camera at the prompt. */
    private void openScanBox() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_gdpr_continue).performClick();
        // The scan button stays disabled until the agreement is ticked; this assert checks it
        // before the tick.
        assertFalse(login.findViewById(R.id.login_btn_scan_qr).isEnabled());
        login.findViewById(R.id.gdpr_agreement).performClick();
        login.findViewById(R.id.login_btn_scan_qr).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request queues the system prompt as a started activity. Taking it off the
        // queue here keeps waitForMainScreen from finding the prompt instead of MainActivity.
        shadowOf(login).getNextStartedActivity(); // the system's permission prompt
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both the grant and its callback are done by hand. The permission is granted on the
        // shadow application and onRequestPermissionsResult is called with request code 0, after
        // which the scan box must be visible.
        login.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_scan_qr_box).getVisibility());
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    private void typeKeyAndContinue(String key, String secret) {
        type(R.id.login_key, key);
        type(R.id.login_secret, secret);
        login.findViewById(R.id.login_btn_continue).performClick();
    }

    private void confirm(String email, String url) {
        type(R.id.login_email, email);
        type(R.id.login_url, url);
        login.findViewById(R.id.login_btn_go_to_app).performClick();
    }

    private void waitForMainScreen(LoginActivity activity) {
        waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typedKeyAndSecretAddTheStoreAndOpenTheMainScreen() {
        openScanBox();
        typeKeyAndContinue("ck_linden_0001", "cs_linden_0001");
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_confirm_credentials_box).getVisibility());
        // The confirm box only opens after continue with a well-formed pair. The connect request
        // the backend records must carry the email typed here.
        confirm("marta@linden.example", backend.storeUrl());

        waitForMainScreen(login);
        assertEquals("Linden Lane Outfitters", StoreManager.get().getCurrentStore(context()).getShopInfo().eshopName);
        assertEquals("marta@linden.example", backend.requests("api/eshop/auth/woocommerce/connect").get(0).get("email"));
    }

    @Test
    public void scannedCodeFillsKeyAndSecretAndOpensTheConfirmBox() throws Exception {
        openScanBox();
        // No camera is used: the private barcodeCallback field is read by reflection and fed
        // results as the scanner would feed them.
        Field field = LoginActivity.class.getDeclaredField("barcodeCallback");
        field.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) field.get(login);

        callback.barcodeResult(new BarcodeResult(new Result("https://example.com", null, null, BarcodeFormat.QR_CODE), null));
        // idleFor moves the main looper one second ahead, so work posted with a delay of up to a
        // second has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A code that is not a key and secret pair leaves the scan box open.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_scan_qr_box).getVisibility());

        // A code of the form key|secret is split at the bar into the two fields and moves on to
        // the confirm box.
        callback.barcodeResult(new BarcodeResult(new Result("ck_linden_0001|cs_linden_0001", null, null, BarcodeFormat.QR_CODE), null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ck_linden_0001", text(R.id.login_key));
        assertEquals("cs_linden_0001", text(R.id.login_secret));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_confirm_credentials_box).getVisibility());
    }

    @Test
    public void typedCredentialsAreCheckedBeforeConnecting() {
        openScanBox();
        // This key lacks the ck_ prefix the valid one has; the test expects the invalid key toast
        // and a hidden confirm box.
        typeKeyAndContinue("linden_0001", "cs_linden_0001");
        assertEquals(context().getString(R.string.login_invalid_key), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.login_confirm_credentials_box).getVisibility());

        typeKeyAndContinue("ck_linden_0001", "cs_linden_0001");
        // With a valid pair the confirm box opens, and an empty email then gives the missing email
        // toast.
        confirm("", backend.storeUrl());
        assertEquals(context().getString(R.string.login_missing_email), ShadowToast.getTextOfLatestToast());

        // The address answers, but not with 200, over https nor http.
        confirm("marta@linden.example", backend.storeUrl() + "/no-shop-here");
        // The address check runs in the background and its end shows as the progress view going
        // GONE. No request on the auth path may have reached the backend by then.
        waitFor("the probe", () -> login.findViewById(R.id.login_confirm_progress).getVisibility() == View.GONE);
        assertEquals(context().getString(R.string.login_unavailable_url), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests("api/eshop/auth").isEmpty());
    }

    @Test
    public void wrongSecretShowsTheErrorDialogWithTheHelpLink() {
        openScanBox();
        // The backend refuses the wrong secret. The test expects its message in a dialog and a
        // help link whose URLSpan ends with the troubleshooting anchor. The main box must be shown
        // again and no store saved.
        typeKeyAndContinue("ck_linden_0001", "cs_wrong");
        confirm("marta@linden.example", backend.storeUrl());

        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Consumer secret is invalid. ",
                ((TextView) dialog.findViewById(R.id.dialog_title_message)).getText().toString());
        TextView link = dialog.findViewById(R.id.dialog_title_link);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertTrue(((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL()
                .endsWith("troubleshooting#authentication-error"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_main_box).getVisibility());
        assertNull(StoreManager.get().getCurrentStore(context()));
    }

    @Test
    public void anOldKeyIsMigratedAndTheSavedStoreThenLogsInByItself() {
        // Leaves a value under the old "key" preference; commit writes it before the activity is
        // built.
        PreferenceManager.getAppDefaultPreferences(context()).edit().putString("key", "legacy-key-1").commit();
        // The first start turns that key into a saved LINDEN store, removes "key" and opens the
        // main screen without input.
        waitForMainScreen(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(LINDEN, StoreManager.get().getCurrentStore(context()).getEshopId());
        assertFalse(PreferenceManager.getAppDefaultPreferences(context()).contains("key"));

        // The second start uses the saved store. The secret endpoint stays at one call in all,
        // while shop info is fetched on each start, twice.
        waitForMainScreen(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(1, backend.requests("api/eshop/oauth/secret").size());
        assertEquals(2, backend.requests("api/eshop/woocommerce/shop-info").size());
    }

    @Test
    public void eachStartSendsTheChangedDeviceInfoAndTheLanguage() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The device info is sent in the background, so the wait lasts until the request with the
        // app version has reached the backend.
        waitFor("device info", () -> backend.device("") != null && backend.device("").containsKey("app_version"));
        // The version must match the build's 1.2.9, and both language fields must hold the default
        // en.
        assertEquals("1.2.9", backend.device("").get("app_version"));
        assertEquals("en", backend.device("").get("device_lang"));
        assertEquals("en", backend.device("").get("language"));

        // Changing the secure setting "bluetooth_name" and starting again must send the new
        // device_name.
        Settings.Secure.putString(context().getContentResolver(), "bluetooth_name", "Marta's phone");
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor("the new device name", () -> "Marta's phone".equals(backend.device("").get("device_name")));
    }
}
