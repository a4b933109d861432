/*
 * Connects the login screen's views to LoginActivity's fields and later disconnects them. The
 * constructor looks up each view by resource ID inside a source view and stores it in the matching
 * field of the target activity. unbind sets every one of those fields to null and drops the target
 * reference. Call the constructor first and unbind at most once, because a second unbind throws.
 */
package com.melvabex.orderalert.woocommerce.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.melvabex.orderalert.woocommerce.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind runs. Null afterwards means the bindings have already been
   * cleared.
   */
  private LoginActivity target;

  /**
   * Uses the window's decor view as the search root, so views are found anywhere in the window.
   * The activity's layout must be set first or the lookups find nothing.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws when the ID is absent or the view has a different type. The quoted
   * field description is used in that exception's message. Each field's declared type in
   * LoginActivity must match the class passed here.
   */
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // The lookups are independent of each other, so their order does not matter. Any single
    // failure stops the whole binding.
    target.mMainBox = Utils.findRequiredViewAsType(source, R.id.login_main_box, "field 'mMainBox'", LinearLayout.class);
    target.mTitleBox = Utils.findRequiredViewAsType(source, R.id.login_title_box, "field 'mTitleBox'", LinearLayout.class);
    target.mActivateBox = Utils.findRequiredViewAsType(source, R.id.login_activate_box, "field 'mActivateBox'", LinearLayout.class);
    target.mGdprBox = Utils.findRequiredViewAsType(source, R.id.login_gdpr_box, "field 'mGdprBox'", LinearLayout.class);
    target.mScanQrBox = Utils.findRequiredViewAsType(source, R.id.login_scan_qr_box, "field 'mScanQrBox'", LinearLayout.class);
    target.mConfirmCredentialsBox = Utils.findRequiredViewAsType(source, R.id.login_confirm_credentials_box, "field 'mConfirmCredentialsBox'", LinearLayout.class);
    target.mErrorBox = Utils.findRequiredViewAsType(source, R.id.login_error_box, "field 'mErrorBox'", RelativeLayout.class);
    target.mErrorClose = Utils.findRequiredViewAsType(source, R.id.login_error_close, "field 'mErrorClose'", TextView.class);
    target.mWelcome = Utils.findRequiredViewAsType(source, R.id.login_welcome, "field 'mWelcome'", TextView.class);
    target.mHowTo = Utils.findRequiredViewAsType(source, R.id.login_activate_box_how_to, "field 'mHowTo'", TextView.class);
    target.mTapImage = Utils.findRequiredViewAsType(source, R.id.login_img_tap, "field 'mTapImage'", ImageView.class);
    target.mGdprContinueButton = Utils.findRequiredViewAsType(source, R.id.login_btn_gdpr_continue, "field 'mGdprContinueButton'", Button.class);
    target.mContinueButton = Utils.findRequiredViewAsType(source, R.id.login_btn_continue, "field 'mContinueButton'", Button.class);
    target.mGoToAppButton = Utils.findRequiredViewAsType(source, R.id.login_btn_go_to_app, "field 'mGoToAppButton'", Button.class);
    target.mConfirmProgress = Utils.findRequiredViewAsType(source, R.id.login_confirm_progress, "field 'mConfirmProgress'", ProgressBar.class);
    target.mLoginProgress = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'mLoginProgress'", ProgressBar.class);
    target.mLoginAddStore = Utils.findRequiredViewAsType(source, R.id.login_add_store_title, "field 'mLoginAddStore'", TextView.class);
    target.mScanQrButton = Utils.findRequiredViewAsType(source, R.id.login_btn_scan_qr, "field 'mScanQrButton'", Button.class);
    target.mBarcodeFrameView = Utils.findRequiredViewAsType(source, R.id.login_barcode_frame_view, "field 'mBarcodeFrameView'", FrameLayout.class);
    // The barcode scanner view must be a DecoratedBarcodeView for this cast to succeed.
    target.mBarcodeView = Utils.findRequiredViewAsType(source, R.id.login_barcode_view, "field 'mBarcodeView'", DecoratedBarcodeView.class);
    target.mBarcodeProgress = Utils.findRequiredViewAsType(source, R.id.login_barcode_progress, "field 'mBarcodeProgress'", ProgressBar.class);
    target.mLoginKey = Utils.findRequiredViewAsType(source, R.id.login_key, "field 'mLoginKey'", EditText.class);
    target.mLoginSecret = Utils.findRequiredViewAsType(source, R.id.login_secret, "field 'mLoginSecret'", EditText.class);
    target.mLoginEmail = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'mLoginEmail'", EditText.class);
    target.mLoginUrl = Utils.findRequiredViewAsType(source, R.id.login_url, "field 'mLoginUrl'", EditText.class);
    target.mHelpIconContainer = Utils.findRequiredViewAsType(source, R.id.help_icon_container, "field 'mHelpIconContainer'", RelativeLayout.class);
    // Both help-icon fields are bound as RelativeLayout containers, not image views.
    target.mHelpIcon = Utils.findRequiredViewAsType(source, R.id.help_icon, "field 'mHelpIcon'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local variable and the field is nulled before the loop of clears,
    // so a repeated call hits the check below.
    LoginActivity target = this.target;
    // Calling unbind a second time, or after the target has been dropped, throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field means the activity no longer keeps references to the views after
    // unbinding.
    target.mMainBox = null;
    target.mTitleBox = null;
    target.mActivateBox = null;
    target.mGdprBox = null;
    target.mScanQrBox = null;
    target.mConfirmCredentialsBox = null;
    target.mErrorBox = null;
    target.mErrorClose = null;
    target.mWelcome = null;
    target.mHowTo = null;
    target.mTapImage = null;
    target.mGdprContinueButton = null;
    target.mContinueButton = null;
    target.mGoToAppButton = null;
    target.mConfirmProgress = null;
    target.mLoginProgress = null;
    target.mLoginAddStore = null;
    target.mScanQrButton = null;
    target.mBarcodeFrameView = null;
    target.mBarcodeView = null;
    target.mBarcodeProgress = null;
    target.mLoginKey = null;
    target.mLoginSecret = null;
    target.mLoginEmail = null;
    target.mLoginUrl = null;
    target.mHelpIconContainer = null;
    target.mHelpIcon = null;
  }
}
