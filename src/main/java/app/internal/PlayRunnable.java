package app.internal;

import android.widget.Toast;

import com.lanvefen.LiveStream;
import com.lanvefen.TvPlayerActivity;

/**
 * The full-screen player's retry steps (see TvPlayerActivity.retryPlayback): 0 replays the failed
 * channel once, 1 plays the first grouped alternative, 2 tells the user and tries the channel again
 * in 5 s (a later channel switch cancels that retry).
 */
public final class PlayRunnable implements Runnable {
    private final TvPlayerActivity activity;
    private final LiveStream stream;
    private final int kind;

    public PlayRunnable(TvPlayerActivity activity, LiveStream stream, int kind) {
        this.activity = activity;
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public void run() {
        TvPlayerActivity a = activity;
        switch (kind) {
            case 0:
            case 1:
                a.playStream(stream, true);
                return;
            case 2:
                Toast.makeText(a, "Canal indisponível. Tentando novamente...", Toast.LENGTH_LONG).show();
                PlayerTask retry = new PlayerTask(3, a);
                a.pendingRetryTask = retry;
                a.mainHandler.postDelayed(retry, 5000L);
                return;
        }
    }
}
