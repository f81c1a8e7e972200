/*
 * Turns a flat category list, whose names join levels with " › ", into tabs named after the last
 * segment of each name, optionally limited to one parent's children. The entries with ids "0" and
 * "recent" are relabeled with fixed names and appended after the child tabs. buildFor takes the
 * parent from the activity's intent and, for SeriesCategoryActivity, may move its current category
 * from "0" to the first child tab.
 */
package com.talvotra.ui;

import android.app.Activity;

import com.lanvefen.Category;
import com.lanvefen.SeriesCategoryActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SubcategoryTabs {

    private SubcategoryTabs() {
    }

    public static ArrayList<Category> build(List<Category> categories) {
        return build(categories, null);
    }

    public static ArrayList<Category> buildFor(Activity activity, List<Category> categories) {
        String parent = TopicHierarchy.parent(activity);
        ArrayList<Category> output = build(categories, parent);
        if (activity instanceof SeriesCategoryActivity
                && parent != null
                && parent.length() > 0
                && !output.isEmpty()) {
            SeriesCategoryActivity series = (SeriesCategoryActivity) activity;
            String child = output.get(0).getCategoryId();
            // For example, if the parent is "Anime", the first tab's id is "12" and the current id
            // is "0", then the current id becomes "12". This never happens when the first tab is
            // "0" or "recent", that is, when no child tab exists.
            if ("0".equals(series.currentCategoryId)
                    && !"0".equals(child)
                    && !"recent".equals(child)) {
                series.currentCategoryId = child;
            }
        }
        return output;
    }

    private static ArrayList<Category> build(List<Category> categories, String parent) {
        ArrayList<Category> output = new ArrayList<Category>();
        if (categories == null) {
            return output;
        }

        // Deduplicates by id, so the first category with a given id wins.
        Set<String> seen = new HashSet<String>();
        Category all = null;
        Category recent = null;

        for (Category category : categories) {
            if (category == null) {
                continue;
            }
            String id = category.getCategoryId();
            String name = category.getCategoryName();
            if (id == null || name == null) {
                continue;
            }
            // "recent" and "0" are held aside and relabeled. If either id repeats, the last
            // occurrence is kept.
            if ("recent".equals(id)) {
                recent = new Category(id, "Recém-adicionados");
                continue;
            }
            if ("0".equals(id)) {
                all = new Category(id, "Todas");
                continue;
            }

            // lastIndexOf finds the final separator. A result below 1 drops names without a
            // separator (-1) or starting with one (0). For example, "Séries › Anime › Ação"
            // becomes the tab "Ação".
            int separator = name.lastIndexOf(" › ");
            if (separator < 1 || !seen.add(id)) {
                continue;
            }

            // Matching on "parent › " keeps "Anime › Ação" for parent "Anime" but not "Animes ›
            // X". Deeper names such as "Anime › A › B" also pass and yield "B".
            if (parent != null
                    && parent.length() > 0
                    && !name.startsWith(parent + " › ")) {
                continue;
            }

            String tab = name.substring(separator + " › ".length()).trim();
            if (tab.length() > 0) {
                output.add(new Category(id, tab));
            }
        }

        // Appended after the children, so output.get(0) in buildFor is a child whenever any child
        // exists.
        if (all != null) {
            output.add(all);
        }
        if (recent != null) {
            output.add(recent);
        }
        return output;
    }
}
