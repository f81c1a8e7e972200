package app.internal;

import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Plays one channel on MainActivity's embedded player: case 0 a channel asked for by
 * PLAY_CHANNEL_ID (after the PIN for adult ones), case 2 the retry BlockStatus runs once the device
 * is unblocked.
 */
public final class PlayChannelAction implements Function0<Unit> {
    public final MainActivity activity;
    public final LiveStream stream;
    public final int kind;

    public PlayChannelAction(MainActivity activity, LiveStream stream, int kind) {
        this.activity = activity;
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        if (!activity.isFinishing()) {
            activity.playChannel(stream);
        }
        return Unit.INSTANCE;
    }
}
