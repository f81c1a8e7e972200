package app.internal;

import android.content.Context;

import com.lanvefen.HistoryItem;
import com.lanvefen.LiveStream;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The live channels saved as favourites (HistoryStore's favourites of type LIVE), in list order.
 */
public final class FavoritesHelper {
    private FavoritesHelper() {
    }

    public static List filterFavorites(Context context, List channels) {
        Set ids = new HashSet();
        for (Object o : HistoryStore.getFavorites(context)) {
            HistoryItem item = (HistoryItem) o;
            if (item.getType() == ContentType.LIVE) {
                ids.add(item.getId());
            }
        }
        List found = new ArrayList();
        for (Object o : channels) {
            if (ids.contains(((LiveStream) o).getStreamId())) {
                found.add(o);
            }
        }
        return found;
    }
}
