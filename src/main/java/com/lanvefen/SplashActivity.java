/*
 * Opens the app. It sets the splash layout and branding, then checks the app's signing with
 * SecurityUtils. If the app is not release-signed, it posts a UiUpdateTask carrying the stored
 * device id (or an empty string) and stops there. Otherwise it shows the version, gathers the
 * device id and any saved reseller code, calls repository.register with a RegistrationCallback and
 * schedules DelayedNavigation four seconds later. Launches through startActivity(Intent) pass
 * through StartupCover.noAnimation.
 */
package com.lanvefen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvotra.series.apiteste.R;
import com.talvotra.ui.StartupCover;

import app.internal.ApiRepository;
import app.internal.DelayedNavigation;
import app.internal.DeviceIdentifier;
import app.internal.RegistrationCallback;
import app.internal.ServiceLocator;
import app.internal.UiUpdateTask;

public final class SplashActivity extends AppCompatActivity {

    public final ApiRepository repository = ServiceLocator.get().getRepository();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Aplica o branding nesta tela
        applyBranding();

        boolean isReleaseSigned = SecurityUtils.INSTANCE.isReleaseSigned(this);

        if (!isReleaseSigned) {
            String savedId = SecurityUtils.getStoredDeviceId(this);
            // A null stored id becomes an empty string before it is posted.
            String finalId = (savedId != null) ? savedId : "";

            runOnUiThread(new UiUpdateTask(this, 21, finalId));
            // Returning here skips the version label, registration and the delayed navigation.
            return;
        }

        // Exibe versão atual do app
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView tvVersion = findViewById(R.id.tv_version);
            tvVersion.setText("Versão: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        applyBranding();

        // If reading the id fails, it stays empty and registration still goes ahead.
        String deviceId = ""; try { deviceId = DeviceIdentifier.getDeviceId(this); } catch (Exception ignored) {}
        SharedPreferences prefs = getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);
        int savedCode = prefs.getInt("SAVED_RESELLER_CODE", 0);
        // For example, a stored 1234 is sent as 1234, while 0 (also the default for a missing key)
        // or any negative value is sent as null.
        Integer resellerCode = (savedCode > 0) ? savedCode : null;

        String packageName = getPackageName();
        repository.register(resellerCode, packageName, deviceId, new RegistrationCallback(this, 8));
        // Navigation fires after 4000 ms whether or not registration has answered.
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedNavigation(this, 0), 4000);
    }

    /**
     * Aplica a identidade visual do StartupCover nesta tela.
     */
    public final void applyBranding() {
        // On the signed path this runs twice during onCreate.
        StartupCover.brand(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Sem animação de transição entre telas.
        StartupCover.noAnimation(this);
    }
}
