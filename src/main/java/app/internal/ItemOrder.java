package app.internal;

import com.lanvefen.SeriesStream;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders of the series picks on the home tabs: 14 and 23 newest first (highest series id), 15 by
 * name, ignoring case.
 */
public final class ItemOrder implements Comparator<Object> {
    public final int kind;

    public ItemOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        SeriesStream first = (SeriesStream) a;
        SeriesStream second = (SeriesStream) b;
        if (kind == 15) {
            return name(first).compareTo(name(second));
        }
        return Integer.compare(second.getSeriesId(), first.getSeriesId());
    }

    private static String name(SeriesStream stream) {
        return stream.getName() != null ? stream.getName().toLowerCase(Locale.ROOT) : "";
    }
}
