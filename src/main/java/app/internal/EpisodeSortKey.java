package app.internal;

import com.lanvefen.Episode;

import kotlin.jvm.functions.Function1;

/**
 * Sort keys of SeriesDetailsActivity.sortEpisodes: 14 the episode number, 15 the numeric episode id
 * (ties and episodes without a number). A missing value is null, which compareBy puts first.
 */
public final class EpisodeSortKey implements Function1<Episode, Comparable<?>> {
    private final int kind;

    public EpisodeSortKey(int kind) {
        this.kind = kind;
    }

    @Override
    public Comparable<?> invoke(Episode episode) {
        switch (kind) {
            case 14:
                return episode.getEpisodeNum();
            case 15:
                String id = episode.getId();
                return id == null ? null : kotlin.text.StringsKt.toLongOrNull(id);
            default:
                return null;
        }
    }
}
