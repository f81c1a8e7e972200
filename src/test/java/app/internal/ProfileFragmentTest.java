/*
 * Tests the phone profile tab. openProfile saves an account, prefetches the catalogue through the
 * ServiceLocator repository and opens MobileMainActivity. It then selects the profile item in the
 * bottom navigation and drains the main looper so the tab is drawn. The tests read the account
 * name, MAC and plan text, log out, and refresh the content, which goes through a new login and
 * shows the panel's catalogue again.
 */
package app.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvefen.MobileLoginActivity;
import com.lanvefen.MobileMainActivity;
import com.talvotra.series.apiteste.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import testsupport.AppTest;
import testsupport.Stubs;

public class ProfileFragmentTest extends AppTest {
    private static MobileMainActivity openProfile(String user, String pass) {
        loginAs(user, pass);
        ServiceLocator.get().repository().prefetch(context());
        MobileMainActivity a = Robolectric.buildActivity(MobileMainActivity.class).setup().get();
        ((BottomNavigationView) a.findViewById(R.id.mobile_bottom_nav)).setSelectedItemId(R.id.nav_profile);
        // idle runs the pending main-thread work, such as the tab switch, before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(MobileMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheAccountAndLogOutReturnsToLogin() {
        MobileMainActivity a = openProfile("teste", "1234");
        assertEquals("teste", text(a, R.id.tv_username));
        assertTrue(text(a, R.id.tv_user_mac).startsWith("MAC: "));
        // Expects the expiry as two digits, slash, two digits, slash, 2030. The actual text is the
        // assertion message, so a mismatch shows what was drawn.
        assertTrue(text(a, R.id.tv_plan_expiry), text(a, R.id.tv_plan_expiry).matches("• Basic plano: até \\d\\d/\\d\\d/2030"));

        a.findViewById(R.id.option_logout).performClick();
        // Logging out opens the phone login and removes USER from XTREAM_PREFS.
        assertEquals(MobileLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(context().getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE).getString("USER", null));
    }

    @Test
    public void planTextForExpiredAndNeverExpiringAccounts() {
        // The "vencido" account gives the expired text; the "cliente" account gives an active plan
        // with no date.
        assertEquals("• Plano expirado", text(openProfile("vencido", "1234"), R.id.tv_plan_expiry));
        assertEquals("• Basic plano ativo", text(openProfile("cliente", "abcd"), R.id.tv_plan_expiry));
    }

    @Test
    public void refreshContentLoadsTheCatalogueAgainFromThePanel() throws Exception {
        // The stub backend's series data is edited on disk, with the path taken relative to the
        // working directory.
        Path series = Path.of("stubs/data/series.txt");
        String data = new String(Files.readAllBytes(series), StandardCharsets.UTF_8);
        MobileMainActivity a = openProfile("teste", "1234");
        try {
            // Appends one new series row after the existing data, then resets the stubs before the
            // refresh.
            Files.write(series, (data + "2099|Série Recém-Chegada|20|Ação|7.0|2026|Acaba de entrar no painel.|Rui Prado|Ana Lins\n").getBytes(StandardCharsets.UTF_8));
            Stubs.reset();
            a.findViewById(R.id.option_refresh_content).performClick();
            // Refresh opens the phone login instead of reloading in place, so the test follows
            // login, then home.
            Intent login = shadowOf(a).getNextStartedActivity();
            assertEquals(MobileLoginActivity.class.getName(), login.getComponent().getClassName());
            MobileLoginActivity again = Robolectric.buildActivity(MobileLoginActivity.class, login).setup().get();
            waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
            MobileMainActivity home = Robolectric.buildActivity(MobileMainActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
            // The appended series can appear only if the catalogue was fetched from the panel
            // again.
            waitFor(() -> shows(home, "Série Recém-Chegada"));
        } finally {
            // The finally restores the file and resets the stubs even when an assertion fails, so
            // other tests see the original data.
            Files.write(series, data.getBytes(StandardCharsets.UTF_8));
            Stubs.reset();
        }
    }
}
