package app.internal;

import android.content.Context;
import android.content.SharedPreferences;

/** Resume positions (ms) in prefs "playback_progress_v1", and the last episode played per series. */
public final class PlaybackProgressStore {
    public static final String PREFS = "playback_progress_v1";

    private PlaybackProgressStore() {}

    public static String key(int seriesId, String episodeId) {
        return "series_" + seriesId + "_" + episodeId;
    }

    /** Keeps the position; a position in the last 5 % of a known duration clears it (watched to the end). */
    public static void save(Context context, String key, long positionMs, long durationMs) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (durationMs > 0 && positionMs >= durationMs * 95 / 100) editor.remove(key);
        else editor.putLong(key, positionMs);
        editor.apply();
    }

    public static long position(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    /** Marks the episode as the series' most recent one. */
    public static void touch(Context context, int seriesId, String episodeId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("last_" + seriesId, episodeId).apply();
    }

    public static String lastEpisode(Context context, int seriesId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("last_" + seriesId, null);
    }
}
