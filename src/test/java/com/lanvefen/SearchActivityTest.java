/*
 * Robolectric test of SearchActivity over the prefetched catalogue. Typing into et_search filters
 * the series results, and a result cell bound and clicked by hand opens SeriesDetailsActivity with
 * that series' id. A query with no match empties the list and shows tv_search_empty.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talvotra.series.apiteste.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.internal.ServiceLocator;
import testsupport.AppTest;

public class SearchActivityTest extends AppTest {
    @Test
    public void listsMatchingSeriesOpensOneAndSaysNothingForNoMatch() {
        loginAs("teste", "1234");
        assertTrue(ServiceLocator.get().repository().prefetch(context()));
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = a.findViewById(R.id.et_search);

        // Neither an idle nor a wait follows setText, so the adapter count is expected to change
        // as soon as the text does.
        query.setText("alta");
        assertEquals(1, a.adapter.getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.tv_search_empty).getVisibility());
        RecyclerView grid = a.findViewById(R.id.rv_search_results);
        // The cell is created and bound by hand with view type 0 instead of through a layout pass.
        RecyclerView.ViewHolder cell = a.adapter.onCreateViewHolder(grid, 0);
        a.adapter.onBindViewHolder(cell, 0);
        cell.itemView.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(SeriesDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2002, opened.getIntExtra("SERIES_ID", 0));

        query.setText("nenhuma série assim");
        assertEquals(0, a.adapter.getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_search_empty).getVisibility());
    }
}
