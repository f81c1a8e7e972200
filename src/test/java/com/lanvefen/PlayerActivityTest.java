/*
 * Robolectric test that PlayerActivity plays a series episode and then steps to the next one from
 * the episode list it receives as JSON. The intent's VIDEO_URL is a play.php link under
 * Stubs.HTTP. The test waits until the player's current item ends with the series file path for
 * 20011, presses next, and waits for the path of 20012.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import testsupport.AppTest;
import testsupport.Stubs;

public class PlayerActivityTest extends AppTest {
    /**
     * Returns an empty string while there is no player or no media item yet, so waitFor can poll
     * before playback starts.
     */
    private static String playing(PlayerActivity a) {
        return a.player == null || a.player.getCurrentMediaItem() == null ? ""
                : a.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void playsTheEpisodeFromThePanelAndGoesToTheNext() {
        loginAs("teste", "1234");
        Intent intent = new Intent(context(), PlayerActivity.class)
                .putExtra("VIDEO_URL", Stubs.HTTP + "/play.php?kind=series&username=teste&password=1234&id=20011")
                .putExtra("STREAM_TITLE", "Força Tática (T1 · E1)")
                .putExtra("SERIES_ID", 2001).putExtra("EPISODE_ID", "20011").putExtra("START_POSITION", 0L)
                .putExtra("SERIES_EPISODES_JSON", new Gson().toJson(List.of(
                        new SeriesEpisodeRef("20011", "mp4"), new SeriesEpisodeRef("20012", "mp4"))));
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();

        // The file URL comes from the panel's redirect, which GuestPlayback follows before playing.
        waitFor(() -> playing(a).endsWith("/series/teste/1234/20011.mp4"));
        // Next is visible on 20011 because 20012 follows it in the list, and it is hidden once
        // 20012, the last entry, plays.
        assertEquals(View.VISIBLE, a.btnNext.getVisibility());

        a.btnNext.performClick();
        waitFor(() -> playing(a).endsWith("/series/teste/1234/20012.mp4"));
        assertEquals("20012", a.episodeId);
        assertEquals(View.GONE, a.btnNext.getVisibility());
    }
}
