/*
 * Decides where app launch goes. If Offline.openWhenOffline does not take over, stored server
 * settings are normalised first. A stored signed-in account then goes to the splash screen;
 * anything else has its preview credentials cleared and goes to the preview login. Either way this
 * activity finishes with no transition animation. forgetPreview is also how other code drops
 * preview credentials.
 */
package com.talvotra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanvefen.MobileSplashActivity;

import app.internal.AppState;

public final class GuestActivity extends Activity {

    /**
     * Preview state is judged entirely by GuestPlayback.isGuest, so a blank user, a blank password
     * or the preview marker user all count.
     */
    public static boolean isPreview(Context context) {
        return GuestPlayback.isGuest(context);
    }

    public static void forgetPreview(Context context) {
        // A real account's stored keys and loaded catalogue are left untouched.
        if (!isPreview(context)) return;

        SharedPreferences prefs = context.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("USER");
        editor.remove("PASS");
        editor.remove("DNS");
        editor.remove("USER_STATUS");
        editor.remove("USER_EXP_DATE");
        editor.remove("LOGIN_MODE");
        editor.apply();
        // The preview's catalogue goes with it: the home loads the signed-in account's own.
        AppState.isLoaded = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true result means the offline path has already taken over, so no routing happens here.
        if (Offline.openWhenOffline(this)) return;
        // Runs before USER is read, so DNS and the one-time cache cleanup are settled before
        // either screen opens.
        GuestPlayback.migrate(this);
        SharedPreferences prefs = getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);
        String user = prefs.getString("USER", "");
        Intent target;
        if (user != null && !user.isEmpty() && !isPreview(this)) {
            target = new Intent(this, MobileSplashActivity.class);
        } else {
            forgetPreview(this);
            target = new Intent(this, NativePreviewLogin.class);
        }
        startActivity(target);
        StartupCover.noAnimation(this);
        finish();
    }
}
