/*
 * Robolectric tests of HistoryActivity over items stored with HistoryStore before the activity is
 * built. They cover the history tab, the favourites tab, opening an entry, removal in edit mode,
 * clearing, and removal matched on both id and content type. Grid cells are created, bound and
 * clicked by hand instead of being laid out, and the shown count is read from the total label.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvotra.series.apiteste.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.internal.ContentType;
import app.internal.HistoryStore;
import testsupport.AppTest;

public class HistoryActivityTest extends AppTest {
    /**
     * Builds a series history item where only the id and name vary; every other argument is the
     * same on each call.
     */
    private static HistoryItem series(int id, String name) {
        return new HistoryItem(id, name, null, ContentType.SERIES, 0L, null, "20", 48, null);
    }

    /** Binds the cell at a position and taps it, as a tap on the grid does. */
    private static void tap(HistoryActivity a, int position) {
        RecyclerView grid = a.rvContent;
        RecyclerView.Adapter adapter = grid.getAdapter();
        // View type 0 is passed because the cell is made straight from the adapter, with no layout
        // pass to pick one.
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(cell, position);
        cell.itemView.performClick();
    }

    private static String total(HistoryActivity a) {
        return ((TextView) a.findViewById(R.id.tv_total_count)).getText().toString();
    }

    @Test
    public void showsHistoryAndFavouritesOpensRemovesAndClears() {
        HistoryStore.add(context(), series(2001, "Força Tática"));
        HistoryStore.add(context(), new HistoryItem(1001, "Missão Final", null, ContentType.VOD, 0L, "mp4", "10", 16, null));
        HistoryStore.toggleFavorite(context(), series(2002, "Cidade Alta"));
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The total counts the two added history entries; the favourite toggled on its own is not
        // counted in this tab.
        assertEquals("Total 2", total(a));

        // Position 0 holds the movie that was added last, so the newest entry comes first; tapping
        // it opens MovieDetailsActivity with stream id 1001.
        tap(a, 0);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1001, opened.getIntExtra("STREAM_ID", 0));

        a.btnFavorites.performClick();
        assertEquals("Total 1", total(a));
        a.btnHistory.performClick();
        // In edit mode a tap removes the entry instead of opening it: the movie at position 0
        // goes, series 2001 stays, and anyRemoved records that a removal happened.
        a.btnEdit.performClick();
        tap(a, 0);
        assertEquals("Total 1", total(a));
        assertEquals(2001, HistoryStore.load(context()).get(0).getId());
        assertTrue(a.anyRemoved);

        // Clear empties the history list but leaves the favourites list with its one item.
        a.findViewById(R.id.btn_clear).performClick();
        assertEquals("Total 0", total(a));
        assertEquals(1, HistoryStore.getFavorites(context()).size());
    }

    @Test
    public void removingAnEntryKeepsTheSameIdOfAnotherType() {
        HistoryStore.add(context(), new HistoryItem(2001, "Canal 2001", null, ContentType.LIVE, 0L, null, "1", 48, null));
        HistoryStore.add(context(), series(2001, "Força Tática"));
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // toggleEntry matches on id and type together, so removing series 2001 leaves the live
        // channel that shares id 2001.
        HistoryActivity.toggleEntry(a, series(2001, "Força Tática"));
        assertEquals(1, HistoryStore.load(context()).size());
        assertEquals(ContentType.LIVE, HistoryStore.load(context()).get(0).getType());
    }
}
