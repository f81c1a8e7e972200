/*
 * Switches from a failed channel to its fallback. A short toast names both channels, then the
 * fallback plays.
 */
package app.internal;

import android.widget.Toast;

import com.lanvefen.LiveStream;
import com.lanvefen.TvPlayerActivity;

/**
 * 1: the failed channel falls back to a lower quality of itself (see
 * TvPlayerActivity.retryPlayback).
 */
public final class FallbackRunnable implements Runnable {
    private final TvPlayerActivity activity;
    private final LiveStream failed;
    private final LiveStream fallback;
    private final int kind;

    public FallbackRunnable(TvPlayerActivity activity, LiveStream failed, LiveStream fallback, int kind) {
        this.activity = activity;
        this.failed = failed;
        this.fallback = fallback;
        this.kind = kind;
    }

    @Override
    public void run() {
        Toast.makeText(activity, failed.getName() + " indisponível. Reproduzindo " + fallback.getName(), Toast.LENGTH_SHORT).show();
        // Passes true, the value EntryComparator passes when the home's player is not already
        // playing that channel.
        activity.playStream(fallback, true);
    }
}
