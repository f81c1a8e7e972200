package com.lanvefen;

import android.content.Intent;

import com.talvotra.ui.StartupCover;

import app.internal.LoginActivityBase;

/**
 * Phone login; a successful login opens the phone home.
 */
public final class MobileLoginActivity extends LoginActivityBase {

    @Override
    public void onLoginReady() {
        startActivity(new Intent(this, MobileMainActivity.class));
        StartupCover.noAnimation(this);
        finish();
    }
}
