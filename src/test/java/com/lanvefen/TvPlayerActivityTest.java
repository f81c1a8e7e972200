/*
 * Robolectric tests of the live TV player. Each test opens a channel by stream id and drives the
 * screen with key events that open the overlay and move between channels, open the EPG and search,
 * while the stub's request log shows stream and retry traffic. The static MainActivity player and
 * current stream are cleared before each test and the activity is torn down after it, because open
 * waits on that shared state.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.internal.CategoryAdapter;
import app.internal.ChannelAdapter;
import app.internal.ContentType;
import app.internal.HistoryStore;
import app.internal.ParsedQuality;
import app.internal.ServiceLocator;

import com.talvotra.series.apiteste.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;
import testsupport.Stubs;

public class TvPlayerActivityTest extends AppTest {
    /**
     * Kept so that close can pause, stop and destroy the activity that open built.
     */
    private ActivityController<TvPlayerActivity> controller;
    private TvPlayerActivity activity;

    @Before
    public void login() {
        Stubs.reset();
        loginAs("teste", "1234");
        // Static fields shared with MainActivity; a value left over from another test would
        // satisfy open's wait too early.
        MainActivity.player = null;
        MainActivity.currentStream = null;
    }

    @After
    public void close() {
        // Only runs when open was called; tests that never open the player leave controller null.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open(int streamId) {
        Intent intent = new Intent(context(), TvPlayerActivity.class).putExtra("STREAM_ID", streamId);
        controller = Robolectric.buildActivity(TvPlayerActivity.class, intent).setup();
        activity = controller.get();
        // Waits until the player has switched to the requested stream and both the channel list
        // and the categories have been filled.
        await(() -> MainActivity.currentStream != null && MainActivity.currentStream.getStreamId() == streamId
                && activity.rvChannels.getAdapter() != null && !activity.categories.isEmpty());
    }

    /**
     * Matches the path as a substring of any logged request.
     */
    private boolean requested(String path) {
        return Stubs.requests().stream().anyMatch(r -> r.contains(path));
    }

    @Test
    public void openingAChannelRequestsItsStreamAndShowsItsInfoAndProgramme() {
        open(101);
        // Live URLs follow /live/<user>/<pass>/<id>.ts.
        await(() -> requested("/live/teste/1234/101.ts"));
        assertEquals("1", activity.tvLoadingChannelNumber.getText().toString());
        assertEquals("Globo SP", activity.tvLoadingChannelName.getText().toString());
        await(() -> !activity.tvLoadingEpgCurrent.getText().toString().startsWith("Carregando"));
        String now = activity.tvLoadingEpgCurrent.getText().toString();
        // The current programme depends on the time of day, so any of the stub's three entries is
        // accepted.
        assertTrue(now, now.equals("Bom Dia SP") || now.equals("Jornal Hoje") || now.equals("Novela das Seis"));
    }

    @Test
    public void overlayListsCategoriesAndChannelsAndTheKeyboardNarrowsThem() {
        open(101);
        // With the overlay hidden, center opens it on the current channel's category.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        assertEquals("Canais Globo", activity.tvCategoryTitle.getText().toString());
        await(() -> names(activity.rvChannels).size() == 3);
        assertTrue(categoryNames().contains("Esportes"));

        activity.findViewById(R.id.btn_full_search).performClick();
        assertTrue(activity.searchMode);
        // Search is typed only through the on-screen key grid; the list then keeps "Jornal 24h"
        // alone.
        typeKeys("JORNAL");
        await(() -> names(activity.rvChannels).size() == 1);
        assertEquals("Jornal 24h", names(activity.rvChannels).get(0));
    }

    @Test
    public void downInTheChannelListZapsToTheNextChannel() {
        open(101);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Down can only move through the list once the first row exists and holds focus.
        await(() -> names(activity.rvChannels).size() == 3 && row(0) != null && row(0).hasFocus());
        navigate(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Center on the second row zaps to stream 102 and closes the overlay.
        assertEquals(102, MainActivity.currentStream.getStreamId());
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        await(() -> requested("/live/teste/1234/102.ts"));
    }

    @Test
    public void rightOnAChannelOpensTheEpgPanel() {
        open(101);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> names(activity.rvChannels).size() == 3 && row(0) != null && row(0).hasFocus());
        // Right on a focused channel opens the EPG for that channel rather than zapping.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(activity.epgVisible);
        assertEquals("Globo SP", activity.tvEpgChannelName.getText().toString());
        await(() -> activity.tvEpgChannelNow.getText().toString().startsWith("Agora: "));
        assertTrue(activity.rvEpgFull.getAdapter().getItemCount() > 0);
        // Back first closes the EPG and leaves the overlay open.
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.epgVisible);
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
    }

    @Test
    public void aFailingStreamIsRetriedThenTheRetryNoticeShows() {
        // The stub has no stream 9999, so every load fails.
        open(9999);
        // The player's own load retries wait on the clock, so it is moved on while waiting.
        // The first failure replays the channel; the second tells the user and schedules another try.
        waitAdvancing(() -> "Canal indisponível. Tentando novamente...".equals(ShadowToast.getTextOfLatestToast())
                && activity.pendingRetryTask != null);
        // At least two requests prove that the channel was replayed after the first failure.
        assertTrue(Stubs.requests().stream().filter(r -> r.contains("/live/teste/1234/9999.ts")).count() >= 2);
        assertEquals(9999, MainActivity.currentStream.getStreamId());
    }

    @Test
    public void theChannelTheHomePlayerFailedOnIsRequestedAgain() {
        // Makes the home player start on the failing channel.
        context().getSharedPreferences("XTREAM_PREFS", 0).edit().putInt("LAST_PLAYED_CHANNEL_ID", 9999).commit();
        // Loads the catalogue that MainActivity needs before it plays anything.
        assertTrue(ServiceLocator.get().repository().prefetch(context()));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitAdvancing(() -> MainActivity.player != null && MainActivity.player.getPlayerError() != null);
        // Counts the failed requests so far; opening the player must add at least one more instead
        // of reusing the failed state.
        long failed = Stubs.requests().stream().filter(r -> r.contains("/live/teste/1234/9999.ts")).count();
        open(9999);
        waitAdvancing(() -> Stubs.requests().stream().filter(r -> r.contains("/live/teste/1234/9999.ts")).count() > failed);
    }

    @Test
    public void aFavouriteSetInThePlayerIsTheHomeAndHistoryFavourite() {
        open(101);
        // The favourite written here is read back through the same store the home and history
        // screens use.
        activity.findViewById(R.id.btn_favorite).performClick();
        List<HistoryItem> favourites = HistoryStore.getFavorites(context());
        assertEquals(1, favourites.size());
        assertEquals("Globo SP", favourites.get(0).getName());
        assertEquals(ContentType.LIVE, favourites.get(0).getType());
    }

    @Test
    public void keysWithTheOverlayHiddenShowTheInfoBarOrTheOverlay() {
        open(101);
        // Hides the info bar so the next key shows whether it comes back.
        activity.loadingOverlay.setVisibility(View.GONE);
        // With the overlay hidden, up shows only the info bar.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, activity.loadingOverlay.getVisibility());
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        // The key-down that opens the overlay swallows its own key-up.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_D, null));
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_D, null));
        assertFalse(activity.suppressKeyUp);
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
    }

    @Test
    public void qualitySuffixNeedsASpaceAndMapsResolutions() {
        // Each case gives input, base name and quality.
        assertQuality("Sports FHD", "Sports", "FHD");
        // A suffix needs a leading space, "720p" maps to "HD" and "4k" maps to "4K", and
        // surrounding spaces are trimmed; "SportsHD" has no space, so it stays whole with no
        // quality.
        assertQuality("News 720p", "News", "HD");
        assertQuality("SportsHD", "SportsHD", "");
        assertQuality("  Globo 4k ", "Globo", "4K");
    }

    private static void assertQuality(String name, String base, String quality) {
        ParsedQuality parsed = TvPlayerActivity.parseQualitySuffix(name);
        assertEquals(base, parsed.baseName);
        assertEquals(quality, parsed.quality);
    }

    /**
     * Each round moves the main looper's clock forward 250 ms and then sleeps 25 ms of real time
     * so background threads can answer. It gives up after 30 s of real time.
     */
    private static void waitAdvancing(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Sends a down and an up with the same timestamp, then drains the main looper so posted work
     * runs before the asserts.
     */
    private void press(int keyCode) {
        syncFocus();
        long t = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A D-pad move the screen leaves unhandled goes to the next focusable view, as the system does. */
    private void navigate(int keyCode) {
        syncFocus();
        long t = SystemClock.uptimeMillis();
        // When the screen does not handle the move, focus moves as the system would; only down
        // maps to FOCUS_DOWN, and any other key searches upwards.
        if (!activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0))) {
            View next = activity.getCurrentFocus().focusSearch(keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : View.FOCUS_UP);
            next.requestFocus();
        }
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric reports the activity's focus only as a test sets it: it is taken from the views. */
    private void syncFocus() {
        // Without this, getCurrentFocus would return whatever the test set last rather than the
        // view that holds focus.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
    }

    private void typeKeys(String text) {
        for (char c : text.toCharArray()) {
            // Every key whose label equals the character is clicked; a character with no key is
            // skipped without failing.
            for (int i = 0; i < activity.searchKeyboardGrid.getChildCount(); i++) {
                View key = activity.searchKeyboardGrid.getChildAt(i);
                if (key instanceof TextView && ((TextView) key).getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                }
            }
        }
    }

    private View row(int position) {
        // Drains the looper first so the list has laid out its rows; a row that is not laid out
        // gives null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = activity.rvChannels.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's backing items rather than the views, so rows off screen count too.
        for (Object o : ((ChannelAdapter) list.getAdapter()).items) names.add(((LiveStream) o).getName());
        return names;
    }

    private List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        // Collects the category names from the adapter's items.
        for (Object o : ((CategoryAdapter) activity.rvCategories.getAdapter()).items) names.add(((Category) o).getCategoryName());
        return names;
    }
}
