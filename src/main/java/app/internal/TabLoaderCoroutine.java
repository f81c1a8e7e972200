/*
 * Runs one tab's load as a suspend lambda: kind chooses what is loaded and how it is bound. The
 * first pass of invokeSuspend (label 0) shows the overlay and calls the section loader with itself
 * as continuation. If the loader suspends, the suspend marker is returned and the coroutine later
 * resumes with label 1, which skips straight to hiding the overlay and binding. Kinds 6 and 16
 * only hide the overlay. Any kind outside 0 to 5 loads through LoaderCoroutine on the IO
 * dispatcher and then builds the channel data or resets the tab.
 */
package app.internal;

import android.view.View;

import com.lanvefen.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * A tab's loader, launched in MainActivity's lifecycle scope (main thread). It shows the loading
 * overlay, waits for the section to be computed off the main thread (LoaderCoroutine), then binds
 * it: 0 movies, 1 series, 2 anime, 3 kids, 4 highlights, 5 explore; 6 (live) has nothing to load;
 * 8 loads the catalogue first (nothing cached) and then builds the channel list; 16 ends the first
 * load of the live tab.
 */
public final class TabLoaderCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MainActivity activity;
    public final int kind;
    /**
     * Holds the step of the state machine: 0 before the load starts, 1 once it has started, so a
     * resume never starts the load again.
     */
    public int label;

    public TabLoaderCoroutine(MainActivity activity, Continuation continuation, int kind) {
        super(2, continuation);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Both create and invoke build a fresh instance with the same activity and kind, so each
        // launch starts with label 0.
        return (Continuation) new TabLoaderCoroutine(activity, completion, kind);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return new TabLoaderCoroutine(activity, continuation, kind).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed load resumes here with a failure result, which is rethrown before anything is
        // bound.
        ResultKt.throwOnFailure(result);
        MainActivity a = activity;
        if (label == 0) {
            label = 1;
            // These two kinds return before the overlay is shown, so they only clear an overlay
            // left visible.
            if (kind == 6 || kind == 16) {
                a.hideTabLoadingOverlay();
                return Unit.INSTANCE;
            }
            // Only kind 8 gets the channel message; every other loading kind shows the generic
            // one.
            a.tvTabLoadingMessage.setText(kind == 8 ? "Carregando canais..." : "Carregando...");
            a.tabLoadingOverlay.setVisibility(View.VISIBLE);
            Object loaded;
            switch (kind) {
                case 0: loaded = MainActivity.loadMoviesSection(a, this); break;
                case 1: loaded = MainActivity.loadSeriesSection(a, this); break;
                case 2: loaded = MainActivity.loadAnimeSection(a, this); break;
                case 3: loaded = MainActivity.loadKidsSection(a, this); break;
                case 4: loaded = MainActivity.loadHighlightsSection(a, this); break;
                case 5: loaded = MainActivity.loadExploreSection(a, this); break;
                // Every kind outside 0 to 5 reaches here, kind 8 included; the work runs on the IO
                // dispatcher while this coroutine is suspended on the main thread.
                default: loaded = BuildersKt.withContext(Dispatchers.getIO(), new LoaderCoroutine(a, null, 6), this);
            }
            // When the loader returns without suspending, execution falls through and binds in the
            // same call.
            if (loaded == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return loaded;
            }
        }
        a.hideTabLoadingOverlay();
        switch (kind) {
            case 0:
                a.startMovieBanner();
                a.bindTopMoviePosters();
                a.isMoviesRotating = true;
                break;
            case 1:
                a.startSeriesBanners();
                a.isSeriesRotating = true;
                break;
            case 2:
                a.startAnimeBanner();
                a.isAnimeRotating = true;
                // The anime banner is set to rotate only when its list has entries.
                a.isAnimeBannerRotating = !a.animeBannerList.isEmpty();
                break;
            case 3:
                a.bindKidsGrid();
                a.isKidsRotating = true;
                break;
            case 4:
                a.startHighlightRotation();
                a.isHighlightsRotating = true;
                break;
            case 5:
                a.bindFeaturedCards(a.highlightsList);
                break;
            default:
                // When the catalogue is loaded but the activity has no channel categories yet, the
                // channel data is built; otherwise the tab is reset and loaded again.
                if (AppState.isLoaded && a.categories.isEmpty()) {
                    a.loadChannelData();
                } else {
                    MainActivity.resetAndLoadTab(a);
                }
        }
        return Unit.INSTANCE;
    }
}
