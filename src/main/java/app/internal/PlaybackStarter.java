package app.internal;

import com.lanvefen.MovieDetailsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The block on this device was lifted while the movie details were open: the movie starts again
 * if it is still the one shown.
 */
public final class PlaybackStarter implements Function0<Unit> {
    private final MovieDetailsActivity activity;
    private final int streamId;
    private final String title;
    private final String icon;
    private final String ext;

    public PlaybackStarter(MovieDetailsActivity activity, int streamId, String title, String icon, String ext) {
        this.activity = activity;
        this.streamId = streamId;
        this.title = title;
        this.icon = icon;
        this.ext = ext;
    }

    @Override
    public Unit invoke() {
        if (!activity.isDestroyed() && activity.streamId == streamId) {
            activity.startPlayback(streamId, title, icon, ext);
        }
        return Unit.INSTANCE;
    }
}
