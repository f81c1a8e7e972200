package app.internal;

import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;

/**
 * Runs MainActivity.playCurrentGroup's choice on the UI thread: case 0 the first alternative of a
 * grouped channel, case 1 the current channel again.
 */
public final class GroupedStreamRunnable implements Runnable {
    public final MainActivity activity;
    public final LiveStream stream;
    public final int kind;

    public GroupedStreamRunnable(MainActivity activity, LiveStream stream, int kind) {
        this.activity = activity;
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.playChannel(stream);
    }
}
