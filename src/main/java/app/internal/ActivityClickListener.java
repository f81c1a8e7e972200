/*
 * Dispatches first on the runtime type of the owner and then on kind, checking
 * MovieDetailsActivity before SeriesCategoryActivity. An owner of another type, or a kind without
 * a case, makes the click do nothing.
 */
package app.internal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanvefen.HistoryItem;
import com.lanvefen.MovieDetailsActivity;
import com.lanvefen.SearchActivity;
import com.lanvefen.SeriesCategoryActivity;

/**
 * Screen buttons built with an owner and a case. SeriesCategoryActivity: 0 back (closes the
 * screen), 1 search (opens the search screen). MovieDetailsActivity: 0 the mini player (pause or play),
 * 1 full screen, 2 favourite (toggled in the favourites list), 3 feedback.
 */
public final class ActivityClickListener implements View.OnClickListener {
    private final Object owner;
    private final int kind;

    public ActivityClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (owner instanceof MovieDetailsActivity) {
            MovieDetailsActivity m = (MovieDetailsActivity) owner;
            switch (kind) {
                case 0:
                    // Ignored until a player exists. Any pending autoplay is cancelled so it
                    // cannot undo the user's choice, and autoResume stores the new state: a
                    // playing player becomes false, which pauses it.
                    if (m.player == null) return;
                    m.autoplayHandler.removeCallbacks(m.autoplayRunnable);
                    m.autoResume = !m.player.getPlayWhenReady();
                    m.player.setPlayWhenReady(m.autoResume);
                    return;
                case 1:
                    m.openFullScreen();
                    return;
                case 2:
                    // The returned state becomes isFavorite before the icon is redrawn, so the
                    // icon follows what the store reports.
                    m.isFavorite = HistoryStore.toggleFavorite(m, new HistoryItem(m.streamId, m.tvTitle.getText().toString(),
                            m.streamIcon, ContentType.VOD, 0L, m.container, m.categoryId, 16, null));
                    m.updateFavoriteIcon();
                    return;
                case 3:
                    // Sends a report of type "movie" with both episode fields null.
                    ViewClickListener.report(m, "movie", m.streamId, m.tvTitle.getText().toString(), null, null);
                    return;
            }
        }
        if (owner instanceof SeriesCategoryActivity) {
            Activity a = (Activity) owner;
            switch (kind) {
                case 0:
                    a.finish();
                    return;
                case 1:
                    a.startActivity(new Intent(a, SearchActivity.class));
                    return;
            }
        }
    }
}
