/*
 * Makes the shared ADndActivity screen available, unchanged, under this app's package.
 */
package com.melvabex.orderalert.woocommerce.activities;

import com.melvabex.orderalert.library.activities.ADndActivity;

public class DndActivity extends ADndActivity {
}
