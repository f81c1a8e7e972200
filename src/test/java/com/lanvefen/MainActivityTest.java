/*
 * Robolectric tests of MainActivity, a screen with a live tab and tabs for movies, kids, series,
 * anime, highlights, explore and retro games. Before each test the setup resets Stubs, logs in,
 * clears the static player and current stream, turns adult channels on in XTREAM_PREFS, prefetches
 * the catalogue and builds the activity, so every test starts from the same state. Lists are read
 * by forcing a measure and layout on the RecyclerView and taking each child's tv_row_title. Each
 * tap is followed by idling the main looper, so posted work runs before the assertions.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.internal.AppConfig;
import app.internal.AppState;
import app.internal.RetroAdapter;
import app.internal.ServiceLocator;

import com.talvotra.series.apiteste.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;
import testsupport.Stubs;

public class MainActivityTest extends AppTest {
    private MainActivity activity;

    @Before
    public void start() {
        Stubs.reset();
        loginAs("teste", "1234");
        // A player kept in the static field by an earlier test was built for that test's app.
        MainActivity.player = null;
        MainActivity.currentStream = null;
        Context context = RuntimeEnvironment.getApplication();
        // Adult channels are on when the activity starts; tests that need them off change this
        // preference afterwards.
        context.getSharedPreferences("XTREAM_PREFS", 0).edit().putBoolean("SHOW_ADULT_CHANNELS", true).commit();
        assertTrue(ServiceLocator.get().repository().prefetch(context));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void liveTabListsTheStubChannelsAndPlaysTheChosenOne() {
        List<String> names = rowTexts(activity.rvCategories);
        assertTrue(names.contains("Canais Globo"));
        assertTrue(names.contains("Esportes"));
        // The first non-adult category with "Globo" opens with its channels.
        assertEquals("Canais Globo", activity.tvSelectedCategory.getText().toString());
        clickRow(activity.rvCategories, "Esportes");
        // After Esportes is chosen, the channel is expected in the second row of the list, at
        // index 1.
        assertTrue(rowTexts(activity.rvChannels).get(1).contains("Arena Esportes"));
        clickRow(activity.rvChannels, "Arena Esportes");
        assertEquals(202, MainActivity.currentStream.getStreamId());
        // Playback is checked through the Stubs request log: a request for the live path with the
        // login, stream id 202 and .ts must appear, polled by waitFor rather than read once.
        waitFor(() -> Stubs.requests().stream().anyMatch(r -> r.contains("/live/teste/1234/202.ts")));
    }

    @Test
    public void adultCategoryAsksThePinAndAWrongPinKeepsItClosed() {
        clickRow(activity.rvCategories, "Adultos XXX +18");
        // The PIN prompt is taken to be the latest dialog shown after the tap.
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        typePin(pin, "1111");
        // A wrong PIN, 1111, leaves the dialog open and keeps category "1", the one selected
        // before the tap.
        assertTrue(pin.isShowing());
        assertEquals("1", activity.selectedCategoryId);

        // 0000 is accepted: the dialog closes, category "4" becomes selected, and its adult
        // channel is listed first.
        typePin(pin, "0000");
        assertFalse(pin.isShowing());
        assertEquals("4", activity.selectedCategoryId);
        assertTrue(rowTexts(activity.rvChannels).get(0).contains("Canal Adulto 1"));
    }

    @Test
    public void adultChannelsOffHidesThemAndFavouritesListTheChosenOnes() {
        activity.getSharedPreferences("XTREAM_PREFS", 0).edit().putBoolean("SHOW_ADULT_CHANNELS", false).commit();
        clickRow(activity.rvCategories, "Todos os Canais");
        assertFalse(rowTexts(activity.rvChannels).toString().contains("Adulto"));
        // A long press marks the channel as a favourite. Favoritos then lists it as its only row;
        // the check uses endsWith because the row text may carry something before the name.
        row(activity.rvChannels, "Globo RJ").performLongClick();
        clickRow(activity.rvCategories, "Favoritos");
        List<String> favourites = rowTexts(activity.rvChannels);
        assertEquals(1, favourites.size());
        assertTrue(favourites.get(0).endsWith("Globo RJ"));
    }

    @Test
    public void withAdultChannelsOffAndNoSavedChannelTheStartSkipsAnAdultFirstChannel() {
        activity.getSharedPreferences("XTREAM_PREFS", 0).edit().putBoolean("SHOW_ADULT_CHANNELS", false)
                .remove("LAST_PLAYED_CHANNEL_ID").commit();
        // A panel with no "Globo" category whose first channel is adult.
        AppState.liveCategories.removeIf(c -> c.getCategoryName().contains("Globo"));
        // Sorting on the boolean streamId != 401 puts stream 401 first, since false orders before
        // true.
        AppState.liveStreams.sort(java.util.Comparator.comparing(s -> s.getStreamId() != 401));
        activity.loadChannelData();
        assertEquals("Todos os Canais", activity.tvSelectedCategory.getText().toString());
        assertEquals(101, MainActivity.currentStream.getStreamId());
    }

    @Test
    public void searchFiltersTheChannelList() {
        activity.findViewById(R.id.iv_search).performClick();
        // The search box is found by walking the search dialog's view tree for its first EditText.
        EditText query = findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        query.setText("globo");
        // Idling the looper for 400 ms lets any delayed work posted by the text change run before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        List<String> rows = rowTexts(activity.rvChannels);
        // Four channels match "globo", and each row is compared without regard to case.
        assertEquals(4, rows.size());
        for (String row : rows) {
            assertTrue(row, row.toLowerCase().contains("globo"));
        }
    }

    @Test
    public void otherTabsShowTheCatalogueAndOpenDetails() {
        activity.findViewById(R.id.tab_movies).performClick();
        // Every tab switch waits until that tab's loading overlay is GONE before reading its
        // views.
        waitFor(() -> activity.tabLoadingOverlay.getVisibility() == View.GONE);
        // The banner shows the title in upper case: MISSÃO FINAL for the movie Missão Final,
        // stream 1001.
        assertEquals("MISSÃO FINAL", activity.tvBannerTitle.getText().toString());
        activity.findViewById(R.id.card_banner).performClick();
        Intent movie = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(1001, movie.getIntExtra("STREAM_ID", -1));

        activity.findViewById(R.id.tab_kids_container).performClick();
        waitFor(() -> activity.tabLoadingOverlay.getVisibility() == View.GONE);
        assertEquals("Aventura na Floresta", ((TextView) activity.findViewById(R.id.tv_kids_main_title)).getText().toString());

        activity.findViewById(R.id.tab_series).performClick();
        waitFor(() -> activity.tabLoadingOverlay.getVisibility() == View.GONE);
        assertFalse(activity.seriesBannerList.isEmpty());
        activity.findViewById(R.id.card_series_banner).performClick();
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesDetailsActivity.class.getName(), series.getComponent().getClassName());
        // The series details screen opens with the id of the first banner entry.
        assertEquals(((SeriesStream) activity.seriesBannerList.get(0)).getSeriesId(), series.getIntExtra("SERIES_ID", -1));

        activity.findViewById(R.id.tab_anime).performClick();
        waitFor(() -> activity.tabLoadingOverlay.getVisibility() == View.GONE);
        assertEquals("GUERREIROS DO CÉU", activity.tvAnimeBannerTitle.getText().toString());

        // Highlights and explore share the poster grid: the five non-adult movies, in shuffled order.
        for (int tab : new int[]{R.id.tab_highlights, R.id.tab_explore}) {
            activity.findViewById(tab).performClick();
            waitFor(() -> activity.tabLoadingOverlay.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, activity.mainGrid.getVisibility());
            // Five posters, tv_title1 to tv_title5 and card1, must follow highlightsList in order,
            // whatever order the shuffle produced.
            assertEquals(5, activity.highlightsList.size());
            VodStream first = (VodStream) activity.highlightsList.get(0);
            assertEquals(first.getName(), ((TextView) activity.findViewById(R.id.tv_title1)).getText().toString());
            assertEquals(((VodStream) activity.highlightsList.get(4)).getName(),
                    ((TextView) activity.findViewById(R.id.tv_title5)).getText().toString());
            activity.findViewById(R.id.card1).performClick();
            assertEquals(first.getStreamId(), shadowOf(activity).getNextStartedActivity().getIntExtra("STREAM_ID", -1));
        }
    }

    @Test
    public void retroFiltersShowTheMatchingGames() {
        activity.findViewById(R.id.tab_retro).performClick();
        waitFor(() -> activity.pbRetroLoading.getVisibility() == View.GONE);
        // All six games are listed before any filter; the Neo Geo filter narrows them to two and
        // keeps the empty text hidden.
        RetroAdapter games = (RetroAdapter) activity.rvRetroGames.getAdapter();
        assertEquals(6, games.getItemCount());
        activity.btnRetroFilterNeogeo.performClick();
        assertEquals(2, games.getItemCount());
        assertEquals(View.GONE, activity.tvRetroEmpty.getVisibility());
    }

    @Test
    public void retroWithoutAnswerShowsTheEmptyText() {
        // Pointing the backend URL at port 1 on the local host makes the games request fail, so
        // the retro tab ends on its empty text.
        activity.getSharedPreferences(AppConfig.PREFS, 0).edit().putString(AppConfig.KEY_BACKEND_URL, "http://127.0.0.1:1/").commit();
        activity.findViewById(R.id.tab_retro).performClick();
        waitFor(() -> activity.pbRetroLoading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.tvRetroEmpty.getVisibility());
        assertEquals("Nenhum jogo encontrado", activity.tvRetroEmpty.getText().toString());
    }

    @Test
    public void backAsksBeforeExiting() {
        // A first back press only opens the exit dialog, and cancel keeps the activity running; a
        // second back press followed by confirm finishes it.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(((TextView) exit.findViewById(R.id.tv_exit_message)).getText().toString().startsWith("Deseja realmente sair"));
        exit.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Puts one character into each of the four boxes, so pin needs at least four characters. It
     * then confirms and idles the looper, so the result is applied before the caller checks it.
     */
    private void typePin(Dialog dialog, String pin) {
        int[] ids = {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(pin.substring(i, i + 1));
        }
        dialog.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the children laid out inside the 800 by 2000 box are read, so rows beyond that box are
     * missing from the result.
     */
    private static List<String> rowTexts(RecyclerView list) {
        layout(list);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_row_title)).getText().toString());
        }
        return texts;
    }

    private static void clickRow(RecyclerView list, String text) {
        row(list, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_row_title)).getText().toString().contains(text)) {
                return row;
            }
        }
        // The failure message lists the rows that were found, to show what the list held.
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    /**
     * Idles the main looper first so pending adapter updates land. It then forces the list visible
     * and gives it an exact 800 by 2000 measure and layout, so the RecyclerView creates its child
     * rows without a real window.
     */
    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.setVisibility(View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
    }

    /**
     * Depth-first search that returns the first EditText it finds, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
