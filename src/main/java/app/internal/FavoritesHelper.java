package app.internal;

import android.content.Context;

import com.lanvefen.LiveStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The live channels saved as favourites (HistoryStore's favourites of type LIVE), in list order.
 */
public final class FavoritesHelper {
    private FavoritesHelper() {
    }

    public static List filterFavorites(Context context, List channels) {
        Set ids = FavoriteStore.getFavoriteIds(context);
        List found = new ArrayList();
        for (Object o : channels) {
            if (ids.contains(((LiveStream) o).getStreamId())) {
                found.add(o);
            }
        }
        return found;
    }
}
