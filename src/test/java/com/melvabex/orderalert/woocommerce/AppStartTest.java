/*
 * Checks that the application class is OrderAlertApp and that the package's launcher intent opens
 * LoginActivity. A first start must show the activate box while the GDPR box stays hidden.
 */
package com.melvabex.orderalert.woocommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvabex.orderalert.woocommerce.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestCase {

    @Test
    public void launcherOpensLoginScreenWithActivateBox() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof OrderAlertApp);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // The launcher intent itself is passed in, so the screen starts as it would from the home
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_activate_box).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_gdpr_box).getVisibility());
    }
}
