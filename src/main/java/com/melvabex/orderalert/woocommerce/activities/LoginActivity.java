/*
 * Runs the store sign-in screen. It walks the user through panels for activation, GDPR, QR
 * scanning and credential confirmation by toggling their visibility, and collects a consumer key
 * and secret from a scanned code or typed fields, then an email and a shop address. The fields
 * mKey, mSecret, mEmail and mUrl carry these values between steps. After validation, CheckUrlTask
 * probes the address off the main thread and connect posts the credentials with device details; a
 * returned token goes to requestAccessToken. The getShopInfoAndStartMainActivity override fetches
 * shop info, saves the store through StoreManager and opens MainActivity. Errors during connect
 * appear as alert dialogs, later ones as a full error page whose try-again action calls tryLogin.
 */
package com.melvabex.orderalert.woocommerce.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.activities.ALoginActivity;
import com.melvabex.orderalert.library.fragments.ANavigationDrawerFragment;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.model.local.DeviceInfo;
import com.melvabex.orderalert.library.utils.BugQrCodeHelper;
import com.melvabex.orderalert.library.utils.ErrorHelper;
import com.melvabex.orderalert.library.utils.IconHelper;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.woocommerce.OrderAlertApp;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.client.ApiClient;
import com.melvabex.orderalert.woocommerce.utils.AppConst;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Fills in the parent's hooks (progress display, error page, main activity intent, shop info, auth
 * request) with this screen's views. mAddingStore, mToolbar, mBugQrCodeBox and mDisableGoBack are
 * used here without being declared, so they come from ALoginActivity.
 */
public class LoginActivity extends ALoginActivity {
    private static final String TAG = "LoginActivity";

    @BindView(R.id.login_progress) ProgressBar mLoginProgress;
    @BindView(R.id.login_img_tap) ImageView mTapImage;
    @BindView(R.id.login_title_box) LinearLayout mTitleBox;
    @BindView(R.id.login_barcode_progress) ProgressBar mBarcodeProgress;
    @BindView(R.id.login_barcode_view) DecoratedBarcodeView mBarcodeView;
    @BindView(R.id.login_barcode_frame_view) FrameLayout mBarcodeFrameView;
    @BindView(R.id.login_confirm_progress) ProgressBar mConfirmProgress;
    @BindView(R.id.login_main_box) LinearLayout mMainBox;
    @BindView(R.id.login_welcome) TextView mWelcome;
    @BindView(R.id.login_activate_box) LinearLayout mActivateBox;
    @BindView(R.id.login_scan_qr_box) LinearLayout mScanQrBox;
    @BindView(R.id.login_gdpr_box) LinearLayout mGdprBox;
    @BindView(R.id.login_confirm_credentials_box) LinearLayout mConfirmCredentialsBox;

    /**
     * The key and secret fields are typed by the user or filled by barcodeCallback from a scanned
     * code; showConfirmCredentialsBox reads them back from here.
     */
    @BindView(R.id.login_email) EditText mLoginEmail;
    @BindView(R.id.login_key) EditText mLoginKey;
    @BindView(R.id.login_secret) EditText mLoginSecret;
    @BindView(R.id.login_url) EditText mLoginUrl;

    @BindView(R.id.help_icon) RelativeLayout mHelpIcon;
    @BindView(R.id.help_icon_container) RelativeLayout mHelpIconContainer;
    @BindView(R.id.login_error_close) TextView mErrorClose;
    @BindView(R.id.login_error_box) RelativeLayout mErrorBox;

    @BindView(R.id.login_btn_go_to_app) Button mGoToAppButton;
    @BindView(R.id.login_btn_continue) Button mContinueButton;
    @BindView(R.id.login_btn_scan_qr) Button mScanQrButton;
    @BindView(R.id.login_btn_gdpr_continue) Button mGdprContinueButton;
    @BindView(R.id.login_activate_box_how_to) TextView mHowTo;
    @BindView(R.id.login_add_store_title) TextView mLoginAddStore;

