package app.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The programme on now per live stream id, shared by the channel rows for the day (MainActivity
 * clears it when the date changes). pending holds the ids being asked; answers are handed to the
 * rows through handler, on the main thread.
 */
public final class EpgCache {
    public static final ConcurrentHashMap programs = new ConcurrentHashMap();
    public static final Set pending = ConcurrentHashMap.newKeySet();
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private EpgCache() {
    }
}
