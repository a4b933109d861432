/*
 * Holds the help-center link constants for this platform, alongside those inherited from the base
 * constants class: two help-desk pages and one troubleshooting page.
 */
package com.melvabex.orderalert.woocommerce.utils;

import com.melvabex.orderalert.library.utils.BaseAppConst;

public class AppConst extends BaseAppConst {
    public static final String HELP_CENTER_URL = "https://www.vendor.example/goto/mobile/android/helpdesk/woocommerce/order-alert";
    public static final String HELP_CENTER_FOI_URL = "https://www.vendor.example/goto/mobile/android/helpdesk/woocommerce/order-alert/frequent-onboarding-issues";
    public static final String HELP_CENTER = "https://helpcenter.vendor.example/woocommerce/troubleshooting";
}
