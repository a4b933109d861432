/*
 * Shows a QR code inside a given layout that points to a bug-report page for the latest error. A
 * server error's sentryId from the response selects the server report page. Otherwise the last
 * locally recorded Sentry event id is used with the Android report page. With no id from either
 * source the layout is hidden and false is returned. The ZXing bit matrix is drawn pixel by pixel
 * into a bitmap for the bug_qr_code ImageView.
 */
package com.melvabex.orderalert.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.Response;

import io.sentry.Sentry;

import java.util.UUID;

public class BugQrCodeHelper {
    private static final String TAG = "BugQrCodeHelper";

    private static final String ANDROID_BUG_URL = "https://bug.company.example/mobile-bug-report/ORG/android-order-alert/?query=";
    private static final String SERVER_BUG_URL = "https://bug.company.example/mobile-bug-report/ORG/order-alert/?query=";

    private static final String TEST_ANDROID_BUG_URL = "http://sentry.company.example/ORG/android-order-alert/?query=";
    private static final String TEST_SERVER_BUG_URL = "http://sentry.company.example/ORG/order-alert/?query=";

    public static void hideBugQrCode(ViewGroup bugQrCodeLayout) {
        if (bugQrCodeLayout != null)
            bugQrCodeLayout.setVisibility(View.GONE);
        else
            Log.e(TAG, "Bug QR code view is null");
    }

    public static boolean showBugQrCode(Context context, ViewGroup bugQrCodeLayout, Response<?> response) {

        if(bugQrCodeLayout == null) {
            Log.e(TAG, "Bug QR code view is null");
            return false;
        }

        // A null response or a response without an error counts as having no server id.
        String sentryId = response != null && response.error != null ? response.error.sentryId : null;
        String baseURL = sentryId == null ? ANDROID_BUG_URL : SERVER_BUG_URL;

        if(sentryId == null) {
            UUID eventId = Sentry.getContext().getLastEventId();
            if(eventId == null) {
                bugQrCodeLayout.setVisibility(View.GONE);
                return false;
            } else {
                // The 36-character UUID text loses its four dashes, leaving 32 hex characters.
                sentryId = eventId.toString().replaceAll("-", "");
            }
        }

        // The layout is made visible before the image is built. If the ImageView is missing, the
        // method still returns true and shows no code.
        bugQrCodeLayout.setVisibility(View.VISIBLE);
        String data = baseURL + sentryId;
        Log.d(TAG, "QR code shown: " + data);
        ImageView bugQrCodeImageView = bugQrCodeLayout.findViewById(R.id.bug_qr_code);
        if (bugQrCodeImageView != null) {
            QRCodeWriter writer = new QRCodeWriter();
            // getDimension returns pixels as a float; the fraction is truncated.
            int qrCodeSize = (int) context.getResources().getDimension(R.dimen.bug_qr_code_image_size);
            try {
                BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // Each matrix cell becomes one black or white pixel; RGB_565 is enough because no
                // transparency is needed.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                bugQrCodeImageView.setImageBitmap(bmp);

            } catch (WriterException e) {
                // An encoding failure returns false but leaves the layout visible.
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
