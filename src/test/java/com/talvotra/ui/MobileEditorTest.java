/*
 * Tests of the series editor over HTTPS against the stub. An account the panel does not allow gets
 * no editor button after the capabilities call. An allowed account moves series 2001 to another
 * category and sees the change in get_series_info fetched straight from the stub.
 */
package com.talvotra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.lanvefen.SeriesDetailsActivity;
import com.talvotra.series.apiteste.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import testsupport.AppTest;
import testsupport.Stubs;

public class MobileEditorTest extends AppTest {

    @Before
    public void https() {
        Stubs.reset();
        // The DNS preference points at the stub's HTTPS address, so its certificate must be
        // accepted.
        Stubs.trustStubCertificate();
    }

    private static SeriesDetailsActivity open(String user, String pass) {
        loginAs(user, pass);
        // Setting DNS before the activity is built makes its editor calls go to the HTTPS stub.
        context().getSharedPreferences("XTREAM_PREFS", 0).edit().putString("DNS", Stubs.HTTPS).commit();
        Intent intent = new Intent(context(), SeriesDetailsActivity.class).putExtra("SERIES_ID", 2001)
                .putExtra("SERIES_NAME", "Força Tática").putExtra("CATEGORY_ID", "20");
        return Robolectric.buildActivity(SeriesDetailsActivity.class, intent).setup().get();
    }

    /**
     * Editor calls carry mobile_action=<action> in the request line.
     */
    private static boolean asked(String action) {
        for (String line : Stubs.requests()) if (line.contains("mobile_action=" + action)) return true;
        return false;
    }

    /**
     * Fetches get_series_info straight from the stub over plain HTTP; the \A delimiter makes next
     * return the whole body.
     */
    private static String seriesInfo() throws Exception {
        try (InputStream in = new URL(Stubs.HTTP + "/player_api.php?username=teste&password=1234"
                + "&action=get_series_info&series_id=2001").openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void noMoveButtonWhenThePanelDoesNotAllowIt() {
        SeriesDetailsActivity a = open("cliente", "abcd");
        // The capabilities call is awaited before asserting, or a missing button would prove
        // nothing.
        waitFor(() -> asked("capabilities"));
        assertNull(a.findViewById(R.id.layout_buttons).findViewWithTag("rb_mobile_editor"));
    }

    @Test
    public void allowedAccountMovesTheSeriesOnThePanel() throws Exception {
        SeriesDetailsActivity a = open("teste", "1234");
        ViewGroup buttons = a.findViewById(R.id.layout_buttons);
        // The editor button is added only after the capabilities answer allows it.
        waitFor(() -> buttons.findViewWithTag("rb_mobile_editor") != null);

        buttons.findViewWithTag("rb_mobile_editor").performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && findSpinner(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()) != null);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = findSpinner(choose.getWindow().getDecorView());
        // Selects the category whose label starts with "Drama › Policial".
        for (int i = 0; i < spinner.getCount(); i++)
            if (String.valueOf(spinner.getItemAtPosition(i)).startsWith("Drama › Policial")) spinner.setSelection(i);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Movida para"));
        assertEquals("Movida para Drama › Policial.", ShadowToast.getTextOfLatestToast());
        // The move is stored on the stub, so the series now reports category 22.
        assertTrue(seriesInfo().contains("\"category_id\":\"22\""));
    }

    /**
     * Depth-first search that returns the first Spinner under v, or null.
     */
    private static Spinner findSpinner(View v) {
        if (v instanceof Spinner) return (Spinner) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Spinner s = findSpinner(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }
}
