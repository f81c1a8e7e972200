package testsupport;

import android.content.Context;

import com.talvotra.security.IntegrityChecker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.internal.AppConfig;

/**
 * Test only: the installation check passes, as it does for the signed release. This is also the
 * first thing UnitVApp.onCreate runs, so the backend setting is pointed at the stub here, before
 * the repository is wired.
 */
@Implements(IntegrityChecker.class)
public class ShadowIntegrityChecker {
    @Implementation
    public static void verifyInstallation(Context c) {
        c.getSharedPreferences(AppConfig.PREFS, 0).edit().putString(AppConfig.KEY_BACKEND_URL, Stubs.HTTP + "/").commit();
    }
}
