package com.lanvefen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talvotra.series.apiteste.R;
import com.talvotra.ui.StartupCover;

/**
 * Phone start with a saved account: shows the brand and hands over to the login, which signs in
 * from the saved credentials behind its cover.
 */
public final class MobileSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StartupCover.brand(this);
        startActivity(new Intent(this, MobileLoginActivity.class));
        StartupCover.noAnimation(this);
        finish();
    }
}
