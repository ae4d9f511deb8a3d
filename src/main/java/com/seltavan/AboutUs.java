/*
 * Shows a fixed about-us screen under a toolbar whose Up arrow closes it. attachBaseContext wraps
 * the context with Calligraphy before onCreate inflates the layout, and onOptionsItemSelected
 * finishes the activity when the home item arrives.
 */
package com.seltavan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * used to view a short text about the shop
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before any view is inflated, so Calligraphy takes part in inflating
        // this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, hence the check. When a bar exists, the home button
        // shows as an Up arrow whose clicks arrive as android.R.id.home.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen, which returns to whichever screen started it. The call still
        // falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
