/*
 * Keeps two JSON lists in private shared preferences: a capped watch history and an uncapped
 * favourites list. Each public call reads the whole list again, changes it and writes it back, so
 * nothing is cached and no two calls share a list object. Entries match on id and content type
 * together, so the same id under another type is a separate entry.
 */
package app.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvefen.HistoryItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Watch history and favourites, as Gson lists in APP_HISTORY_PREFS ("history_list",
 * "favorites_list"). Newest first; an item replaces an older one with the same id and type.
 */
public final class HistoryStore {
    private static final String PREFS = "APP_HISTORY_PREFS";
    private static final String HISTORY = "history_list";
    private static final String FAVORITES = "favorites_list";
    /**
     * add trims the history to this many entries by dropping them from the end, where the oldest
     * are; favourites have no cap.
     */
    private static final int MAX_HISTORY = 50;

    private HistoryStore() {}

    /**
     * Returns a new, mutable ArrayList in every case, because a missing key, a null decode and
     * unparsable JSON all become an empty list that callers can add to without checks.
     */
    private static ArrayList<HistoryItem> read(Context context, String key) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) return new ArrayList<HistoryItem>();
        try {
            // The TypeToken keeps the element type, so Gson builds HistoryItem objects rather than
            // generic maps.
            List<HistoryItem> items = new Gson().fromJson(json, new TypeToken<List<HistoryItem>>() {}.getType());
            return items == null ? new ArrayList<HistoryItem>() : new ArrayList<HistoryItem>(items);
        } catch (Exception e) {
            return new ArrayList<HistoryItem>();
        }
    }

    private static void write(Context context, String key, List<HistoryItem> items) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(key, new Gson().toJson(items)).apply();
    }

    /**
     * Removes every entry that matches both id and type, not just the first, and reports whether
     * any was removed; the iterator's own remove avoids a concurrent-modification error.
     */
    private static boolean remove(List<HistoryItem> items, int id, ContentType type) {
        boolean removed = false;
        for (Iterator<HistoryItem> it = items.iterator(); it.hasNext(); ) {
            HistoryItem item = it.next();
            if (item.getId() == id && item.getType() == type) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public static ArrayList<HistoryItem> load(Context context) {
        return read(context, HISTORY);
    }

    public static ArrayList<HistoryItem> getFavorites(Context context) {
        return read(context, FAVORITES);
    }

    public static void add(Context context, HistoryItem item) {
        ArrayList<HistoryItem> items = read(context, HISTORY);
        // Removing the old copy before inserting at the front moves a rewatched item to the top
        // instead of duplicating it. With 50 entries, re-adding the tenth keeps the size at 50; a
        // new item makes 51, and the last one is trimmed.
        remove(items, item.getId(), item.getType());
        items.add(0, item);
        while (items.size() > MAX_HISTORY) items.remove(items.size() - 1);
        write(context, HISTORY, items);
    }

    public static void record(Context context, HistoryItem item) {
        add(context, item);
    }

    public static boolean isFavorite(Context context, int id, ContentType type) {
        for (HistoryItem item : read(context, FAVORITES)) if (item.getId() == id && item.getType() == type) return true;
        return false;
    }

    /** Removes the item from the favourites when there, else adds it; true when it is now a favourite. */
    public static boolean toggleFavorite(Context context, HistoryItem item) {
        ArrayList<HistoryItem> items = read(context, FAVORITES);
        // A false result from remove means the item was absent, so it is added at the front; true
        // means this toggle has just removed it.
        boolean added = !remove(items, item.getId(), item.getType());
        if (added) items.add(0, item);
        write(context, FAVORITES, items);
        return added;
    }

    /** As above for an id; a new favourite takes its details from the history entry, if any. */
    public static boolean toggleFavorite(Context context, int id, ContentType type) {
        HistoryItem item = null;
        for (HistoryItem h : read(context, HISTORY)) if (h.getId() == id && h.getType() == type) { item = h; break; }
        // With no history entry, the favourite stored is a placeholder carrying only the id and
        // the type.
        if (item == null) item = new HistoryItem(id, "", "", type, 0L, null, null, 16, null);
        return toggleFavorite(context, item);
    }
}
