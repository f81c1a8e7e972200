package app.internal;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.MainActivity;

/**
 * Posted after a list has been scrolled to a row, so the row exists: gives it the focus.
 * MainActivity (case 0) reads the row from an IndexHolder in its channel list; TvPlayerActivity
 * (case 0 categories, case 1 channels) passes the layout manager and the position.
 */
public final class ScrollRunnable implements Runnable {
    public final LinearLayoutManager layoutManager;
    public final int position;
    public final Object owner;
    public final IndexHolder index;
    public final int kind;

    public ScrollRunnable(MainActivity activity, IndexHolder index, int kind) {
        this(null, -1, activity, index, kind);
    }

    public ScrollRunnable(LinearLayoutManager layoutManager, int position, Object owner, int kind) {
        this(layoutManager, position, owner, null, kind);
    }

    private ScrollRunnable(LinearLayoutManager layoutManager, int position, Object owner, IndexHolder index, int kind) {
        this.layoutManager = layoutManager;
        this.position = position;
        this.owner = owner;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RecyclerView.LayoutManager manager = layoutManager;
        int pos = position;
        if (index != null) {
            MainActivity activity = (MainActivity) owner;
            // Focus is left where it is while the activity locks it.
            if (activity.isFocusLocked) {
                return;
            }
            manager = activity.rvChannels.getLayoutManager();
            pos = index.value;
        }
        if (manager == null || pos < 0) {
            return;
        }
        View row = manager.findViewByPosition(pos);
        if (row != null) {
            row.requestFocus();
        }
    }
}
