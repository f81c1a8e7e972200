package app.internal;

import android.view.View;

import com.lanvefen.MovieDetailsActivity;

/**
 * Posted runnables: 3 gives the login's user field the focus; 28 starts the movie details' player
 * when no resume was offered (2 s after the title loaded).
 */
public final class AutoplayTask implements Runnable {
    private final Object owner;
    private final int kind;

    public AutoplayTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((View) owner).requestFocus();
                return;
            case 28: {
                MovieDetailsActivity m = (MovieDetailsActivity) owner;
                m.autoResume = true;
                if (m.player != null) m.player.setPlayWhenReady(true);
                return;
            }
        }
    }
}
