package app.internal;

import com.lanvefen.SeriesCategoryActivity;
import com.lanvefen.SeriesStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The "recent" tab of the series category screen, run on its own thread: the 50 series (animes in
 * anime mode) with the newest last_modified of the loaded catalogue, handed to the load callback on
 * the UI thread.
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
        Set<String> animeIds = anime ? CategoryRules.INSTANCE.buildIdSet(AppState.categories) : null;
        for (SeriesStream s : AppState.seriesStreams) {
            if (animeIds == null || animeIds.contains(s.getCategoryId())) recent.add(s);
        }
        Collections.sort(recent, (x, y) -> Long.compare(modified(y), modified(x)));
        final List<SeriesStream> top = recent.size() > 50 ? new ArrayList<>(recent.subList(0, 50)) : recent;
        activity.runOnUiThread(() -> new SeriesLoadCallback(activity, anime).invoke(top));
    }
}
