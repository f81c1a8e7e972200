/*
 * Checks that TopicHierarchy.configure moves the intent's category name to RB_PARENT_NAME with
 * CATEGORY_ID "0", and that SubcategoryTabs.build names each tab by the text after "›", leaves out
 * "Comédia", which has none, and shortens the "0" tab to "Todas".
 */
package com.talvotra.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanvefen.Category;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppTest;

public class TopicHierarchyTest extends AppTest {
    private static final List<Category> CATEGORIES = Arrays.asList(new Category("20", "Ação › Clássicos"),
            new Category("21", "Ação › Modernos"), new Category("22", "Drama › Policial"), new Category("26", "Comédia"));

    private static List<String> ids(List<?> categories) {
        List<String> ids = new ArrayList<>();
        // Joins id and name as "id=name" so that one list comparison checks both, order included;
        // an element that is not a Category makes the cast throw.
        for (Object c : categories) ids.add(((Category) c).getCategoryId() + "=" + ((Category) c).getCategoryName());
        return ids;
    }

    @Test
    public void configuredTopicBecomesTheParentAndPlainTabsKeepEverySubcategory() {
        Intent intent = new Intent().putExtra("CATEGORY_NAME", "Ação").putExtra("CATEGORY_ID", "7");
        TopicHierarchy.configure(intent);
        assertEquals("0", intent.getStringExtra("CATEGORY_ID"));
        assertEquals("Ação", intent.getStringExtra("RB_PARENT_NAME"));

        List<Category> tabs = new ArrayList<>(CATEGORIES);
        tabs.add(new Category("0", "Todas as Séries"));
        assertEquals(Arrays.asList("20=Clássicos", "21=Modernos", "22=Policial", "0=Todas"), ids(SubcategoryTabs.build(tabs)));
    }
}
