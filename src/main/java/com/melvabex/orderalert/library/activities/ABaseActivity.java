/*
 * Shared base for the library's activities. It supplies the Firebase messaging token, a one-button
 * info dialog built from a custom layout, a blocking update prompt driven by the version status
 * that AApiClient holds in static fields, and a density-scaled drag distance. Subclasses call
 * these helpers themselves, since onCreate only defers to the superclass.
 */
package com.melvabex.orderalert.library.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.views.ViewDialog;

import io.sentry.Sentry;

/**
 * Base Activity class, this class will depend on library functionality
 * e.g: update dialog, get FCM Token, etc...
 */
public abstract class ABaseActivity extends AppCompatActivity {

  /**
   * Drag target in density-independent pixels; getTotalDragDistance scales it to physical pixels.
   */
  private static final int CIRCLE_TARGET = 128;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Returns null when Firebase throws IllegalStateException. The exception is printed and reported
   * to Sentry instead of propagating, so callers must accept a null token.
   */
  protected String getFcmToken() {
    String fcmToken = null;
    try {
      fcmToken = FirebaseInstanceId.getInstance().getToken();
    }
    catch (IllegalStateException ex) {
      ex.printStackTrace();
      Sentry.capture(ex);
    }
    return fcmToken;
  }

  /**
   * All four arguments are resource IDs: a drawable for the image and string resources for the
   * texts. Touches outside are ignored, so the button is the way to dismiss. requestWindowFeature
   * runs before setView and show because the window feature must be set before content is
   * installed.
   */
  protected void showDialog(int imgResource, int title, int message, int button) {
    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
    AlertDialog dialog = new AlertDialog.Builder(this).create();

    ImageView image = dialogView.findViewById(R.id.dialog_image);
    TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
    TextView dialogMessage = dialogView.findViewById(R.id.dialog_message);
    Button dialogButton = dialogView.findViewById(R.id.dialog_button);

    image.setImageResource(imgResource);
    dialogTitle.setText(title);
    dialogMessage.setText(message);
    dialogButton.setText(button);
    dialogButton.setOnClickListener(view -> dialog.dismiss());

    dialog.setCanceledOnTouchOutside(false);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setView(dialogView);
    dialog.show();
  }

  /**
   * Shown only for status DEPRECATED or INCOMPATIBLE. The key listener consumes every key, and
   * Back dismisses the dialog and finishes the activity, so the user either taps update or leaves
   * the screen.
   */
  protected void showApiClientVersionErrorDialogIfNeeded() {
    String versionStatus = AApiClient.VersionStatus;
    String latestVersion = AApiClient.LatestVersion;
    if (versionStatus.equals("DEPRECATED") ||
      versionStatus.equals("INCOMPATIBLE")) {
        ViewDialog viewDialog = new ViewDialog(this);
        viewDialog.setTitle(getString(R.string.update_available));
        String message = getString(R.string.new_version_title, getString(R.string.app_name), latestVersion);
        viewDialog.setMessage(message);
        viewDialog.showOkButton(false);
        viewDialog.showUpdateButton(true);
        viewDialog.getAlertDialog().setCanceledOnTouchOutside(false);
        viewDialog.show();
        viewDialog.setOnUpdateClickListener(vd -> {
          vd.getAlertDialog().dismiss();
          AOrderAlertApplication.openAppInGooglePlay(this);
        });
        viewDialog.getAlertDialog().setOnKeyListener((dialog, keyCode, event) -> {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            finish();
          }
          return true;
        });
      }
  }

  /**
   * Converts CIRCLE_TARGET to pixels. At density 2.0 this gives 128 * 2 = 256 px; the cast
   * truncates, so density 1.33 gives 170.
   */
  protected int getTotalDragDistance() {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    float screenDensity = metrics.density;
    return (int)(CIRCLE_TARGET * screenDensity);
  }
}
