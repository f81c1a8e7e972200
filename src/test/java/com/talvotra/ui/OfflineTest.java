/*
 * Tests of offline episode downloads. The series screen queues a download and
 * OfflineDownloadService writes the file and its metadata into a folder per account. The library
 * plays the file, and an expired account fails with a message and cannot play. Folder names reject
 * unsafe ids, metadata reads stay bounded, and the licence needs a flag plus an expiry in the
 * future.
 */
package com.talvotra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import com.lanvefen.PlayerActivity;
import com.lanvefen.SeriesDetailsActivity;
import com.lanvefen.SeriesDetailsActivityTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.AppTest;
import testsupport.Stubs;

public class OfflineTest extends AppTest {

    @Before
    public void stub() {
        Stubs.reset();
    }

    /** Runs the service the app asked to start and waits until the episode's download leaves the queue. */
    private static JSONObject runService(Intent start, String id) {
        // Robolectric only records a service start, so the service is built and started here from
        // that intent.
        assertEquals(OfflineDownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(OfflineDownloadService.class, start).create().startCommand(0, 1);
        File d = Offline.dir(context(), id);
        // Metadata status leaves the queue as either "ready" or "error"; the test waits for both
        // so a failure is reported by the assert, not by a timeout.
        waitFor(() -> {
            String s = Offline.meta(d).optString("status");
            return s.equals("ready") || s.equals("error");
        });
        return Offline.meta(d);
    }

    @Test
    public void downloadsAnEpisodeAndTheLibraryPlaysItFromTheFile() throws Exception {
        loginAs("teste", "1234");
        SeriesDetailsActivity a = SeriesDetailsActivityTest.open();
        // Picks episode 20011 as the one to download.
        a.episodeId = "20011";
        // The offline button is found by tag "rb-offline" and asks for confirmation before it
        // queues.
        a.findViewById(com.talvotra.series.apiteste.R.id.layout_buttons).findViewWithTag("rb-offline").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedService() != null);

        JSONObject meta = runService(shadowOf(a).getNextStartedService(), "20011");
        assertEquals("ready", meta.getString("status"));
        assertTrue(meta.getLong("bytes") > 0);
        File file = new File(Offline.dir(context(), "20011"), meta.getString("file"));
        // The recorded byte count must match the file written.
        assertEquals(meta.getLong("bytes"), file.length());
        // Queuing a download also opens the library screen.
        assertEquals(OfflineLibraryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        OfflineLibraryActivity library = Robolectric.buildActivity(OfflineLibraryActivity.class).setup().get();
        assertEquals("Pronto para assistir", OfflineLibraryActivity.state(meta));
        Button play = findButton(library.list, "Assistir");
        play.performClick();
        Intent player = shadowOf(library).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The library plays the local file by its file URI rather than a stream URL.
        assertEquals(file.toURI().toString(), player.getStringExtra("VIDEO_URL"));
    }

    @Test
    public void expiredAccountFailsWithTheAccountMessageAndCannotPlay() throws Exception {
        // "vencido" is the stub's inactive or expired account.
        loginAs("vencido", "1234");
        Context c = context();
        Offline.enqueue(c, "20011", "Força Tática", "Episódio 1");
        // Enqueue starts the service from the application, so the start is read from its shadow.
        JSONObject meta = runService(shadowOf((android.app.Application) c).getNextStartedService(), "20011");
        assertEquals("error", meta.getString("status"));
        assertEquals("A conta está inativa ou vencida. Fale com seu revendedor.", meta.getString("error"));
        assertFalse(Offline.license(c));
        // Writes a ready metadata file by hand for this owner; playback is still refused because
        // the licence is off.
        File file = new File(Offline.dir(c, "20011"), "episode.mp4");
        new FileOutputStream(file).close();
        Offline.save(file.getParentFile(), meta.put("status", "ready").put("file", "episode.mp4").put("owner", Offline.owner(c)));
        assertFalse(Offline.canPlay(c, file.toURI().toString()));
    }

    @Test
    public void startingWithoutNetworkAndADownloadOpensTheLibrary() throws Exception {
        loginAs("teste", "1234");
        // A ready download exists, which is what lets an offline start go to the library.
        Offline.save(Offline.dir(context(), "20011"), new JSONObject().put("id", "20011").put("status", "ready"));
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
        assertEquals(OfflineLibraryActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());
    }

    @Test
    public void accountsGetTheirOwnFoldersAndIdsCannotLeaveThem() {
        loginAs("teste", "1234");
        // Each account has its own root, and episode folders are named "ep-" plus the id.
        File teste = Offline.root(context());
        assertEquals(new File(teste, "ep-20011"), Offline.dir(context(), "20011"));
        loginAs("cliente", "abcd");
        assertNotEquals(teste, Offline.root(context()));
        // Rejects parent paths, separators, empty ids and ids of 101 characters.
        for (String bad : new String[]{"../x", "a/b", "", "x".repeat(101)}) {
            try {
                Offline.dir(context(), bad);
                // Reached only if dir accepted the id.
                throw new AssertionError(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void metaFileIsEmptyWhenMissingOrOversized() throws Exception {
        loginAs("teste", "1234");
        File d = Offline.dir(context(), "1");
        // With no metadata file, meta returns an empty JSON object rather than failing.
        assertEquals(0, Offline.meta(d).length());
        Offline.save(d, new JSONObject().put("status", "queued"));
        assertEquals("queued", Offline.meta(d).getString("status"));
        // A 70000-character value makes the file too large to read, so it too reads as empty.
        Offline.save(d, new JSONObject().put("status", "x".repeat(70000)));
        assertEquals(0, Offline.meta(d).length());
    }

    @Test
    public void licenceNeedsTheFlagAndAFutureExpiry() {
        loginAs("teste", "1234");
        Context c = context();
        String owner = Offline.owner(c);
        long now = System.currentTimeMillis() / 1000;
        // The licence keys are the owner plus "-active" and "-expires", with the expiry in
        // seconds; 60 s ahead passes and 60 s behind fails.
        c.getSharedPreferences(Offline.PREF, 0).edit().putBoolean(owner + "-active", true).putLong(owner + "-expires", now + 60).commit();
        assertTrue(Offline.license(c));
        c.getSharedPreferences(Offline.PREF, 0).edit().putLong(owner + "-expires", now - 60).commit();
        assertFalse(Offline.license(c));
    }

    /**
     * Depth-first search for the first Button whose text equals text, or null.
     */
    private static Button findButton(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((android.view.ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }
}
