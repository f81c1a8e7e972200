/*
 * Drives the TV and phone login screens under Robolectric against the local stub backend, which is
 * reset before each test. open waits until the start-up answer has filled the panel address. typed
 * fills the form and clicks login, then waits until a next screen has started or loading has
 * ended. The tests then check which activity opened and what was saved in XTREAM_PREFS. They cover
 * typed credentials, a wrong password, a saved account, MAC polling, a QR result and the mapping
 * of status text.
 */
package app.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.lanvefen.LoginActivity;
import com.lanvefen.MainActivity;
import com.lanvefen.MobileLoginActivity;
import com.lanvefen.MobileMainActivity;
import com.lanvefen.QrScanActivity;
import com.talvotra.series.apiteste.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import testsupport.AppTest;
import testsupport.Stubs;

public class LoginActivityBaseTest extends AppTest {

    @Before
    public void stubs() {
        Stubs.reset();
    }

    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("XTREAM_PREFS", 0);
    }

    /**
     * Generic over LoginActivityBase, so the same helper opens both LoginActivity and
     * MobileLoginActivity.
     */
    private static <T extends LoginActivityBase> T open(Class<T> type) {
        T a = Robolectric.buildActivity(type).setup().get();
        // The form uses the panel address of the backend's start-up answer.
        waitFor(() -> a.config.getDns().length() > 0);
        return a;
    }

    private static Intent typed(LoginActivityBase a, String user, String pass) {
        ((EditText) a.findViewById(R.id.et_user)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(pass);
        a.findViewById(R.id.btn_login).performClick();
        // Waiting on either condition covers both outcomes. A success starts an activity; a
        // refused login ends loading without one, and then getNextStartedActivity returns null.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || !a.loading);
        // peek in the wait leaves the intent in place; getNextStartedActivity takes it.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void typedLoginOpensHomeWithTheCatalogueAndSavesAccount() {
        LoginActivity tv = open(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), typed(tv, "teste", "1234").getComponent().getClassName());
        assertEquals("teste", prefs(tv).getString("USER", ""));
        assertEquals("1234", prefs(tv).getString("PASS", ""));
        assertEquals(Stubs.HTTP, prefs(tv).getString("DNS", ""));
        assertEquals("USER", prefs(tv).getString("LOGIN_MODE", ""));
        assertEquals("Active", prefs(tv).getString("USER_STATUS", ""));

        // Clears the TV account first, since a saved account logs in by itself, as
        // savedAccountLogsInByItself shows.
        prefs(tv).edit().clear().commit();
        MobileLoginActivity phone = open(MobileLoginActivity.class);
        Intent home = typed(phone, "cliente", "abcd");
        assertEquals(MobileMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("cliente", prefs(phone).getString("USER", ""));
        // The first login loads the panel's catalogue, and the phone home shows it when it arrives.
        MobileMainActivity main = Robolectric.buildActivity(MobileMainActivity.class, home).setup().get();
        waitFor(() -> shows(main, "Força Tática"));
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() {
        LoginActivity a = open(LoginActivity.class);
        // A null intent means no next screen was started.
        assertNull(typed(a, "teste", "errada"));
        assertEquals("Usuário ou senha inválidos.", a.loadingInfo.getText().toString());
        assertFalse(a.isFinishing());
        // A refused login saves no user.
        assertEquals("", prefs(a).getString("USER", ""));
    }

    @Test
    public void accountStatusFollowsThePanelsText() {
        // Text containing "BLOQUEADA" maps to Blocked, and a null text maps to Inactive.
        assertEquals("Blocked", LoginActivityBase.getAccountStatus("Conta BLOQUEADA", false));
        assertEquals("Expired", LoginActivityBase.getAccountStatus("Expired", false));
        assertEquals("Inactive", LoginActivityBase.getAccountStatus(null, false));
    }

    @Test
    public void savedAccountLogsInByItself() {
        // The credentials are stored before the activity is created, so no form is typed. The test
        // then checks that a player_api.php request carried username=teste.
        loginAs("teste", "1234");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Stubs.requests().stream().anyMatch(r -> r.contains("player_api.php") && r.contains("username=teste")));
    }

    @Test
    public void registeredMacLogsInByPolling() throws Exception {
        LoginActivity a = open(LoginActivity.class);
        // In MAC mode, et_mac holds the MAC the test then links, and the loading text contains
        // "aguardando" while the screen polls.
        a.findViewById(R.id.btn_switch_mode).performClick();
        String mac = ((EditText) a.findViewById(R.id.et_mac)).getText().toString();
        waitFor(() -> a.loadingInfo.getText().toString().contains("aguardando"));
        // The reseller links this MAC to an account; the next poll logs in with it.
        new URL(Stubs.HTTP + "/api.php?action=link&mac=" + mac + "&username=teste&password=1234").openStream().close();
        // Advances the main looper's clock by five seconds so the next scheduled poll runs without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("MAC", prefs(a).getString("LOGIN_MODE", ""));
    }

    @Test
    public void qrResultLogsInAndRejectsEmptyField() {
        LoginActivity a = open(LoginActivity.class);
        a.findViewById(R.id.btn_qr_scan).performClick();
        // 1001 is the camera-permission request. Granting it (0 is PERMISSION_GRANTED) opens
        // QrScanActivity for a result with code 1002.
        assertEquals(1001, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1001, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QrScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1002, scan.requestCode);
        // Clears the started activities so the later peek sees only what the QR result starts.
        shadowOf(a).clearNextStartedActivities();

        // An empty pass is refused with a toast and loading stays false.
        a.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("dns", Stubs.HTTP).putExtra("user", "teste").putExtra("pass", ""));
        assertEquals("QR Code inválido ou sem dados de login", ShadowToast.getTextOfLatestToast());
        assertFalse(a.loading);

        a.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("dns", Stubs.HTTP).putExtra("user", "teste").putExtra("pass", "1234"));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // LOGIN_MODE records how the login happened: USER, MAC or QR in these tests.
        assertEquals("QR", prefs(a).getString("LOGIN_MODE", ""));
    }
}
