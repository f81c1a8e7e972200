package com.talvotra.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.lanvefen.Category;
import com.lanvefen.SeriesStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.internal.AppState;
import testsupport.AppTest;

public class TopicHierarchyTest extends AppTest {
    private static final List<Category> CATEGORIES = Arrays.asList(new Category("20", "Ação › Clássicos"),
            new Category("21", "Ação › Modernos"), new Category("22", "Drama › Policial"), new Category("26", "Comédia"));

    private static List<String> ids(List<?> categories) {
        List<String> ids = new ArrayList<>();
        for (Object c : categories) ids.add(((Category) c).getCategoryId() + "=" + ((Category) c).getCategoryName());
        return ids;
    }

    private static SeriesStream series(String categoryId) {
        SeriesStream s = new SeriesStream();
        s.categoryId = categoryId;
        return s;
    }

    @Test
    public void rootsKeepPlainCategoriesAndMakeMissingParents() {
        assertEquals(Arrays.asList("26=Comédia", "rbparent:Ação=Ação", "rbparent:Drama=Drama"),
                ids(TopicHierarchy.roots(CATEGORIES)));
    }

    @Test
    public void configuredTopicBuildsChildTabsAndFiltersToItsCategories() {
        Intent intent = new Intent().putExtra("CATEGORY_NAME", "Ação").putExtra("CATEGORY_ID", "7");
        TopicHierarchy.configure(intent);
        assertEquals("0", intent.getStringExtra("CATEGORY_ID"));
        Activity a = Robolectric.buildActivity(Activity.class, intent).get();

        List<Category> tabs = new ArrayList<>(CATEGORIES);
        tabs.add(new Category("0", "Todas as Séries"));
        assertEquals(Arrays.asList("20=Clássicos", "21=Modernos", "0=Todas"), ids(SubcategoryTabs.buildFor(a, tabs)));
        assertEquals(Arrays.asList("20=Clássicos", "21=Modernos", "22=Policial", "0=Todas"), ids(SubcategoryTabs.build(tabs)));

        AppState.seriesCategories.clear();
        AppState.seriesCategories.addAll(CATEGORIES);
        assertEquals(2, TopicHierarchy.filter(a, Arrays.asList(series("20"), series("22"), series("21"))).size());
    }
}
