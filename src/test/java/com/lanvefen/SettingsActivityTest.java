/*
 * Tests of the settings screen: toggles are saved to XTREAM_PREFS and read back on reopening,
 * clearing the cache empties the cache folder, the update check shows the stub's version, and a
 * PIN and adult switch set here survive the settings that MainActivity later receives from the
 * backend.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talvotra.series.apiteste.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testsupport.AppTest;
import testsupport.Stubs;

public class SettingsActivityTest extends AppTest {
    /**
     * Reads the current text of the TextView with the given id.
     */
    private static String text(SettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aToggleFlipsIsSavedAndShownAfterReopening() {
        // With no saved preference, every toggle starts as "Desativado".
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Desativado", text(a, R.id.tv_group_channels_status));
        a.findViewById(R.id.btn_group_channels).performClick();
        assertEquals("Ativado", text(a, R.id.tv_group_channels_status));
        // The group toggle is stored under GROUP_DUPLICATES in XTREAM_PREFS.
        assertTrue(context().getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE).getBoolean("GROUP_DUPLICATES", false));

        // A new instance shows the saved state, which proves the label comes from the preferences;
        // the adult toggle, never touched, stays off.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Ativado", text(reopened, R.id.tv_group_channels_status));
        assertEquals("Desativado", text(reopened, R.id.tv_adult_channels_status));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A nested folder with a file checks that clearing also removes subfolders, not only
        // top-level files.
        new File(a.getCacheDir(), "posters").mkdirs();
        assertTrue(new File(a.getCacheDir(), "posters/1.png").createNewFile());
        a.findViewById(R.id.btn_clear_cache).performClick();
        assertEquals(0, a.getCacheDir().list().length);
    }

    @Test
    public void checkForUpdatesReportsTheBackendAnswer() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.btn_check_updates).performClick();
        // The update check answers asynchronously, so the toast is awaited before its text is
        // compared.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // version_name of the stub backend's check_version answer.
        assertEquals("Nova versão disponível: 1.1.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePinAndSwitchSetHereStandWhenTheHomeAsksTheBackendAgain() {
        Stubs.reset();
        loginAs("teste", "1234");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.btn_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's custom view holds a container whose first field gets "0000" and whose
        // second gets "2468", the PIN expected below.
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("0000");
        ((EditText) fields.getChildAt(1)).setText("2468");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Turns the adult switch on, so the later backend answer must not turn it back off.
        a.findViewById(R.id.btn_adult_channels).performClick();

        // MainActivity asks the backend for settings again when it starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences prefs = context().getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        // The backend's answer fills what the user has not set, and leaves the rest.
        waitFor(() -> prefs.contains("GROUP_DUPLICATES"));
        assertEquals("2468", prefs.getString("PARENTAL_PIN", ""));
        assertTrue(prefs.getBoolean("SHOW_ADULT_CHANNELS", false));
    }
}
