/*
 * Each instance runs one home section's computation as a Kotlin suspend lambda with no suspension
 * points, so invokeSuspend finishes in a single pass. The kind picks what is read from AppState's
 * cached categories and streams and which MainActivity fields are written; those fields are its
 * only output. create and invoke copy the activity and the kind into a new instance for each
 * start.
 */
package app.internal;

import com.lanvefen.Category;
import com.lanvefen.MainActivity;
import com.lanvefen.SeriesStream;
import com.lanvefen.VodStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Computes a home section from AppState off the main thread (MainActivity runs it with
 * withContext) and leaves it in the activity's source lists for TabLoaderCoroutine to bind:
 * 0 series banners and cards, 1 movie banners and posters, 2 kids movies, 3 highlights, 4 explore,
 * 5 anime; 6 loads the catalogue itself (the repository's prefetch) when nothing is cached.
 */
public final class LoaderCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MainActivity activity;
    public final int kind;

    public LoaderCoroutine(MainActivity activity, Continuation continuation, int kind) {
        super(2, continuation);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation) new LoaderCoroutine(activity, completion, kind);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return new LoaderCoroutine(activity, continuation, kind).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure instead of a value.
        ResultKt.throwOnFailure(result);
        MainActivity a = activity;
        switch (kind) {
            case 0: {
                List candidates = MainActivity.collectSeriesCandidates(a);
                a.novelasItems = seriesInCategory(candidates, "novela");
                a.globoplayItems = seriesInCategory(candidates, "globo");
                // The first two candidates become the two featured series. With one candidate both
                // fields hold it, and with none both are null.
                a.novelaStream = candidates.isEmpty() ? null : (SeriesStream) candidates.get(0);
                a.globoplayStream = candidates.size() < 2 ? a.novelaStream : (SeriesStream) candidates.get(1);
                a.seriesBannerSource = MainActivity.pickFeaturedSeries(a, new ArrayList(a.globoplayItems), candidates);
                break;
            }
            case 1: {
                List movies = movies("");
                a.movieStreamList = movies;
                // The first five movies feed the banner; subList stays in range when there are
                // fewer.
                a.movieBannerSource = new ArrayList(movies.subList(0, Math.min(5, movies.size())));
                // The cinema spots prefer the sixth and seventh movies, so they differ from the
                // banner, and fall back to the first and second. With 3 movies, cinemaStream1 is
                // movie 0 and cinemaStream2 is movie 1; with 1 movie, the second spot is null.
                a.cinemaStream1 = movies.size() > 5 ? (VodStream) movies.get(5) : movies.isEmpty() ? null : (VodStream) movies.get(0);
                a.cinemaStream2 = movies.size() > 6 ? (VodStream) movies.get(6) : movies.size() < 2 ? null : (VodStream) movies.get(1);
                break;
            }
            case 2: {
                List kids = movies("infantil");
                // The keyword test runs on the lowercased name, so categories named, for example,
                // "Infantil" or "KIDS" both match.
                kids.addAll(movies("kids"));
                a.kidsList = kids;
                break;
            }
            case 3:
            case 4: {
                List movies = movies("");
                // movies returns a new list on each call, so shuffling it leaves
                // AppState.vodStreams in its own order.
                Collections.shuffle(movies);
                a.highlightsList = movies;
                break;
            }
            case 5: {
                List anime = seriesInCategory(MainActivity.collectSeriesCandidates(a), "anime");
                a.animeSeriesList = anime;
                a.animeBannerSource = new ArrayList(anime.subList(0, Math.min(5, anime.size())));
                break;
            }
            default:
                // Every kind not listed above, 6 included, falls through to the repository
                // prefetch.
                ServiceLocator.get().repository().prefetch(a.getApplicationContext());
        }
        return Unit.INSTANCE;
    }

    // Series whose category (or, without one, name) contains the keyword, ignoring case.
    private static List seriesInCategory(List series, String keyword) {
        List found = new ArrayList();
        for (Object o : series) {
            SeriesStream s = (SeriesStream) o;
            String where = s.getCategoryName() != null ? s.getCategoryName() : s.getName();
            // Lowercasing with the ROOT locale keeps the match independent of the device language;
            // the keywords passed in are already lowercase.
            if (where != null && where.toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(s);
            }
        }
        return found;
    }

    // Movies of the non-adult VOD categories whose name contains the keyword ("" takes them all).
    private static List movies(String keyword) {
        Set ids = new HashSet();
        for (Object o : AppState.vodCategories) {
            Category c = (Category) o;
            // A null category name counts as empty, so it matches only the empty keyword, and
            // adult categories are left out whatever the keyword.
            String name = c.getCategoryName() != null ? c.getCategoryName() : "";
            if (!CategoryRules.isAdult(name) && name.toLowerCase(Locale.ROOT).contains(keyword)) {
                ids.add(c.getCategoryId());
            }
        }
        List found = new ArrayList();
        // Collecting the matching ids in a set first keeps the stream pass to one lookup per movie
        // instead of a scan of all the categories.
        for (Object o : AppState.vodStreams) {
            if (ids.contains(((VodStream) o).getCategoryId())) {
                found.add(o);
            }
        }
        return found;
    }
}
