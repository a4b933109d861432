/*
 * Holds fixed settings read elsewhere in the app: the preferences file name, screen timing values,
 * two feature switches, legal page locations, and the connect and read timeouts for normal and
 * test API calls.
 */
package com.melvabex.orderalert.library.utils;

public class BaseAppConst {
    public static final String APP_PREFERENCES_NAME = "app_prefs";
    public static final int BACK_PRESS_TIMEOUT = 2000;
    public static final int ORDER_CARD_CLICK_TIMEOUT = 500;
    public static final boolean OPEN_DRAWER_WITH_BACK_KEY = false;
    public static final boolean ORDERS_TRANSITIONS_ENABLED = false;

    public static final String TERMS_URL = "https://company.example/terms";
    public static final String DATA_PROTECTION_URL = "https://company.example/data-protection";
    public static final String PROCESSING_AGREEMENT_URL = "https://company.example/processing-agreement";

    public static final int API_READ_TEST_TIMEOUT = 5000;
    public static final int API_CONNECT_TEST_TIMEOUT = 5000;
    public static final int API_CONNECT_TIMEOUT = 30000;
    public static final int API_READ_TIMEOUT = 30000;

    /**
     * The product is 86,400,000, which is one day if the value is read as milliseconds like the
     * other timeouts.
     */
    public static final int FORCE_DOWNLOAD_TIMEOUT = 24 * 60 * 60 * 1000;
}
