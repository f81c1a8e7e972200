package testsupport;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import app.internal.AppState;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of every test: the app starts as a signed build would (integrity shadows) with the
 * backend setting on the stub, which is running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowIntegrityChecker.class, ShadowSecurityUtils.class},
        instrumentedPackages = {"com.talvotra.security", "com.lanvefen"})
public abstract class AppTest {
    /** The stub answers, and the catalogue (static app state) starts with none loaded. */
    @Before
    public void forgetCatalogue() {
        Stubs.ensureRunning();
        AppState.isLoaded = false;
        AppState.loaded = false;
        AppState.liveCategories = new ArrayList<>();
        AppState.liveStreams = new ArrayList<>();
        AppState.vodCategories = new ArrayList<>();
        AppState.vodStreams = new ArrayList<>();
        AppState.suggestions = AppState.vodStreams;
        AppState.seriesCategories = new ArrayList<>();
        AppState.categories = new ArrayList<>();
        AppState.seriesStreams = new ArrayList<>();
        AppState.streams = AppState.seriesStreams;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Saves a logged-in account of the stub panel in XTREAM_PREFS, as a user/password login
     * does (status and expiry from the panel's user_info).
     */
    public static void loginAs(String user, String pass) {
        JsonObject info = userInfo(user, pass);
        context().getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE).edit()
                .putString("USER", user).putString("PASS", pass).putString("DNS", Stubs.HTTP)
                .putString("LOGIN_MODE", "USER")
                .putString("USER_STATUS", info.has("status") ? info.get("status").getAsString() : "")
                .putString("USER_EXP_DATE", info.has("exp_date") && !info.get("exp_date").isJsonNull()
                        ? info.get("exp_date").getAsString() : "")
                .commit();
    }

    private static JsonObject userInfo(String user, String pass) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Stubs.HTTP + "/player_api.php?username="
                    + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(pass, "UTF-8")).openConnection();
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
                return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("user_info");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a shown view of the screen holds the text. */
    public static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Runs the main looper until the condition holds (network answers arrive there); fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in 30 s");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    /** waitFor with more time (three rounds): a loaded machine answers slower. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; ; i++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError slow) {
                if (i == 2) throw slow;
            }
        }
    }
}
