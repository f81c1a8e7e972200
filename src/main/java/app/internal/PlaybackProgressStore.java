package app.internal;

import android.content.Context;
import android.content.SharedPreferences;

/** Resume positions (ms) in prefs "playback_progress_v1". */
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
}
