/*
 * Sets up the settings layout with a toolbar and Up button, calls bindViews from the base class,
 * and places a SettingsFragment in the container.
 */
package com.melvabex.orderalert.woocommerce.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.melvabex.orderalert.library.activities.ASettingsActivity;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.fragments.SettingsFragment;

/**
 * Order status notification settings: the toolbar, the notifications-disabled notice and the
 * SettingsFragment.
 */
public class SettingsActivity extends ASettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_title);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        bindViews();

        // On recreation the fragment manager restores the fragment by itself; adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
