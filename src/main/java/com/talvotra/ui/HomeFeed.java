/*
 * Turns loosely typed series and category objects into display groups, reading every field through
 * public no-argument getters called reflectively. Series are first stripped of nulls and ordered
 * by descending series id. Each series then goes to the group named by its category name's text
 * before the " › " separator. The results are an interleaved banner list, per-category groups, and
 * groups fixed to a list of platform names.
 */
package com.talvotra.ui;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.internal.AppState;

public final class HomeFeed {
    /**
     * The items list keeps at most 12 series while count tallies every match, so count can exceed
     * items.size(). The id is a category id or an "rbparent:" key.
     */
    public static final class Group {
        public final List<Object> items = new ArrayList<Object>();
        public String name, id;
        public int count;
        Group(String name, String id) { this.name = name; this.id = id; }
    }

    /**
     * Any failure yields null: a missing public method, a null item, or a getter that throws.
     */
    public static Object value(Object item, String method) {
        try { Method m = item.getClass().getMethod(method); return m.invoke(item); }
        catch (Exception ignored) { return null; }
    }
    public static String text(Object item, String method) { Object v = value(item, method); return v == null ? "" : String.valueOf(v); }
    /**
     * Missing or non-numeric ids become 0, which the sort places after all positive ids.
     */
    public static int id(Object item) { Object v = value(item, "getSeriesId"); return v instanceof Number ? ((Number) v).intValue() : 0; }

    private static List<Object> sorted(List<?> source) {
        final List<Object> sorted = new ArrayList<Object>();
        if (source != null) for (Object item : source) if (item != null) sorted.add(item);
        // Ids are read once per item and keyed by identity, so the comparator does no reflection.
        final Map<Object, Integer> ids = new IdentityHashMap<Object, Integer>();
        for (Object item : sorted) ids.put(item, id(item));
        Collections.sort(sorted, new Comparator<Object>() { public int compare(Object a, Object b) {
            // The reversed comparison sorts ids 3, 9, 5 into 9, 5, 3. Collections.sort is stable,
            // so items with equal ids keep their source order.
            int x = ids.get(a), y = ids.get(b); return x < y ? 1 : x == y ? 0 : -1; } });
        return sorted;
    }

    public static List<Object> latest(List<?> series) {
        List<?> categories = Collections.emptyList();
        // Categories come from the public static field seriesCategories of AppState. Any lookup
        // failure or non-list value leaves an empty list, which yields no banner items.
        try { Object value = AppState.class.getField("seriesCategories").get(null); if (value instanceof List<?>) categories = (List<?>) value; }
        catch (Exception ignored) {}
        return bannerItems(series, categories);
    }

