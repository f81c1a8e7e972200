/*
 * Robolectric tests of the series details screen against the stub backend: each test logs in,
 * opens series 2001 through the shared open helper, and then checks the season and episode lists,
 * episode playback, the resume prompt, the guest limit, the synopsis screen and episode sorting.
 * The stub's request log, read through requested, shows which calls the screen made.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import app.internal.PlaybackProgressStore;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.talvotra.series.apiteste.R;
import com.talvotra.ui.GuestPlayback;
import testsupport.AppTest;
import testsupport.Stubs;

public class SeriesDetailsActivityTest extends AppTest {

    @Before
    public void stub() {
        // Clears the stub's request log and state so that requested only sees calls from the
        // current test.
        Stubs.reset();
    }

    /** Opens "Força Tática" as a series grid does and waits for get_series_info. */
    public static SeriesDetailsActivity open() {
        // Carries the same extras a series grid sends; the synopsis test below expects this name,
        // and the stub answers get_series_info for id 2001.
        Intent intent = new Intent(context(), SeriesDetailsActivity.class).putExtra("SERIES_ID", 2001)
                .putExtra("SERIES_NAME", "Força Tática").putExtra("SERIES_COVER", Stubs.HTTP + "/img/2001.png")
                .putExtra("CATEGORY_ID", "20");
        SeriesDetailsActivity a = Robolectric.buildActivity(SeriesDetailsActivity.class, intent).setup().get();
        // The episode adapter is set only after get_series_info has answered, so callers can read
        // seasons and episodes straight away.
        waitFor(() -> a.rvEpisodes.getAdapter() != null);
        return a;
    }

    /**
     * Returns true when any logged request line contains part as a plain substring, so "id=20016"
     * also matches longer ids that begin with it.
     */
    private static boolean requested(String part) {
        for (String line : Stubs.requests()) if (line.contains(part)) return true;
        return false;
    }

    @Test
    public void showsSeasonsAndEpisodesAndPlaysTheChosenEpisodeFromThePanel() {
        loginAs("teste", "1234");
        SeriesDetailsActivity a = open();
        // Season keys keep the order "1" then "2", and the episode list shows 8 rows for the
        // season shown first.
        assertEquals(Arrays.asList("1", "2"), a.seasonKeys);
        assertEquals(2, a.rvSeasons.getAdapter().getItemCount());
        assertEquals(8, a.rvEpisodes.getAdapter().getItemCount());
        assertEquals("2 temporadas", a.tvSeasonCount.getText().toString());

        // Position 0 is episode id 20011, which appears in the stream URL below.
        a.rvEpisodes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The stub's play.php redirect was followed and the file answered (GuestPlayback.resolve).
        waitFor(() -> a.streamUrl.length() > 0);
        // The file URL is built as /series/<user>/<pass>/<episode id>.mp4, for example teste, 1234
        // and 20011.
        assertEquals(Stubs.HTTP + "/series/teste/1234/20011.mp4", a.streamUrl);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.btn_next_episode).getVisibility());
    }

    @Test
    public void aSavedEpisodePositionAsksBeforeAnythingPlays() {
        loginAs("teste", "1234");
        // Stores 65000 ms watched of 2400000 ms for episode 20012, which is the row at position 1
        // clicked below.
        PlaybackProgressStore.save(context(), PlaybackProgressStore.key(2001, "20012"), 65000L, 2400000L);
        SeriesDetailsActivity a = open();
        a.rvEpisodes.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> a.resumeDialog != null && a.resumeDialog.isShowing());
        // While the resume dialog is open, the player must not be set to play.
        assertFalse(a.player.getPlayWhenReady());
    }

    @Test
    public void guestGetsTheSixthEpisodeBlocked() {
        // Signs in with the preview account that the guest limit applies to.
        loginAs("__talvotra_preview__", "preview-v1");
        SeriesDetailsActivity a = open();
        // Index 5 is the sixth episode, whose id follows the 2001N pattern as 20016.
        a.selectEpisode(a.getAllEpisodes().get(5));
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertTrue(blocked != null && blocked.isShowing());
        assertEquals("", a.streamUrl);
        // The block is decided before any request, so the sixth episode's id never reaches the
        // stub.
        assertFalse(requested("id=20016"));
        // Together these two asserts place the guest limit between 5 and 6.
        assertTrue(GuestPlayback.allowed(a, 5));
        assertFalse(GuestPlayback.allowed(a, 6));
    }

    @Test
    public void synopsisOpensTheFullTextScreen() {
        loginAs("teste", "1234");
        SeriesDetailsActivity a = open();
        a.tvSynopsis.performClick();
        // The synopsis click only records an intent, so the full-text activity is built here from
        // that intent.
        Intent full = shadowOf(a).getNextStartedActivity();
        SynopsisFullActivity s = Robolectric.buildActivity(SynopsisFullActivity.class, full).setup().get();
        assertEquals("Força Tática", ((TextView) s.findViewById(R.id.tv_full_title)).getText().toString());
        assertEquals("Uma equipe de elite enfrenta o crime.", ((TextView) s.findViewById(R.id.tv_full_synopsis)).getText().toString());
        // The meta line joins the year and the genre with " · ".
        assertEquals("2008 · Ação", ((TextView) s.findViewById(R.id.tv_full_meta)).getText().toString());
    }

    @Test
    public void episodesSortByNumberThenId() {
        // Gson builds episodes straight from JSON, so the last one has no episode_num at all.
        Gson gson = new Gson();
        List<Episode> list = new ArrayList<>();
        for (String json : new String[]{"{\"id\":\"9\",\"episode_num\":2}", "{\"id\":\"12\",\"episode_num\":1}",
                "{\"id\":\"10\",\"episode_num\":1}", "{\"id\":\"11\"}"})
            list.add(gson.fromJson(json, Episode.class));
        List<String> ids = new ArrayList<>();
        for (Object e : SeriesDetailsActivity.sortEpisodes(list)) ids.add(((Episode) e).getId());
        // The episode without a number comes first. The two number-1 episodes follow with id 10
        // ahead of 12, and number 2 comes last whatever its id.
        assertEquals(Arrays.asList("11", "10", "12", "9"), ids);
    }
}
