package app.internal;

import android.content.Context;

import com.lanvefen.HistoryItem;
import com.lanvefen.LiveStream;

import java.util.HashSet;
import java.util.Set;

/**
 * Favourite live channels: HistoryStore's favourites of type LIVE, shared by the home, the
 * full-screen player and the history screen.
 */
public final class FavoriteStore {

    public static Set<Integer> getFavoriteIds(Context context) {
        Set<Integer> ids = new HashSet<>();
        for (HistoryItem item : HistoryStore.getFavorites(context)) {
            if (item.getType() == ContentType.LIVE) ids.add(item.getId());
        }
        return ids;
    }

    /** Adds the channel to the favourites, or removes it when it is one; true when it now is. */
    public static boolean toggle(Context context, LiveStream stream) {
        return HistoryStore.toggleFavorite(context, new HistoryItem(stream.getStreamId(), stream.getName(),
                stream.getStreamIcon(), ContentType.LIVE, 0L, null, stream.getCategoryId(), 48, null));
    }
}
