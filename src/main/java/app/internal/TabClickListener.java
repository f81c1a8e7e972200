/*
 * Handles clicks on the main screen's top tabs. It records the tab id and marks the tab selected,
 * then takes one of three paths. Live starts playback. Highlights and explore show the main grid.
 * Every other tab hides all grids, pauses the shared player and shows its own grid. Retro loads
 * its own list, and every tab but live and retro launches a TabLoaderCoroutine with loader index 0
 * to 5 in the activity's lifecycle scope, so the load is cancelled when the activity is destroyed.
 */
package app.internal;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.lanvefen.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The eight top tabs. A click selects the tab, shows its grid and starts what fills it: the live
 * layout with the player, the retro list, or the tab's TabLoaderCoroutine (movies 0, series 1,
 * anime 2, kids 3, highlights 4, explore 5). Every tab but live pauses the player.
 */
public final class TabClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView tabRetro;
    public final TextView tabMovies;
    public final TextView tabSeries;
    public final TextView tabHighlights;
    public final View tabKids;
    public final TextView tabAnime;
    public final TextView tabExplore;
    public final TextView tabLive;

    public TabClickListener(MainActivity activity, TextView tabRetro, TextView tabMovies, TextView tabSeries,
                            TextView tabHighlights, View tabKids, TextView tabAnime, TextView tabExplore, TextView tabLive) {
        this.activity = activity;
        this.tabRetro = tabRetro;
        this.tabMovies = tabMovies;
        this.tabSeries = tabSeries;
        this.tabHighlights = tabHighlights;
        this.tabKids = tabKids;
        this.tabAnime = tabAnime;
        this.tabExplore = tabExplore;
        this.tabLive = tabLive;
    }

    @Override
    public final void onClick(View view) {
        MainActivity a = activity;
        // The id is stored first, so the selection is recorded even on the live and retro paths
        // that return early.
        a.selectedTabId = view.getId();
        a.selectTabView(view);
        if (view == tabLive) {
            a.startLivePlayback();
            return;
        }
        int loader;
        // Highlights and explore keep the main grid and leave the player running, unlike the tabs
        // below.
        if (view == tabHighlights || view == tabExplore) {
            a.showMainGrid();
            loader = view == tabHighlights ? 4 : 5;
        } else {
            a.hideAllGrids();
            // The player is static and stays null until live playback has created it.
            if (MainActivity.player != null) {
                MainActivity.player.setPlayWhenReady(false);
            }
            if (view == tabRetro) {
                a.retroGrid.setVisibility(View.VISIBLE);
                a.loadRetroTab();
                return;
            }
            if (view == tabMovies) {
                a.moviesGrid.setVisibility(View.VISIBLE);
                loader = 0;
            } else if (view == tabSeries) {
                a.seriesGrid.setVisibility(View.VISIBLE);
                loader = 1;
            } else if (view == tabAnime) {
                a.animeGrid.setVisibility(View.VISIBLE);
                loader = 2;
            } else {
                // Any view not matched above, tabKids included, ends up here with the kids grid
                // and loader 3.
                a.kidsGrid.setVisibility(View.VISIBLE);
                loader = 3;
            }
        }
        // The coroutine is built with a null continuation; launch passes it to create, which makes
        // the running copy.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(a), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new TabLoaderCoroutine(a, null, loader));
    }
}