    /**
     * Written by showConfirmCredentialsBox (key, secret) and validateEmailAndUrl (email, url),
     * then read by CheckUrlTask.onPostExecute when it calls connect. executeAuthRequest reuses
     * mKey for the typed token.
     */
    private String mUrl;
    private String mKey;
    private String mSecret;
    private String mEmail;
    /**
     * Last text the scanner delivered. Each new result is compared with it, and showScanQrCodeBox
     * resets it to null.
     */
    private String mLastDecodedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must follow setContentView, because binding looks the ids up in the inflated layout.
        ButterKnife.bind(this);

        // Held for BugQrCodeHelper, which hides this box on retry and shows it when the shop-info
        // request fails.
        mBugQrCodeBox = findViewById(R.id.bug_qr_code_box);
        mToolbar = findViewById(R.id.login_toolbar);
        mToolbar.setTitle(R.string.add_store);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // With no extras mAddingStore keeps its inherited value. A bundle without the key yields
        // false, since Bundle.getBoolean defaults to false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAddingStore = extras.getBoolean(ANavigationDrawerFragment.ARG_ADD_SHOP);
        }

        IconHelper.setIcon(mErrorClose, IconHelper.Icon.CLOSE);

        mHowTo.setMovementMethod(LinkMovementMethod.getInstance());

        setGdprViews();

        // Tinted white so the spinner shows on the go-to-app button while showConfirmProgress
        // clears the button's text.
        mConfirmProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);

        mBarcodeView.setStatusText("");

        // In add-store mode the toolbar is shown, so the help icon is pushed down by
        // tooltip_margin_top to sit below it.
        if (mAddingStore) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mHelpIconContainer.getLayoutParams();
            layoutParams.topMargin += getResources().getDimension(R.dimen.tooltip_margin_top);
            mHelpIconContainer.setLayoutParams(layoutParams);
        }

        mHelpIcon.setOnClickListener(view -> showFoi());
        setTooltip(mHelpIcon);

        // Clears the bug QR box and the error page before retrying, so a failed retry can show
        // them afresh.
        mErrorBox.findViewById(R.id.error_try_again).setOnClickListener(view -> {
            BugQrCodeHelper.hideBugQrCode(mBugQrCodeBox);
            mErrorBox.setVisibility(View.GONE);
            tryLogin();
        });
        mErrorClose.setOnClickListener(view -> startMainActivity(false));

        // When adding a store or when no store is active, tryLogin runs only if isTokenDeleted
        // returns false. With an active store and not adding, tryLogin always runs.
        if (mAddingStore || !StoreManager.get().isStoreActive(this)) {
            if (!isTokenDeleted()) {
                tryLogin();
            }
        } else {
            tryLogin();
        }

        // Add-store mode swaps the title box for the toolbar and the add-store heading.
        if (mAddingStore) {
            mToolbar.setVisibility(View.VISIBLE);
            mTitleBox.setVisibility(View.GONE);
            mLoginAddStore.setVisibility(View.VISIBLE);
        }

        mGdprContinueButton.setOnClickListener(view -> showGdprBox());

        // The scan button starts half-transparent and disabled; only
        // toggleGdprContinueButton(true) turns it on.
        disableScanQrButton();
        mScanQrButton.setOnClickListener(view -> showScanQrCodeBox());

        mContinueButton.setOnClickListener(view -> showConfirmCredentialsBox());

        // Validation runs email first, then URL. Only when both pass does CheckUrlTask start, and
        // it calls connect on success.
        mGoToAppButton.setOnClickListener(view -> validateEmailAndUrl(mLoginEmail.getText().toString(), mLoginUrl.getText().toString()));

        // While the keyboard is open, the camera frame is hidden and the continue button is forced
        // visible so typed credentials can be submitted. On the confirm panel the title and tap
        // image are also hidden to make room. mDisableGoBack is true exactly while the keyboard is
        // open.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (isOpen) {
                mDisableGoBack = true;
                if (mAddingStore) {
                    mLoginAddStore.setVisibility(View.GONE);
                }
                mBarcodeFrameView.setVisibility(View.GONE);
                mContinueButton.setVisibility(View.VISIBLE);
                if (mConfirmCredentialsBox.getVisibility() == View.VISIBLE) {
                    if (mAddingStore) {
                        mLoginAddStore.setVisibility(View.GONE);
                    } else {
                        mTitleBox.setVisibility(View.GONE);
                    }
                    mTapImage.setVisibility(View.GONE);
                }
                mHelpIcon.setVisibility(View.VISIBLE);
            } else {
                mDisableGoBack = false;
                if (mAddingStore) {
                    mLoginAddStore.setVisibility(View.GONE);
                }
                mBarcodeFrameView.setVisibility(View.VISIBLE);
                // On close, the continue button is hidden again only if the key or secret is
                // empty, so a filled pair keeps it.
                if (mLoginKey.getText().length() == 0 || mLoginSecret.getText().length() == 0) {
                    mContinueButton.setVisibility(View.GONE);
                }
                if (mConfirmCredentialsBox.getVisibility() == View.VISIBLE) {
                    if (!mAddingStore) {
                        mTitleBox.setVisibility(View.VISIBLE);
                    }
                    mTapImage.setVisibility(View.VISIBLE);
                }
                // The help icon stays hidden on the scan panel, matching showScanQrCodeBox.
                if (mScanQrBox.getVisibility() == View.VISIBLE) {
                    mHelpIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; the activity's default handling runs only when the
        // scanner does not consume it.
        return mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        hideTooltip();

        // Back steps one panel back: GDPR to activate, scan to GDPR, confirm to scan. Only from
        // the first panel does it leave the activity.
        if (mGdprBox.getVisibility() == View.VISIBLE) {
            showActivateBox();
        } else if (mScanQrBox.getVisibility() == View.VISIBLE) {
            showGdprBox();
        } else if (mConfirmCredentialsBox.getVisibility() == View.VISIBLE) {
            mConfirmCredentialsBox.setVisibility(View.GONE);
            // The confirm box is hidden here because showScanQrCodeBox does not hide it itself.
            showScanQrCodeBox();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview follows the activity lifecycle, so it is released whenever the screen
        // leaves the foreground.
        mBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    /**
     * Receives every result from decodeContinuous while the scan panel is active; the scanner
     * keeps reporting a code while it stays in view.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override public void barcodeResult(BarcodeResult result) {

            if (result.getText() == null || result.getText().equals(mLastDecodedText)) {
                // Prevent duplicate scans
                return;
            }

            mLastDecodedText = result.getText();

            // The QR code holds the consumer key and secret separated by '|'
            StringTokenizer tokenizer = new StringTokenizer(mLastDecodedText, "|");

            // Only a code with exactly two non-empty parts is accepted; StringTokenizer skips
            // empty tokens, so "ck_a||cs_b" also counts as two. For "ck_a|cs_b" the key becomes
            // "ck_a" and the secret "cs_b"; the ck/cs prefixes are checked later in
            // showConfirmCredentialsBox.
            if (tokenizer.countTokens() == 2) {
                String key = tokenizer.nextToken();
                String secret = tokenizer.nextToken();
                mLoginKey.setText(key);
                mLoginSecret.setText(secret);

                mBarcodeProgress.setAlpha(1f);
                // The barcode spinner stays visible for one second, then the confirm panel is
                // validated and shown.
                new Handler().postDelayed(() -> {
                    mBarcodeProgress.setAlpha(0f);
                    showConfirmCredentialsBox();
                }, 1000);
            } else {
                // The bad text stays in mLastDecodedText, so the same code is ignored until the
                // scan panel is shown again.
                Log.d(TAG, "Bad QR Code: " + mLastDecodedText);
            }
        }

        @Override public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // REQUEST_CAMERA matches the camera request in showScanQrCodeBox. An empty result array,
        // delivered when the request is interrupted, counts as a denial and returns to the first
        // box.
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // QR Code
                startDecodeQrCode();
            } else {
                // camera permission is denied
                Toasty.info(this, getString(R.string.camera_permission_denied), Toast.LENGTH_SHORT).show();
                showActivateBox();
            }
        }
    }

    /**
     * Hides the keypad, swaps the form for the login spinner and saves device info. It then posts
     * the credentials, address, email and device details. On a successful body the token goes to
     * requestAccessToken; every other outcome shows a dialog, restores the form and brings back
     * the help icon and tooltip.
     */
    private void connect(String key, String secret, String email, String url) {

        hideKeypad(this);

        showLoginProgress(true);
        mHelpIcon.setVisibility(View.GONE);
        hideTooltip();

        DeviceInfo deviceInfo = AOrderAlertApplication.getInstance().getDeviceInfo();
        saveDeviceInfo(deviceInfo.getAppVersion(), deviceInfo.getOsVersion(), deviceInfo.getDeviceName());

        // The arguments passed as null are left unset by this key-and-secret flow. The FCM token
        // and device identity go with the request.
        Call<Response<Token>> call = ApiClient.getApiInterface().connect(OrderAlertApp.PLATFORM, key, secret, null, null,
                url, email, deviceInfo.getFcmToken(), deviceInfo.getAppVersion(), deviceInfo.getOs(), deviceInfo.getOsVersion(),
                deviceInfo.getUnis(), deviceInfo.getDevice(), deviceInfo.getDeviceName(), null);

        setInfoToSentry(email, url);

        call.enqueue(new Callback<Response<Token>>() {
            @Override public void onResponse(@NonNull Call<Response<Token>> call, @NonNull retrofit2.Response<Response<Token>> response) {
                if (response.isSuccessful()) {
                    Response<Token> responseData = response.body();
                    // A body that is present but unsuccessful is mapped to a help-centre dialog by
                    // checkForWcError; a missing body falls back to the generic server alert.
                    if (responseData == null || !responseData.success) {
                        if (responseData != null) {
                            checkForWcError(responseData.messages, true);
                            Log.e(TAG, Arrays.toString(responseData.messages.toArray()));
                        } else {
                            showAlertMessage(
                                    R.string.error_server_title,
                                    R.string.error_server_text,
                                    R.drawable.ic_connection_error);
                        }
                        showLoginProgress(false);
                        mHelpIcon.setVisibility(View.VISIBLE);
                        showTooltip();
                    } else {
                        Log.d(TAG, "Messages: " + Arrays.toString(responseData.messages.toArray()));
                        Log.d(TAG, "Data: " + responseData.data.toString());

                        setInfoToSentry(email, url);

                        Token token = responseData.data;

                        // The form stays replaced by the spinner here, because the token flow
                        // continues through requestAccessToken.
                        requestAccessToken(token);
                    }
                } else {
                    // A non-2xx response is parsed from its error body, and only its messages
                    // decide between a specific dialog and the generic alert.
                    Response<Token> errorResponse = ApiClient.getErrorBody(response);
                    if (errorResponse.messages != null) {
                        checkForWcError(errorResponse.messages, true);
                        Log.e(TAG, Arrays.toString(errorResponse.messages.toArray()));
                    } else {
                        showAlertMessage(
                                R.string.error_server_title,
                                R.string.error_server_text,
                                R.drawable.ic_connection_error);
                    }
                    showLoginProgress(false);
                    mHelpIcon.setVisibility(View.VISIBLE);
                    showTooltip();
                }
                // Called after every response, successful or not, and also from onFailure.
                showApiClientVersionErrorDialogIfNeeded();
            }

            // Network or parse failures always give the generic connection alert, never a
            // marker-specific one.
            @Override public void onFailure(@NonNull Call<Response<Token>> call, @NonNull Throwable t) {
                Log.e(TAG, t.toString());
                showAlertMessage(
                        R.string.error_server_title,
                        R.string.error_server_text,
                        R.drawable.ic_connection_error);
                showLoginProgress(false);
                mHelpIcon.setVisibility(View.VISIBLE);
                showTooltip();
                showApiClientVersionErrorDialogIfNeeded();
            }
        });
    }

    @Override
    protected void getShopInfoAndStartMainActivity(Token shopToken, final Token newToken, boolean newTokenToBeRequested) {

        BugQrCodeHelper.hideBugQrCode(mBugQrCodeBox);

        mHelpIcon.setVisibility(View.GONE);
        hideTooltip();

        Call<Response<ShopInfo>> call = ApiClient.getApiInterface().getShopInfo(OrderAlertApp.PLATFORM, newToken.accessToken, mAddingStore);
        setInfoToSentry(null, null);
        call.enqueue(new Callback<Response<ShopInfo>>() {
            @Override public void onResponse(@NonNull Call<Response<ShopInfo>> call, @NonNull retrofit2.Response<Response<ShopInfo>> response) {
                if (response.isSuccessful()) {
                    Response<ShopInfo> responseData = response.body();
                    if (responseData == null || !responseData.success) {
                        if (responseData != null) {
                            checkForWcError(responseData.messages, false);
                            Log.e(TAG, Arrays.toString(responseData.messages.toArray()));
                        } else {
                            showErrorPage(ErrorHelper.ERR_SERVER);
                        }

                    } else {
                        Log.d(TAG, "Messages: " + Arrays.toString(responseData.messages.toArray()));
                        Log.d(TAG, "Data: " + responseData.data.toString());

                        ShopInfo shopInfo = responseData.data;

                        // The store must be saved before startMainActivity so the main screen
                        // finds it.
                        StoreManager.get().addStore(LoginActivity.this, shopToken, getRefreshedAccessToken(newToken), shopInfo, StoreManager.WOOCOMMERCE);

                        // Updates the crash-report context with the shop's email now that it is
                        // known.
                        setInfoToSentry(responseData.data.email, null);

                        startMainActivity(true);
                    }
                } else {
                    Response<ShopInfo> errorResponse = ApiClient.getErrorBody(response);
                    if (errorResponse.messages != null) {
                        checkForWcError(errorResponse.messages, false);
                        Log.e(TAG, Arrays.toString(errorResponse.messages.toArray()));
                    } else {
                        showErrorPage(ErrorHelper.ERR_SERVER);
                    }
                }
                showApiClientVersionErrorDialogIfNeeded();
            }

            @Override public void onFailure(@NonNull Call<Response<ShopInfo>> call, @NonNull Throwable t) {
                Log.e(TAG, t.toString());
                showErrorPage(ErrorHelper.ERR_SERVER);
                // Only a transport failure also shows the bug QR box; server-side errors show the
                // error page alone.
                BugQrCodeHelper.showBugQrCode(LoginActivity.this, mBugQrCodeBox, null);
                showApiClientVersionErrorDialogIfNeeded();
            }
        });
    }

    @Override
    protected Intent getMainActivityIntent() {
        return new Intent(this, MainActivity.class);
    }

    private void setInfoToSentry(String email, String url) {
        OrderAlertApp.setInfoToSentry(this, email, url);
    }

    /**
     * Probes a typed shop address on a background thread. The constructor runs on the calling (UI)
     * thread and shows the confirm spinner; onPostExecute hides it and either connects or reports
     * the address as unavailable.
     */
    private class CheckUrlTask extends AsyncTask<Void, Void, Boolean> {

        private String mCheckedUrl;

        CheckUrlTask(String checkedUrl) {
            mCheckedUrl = checkedUrl;
            showConfirmProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (!URLUtil.isNetworkUrl(mCheckedUrl)) {
                if (checkUrl("https://" + mCheckedUrl)) {
                    return true;
                }
                return checkUrl("http://" + mCheckedUrl);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showConfirmProgress(false);
            if (URLUtil.isHttpsUrl(mCheckedUrl)) {
                mCheckedUrl = mCheckedUrl.substring(8, mCheckedUrl.length());
            }
            if (URLUtil.isHttpUrl(mCheckedUrl)) {
                mCheckedUrl = mCheckedUrl.substring(7, mCheckedUrl.length());
            }
            if (success) {
                mUrl = mCheckedUrl;
                connect(mKey, mSecret, mEmail, mUrl);
            } else {
                showTooltip();
                Toasty.info(LoginActivity.this, getString(R.string.login_unavailable_url)).show();
            }
        }

        private boolean checkUrl(String url) {
            // Uses AppConst's test timeouts so a dead host fails quickly instead of hanging the
            // task.
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(AppConst.API_CONNECT_TEST_TIMEOUT);
                connection.setReadTimeout(AppConst.API_READ_TEST_TIMEOUT);
                int responseCode = connection.getResponseCode();
                // Only status 200 passes; any other code, or an exception, counts as unreachable.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return true;
                }
                return false;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every path, including exceptions, so no connection is left open.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Scans messages in order and acts on the first one carrying a known marker, then stops. Each
     * marker maps to a help-centre anchor. The marker text is removed before display, so "Invalid
     * key. [woocommerce_rest_authentication_error]" shows "Invalid key. " with anchor
     * "authentication-error".
     */
    private void checkForWcError(List<String> messages, boolean showAsDialog) {
        boolean showErrorPage = true;
        for (String message : messages) {
            if (message.endsWith("[woocommerce_rest_cannot_view]")) {
                showError(message.replace("[woocommerce_rest_cannot_view]", ""), showAsDialog, "sorry--you-cannot-list-resources");
                showErrorPage = false;
                break;
            } else if (message.endsWith("[woocommerce_rest_authentication_error]")) {
                showError(message.replace("[woocommerce_rest_authentication_error]", ""), showAsDialog, "authentication-error");
                showErrorPage = false;
                break;
            } else if (message.endsWith("[woocommerce_api_disabled]")) {
                showError(message.replace("[woocommerce_api_disabled]", ""), showAsDialog, "disabled-api");
                showErrorPage = false;
                break;
            } else if (message.startsWith("cURL Error: ")) {
                showError(message.replace("cURL Error: ", ""), showAsDialog, "ssl-certificate-issue");
                showErrorPage = false;
                break;
            } else if (message.endsWith("[no_api_version]")) {
                showError(message.replace("[no_api_version]", ""), showAsDialog, "no-version-of-woocommerce-api-is-available");
                showErrorPage = false;
                break;
            } else if (message.endsWith("Syntax error")) {
                if (showAsDialog) {
                    showError(getString(R.string.login_unavailable_url), showAsDialog, "connection-error");
                }
                break;
            }
        }
        // With showAsDialog true, an empty list or messages matching no marker show nothing here.
        // Without it, only an explicit marker match suppresses the generic ERR_SERVER error page.
        if (showErrorPage && !showAsDialog) {
            showErrorPage(ErrorHelper.ERR_SERVER);
        }
    }

    /**
     * In dialog mode the anchor is appended to the help-centre address after '#' to link the
     * matching article. In page mode the anchor is unused and only the message reaches the error
     * page.
     */
    private void showError(String message, boolean showAsDialog, String anchor) {
        if (showAsDialog) {
            String url = AppConst.HELP_CENTER + "#" + anchor;
            showAlertMessage(getString(R.string.error_server_title), message, R.drawable.ic_connection_error, url);
        } else {
            showErrorPage(ErrorHelper.ERR_SERVER, message);
        }
    }

    /**
     * mEmail is stored once the email passes, even if the URL then fails.
     */
    private void validateEmailAndUrl(String email, String url) {
        if (!validateEmail(email)) return;
        mEmail = email;
        if (!validateUrl(url)) return;
        mUrl = url;
        new CheckUrlTask(mUrl).execute();
    }

    /**
     * Empty or null text gets the "missing" toast; anything else must match Android's
     * EMAIL_ADDRESS pattern.
     */
    private boolean validateEmail(String email) {
        if (email == null || email.equals("")) {
            Toasty.info(this, getString(R.string.login_missing_email)).show();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toasty.info(this, getString(R.string.login_invalid_email)).show();
            return false;
        }
        return true;
    }

    /**
     * The only format rule is that the text contains a dot; whether the address is reachable is
     * left to CheckUrlTask.
     */
    private boolean validateUrl(String url) {
        if (url == null || url.equals("")) {
            Toasty.info(this, getString(R.string.login_missing_url)).show();
            return false;
        } else if (!url.contains(".")) {
            Toasty.info(this, getString(R.string.login_invalid_url)).show();
            return false;
        }
        return true;
    }

    /**
     * First panel: shows the welcome and activate boxes and the title (or add-store heading) and
     * hides the GDPR and scan panels.
     */
    private void showActivateBox() {
        mGdprBox.setVisibility(View.GONE);
        mScanQrBox.setVisibility(View.GONE);
        if (mAddingStore) {
            mLoginAddStore.setVisibility(View.VISIBLE);
        } else {
            mTitleBox.setVisibility(View.VISIBLE);
        }
        mWelcome.setVisibility(View.VISIBLE);
        mActivateBox.setVisibility(View.VISIBLE);
        mHelpIcon.setVisibility(View.VISIBLE);
    }

    /**
     * In add-store mode both the heading and the title box are hidden on the GDPR panel; otherwise
     * the title stays visible.
     */
    private void showGdprBox() {
        if (mAddingStore) {
            mLoginAddStore.setVisibility(View.GONE);
            mTitleBox.setVisibility(View.GONE);
        } else {
            mTitleBox.setVisibility(View.VISIBLE);
        }
        mWelcome.setVisibility(View.GONE);
        mActivateBox.setVisibility(View.GONE);
        mScanQrBox.setVisibility(View.GONE);
        mGdprBox.setVisibility(View.VISIBLE);
        mHelpIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the scan panel and starts decoding, or first asks for camera permission;
     * onRequestPermissionsResult then starts decoding or returns to the first panel.
     */
    private void showScanQrCodeBox() {
        mGdprBox.setVisibility(View.GONE);
        if (mAddingStore) {
            mLoginAddStore.setVisibility(View.GONE);
        } else {
            mTitleBox.setVisibility(View.GONE);
        }
        mActivateBox.setVisibility(View.GONE);
        mScanQrBox.setVisibility(View.VISIBLE);
        // Cleared each time the scanner shows, so a code acts once while it stays in view and is
        // accepted again later, for instance after going back from the confirm step.
        mLastDecodedText = null;
        // Previously filled credentials, for example after coming back from the confirm panel,
        // keep the continue button available.
        if (mLoginKey.getText().length() != 0 && mLoginSecret.getText().length() != 0) {
            mContinueButton.setVisibility(View.VISIBLE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            startDecodeQrCode();
        }
        mHelpIcon.setVisibility(View.GONE);
    }

    /**
     * Checks, in order, that the key is non-empty, the secret is non-empty, the key starts with
     * "ck" and the secret with "cs", and toasts the first failure. mKey and mSecret are stored
     * once both are non-empty, even if a prefix check then rejects them.
     */
    private void showConfirmCredentialsBox() {
        if (mLoginKey.getText().length() == 0) {
            Toasty.info(this, getString(R.string.login_missing_key)).show();
            return;
        } else {
            mKey = mLoginKey.getText().toString();
            if (mLoginSecret.getText().length() == 0) {
                Toasty.info(this, getString(R.string.login_missing_secret)).show();
                return;
            } else {
                mSecret = mLoginSecret.getText().toString();
            }
            if (!mLoginKey.getText().toString().startsWith("ck")) {
                Toasty.info(this, getString(R.string.login_invalid_key)).show();
                return;
            } else if (!mLoginSecret.getText().toString().startsWith("cs")) {
                Toasty.info(this, getString(R.string.login_invalid_secret)).show();
                return;
            }
        }

        // The keypad is hidden before the panel switch so the keyboard listener restores the title
        // and tap image.
        hideKeypad(this);
        mWelcome.setVisibility(View.GONE);
        mScanQrBox.setVisibility(View.GONE);
        if (mAddingStore) {
            mLoginAddStore.setVisibility(View.GONE);
        } else {
            mTitleBox.setVisibility(View.VISIBLE);
        }
        mConfirmCredentialsBox.setVisibility(View.VISIBLE);
        mHelpIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showConfirmProgress(boolean show) {
        // The button text is cleared while the white spinner runs over it, and restored
        // afterwards.
        if (show) {
            mGoToAppButton.setText("");
            mConfirmProgress.setVisibility(View.VISIBLE);
        } else {
            mGoToAppButton.setText(getString(R.string.login_go_to_app));
            mConfirmProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showLoginProgress(boolean show) {
        // The root background goes transparent while the form is replaced by the full-screen
        // spinner, and white again when the form returns.
        if (show) {
            if (mAddingStore) {
                mToolbar.setVisibility(View.GONE);
            }
            findViewById(R.id.login_root).setBackgroundColor(Color.TRANSPARENT);
            mMainBox.setVisibility(View.GONE);
            mLoginProgress.setVisibility(View.VISIBLE);
        } else {
            if (mAddingStore) {
                mToolbar.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.login_root).setBackgroundColor(Color.WHITE);
            mMainBox.setVisibility(View.VISIBLE);
            mLoginProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showErrorPage(int type) {
        showErrorPage(type, null);
    }

    private void showErrorPage(int type, String error) {

        // Fades the whole root in from 0 to 1 alpha over 500 ms as the error page appears.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(findViewById(R.id.login_root), "alpha", 0f, 1f);
        alpha.setDuration(500);
        set.play(alpha);
        set.start();

        // Restores the white background and removes the spinner, since this may follow
        // showLoginProgress(true).
        findViewById(R.id.login_root).setBackgroundColor(Color.WHITE);
        mLoginProgress.setVisibility(View.GONE);

        // The error page is drawn into mErrorBox, whose try-again and close actions are wired in
        // onCreate.
        ErrorHelper.showErrorPage(this, mErrorBox, type, error);
    }

    @Override
    protected void toggleGdprContinueButton(boolean enable) {
        // The button is toggled by both alpha and enabled state, so a disabled button looks dimmed
        // and ignores taps.
        if (enable) {
            enableScanQrButton();
        } else {
            disableScanQrButton();
        }
    }

    private void enableScanQrButton() {
        mScanQrButton.setAlpha(1f);
        mScanQrButton.setEnabled(true);
    }

    private void disableScanQrButton() {
        mScanQrButton.setAlpha(.5f);
        mScanQrButton.setEnabled(false);
    }

    /**
     * Both callers may reach this without the permission (the scan panel before the user answers),
     * so it returns silently rather than starting the camera.
     */
    private void startDecodeQrCode() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mBarcodeView.decodeContinuous(barcodeCallback);
    }

    @Override
    protected void showFoi() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConst.HELP_CENTER_FOI_URL)));
    }

    @Override
    protected void executeAuthRequest(AlertDialog dialog, ProgressBar loginAsProgress, EditText loginAsPassword, EditText loginAsToken) {
        String password = loginAsPassword.getText().toString();
        mKey = loginAsToken.getText().toString();

        // Both fields are required; an empty one leaves the dialog open with a warning and sends
        // nothing.
        if (password.isEmpty() || mKey.isEmpty()) {
            Toasty.warning(this, "Empty password or token!").show();
            return;
        }

        loginAsProgress.setVisibility(View.VISIBLE);
        Call<Response<String>> call = ApiClient.getApiInterface().auth(password);

        call.enqueue(new Callback<Response<String>>() {

            @Override
            public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                if (response.isSuccessful()) {
                    Response<String> responseData = response.body();
                    // A 2xx response whose body is missing or unsuccessful gets its own warning,
                    // separate from a non-2xx response and a transport failure.
                    if (responseData != null && responseData.success) {
                        loginAsProgress.setVisibility(View.INVISIBLE);
                        dialog.dismiss();
                        showLoginProgress(true);
                        // After a successful auth, the shop info is fetched with the typed token as
                        // the access token. When offline, the ERR_CONNECTION page is shown instead.
                        if (OrderAlertApp.isOnline(LoginActivity.this)) {
                            Token typedToken = new Token();
                            typedToken.accessToken = mKey;
                            // False is passed as newTokenToBeRequested, and the same Token object
                            // serves as both shop token and access token.
                            getShopInfoAndStartMainActivity(typedToken, typedToken, false);
                        } else {
                            showErrorPage(ErrorHelper.ERR_CONNECTION);
                        }
                    } else {
                        loginAsProgress.setVisibility(View.INVISIBLE);
                        Toasty.warning(LoginActivity.this, "OA Response - Something went wrong").show();
                    }
                } else {
                    loginAsProgress.setVisibility(View.INVISIBLE);
                    Toasty.warning(LoginActivity.this, "Response - Something went wrong").show();
                }
            }

            @Override
            public void onFailure(Call<Response<String>> call, Throwable t) {
                loginAsProgress.setVisibility(View.INVISIBLE);
                Toasty.warning(LoginActivity.this, "Something went wrong").show();
            }
        });

    }

    @Override
    protected String getOldTokenName() {
        return "key";
    }
}
