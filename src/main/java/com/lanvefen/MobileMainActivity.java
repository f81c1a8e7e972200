/*
 * Builds the phone home. The bottom bar swaps fragments in mobile_main_container. When
 * AppState.isLoaded is false, a background thread prefetches the catalogue and, if that succeeds,
 * asks the shown VodFragment to refresh its shelves on the main thread.
 */
package com.lanvefen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talvotra.series.apiteste.R;
import com.talvotra.ui.NativePreviewMenu;

import app.internal.AppState;
import app.internal.ProfileFragment;
import app.internal.ServiceLocator;
import app.internal.VodFragment;

/**
 * Phone home: a NativePreviewMenu bottom bar switches between the home (VodFragment) and the
 * profile (ProfileFragment); the header holds NativePreviewEnter, the login button of the preview.
 */
public final class MobileMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_main);
        NativePreviewMenu menu = findViewById(R.id.mobile_bottom_nav);
        menu.setOnItemSelectedListener(item -> {
            // Any item other than the profile shows the home. Each selection creates a new
            // fragment.
            show(item.getItemId() == R.id.nav_profile ? new ProfileFragment() : new VodFragment());
            return true;
        });
        // After recreation the fragment manager restores the shown fragment, so a fragment is
        // added here only on a fresh start.
        if (savedInstanceState == null) show(new VodFragment());
        if (!AppState.isLoaded) {
            new Thread(() -> {
                if (ServiceLocator.get().repository().prefetch(getApplicationContext())) runOnUiThread(this::showCatalogue);
            }).start();
        }
    }

    private void showCatalogue() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.mobile_main_container);
        // The prefetch can end after the activity is destroyed, or while the profile or a viewless
        // fragment is shown; then nothing is refreshed.
        if (!isDestroyed() && shown instanceof VodFragment && shown.getView() != null) ((VodFragment) shown).refreshShelves();
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.mobile_main_container, fragment).commit();
    }
}
