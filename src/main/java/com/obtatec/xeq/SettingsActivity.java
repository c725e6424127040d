/*
 * Hosts the settings screen as a SettingsFragment that fills the whole content area.
 */
package com.obtatec.xeq;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
