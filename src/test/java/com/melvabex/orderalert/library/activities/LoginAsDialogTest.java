/*
 * Drives the login-as dialog of LoginActivity through three presses of its OK button: one with a
 * field empty, one with a wrong password and one with the expected password. Each press checks the
 * toast, whether the dialog stays open and where the app goes next.
 */
package com.melvabex.orderalert.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.woocommerce.AppTestCase;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.activities.LoginActivity;
import com.melvabex.orderalert.woocommerce.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The "login as" dialog: no screen opens it, so the test calls it as a subclass would. */
public class LoginAsDialogTest extends AppTestCase {

    @Test
    public void okNeedsBothFieldsAndTheRightPasswordThenOpensTheTokensStore() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.showLoginAsDialog();
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.login_as_password);
        EditText token = dialog.findViewById(R.id.login_as_token);

        password.setText("support-login-as");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Empty password or token!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        token.setText(issueTokens(HARBOR)[1].accessToken);
        password.setText("wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the auth answer", () -> "OA Response - Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // No shop info was asked for, so a failed check stops before the store is loaded.
        assertTrue(backend.requests("api/eshop/woocommerce/shop-info").isEmpty());

        password.setText("support-login-as");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The store behind the token is now the current one.
        assertEquals(HARBOR, StoreManager.get().getCurrentStore(login).getEshopId());
    }
}
