package app.internal;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanvefen.TvPlayerActivity;

/**
 * Posted after the channel list scrolled to its top: focuses the first row, or the list itself
 * while that row is not laid out yet.
 */
public final class ScrollToTopRunnable implements Runnable {
    private final LinearLayoutManager layoutManager;
    private final TvPlayerActivity activity;

    public ScrollToTopRunnable(LinearLayoutManager layoutManager, TvPlayerActivity activity) {
        this.layoutManager = layoutManager;
        this.activity = activity;
    }

    @Override
    public void run() {
        View first = layoutManager != null ? layoutManager.findViewByPosition(0) : null;
        if (first != null) {
            first.requestFocus();
        } else {
            activity.rvChannels.requestFocus();
        }
    }
}