    public static List<Object> bannerItems(List<?> series, List<?> categories) {
        Map<String, String> parentToChild = new LinkedHashMap<String, String>();
        if (categories != null) for (Object category : categories) {
            String full = text(category, "getCategoryName"), childId = text(category, "getCategoryId");
            // Only names with text before the separator and a nonempty id count. The first
            // category per parent wins, so "Drama › A" (id 7) followed by "Drama › B" (id 8) maps
            // Drama to 7.
            int separator = full.indexOf(" › "); if (separator <= 0 || childId.length() == 0) continue;
            String parent = full.substring(0, separator);
            if (!parentToChild.containsKey(parent)) parentToChild.put(parent, childId);
        }
        Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
        Map<String, String> parentByChild = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : parentToChild.entrySet()) { groups.put(entry.getKey(), new ArrayList<Object>()); parentByChild.put(entry.getValue(), entry.getKey()); }
        for (Object item : sorted(series)) { String parent = parentByChild.get(text(item, "getCategoryId")); if (parent != null) groups.get(parent).add(item); }
        List<Object> result = new ArrayList<Object>(); Set<Integer> seen = new HashSet<Integer>(); boolean more = true;
        // Round-robin: slot 0 takes every group's first item, slot 1 every group's second, and so
        // on. With groups [a, b] and [c] the result is a, c, b.
        for (int slot = 0; more; slot++) { more = false; for (List<Object> values : groups.values()) if (slot < values.size()) {
            // An id already taken is skipped but still keeps the loop going. Items without a
            // positive id are never deduplicated.
            Object item = values.get(slot); int itemId = id(item); if (itemId <= 0 || seen.add(itemId)) result.add(item); more = true; } }
        return result;
    }

    public static List<Group> groups(List<?> series, List<?> categories) {
        Map<String, Group> groups = new LinkedHashMap<String, Group>(); Map<String, String> names = new HashMap<String, String>();
        if (categories != null) for (Object category : categories) {
            String name = text(category, "getCategoryName"), categoryId = text(category, "getCategoryId");
            // Every named category creates its parent group. A category whose name has no
            // separator is the parent itself, and it replaces the "rbparent:" key with its real
            // id.
            if (name.length() != 0) { names.put(categoryId, name); String parent = parent(name); if (!groups.containsKey(parent)) groups.put(parent, new Group(parent, "rbparent:" + parent));
                if (parent.equals(name)) groups.get(parent).id = categoryId; }
        }
        for (Object item : sorted(series)) { String categoryId = text(item, "getCategoryId"), name = names.get(categoryId);
            // Falls back to the series' own category name when its id matches no category. Series
            // with neither are dropped.
            if (name == null || name.length() == 0) name = text(item, "getCategoryName"); if (name.length() == 0) continue;
            String parent = parent(name); Group group = groups.get(parent); if (group == null) groups.put(parent, group = new Group(parent, categoryId));
            group.count++; if (group.items.size() < 12) group.items.add(item); }
        // Groups that matched no series are left out, and creation order is kept.
        List<Group> result = new ArrayList<Group>(); for (Group group : groups.values()) if (group.count > 0) result.add(group); return result;
    }

    public static List<Group> platformGroups(List<?> series, List<?> categories, List<String> platforms) {
        return platformGroups(series, categories, platforms, Collections.<String, String>emptyMap());
    }

    public static List<Group> platformGroups(List<?> series, List<?> categories, List<String> platforms, Map<String, String> providerIds) {
        Map<String, Group> groups = new LinkedHashMap<String, Group>(); Map<String, String> names = new HashMap<String, String>();
        if (categories != null) for (Object category : categories) { String id = text(category, "getCategoryId"), name = text(category, "getCategoryName"); if (name.length() > 0) names.put(id, name); }
        // Groups follow platform order. Null, empty and repeated names are skipped, and every
        // platform gets a group even when nothing matches it.
        if (platforms != null) for (String platform : platforms) { if (platform == null || platform.length() == 0 || groups.containsKey(platform)) continue;
            String providerId = providerIds.get(platform);
            String groupId = providerId != null && providerId.length() != 0 ? providerId : "rbparent:" + platform;
            groups.put(platform, new Group(platform, groupId));
            // A provider id maps back to the platform name, so series filed under that id land in
            // the platform's group.
            if (!groupId.startsWith("rbparent:")) names.put(groupId, platform); }
        for (Object item : sorted(series)) { String categoryId = text(item, "getCategoryId"), name = names.get(categoryId);
            if (name == null || name.length() == 0) name = text(item, "getCategoryName");
            // Series whose parent name is not a platform are ignored. Empty groups are still
            // returned.
            Group group = groups.get(parent(name)); if (group == null) continue; group.count++; if (group.items.size() < 12) group.items.add(item); }
        return new ArrayList<Group>(groups.values());
    }

    /**
     * parent("Netflix › Drama") is "Netflix". A separator that is absent or at index 0 returns the
     * whole name.
     */
    private static String parent(String name) { int separator = name.indexOf(" › "); return separator > 0 ? name.substring(0, separator) : name; }
}
