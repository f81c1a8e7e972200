package app.internal;

import com.lanvefen.SeriesDetailsActivity;

import java.util.Comparator;

/** Orders season keys by their season number ("2" before "10"); equal numbers fall back to the text. */
public final class SeasonKeyComparator implements Comparator<String> {
    public SeasonKeyComparator(SeriesDetailsActivity activity) {
    }

    @Override
    public int compare(String a, String b) {
        int byNumber = Integer.compare(SeriesDetailsActivity.parseSeasonNumber(a),
                SeriesDetailsActivity.parseSeasonNumber(b));
        return byNumber != 0 ? byNumber : a.compareTo(b);
    }
}
