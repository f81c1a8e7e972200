/*
 * Checks that HomeFeed.platformGroups builds one row per distinct platform name from the
 * prefetched series. Categories are matched by name prefix or through a provider-id map, and rows
 * are kept even when empty.
 */
package com.talvotra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import app.internal.AppState;
import app.internal.ServiceLocator;
import testsupport.AppTest;

public class HomeFeedTest extends AppTest {
    @Test
    public void platformGroupsFollowThePlatformsAndTheirProviderIds() {
        loginAs("teste", "1234");
        assertTrue(ServiceLocator.get().repository().prefetch(context()));
        // "Ação" appears twice in the platform list yet gives three rows, so duplicates collapse;
        // the map ties "Desenhos" to category id 25.
        List<HomeFeed.Group> groups = HomeFeed.platformGroups(AppState.seriesStreams, AppState.seriesCategories,
                List.of("Ação", "Netflix", "Ação", "Desenhos"), Map.of("Desenhos", "25"));
        assertEquals(3, groups.size());
        // Newest series id first; both "Ação › …" categories land in the Ação row.
        assertEquals(2, groups.get(0).count);
        assertEquals(2002, HomeFeed.id(groups.get(0).items.get(0)));
        // A platform with no matching series still gives a row, with count 0 and the id
        // "rbparent:" plus its name.
        assertEquals(0, groups.get(1).count);
        assertEquals("rbparent:Netflix", groups.get(1).id);
        // A provider id maps the Kids category (25) to the platform name.
        assertEquals(1, groups.get(2).count);
        assertEquals("Turma do Parque", HomeFeed.text(groups.get(2).items.get(0), "getName"));
    }
}
