/*
 * Shows the about layout with a toolbar whose Up arrow acts as Back. Tapping the help-center row
 * opens that page in whatever app handles a VIEW intent, and the subclass supplies only the page's
 * address.
 */
package com.melvabex.orderalert.library.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.melvabex.orderalert.library.R;

/**
 * About screen. Subclasses name the help-center page that its row opens.
 */
public abstract class AAboutActivity extends ABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about_title);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The address is asked for on each tap, through the subclass's getHelpCenterUrl.
        findViewById(R.id.about_help_center).setOnClickListener(view ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getHelpCenterUrl()))));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    protected abstract String getHelpCenterUrl();
}
