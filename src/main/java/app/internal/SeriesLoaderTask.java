package app.internal;

import com.lanvefen.SeriesCategoryActivity;
import com.lanvefen.SeriesStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "recent" tab of the series category screen, run on its own thread: the 50 series with the
 * newest last_modified of the loaded catalogue, handed to the load callback on the UI thread.
 */
public final class SeriesLoaderTask implements Runnable {
    private final SeriesCategoryActivity activity;
    private final boolean anime;

    public SeriesLoaderTask(SeriesCategoryActivity activity, boolean anime) {
        this.activity = activity;
        this.anime = anime;
    }

    private static long modified(SeriesStream s) {
        Long value = s.getLastModified() == null ? null : kotlin.text.StringsKt.toLongOrNull(s.getLastModified().trim());
        return value == null ? 0L : value;
    }

    @Override
    public void run() {
        List<SeriesStream> recent = new ArrayList<>();
        for (Object o : AppState.seriesStreams) recent.add((SeriesStream) o);
        Collections.sort(recent, (x, y) -> Long.compare(modified(y), modified(x)));
        final List<SeriesStream> top = recent.size() > 50 ? new ArrayList<>(recent.subList(0, 50)) : recent;
        activity.runOnUiThread(() -> new SeriesLoadCallback(activity, anime).invoke(top));
    }
}
