/*
 * Robolectric tests of MovieDetailsActivity, opened with an intent carrying the stream id, name,
 * poster URL, container and category. They cover the panel info and the file request, the resume
 * dialog built from a saved playback position, favourites, feedback sent to the backend, a
 * suggestion opening its own details screen, and the Cast load request. Each test resets Stubs and
 * logs in first. Afterwards the activity built by open is paused, stopped and destroyed unless it
 * is already destroyed, so each test tears down its own screen.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import app.internal.AppState;
import app.internal.ContentType;
import app.internal.DeviceIdentifier;
import app.internal.HistoryStore;
import app.internal.PlaybackKeys;
import app.internal.PlaybackProgressStore;
import app.internal.ServiceLocator;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.talvotra.series.apiteste.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;
import testsupport.Stubs;

public class MovieDetailsActivityTest extends AppTest {
    private ActivityController<MovieDetailsActivity> controller;
    private MovieDetailsActivity activity;

    @Before
    public void login() {
        Stubs.reset();
        loginAs("teste", "1234");
    }

    @After
    public void close() {
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private void open(int id, String name) {
        // The poster URL follows the img/vod<id>.png pattern under Stubs.HTTP, and the container
        // decides the file extension, as the .mp4 in the requested path shows.
        Intent intent = new Intent(context(), MovieDetailsActivity.class).putExtra("STREAM_ID", id)
                .putExtra("MOVIE_NAME", name).putExtra("STREAM_ICON", Stubs.HTTP + "/img/vod" + id + ".png")
                .putExtra("CONTAINER", "mp4").putExtra("CATEGORY_ID", "10");
        controller = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup();
        activity = controller.get();
    }

    @Test
    public void detailsShowThePanelInfoAndPlayRequestsTheFile() {
        open(1001, "Missão Final");
        // The synopsis fills in after the screen opens, so the test waits for it to be non-empty
        // before reading the other fields.
        await(() -> activity.tvSynopsis.getText().length() > 0);
        assertEquals("Missão Final", activity.tvTitle.getText().toString());
        assertEquals("Um agente tem uma última missão.", activity.tvSynopsis.getText().toString());
        assertEquals("Direção: Marta Quintela", activity.tvDirector.getText().toString());
        // The subtitle is the year, a bullet, then the runtime as hh:mm:ss.
        assertEquals("2021 \u2022 01:48:00", activity.tvSubtitle.getText().toString());
        await(() -> Stubs.requests().stream().anyMatch(r -> r.contains("/movie/teste/1234/1001.mp4")));
        // No cast device here: the screen takes its no-cast path.
        assertNull(activity.castContext);
    }

    @Test
    public void aSavedPositionOffersResumeAndContinueSeeks() {
        // What a partial play leaves behind (the stub's file is only 1 s long).
        PlaybackProgressStore.save(context(), PlaybackKeys.forStream(1001, "vod_"), 65000L, 5400000L);
        open(1001, "Missão Final");
        Dialog resume = ShadowDialog.getLatestDialog();
        assertTrue(resume.isShowing());
        // The saved 65000 ms is shown as minutes and seconds, 01:05.
        assertEquals("Começar a partir de : 01:05", ((TextView) resume.findViewById(R.id.tv_resume_time)).getText().toString());
        List<Long> seeks = new ArrayList<>();
        // The listener is added before the tap and records only seek discontinuities, so the list
        // holds the target of each seek made by resuming.
        activity.player.addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks.add(newPosition.positionMs);
            }
        });
        resume.findViewById(R.id.btn_resume_continue).performClick();
        assertFalse(resume.isShowing());
        // The stub's file lasts 1 s, so once its length is known the player stops the seek at its end.
        long duration = activity.player.getDuration();
        // Exactly one seek is expected. It goes to 65000 while the length is still unknown;
        // otherwise it stops at duration minus 1 when the file is shorter, so a 1000 ms file gives
        // 999.
        assertEquals(Arrays.asList(duration == C.TIME_UNSET ? 65000L : Math.min(65000L, duration - 1)), seeks);
        assertTrue(activity.player.getPlayWhenReady());
    }

    @Test
    public void startOverPlaysFromTheBeginning() {
        // What a partial play leaves behind (the stub's file is only 1 s long).
        PlaybackProgressStore.save(context(), PlaybackKeys.forStream(1001, "vod_"), 65000L, 5400000L);
        open(1001, "Missão Final");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_resume_start_over).performClick();
        // Start over leaves the position at 0 and starts playing, even though a saved position
        // exists.
        assertEquals(0L, activity.player.getCurrentPosition());
        assertTrue(activity.player.getPlayWhenReady());
    }

    @Test
    public void favouriteTogglesInTheFavouritesList() {
        open(1001, "Missão Final");
        activity.btnFavorite.performClick();
        // The favourite is looked up by id and type, here 1001 as VOD; the second tap takes it
        // back out.
        assertTrue(HistoryStore.isFavorite(activity, 1001, ContentType.VOD));
        assertEquals("Missão Final", HistoryStore.getFavorites(activity).get(0).getName());
        activity.btnFavorite.performClick();
        assertFalse(HistoryStore.isFavorite(activity, 1001, ContentType.VOD));
    }

    @Test
    public void feedbackReachesTheBackendWithTheDeviceAndTheMovie() {
        open(1001, "Missão Final");
        activity.btnFeedback.performClick();
        // The expected query has the name percent-encoded as UTF-8: the space becomes %20 and ã
        // becomes %C3%A3.
        String sent = "action=send_feedback&device_id=" + DeviceIdentifier.get(activity) + "&type=movie&item_id=1001&item_name=Miss%C3%A3o%20Final";
        await(() -> Stubs.requests().stream().anyMatch(r -> r.contains(sent)));
        // The toast is polled like the request rather than read once.
        await(() -> "Problema com Missão Final enviado ao suporte.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSuggestionOpensItsOwnDetailsAndClosingItLeavesThisOneItsPlayer() {
        // The catalogue is prefetched here, before the screen opens, so the suggestions list has
        // items to show.
        assertTrue(ServiceLocator.get().repository().prefetch(context()));
        open(1001, "Missão Final");
        RecyclerView suggestions = activity.findViewById(R.id.rv_suggested);
        await(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() > 0);
        // A wide exact measure and layout make the list create its first cell, so it can be read
        // and clicked.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        suggestions.layout(0, 0, 2000, 400);
        View first = suggestions.getChildAt(0);
        assertEquals("Fuga Noturna", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, next.getIntExtra("STREAM_ID", -1));
        // The suggestion carries its own container, mkv, not the mp4 of the screen that opened it.
        assertEquals("mkv", next.getStringExtra("CONTAINER"));

        // Pausing and stopping this screen, then running the suggested screen through its whole
        // lifecycle, stands for going to the suggestion and back. After restart, this screen's
        // player must not be released and must still hold the 1001.mp4 item.
        controller.pause().stop();
        Robolectric.buildActivity(MovieDetailsActivity.class, next).setup().pause().stop().destroy();
        controller.restart().resume();
        assertFalse(activity.player.isReleased());
        assertTrue(activity.player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/1001.mp4"));
    }

    @Test
    public void castRequestCarriesTheMovieAndPosition() {
        String url = Stubs.HTTP + "/movie/teste/1234/1001.mp4";
        // buildCastRequest is static, so it is checked without the activity. The URL becomes the
        // content id, the name the title and the poster the only image, 65000 ms is the start
        // time, the stream duration is -1 and autoplay is on.
        MediaLoadRequestData request = MovieDetailsActivity.buildCastRequest(url, "Missão Final", Stubs.HTTP + "/img/vod1001.png", 65000L);
        assertEquals(url, request.getMediaInfo().getContentId());
        assertEquals("Missão Final", request.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(1, request.getMediaInfo().getMetadata().getImages().size());
        assertEquals(65000L, request.getCurrentTime());
        assertEquals(-1L, request.getMediaInfo().getStreamDuration());
        assertTrue(request.getAutoplay());
    }
}
