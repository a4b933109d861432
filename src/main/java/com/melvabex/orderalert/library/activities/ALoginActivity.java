/*
 * Abstract base for login screens. tryLogin checks the network, then the current store, then
 * either exchanges a token in two chained requests (secret token, then access token) or passes the
 * store's tokens straight to the subclass's getShopInfoAndStartMainActivity. On each creation it
 * compares the device language and device info with values kept in the default preferences, sends
 * any change to the server and saves the new values. Subclasses supply the progress views, error
 * pages, the old-token preference key, the main activity intent and the login-as request. Shared
 * helpers cover tooltips, alert dialogs, GDPR link views and status bar colors.
 */
package com.melvabex.orderalert.library.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.model.utils.DataContext;
import com.melvabex.orderalert.library.utils.BugQrCodeHelper;
import com.melvabex.orderalert.library.utils.ErrorHelper;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.library.views.ViewDialog;

import es.dmoral.toasty.Toasty;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class ALoginActivity extends ABaseActivity {
    /**
     * Log tag for the token, device info and language callbacks below.
     */
    protected static final String TAG = "LoginActivity";
    protected static final int REQUEST_CAMERA = 0;

    /**
     * Created by setTooltip and null until then; showTooltip and hideTooltip check for null before
     * using it.
     */
    protected Tooltip.TooltipView mTooltipView;
    protected boolean mAddingStore = false;
    /**
     * When true, one press of the toolbar up action only hides the keypad and clears this flag, so
     * that press does not navigate back.
     */
    protected boolean mDisableGoBack = false;

    protected Toolbar mToolbar;
    /**
     * Container handed to BugQrCodeHelper when a token request fails; subclasses assign it.
     */
    protected ViewGroup mBugQrCodeBox;

    /**
     * These four views are looked up in setGdprViews and stay null until it runs.
     */
    protected CheckBox mGdprAgreement;
    protected TextView mGdprAgreementText;
    protected TextView mGdprInfo;
    protected TextView mGdprProcessing;

    /**
     * Hides the soft keyboard of the focused view. A null activity, a missing input manager or no
     * focused view makes it do nothing, and exceptions are logged instead of thrown.
     */
    protected static void hideKeypad(Activity act) {
        if (act != null) {
            try {
                InputMethodManager inputManager =
                        (InputMethodManager) act.getSystemService(INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    if (act.getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(
                                act.getCurrentFocus().getWindowToken(), 0);
                    }
                }
            } catch (Exception e) {
                Log.e("Hide Keypad", e.getMessage());
            }
        }
    }

    /**
     * Plain holder of a status code and a raw body string. It is separate from the model Response
     * used in the API calls. Named apart from it, so subclasses that import the model Response see
     * that one.
     */
    public static class RawResponse {
        /**
         * Both fields only hold what the setters were given; nothing else in this class fills
         * them.
         */
        private int mStatusCode;
        private String mData;

        public int getStatusCode() {
            return mStatusCode;
        }

        public void setStatusCode(int statusCode) {
            mStatusCode = statusCode;
        }

        public String getData() {
            return mData;
        }

        public void setData(String data) {
            mData = data;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both checks run on every creation, but each one enqueues a server call only when the
        // stored values say an update is due.
        super.onCreate(savedInstanceState);
        // The language is read from the current resource configuration, so a screen recreated
        // after a locale change sees the new language.
        syncDeviceLanguage(getResources().getConfiguration());
        checkChangeDeviceInfo();
    }

    /**
     * With showAlert, shows a server error dialog and stops the login progress. Otherwise shows
     * the ERR_SERVER error page and a bug QR code built from the response, which may be null.
     */
    protected void resolveResponseError(com.melvabex.orderalert.library.model.Response response, String responseString,
                                        int statusCode, String tokenMsg, boolean showAlert) {
        // Both token steps pass false, so their errors take the else branch: an error page plus a
        // bug QR code instead of a dialog.
        if (showAlert) {
            showAlertMessage(R.string.error_server_title,
                    R.string.error_server_text,
                    R.drawable.ic_connection_error);
            showLoginProgress(false);
        } else {
            showErrorPage(ErrorHelper.ERR_SERVER);
            BugQrCodeHelper.showBugQrCode(this, mBugQrCodeBox, response);
        }
    }

    /**
     * First step of the migration: exchanges an old token or a store login key for a secret token
     * and, on success, chains to requestAccessToken. Any failure ends on page ERR_SERVER with a bug
     * QR code. A network failure passes a null response to the QR code.
     */
    protected void migrateFromToken(String token) {
        // The first argument is null and the given string is the only credential sent for the
        // secret token.
        AOrderAlertApplication.getInstance().getApiInterface().getSecretToken(null, token)
                .enqueue(new Callback<com.melvabex.orderalert.library.model.Response<Token>>() {
                    @Override
                    public void onResponse(
                            @NonNull Call<com.melvabex.orderalert.library.model.Response<Token>> call,
                            @NonNull retrofit2.Response<com.melvabex.orderalert.library.model.Response<Token>> response) {

                        // There are three outcomes. An HTTP success whose body has the success
                        // flag moves on to the next step. An HTTP success with a null body or a
                        // false flag sends that body to the error handler. A non-2xx status sends
                        // the error body parsed by AApiClient.getErrorBody instead.
                        if (response.isSuccessful()) {
                            com.melvabex.orderalert.library.model.Response<Token> orderAlertResponse = response.body();
                            if (orderAlertResponse != null && orderAlertResponse.success) {
                                Token secretToken = orderAlertResponse.data;
                                // Within this class this is the only caller of requestAccessToken,
                                // so the access request always follows a secret token granted in
                                // the same run.
                                requestAccessToken(secretToken);
                            } else {
                                resolveResponseError(orderAlertResponse, response.toString(),
                                        response.code(), "Secret-token", false);
                            }
                        } else {
                            resolveResponseError(AApiClient.getErrorBody(response), response.toString(),
                                    response.code(), "Secret-token", false);
                        }
                    }

                    @Override
                    public void onFailure(
                            @NonNull Call<com.melvabex.orderalert.library.model.Response<Token>> call, @NonNull Throwable t) {
                        Log.e(TAG, t.toString());
                        // With no HTTP response there is nothing to attach, so the QR code gets
                        // null.
                        showErrorPage(ErrorHelper.ERR_SERVER);
                        BugQrCodeHelper.showBugQrCode(ALoginActivity.this, mBugQrCodeBox, null);
                    }
                });
    }

    protected void requestAccessToken(Token secretToken) {
        // The accessToken field of the secret token is the value exchanged for the access token.
        AOrderAlertApplication.getInstance().getApiInterface().getAccessToken(secretToken.accessToken)
                .enqueue(new Callback<com.melvabex.orderalert.library.model.Response<Token>>() {
                    @Override
                    public void onResponse(
                            @NonNull Call<com.melvabex.orderalert.library.model.Response<Token>> call,
                            @NonNull retrofit2.Response<com.melvabex.orderalert.library.model.Response<Token>> response) {
                        if (response.isSuccessful()) {
                            com.melvabex.orderalert.library.model.Response<Token> orderAlertResponse = response.body();
                            if (orderAlertResponse != null && orderAlertResponse.success) {
                                Token accessToken = orderAlertResponse.data;
                                // The old token preference is removed only after both requests
                                // succeed. A failure in either step keeps it, so a later tryLogin
                                // with no current store tries the exchange again.
                                deleteToken();
                                // true here, while the direct path in checkCurrentStore passes
                                // false, so only a fresh exchange asks for the success message.
                                getShopInfoAndStartMainActivity(secretToken, accessToken, true);
                            } else {
                                resolveResponseError(orderAlertResponse, response.toString(),
                                        response.code(), "Access-token", false);
                            }
                        } else {
                            resolveResponseError(AApiClient.getErrorBody(response), response.toString(),
                                    response.code(), "Access-token", false);
                        }
                    }

                    @Override
                    public void onFailure(
                            @NonNull Call<com.melvabex.orderalert.library.model.Response<Token>> call, @NonNull Throwable t) {
                        Log.e(TAG, t.toString());
                        showErrorPage(ErrorHelper.ERR_SERVER);
                        BugQrCodeHelper.showBugQrCode(ALoginActivity.this, mBugQrCodeBox, null);
                    }
                });
    }

    /**
     * Swaps the given token for the current store's Token object when both carry the same
     * accessToken string, and otherwise returns the argument as it is. Example: argument "abc" and
     * a store token "abc" return the store's instance; no store, or a store token "xyz", return
     * the argument. The argument must be non-null.
     */
    protected Token getRefreshedAccessToken(Token accessToken) {
        Store store = StoreManager.get().getCurrentStore(this);
        if (store != null
                && store.getAccessToken() != null
                && store.getAccessToken().accessToken.equals(accessToken.accessToken)) {

            accessToken = store.getAccessToken();
        }
        return accessToken;
    }

    protected void startMainActivity(boolean passExtras) {
        // A null intent from the subclass leads to the error toast, and this screen stays open.
        Intent intent = getMainActivityIntent();
        if (intent != null) {
            if (passExtras) {
                // Copies the extras of the intent that opened this login screen into the main
                // activity intent.
                intent.putExtras(getIntent());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // finish together with CLEAR_TOP keeps the login screen off the back stack once the
            // main activity starts.
            finish();
        } else {
            Toasty.error(this, "Main Activity not found").show();
        }
    }

    /**
     * The current layout must contain all four GDPR ids, so call this after the content view is
     * set.
     */
    protected void setGdprViews() {
        // Create clickable links
        mGdprProcessing = findViewById(R.id.gdpr_processing);
        mGdprInfo = findViewById(R.id.gdpr_info);
        mGdprAgreementText = findViewById(R.id.gdpr_agreement_text);
        mGdprAgreement = findViewById(R.id.gdpr_agreement);

        // An empty processing text hides that view. The info and agreement texts always get link
        // handling so that links in their text can be tapped.
        if (mGdprProcessing.getText().equals("")) {
            mGdprProcessing.setVisibility(View.GONE);
        } else {
            mGdprProcessing.setMovementMethod(LinkMovementMethod.getInstance());
        }
        mGdprInfo.setMovementMethod(LinkMovementMethod.getInstance());
        mGdprAgreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // Every change of the checkbox enables or disables the subclass's continue button.
        mGdprAgreement.setOnCheckedChangeListener((buttonView, isChecked) ->
                toggleGdprContinueButton(isChecked));
    }

    // Tooltips
    protected void setTooltip(View anchor) {
        // The tooltip sits below the anchor. It closes on a touch inside it but not on one
        // outside, with a 10000 ms duration, and it shows at once with an overlay.
        mTooltipView = Tooltip.make(this,
                new Tooltip.Builder(1)
                        .withStyleId(R.style.TooltipLayoutCustomStyle)
                        .anchor(anchor, Tooltip.Gravity.BOTTOM)
                        .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false)
                                        .outsidePolicy(false, false),
                                10000)
                        .activateDelay(0)
                        .showDelay(0)
                        .text(getString(R.string.need_help))
                        .withArrow(true)
                        .withOverlay(true)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .withCallback(new Tooltip.Callback() {
                            @Override
                            public void onTooltipShown(Tooltip.TooltipView tooltip) {

                            }

                            @Override
                            public void onTooltipHidden(Tooltip.TooltipView tooltip) {

                            }

                            @Override
                            public void onTooltipFailed(Tooltip.TooltipView tooltip) {

                            }

                            @Override
                            public void onTooltipClose(Tooltip.TooltipView tv, boolean fromUser, boolean containsTouch) {
                                // Only a close made by the user opens showFoi; closes not made by
                                // the user do nothing here.
                                if (fromUser) {
                                    showFoi();
                                }
                            }
                        })
                        .build());
    }

    protected void showTooltip() {
        // The isShown guards make show and hide safe to call more than once in a row.
        if (mTooltipView != null && !mTooltipView.isShown()) {
            mTooltipView.show();
        }
    }

    protected void hideTooltip() {
        if (mTooltipView != null && mTooltipView.isShown()) {
            mTooltipView.hide();
        }
    }

    // View dialog alerts
    private ViewDialog createViewDialog(String title, String message, int iconId, String helpCenterLink,
                                        boolean showOk, boolean showCancel) {

        // A null title, message or link, or an icon id of 0, leaves that part of the dialog at its
        // default.
        ViewDialog viewDialog = new ViewDialog(this);
        if (title != null) {
            viewDialog.setTitle(title);
        }
        if (message != null) {
            viewDialog.setMessage(message);
        }
        if (iconId != 0) {
            viewDialog.setIcon(iconId);
        }
        if (helpCenterLink != null) {
            viewDialog.setHelpCenterLink(helpCenterLink);
        }
        viewDialog.showOkButton(showOk);
        viewDialog.showCancelButton(showCancel);

        return viewDialog;

    }

    protected void showAlertMessage(int titleTextId, int messageTextId, int iconDrawableId) {
        // Each showAlertMessage overload first stops the confirm progress and then shows a dialog
        // with only an OK button.
        showConfirmProgress(false);

        ViewDialog viewDialog = createViewDialog(
                getString(titleTextId),
                getString(messageTextId),
                iconDrawableId,
                null,
                true,
                false);

        viewDialog.show();
    }

    protected void showAlertMessage(String titleText, String messageText, int iconDrawableId) {
        showConfirmProgress(false);

        ViewDialog viewDialog = createViewDialog(
                titleText,
                messageText,
                iconDrawableId,
                null,
                true,
                false);

        viewDialog.show();
    }

    /**
     * This is the only overload that adds a help center link to the dialog.
     */
    protected void showAlertMessage(String titleText, String messageText,
                                    int iconDrawableId, String helpCenterLink) {
        showConfirmProgress(false);

        ViewDialog viewDialog = createViewDialog(
                titleText,
                messageText,
                iconDrawableId,
                helpCenterLink,
                true,
                false);


        viewDialog.show();
    }

    protected void setStatusBarPrimaryColor() {
        // The window status bar color can only be set from Lollipop (API 21) on; on older devices
        // the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.oa_main_primary_dark));
        }
    }

    protected void setStatusBarSecondaryColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.oa_main_dark));
        }
    }

    // Check if device changed
    private void checkChangeDeviceInfo() {
        // The saved values default to empty strings, so on a first run any non-empty value counts
        // as a change and is sent.
        String appVersion = AOrderAlertApplication.getInstance().getAppVersion();
        String osVersion = Build.VERSION.RELEASE;
        // The Bluetooth name may be null; a null name never sets off an update by itself.
        String deviceName = Settings.Secure.getString(getContentResolver(), "bluetooth_name");

        SharedPreferences settings = PreferenceManager.getAppDefaultPreferences(this);
        String savedAppVersion = settings.getString(getString(R.string.pk_app_version), "");
        String savedOsVersion = settings.getString(getString(R.string.pk_os_version), "");
        String savedDeviceName = settings.getString(getString(R.string.pk_device_name), "");

        if ( !appVersion.equals(savedAppVersion)
                || !osVersion.equals(savedOsVersion)
                || (deviceName != null && !deviceName.equals(savedDeviceName)) ) {

            // The values are saved before the request is sent. If the request fails, the next
            // creation sees no change and does not send again unless a value differs.
            saveDeviceInfo(appVersion, osVersion, deviceName);

            Call<com.melvabex.orderalert.library.model.Response<String>> deviceInfoCall = AOrderAlertApplication.getInstance()
                    .getApiInterface().updateDeviceInfo(getFcmToken(), appVersion, osVersion, deviceName);
            // The call object is null-checked before it is enqueued; nothing is sent when it is
            // null.
            if (deviceInfoCall != null) {
                enqueueDeviceInfoCall(deviceInfoCall);
            }
        }
    }

    private void enqueueDeviceInfoCall(Call<com.melvabex.orderalert.library.model.Response<String>> deviceInfoCall) {
        deviceInfoCall.enqueue(new Callback<com.melvabex.orderalert.library.model.Response<String>>() {
            @Override
            public void onResponse(
                    @NonNull Call<com.melvabex.orderalert.library.model.Response<String>> call,
                    @NonNull retrofit2.Response<com.melvabex.orderalert.library.model.Response<String>> response) {

                // The callbacks only log. A non-2xx status is ignored without logging, and success
                // or failure messages are logged from the body's messages list.
                if (response.isSuccessful()) {
                    com.melvabex.orderalert.library.model.Response<String> orderAlertResponse = response.body();
                    if (orderAlertResponse != null && orderAlertResponse.success) {
                        Log.d(TAG, "Messages: " + Arrays.toString(orderAlertResponse.messages.toArray()));
                    } else if (orderAlertResponse != null) {
                        Log.e(TAG, Arrays.toString(orderAlertResponse.messages.toArray()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<com.melvabex.orderalert.library.model.Response<String>> call, @NonNull Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Each key is written with its own edit and apply. A null deviceName is stored as it is.
     */
    protected void saveDeviceInfo(String appVersion, String osVersion, String deviceName) {
        SharedPreferences settings = PreferenceManager.getAppDefaultPreferences(this);
        settings.edit().putString(getString(R.string.pk_app_version), appVersion).apply();
        settings.edit().putString(getString(R.string.pk_os_version), osVersion).apply();
        settings.edit().putString(getString(R.string.pk_device_name), deviceName).apply();
    }

    // Send device language to the server
    private void updateDeviceLanguage(String language) {
        // The request carries the FCM token, so the server can match the language to this device's
        // push registration.
        Call<com.melvabex.orderalert.library.model.Response<String>> languageCall = AOrderAlertApplication.getInstance()
                .getApiInterface().updateDeviceLanguage(getFcmToken(), language);

        enqueueDeviceLanguageCall(languageCall);
    }

    private void enqueueDeviceLanguageCall(Call<com.melvabex.orderalert.library.model.Response<String>> languageCall) {
        // The flag is set when the request is enqueued, before any answer, and stays set whatever
        // the outcome.
        DataContext.languageChanged = true;

        languageCall.enqueue(new Callback<com.melvabex.orderalert.library.model.Response<String>>() {
            @Override
            public void onResponse(
                    @NonNull Call<com.melvabex.orderalert.library.model.Response<String>> call,
                    @NonNull retrofit2.Response<com.melvabex.orderalert.library.model.Response<String>> response) {

                if (response.isSuccessful()) {
                    com.melvabex.orderalert.library.model.Response<String> orderAlertResponse = response.body();
                    if (orderAlertResponse != null && orderAlertResponse.success) {
                        Log.d(TAG, "Messages: " + Arrays.toString(orderAlertResponse.messages.toArray()));
                    } else if (orderAlertResponse != null) {
                        Log.e(TAG, Arrays.toString(orderAlertResponse.messages.toArray()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<com.melvabex.orderalert.library.model.Response<String>> call, @NonNull Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    private void syncDeviceLanguage(Configuration config) {
        // Only the language code of the configuration locale is used, for example "de", without
        // the country.
        String appLanguageISO = config.locale.getLanguage();

        boolean needLanguageUpdate = PreferenceManager.getAppDefaultPreferences(this)
                .getBoolean(getString(R.string.pk_device_language_need_update), true);
        String deviceLanguage = PreferenceManager.getAppDefaultPreferences(this)
                .getString(getString(R.string.pk_device_language), "");

        // Example: stored "en" and config "de" send "de"; stored "de" with the flag false sends
        // nothing. The flag defaults to true, so a first run always sends.
        if (!deviceLanguage.equals(appLanguageISO) || needLanguageUpdate) {
            updateDeviceLanguage(appLanguageISO);
        }

        // The flag is cleared and the language stored right after enqueueing, whatever the result,
        // so a failed request is not repeated until the language differs or the flag is set to
        // true again.
        PreferenceManager.getAppDefaultPreferences(this).edit()
                .putBoolean(getString(R.string.pk_device_language_need_update), false)
                .apply();

        PreferenceManager.getAppDefaultPreferences(this).edit()
                .putString(getString(R.string.pk_device_language), appLanguageISO)
                .apply();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The flag absorbs only one up press; the next press goes back as usual.
        if (mDisableGoBack) {
            hideKeypad(this);
            mDisableGoBack = false;
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * Called when the user closes the help tooltip.
     */
    protected abstract void showFoi();

    protected abstract void toggleGdprContinueButton(boolean enable);

    protected abstract void showConfirmProgress(boolean show);

    protected abstract void showLoginProgress(boolean show);

    /**
     * Keys used here are ERR_CONNECTION when offline and ERR_SERVER when a token request fails.
     */
    protected abstract void showErrorPage(int errorKey);

    /**
     * Final step of every successful login path. showSuccessMessage is true only after a fresh
     * token exchange.
     */
    protected abstract void getShopInfoAndStartMainActivity(Token secretToken, Token accessToken, boolean showSuccessMessage);

    /**
     * Preference key holding the old token string; getToken, isTokenDeleted and deleteToken all
     * use it.
     */
    protected abstract String getOldTokenName();

    protected void deleteToken() {
        PreferenceManager.getAppDefaultPreferences(this).edit().remove(getOldTokenName()).apply();
    }

    protected boolean isTokenDeleted() {
        String token = getToken();
        // An empty string counts as deleted, which matches the default that getToken returns when
        // the key is missing.
        return token == null || token.equals("");
    }

    protected String getToken() {
        return PreferenceManager.getAppDefaultPreferences(this).getString(getOldTokenName(), "");
    }

    protected abstract Intent getMainActivityIntent();

    // Login as dialog
    protected void showLoginAsDialog() {
        // The dialog cannot be cancelled by back or by an outside touch, so the user leaves it
        // only through Cancel or whatever executeAuthRequest does.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_login_as, null);

        ProgressBar progressBar = dialogView.findViewById(R.id.login_as_progress);
        EditText loginAsPassword = dialogView.findViewById(R.id.login_as_password);
        EditText loginAsToken = dialogView.findViewById(R.id.login_as_token);

        builder.setView(dialogView);
        // The positive button gets a null listener here and its click handler is replaced once the
        // dialog is shown. AlertDialog therefore does not dismiss it on OK, and executeAuthRequest
        // decides when to close it.
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // 'OK' alert button
        alertDialog.setOnShowListener(dialog -> {
            // getButton returns the button only after the dialog is shown, so the handler is
            // attached in the show listener.
            Button btnOk = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            btnOk.setOnClickListener(v ->
                    executeAuthRequest((AlertDialog) dialog, progressBar, loginAsPassword, loginAsToken)
            );
        });

        alertDialog.show();
    }

    protected abstract void executeAuthRequest(AlertDialog dialog, ProgressBar progressBar, EditText loginAsPassword, EditText loginAsToken);

    protected void tryLogin() {
        // Progress is shown first. The offline branch goes straight to the ERR_CONNECTION page
        // without any request.
        showLoginProgress(true);

        // Check Network Connection
        boolean isOnline = AOrderAlertApplication.isOnline(this);
        if (isOnline) {
            checkCurrentStore();
        } else {
            showErrorPage(ErrorHelper.ERR_CONNECTION);
        }
    }

    protected void checkCurrentStore() {
        // There are three cases. With no store but an old token, that token is exchanged. A store
        // without a secret token has its login key exchanged. A store with a secret token goes
        // straight to the shop info step. With no store and no old token, no call is made.
        Store store = StoreManager.get().getCurrentStore(this);
        if (store == null) {
            // Have the old token? Migrate!
            if (!isTokenDeleted()) {
                migrateFromToken(getToken());
            }
        } else {
            if (store.getSecretToken() == null) {
                // Store has no secret token yet: migrate it from its login key
                migrateFromToken(store.getLoginKey());
            } else {
                // The tokens saved in the store are reused as they are, with no new token request.
                getShopInfoAndStartMainActivity(store.getSecretToken(), store.getAccessToken(), false);
            }
        }
    }
}
