package app.internal;

import android.view.View;

import com.lanvefen.MainActivity;
import com.lanvefen.TvPlayerActivity;

/**
 * The full-screen player's posted tasks: 0 hides the loading/info bar, 1 hides every overlay (the
 * 10 s auto-hide), 2 removes the schedule banner once it has slid away, 3 plays the current channel
 * again (the delayed retry of PlayRunnable case 2).
 */
public final class PlayerTask implements Runnable {
    private final int kind;
    private final TvPlayerActivity activity;

    public PlayerTask(int kind, TvPlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        TvPlayerActivity a = activity;
        switch (kind) {
            case 0:
                a.loadingOverlay.setVisibility(View.GONE);
                return;
            case 1:
                a.hideAllOverlays();
                return;
            case 2:
                a.scheduleNotificationLayout.setVisibility(View.GONE);
                a.scheduleNotificationLayout.setTranslationY(0f);
                return;
            case 3:
                a.pendingRetryTask = null;
                if (MainActivity.currentStream != null) a.playStream(MainActivity.currentStream, true);
                return;
        }
    }
}
