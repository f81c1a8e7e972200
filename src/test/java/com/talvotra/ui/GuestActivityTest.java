/*
 * Checks where GuestActivity sends the user. With no account it opens the preview login, which
 * signs in as the preview account and opens the phone home. With a saved account it goes through
 * the mobile splash to the mobile login.
 */
package com.talvotra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanvefen.MobileLoginActivity;
import com.lanvefen.MobileMainActivity;
import com.lanvefen.MobileSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

public class GuestActivityTest extends AppTest {

    /**
     * Waits until an activity start has been recorded, then pops it so the next call sees only
     * later starts.
     */
    private static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void noAccountOpensPreviewAndReachesPhoneHomeAsGuest() {
        Activity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
        Intent preview = next(guest);
        assertEquals(NativePreviewLogin.class.getName(), preview.getComponent().getClassName());

        // The activity is given window focus before its next start is awaited.
        NativePreviewLogin login = Robolectric.buildActivity(NativePreviewLogin.class, preview).setup().windowFocusChanged(true).get();
        assertEquals(MobileMainActivity.class.getName(), next(login).getComponent().getClassName());
        // The preview account is stored as USER, and isPreview then reports true.
        assertEquals("__talvotra_preview__", login.getSharedPreferences("XTREAM_PREFS", 0).getString("USER", ""));
        assertTrue(GuestActivity.isPreview(login));
    }

    @Test
    public void savedAccountGoesThroughSplashToLogin() {
        // With a saved account, the preview login is skipped.
        loginAs("teste", "1234");
        Activity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
        Intent splash = next(guest);
        assertEquals(MobileSplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity mobileSplash = Robolectric.buildActivity(MobileSplashActivity.class, splash).setup().get();
        assertEquals(MobileLoginActivity.class.getName(), next(mobileSplash).getComponent().getClassName());
    }
}
