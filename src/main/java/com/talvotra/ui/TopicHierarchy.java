/*
 * Works with category names that join parent and child with " › ". roots reduces a list to
 * top-level entries and, by reflection, builds a parent object for each parent that appears only
 * as a prefix of children. configure stores the chosen parent name in the intent, parent reads it
 * back, and filter uses it to keep only series whose category lies under that parent, taken from
 * AppState.seriesCategories.
 */
package com.talvotra.ui;

import android.app.Activity;
import android.content.Intent;

import com.lanvefen.Category;
import com.lanvefen.SeriesStream;

import app.internal.AppState;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pastas de tópicos ausentes são reconstruídas pelo prefixo das categorias.
 */
public final class TopicHierarchy {
    private TopicHierarchy() {
    }

    /**
     * Reflection lets this accept elements of any class that declares a "name" field and a
     * (String, String) constructor.
     */
    public static List<?> roots(List<?> categories) {
        // Insertion order is kept, so named entries appear in input order and synthesized parents
        // are appended after them. A repeated name replaces the earlier value but keeps its
        // position.
        LinkedHashMap<String, Object> output = new LinkedHashMap<String, Object>();
        LinkedHashMap<String, Class<?>> parentClasses = new LinkedHashMap<String, Class<?>>();
        if (categories == null) {
            return new ArrayList<Object>();
        }

        for (Object item : categories) {
            if (item == null) {
                continue;
            }
            try {
                // getDeclaredField looks only at the element's own class. An element whose class
                // lacks the field throws and is skipped.
                Field nameField = item.getClass().getDeclaredField("name");
                nameField.setAccessible(true);
                String name = (String) nameField.get(item);
                if (name == null) {
                    continue;
                }
                // The first separator decides the parent, so "A › B › C" belongs to "A". A name
                // starting with the separator (index 0) is ignored entirely.
                int separator = name.indexOf(" › ");
                if (separator < 0) {
                    output.put(name, item);
                } else if (separator > 0) {
                    // One class is kept per parent, and a later child overwrites it.
                    parentClasses.put(name.substring(0, separator), item.getClass());
                }
            } catch (Exception ignored) {
            }
        }

        for (Map.Entry<String, Class<?>> parent : parentClasses.entrySet()) {
            if (output.containsKey(parent.getKey())) {
                continue;
            }
            try {
                // For example, children "Anime › Ação" without a plain "Anime" entry produce an
                // object built from ("rbparent:Anime", "Anime"). Any reflective failure silently
                // omits that parent.
                Constructor<?> constructor = parent.getValue()
                        .getDeclaredConstructor(String.class, String.class);
                constructor.setAccessible(true);
                output.put(parent.getKey(), constructor.newInstance(
                        "rbparent:" + parent.getKey(), parent.getKey()));
            } catch (Exception ignored) {
            }
        }

        return new ArrayList<Object>(output.values());
    }

    /**
     * Only a non-blank CATEGORY_NAME changes the intent: it becomes the parent name and the
     * category id is reset to "0".
     */
    public static void configure(Intent intent) {
        String name = intent.getStringExtra("CATEGORY_NAME");
        if (name == null || name.trim().length() == 0) {
            return;
        }
        intent.putExtra("RB_PARENT_NAME", name);
        intent.putExtra("CATEGORY_ID", "0");
    }

    public static String parent(Activity activity) {
        if (activity == null) {
            return null;
        }
        // Returns null when the extra was never set.
        return activity.getIntent().getStringExtra("RB_PARENT_NAME");
    }

    public static ArrayList<SeriesStream> filter(Activity activity,
                                                 List<SeriesStream> items) {
        // With no parent, a copy of all items is returned. With a parent, an item is kept only
        // when its category id belongs to a category named exactly the parent or starting with
        // "parent › ".
        ArrayList<SeriesStream> output = new ArrayList<SeriesStream>();
        if (items == null) {
            return output;
        }
        String parent = parent(activity);
        if (parent == null || parent.length() == 0) {
            output.addAll(items);
            return output;
        }

        Set<String> allowed = new HashSet<String>();
        try {
            // The static field is read reflectively, and elements that are not Category are
            // skipped. If the read fails, allowed stays empty and every item is dropped.
            Field field = AppState.class.getDeclaredField("seriesCategories");
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    if (!(item instanceof Category)) {
                        continue;
                    }
                    Category category = (Category) item;
                    String name = category.getCategoryName();
                    if (name == null) {
                        continue;
                    }
                    if (name.equals(parent)
                            || name.startsWith(parent + " › ")) {
                        allowed.add(category.getCategoryId());
                    }
                }
            }
        } catch (Exception ignored) {
        }

        for (SeriesStream item : items) {
            if (item != null && allowed.contains(item.getCategoryId())) {
                output.add(item);
            }
        }
        return output;
    }
}
