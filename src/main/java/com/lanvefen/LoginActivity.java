package com.lanvefen;

import android.content.Intent;

import app.internal.LoginActivityBase;

/**
 * TV login; a successful login opens the TV home.
 */
public final class LoginActivity extends LoginActivityBase {

    @Override
    public void onLoginReady() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
