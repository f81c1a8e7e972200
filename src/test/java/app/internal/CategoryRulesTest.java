/*
 * Checks CategoryRules on hand-made data: adult, restricted and exempt names, the display form of
 * names using "›", which ids buildIdSet keeps, and the grouping of live channels whose names
 * differ in case and quality tag.
 */
package app.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lanvefen.Category;
import com.lanvefen.LiveStream;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import testsupport.AppTest;

public class CategoryRulesTest extends AppTest {

    @Test
    public void adultNamesAreRecognisedUnlessExempt() {
        assertTrue(CategoryRules.isAdult("Adultos XXX +18"));
        assertTrue(CategoryRules.isRestricted("Filmes 18+"));
        assertFalse(CategoryRules.isAdult("Esportes"));
        assertTrue(CategoryRules.isExempt("Young Adult"));
        assertEquals("Ação > Clássicos", CategoryRules.INSTANCE.displayName("Ação › Clássicos"));
        // Of the two categories only id 24 ends up in the set; the "Ação › Clássicos" one, id 20,
        // is left out.
        assertEquals("[24]", CategoryRules.INSTANCE.buildIdSet(Arrays.asList(
                new Category("20", "Ação › Clássicos"), new Category("24", "Anime"))).toString());
    }

    @Test
    public void duplicatesAreGroupedUnderTheFirstChannel() {
        // Gson builds the LiveStream objects from JSON shaped like the panel's stream list.
        List<LiveStream> streams = Arrays.asList(new Gson().fromJson(
                "[{\"name\":\"Globo SP HD\",\"stream_id\":1},{\"name\":\"Arena Esportes\",\"stream_id\":2},"
                        + "{\"name\":\"globo sp [FHD]\",\"stream_id\":3}]", LiveStream[].class));
        List grouped = CategoryRules.groupDuplicates(streams);
        // Three channels become two entries. "globo sp [FHD]" joins "Globo SP HD", and the
        // first-listed channel, id 1, stays the main entry with id 3 as its first alternative.
        assertEquals(2, grouped.size());
        LiveStream globo = (LiveStream) grouped.get(0);
        assertEquals(1, globo.getStreamId());
        assertEquals(3, globo.getAlternativeStreams().get(0).getStreamId());
    }
}
