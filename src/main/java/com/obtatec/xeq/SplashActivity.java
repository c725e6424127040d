/*
 * Launcher screen that shows the splash layout, then runs its next step through a DeferredAction
 * posted to the root view, so the step runs on the main thread after the view is attached.
 */
package com.obtatec.xeq;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.DeferredAction;

/** The launcher activity: shows the logo, then hands the launch on to MainActivity. */
public class SplashActivity extends AppCompatActivity {
    public boolean launched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        View view = findViewById(R.id.splashRoot);
        view.post(new DeferredAction(this, view, (byte) 4));
    }
}
