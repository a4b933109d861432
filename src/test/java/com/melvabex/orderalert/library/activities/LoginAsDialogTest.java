package com.melvabex.orderalert.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.melvabex.orderalert.woocommerce.AppTestCase;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The "login as" dialog: no screen opens it, so the test calls it as a subclass would. */
public class LoginAsDialogTest extends AppTestCase {

    @Test
    public void okNeedsBothFieldsThenAuthorizesAndGoesOnToTheShopInfo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.showLoginAsDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.login_as_password);
        EditText token = dialog.findViewById(R.id.login_as_token);

        password.setText("support-login-as");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Empty password or token!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        token.setText("support-token");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the shop info request", () -> !backend.requests("api/eshop/woocommerce/shop-info").isEmpty());
        assertEquals("support-login-as", backend.requests("api/auth").get(0).get("password"));
        assertFalse(dialog.isShowing());
    }
}
