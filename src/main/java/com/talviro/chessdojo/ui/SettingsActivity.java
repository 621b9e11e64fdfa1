/*
 * Shows SettingsFragment as the whole content of an activity whose up button simply closes it.
 */
package com.talviro.chessdojo.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Hosts the settings screen; MainActivity starts it from the drawer and up goes back there. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a theme that provides an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start; after recreation the fragment manager restores the fragment it
        // had, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing drops back to the activity below rather than starting a new parent.
        finish();
        return true;
    }
}
