package app.internal;

import androidx.media3.common.Player;

import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;
import com.lanvefen.TvPlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 1: the block on this device was lifted while the full-screen player showed a channel; the
 * channel plays if it is still the current one.
 */
public final class PlayStreamCallback implements Function0<Unit> {
    private final TvPlayerActivity activity;
    private final LiveStream stream;
    private final boolean isNewStream;
    private final int kind;

    public PlayStreamCallback(TvPlayerActivity activity, LiveStream stream, boolean isNewStream, int kind) {
        this.activity = activity;
        this.stream = stream;
        this.isNewStream = isNewStream;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        LiveStream current = MainActivity.currentStream;
        if (!activity.isDestroyed() && current != null && current.getStreamId() == stream.getStreamId()) {
            // A blocked start stopped the player, so it has to load the stream again.
            activity.playStream(stream, isNewStream || activity.player.getPlaybackState() == Player.STATE_IDLE);
        }
        return Unit.INSTANCE;
    }
}
