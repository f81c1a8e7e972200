/*
 * Robolectric test of SeriesCategoryActivity opened for the parent topic Ação over a prefetched
 * catalogue. The topic's subcategories become tabs, followed by Todas and Recém-adicionados. The
 * first tab's series load on open, and clicking another tab replaces seriesItems, which each step
 * polls until the expected change shows.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.internal.ServiceLocator;
import testsupport.AppTest;
import testsupport.Stubs;

public class SeriesCategoryActivityTest extends AppTest {

    @Before
    public void catalogue() {
        Stubs.reset();
        loginAs("teste", "1234");
        // Unlike the other tests, this one does not assert the prefetch result.
        ServiceLocator.get().repository().prefetch(context());
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        // Each item must be a Category or a SeriesStream; any other type fails the cast.
        for (Object o : items) names.add(o instanceof Category ? ((Category) o).getCategoryName() : ((SeriesStream) o).getName());
        return names;
    }

    /** As the phone's platform row opens it: the parent topic "Ação" shows its subcategories as tabs. */
    @Test
    public void topicShowsSubcategoryTabsAndEachTabListsItsSeries() {
        Intent intent = new Intent(context(), SeriesCategoryActivity.class).putExtra("CATEGORY_ID", "0")
                .putExtra("CATEGORY_NAME", "Ação").putExtra("RB_PARENT_NAME", "Ação");
        SeriesCategoryActivity a = Robolectric.buildActivity(SeriesCategoryActivity.class, intent).setup().get();

        assertEquals(Arrays.asList("Clássicos", "Modernos", "Todas", "Recém-adicionados"), names(a.categories));
        waitFor(() -> !a.seriesItems.isEmpty());
        assertEquals(Arrays.asList("Força Tática"), names(a.seriesItems));
        // The count label reads "1 séries", with no singular form for one series.
        assertEquals("1 séries", a.tvSeriesCount.getText().toString());

        // Position 1 is Modernos, which holds Cidade Alta. findViewHolderForAdapterPosition only
        // finds the tab because setup has already laid the list out.
        a.rvCategories.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> names(a.seriesItems).contains("Cidade Alta"));
        assertEquals(Arrays.asList("Cidade Alta"), names(a.seriesItems));

        // "Todas" keeps only the series of the topic's own categories.
        a.rvCategories.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The wait is on a size of 2 rather than a name, since both series have already appeared
        // in earlier tabs.
        waitFor(() -> a.seriesItems.size() == 2);
        assertEquals(Arrays.asList("Força Tática", "Cidade Alta"), names(a.seriesItems));
    }
}
