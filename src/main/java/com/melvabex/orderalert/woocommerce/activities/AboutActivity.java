package com.melvabex.orderalert.woocommerce.activities;

import com.melvabex.orderalert.library.activities.AAboutActivity;

/**
 * Gives the shared about screen the help-center address for the WooCommerce build.
 */
public class AboutActivity extends AAboutActivity {
    @Override
    protected String getHelpCenterUrl() {
        return "https://www.helpdesk.example/goto/mobile/android/helpdesk/woocommerce/order-alert";
    }
}
