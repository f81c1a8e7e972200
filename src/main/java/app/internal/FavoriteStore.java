package app.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Favourite live channels: their stream ids, kept in XTREAM_PREFS under FAVORITE_CHANNELS.
 */
public final class FavoriteStore {
    private static final String KEY = "FAVORITE_CHANNELS";

    public static Set<Integer> getFavoriteIds(Context context) {
        Set<Integer> ids = new HashSet<>();
        for (String id : prefs(context).getStringSet(KEY, new HashSet<>())) {
            ids.add(Integer.parseInt(id));
        }
        return ids;
    }

    /** Adds the channel to the favourites, or removes it when it is one; true when it now is. */
    public static boolean toggle(Context context, int streamId) {
        Set<String> ids = new HashSet<>(prefs(context).getStringSet(KEY, new HashSet<>()));
        boolean added = ids.add(String.valueOf(streamId));
        if (!added) ids.remove(String.valueOf(streamId));
        prefs(context).edit().putStringSet(KEY, ids).apply();
        return added;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("XTREAM_PREFS", 0);
    }
}
