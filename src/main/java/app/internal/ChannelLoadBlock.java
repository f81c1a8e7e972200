/*
 * Coroutine body that filters the player's channels for one category choice and query, then shows
 * them on the main thread. The constructor snapshots the activity's streams and categories. invoke
 * filters the snapshot, optionally groups duplicates, and stops if the scope was cancelled. show
 * then reuses or creates the ChannelAdapter, wiring clicks to play (behind the PIN for adult
 * categories), long clicks to favourites and row EPG to ChannelCallback.fill.
 */
package app.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.Category;
import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;
import com.lanvefen.TvPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * The full-screen player's channel list job (TvPlayerActivity.loadChannels), run off the main
 * thread: "0" all channels, "-1" the favourites, else one category; adult channels only with
 * SHOW_ADULT_CHANNELS on or their category chosen; then the search query (name contains, any case)
 * and, with GROUP_DUPLICATES, grouped duplicates. The list then shows on the main thread; a click
 * plays the channel (adult ones after the PIN), a long click toggles its favourite.
 */
public final class ChannelLoadBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final String query;
    private final TvPlayerActivity activity;
    private final String categoryId;
    private final List<LiveStream> streams;
    private final List<Category> categories;

    public ChannelLoadBlock(String query, TvPlayerActivity activity, String categoryId, Continuation<?> completion) {
        this.query = query;
        this.activity = activity;
        this.categoryId = categoryId;
        // The lists are copied on the constructing thread, so the loop below works on a fixed
        // snapshot even if the activity replaces its own lists meanwhile.
        this.streams = new ArrayList<>(activity.allStreams);
        this.categories = new ArrayList<>(activity.categories);
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        TvPlayerActivity a = activity;
        SharedPreferences prefs = a.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        boolean showAdult = prefs.getBoolean("SHOW_ADULT_CHANNELS", false);
        // This maps category ids to names so each stream's category name can be checked against
        // the adult words.
        Map<String, String> names = new HashMap<>();
        for (Category category : categories) {
            names.put(category.getCategoryId(), category.getCategoryName());
        }
        // Favourite ids are loaded only for "-1". A non-null set is also what sends the loop into
        // favourite mode.
        Set<Integer> favorites = "-1".equals(categoryId) ? FavoriteStore.getFavoriteIds(a) : null;
        // The query is lower-cased once. An empty query passes every channel.
        String needle = query.toLowerCase(Locale.ROOT);
        List result = new ArrayList();
        for (LiveStream stream : streams) {
            boolean inCategory = "0".equals(categoryId) || (favorites != null
                    ? favorites.contains(stream.getStreamId()) : categoryId.equals(stream.getCategoryId()));
            if (!inCategory) continue;
            // The adult filter applies only to "0" and "-1". With SHOW_ADULT_CHANNELS off, a
            // stream in a category named "XXX Filmes" is dropped under "0" but kept when that
            // category itself is chosen.
            if (favorites != null || "0".equals(categoryId)) {
                String name = names.get(stream.getCategoryId());
                if (!showAdult && CategoryRules.isAdult(name != null ? name : "")) continue;
            }
            String channelName = stream.getName() != null ? stream.getName() : "";
            if (!needle.isEmpty() && !channelName.toLowerCase(Locale.ROOT).contains(needle)) continue;
            result.add(stream);
        }
        // Grouping runs after filtering, so a channel's alternatives come only from streams that
        // passed the same filters.
        List shown = prefs.getBoolean("GROUP_DUPLICATES", false) ? CategoryRules.groupDuplicates(result) : result;
        // A cancelled job, for example one replaced by a newer search, posts nothing, so a stale
        // list does not overwrite a newer one.
        if (!CoroutineScopeKt.isActive(scope)) return Unit.INSTANCE;
        a.runOnUiThread(() -> show(shown));
        return Unit.INSTANCE;
    }

    private void show(List shown) {
        TvPlayerActivity a = activity;
        if (a.isDestroyed()) return;
        RecyclerView.Adapter current = a.rvChannels.getAdapter();
        // Reusing the adapter keeps its programme cache and requested ids, so rows already filled
        // are not asked for again.
        if (current instanceof ChannelAdapter) {
            ((ChannelAdapter) current).items = shown;
            current.notifyDataSetChanged();
        } else {
            a.rvChannels.setAdapter(new ChannelAdapter(shown, stream -> {
                LiveStream chosen = (LiveStream) stream;
                // The PIN check is made per click from the category name, whatever the
                // SHOW_ADULT_CHANNELS setting.
                if (isAdult(a, chosen)) {
                    a.showPinDialog(() -> {
                        a.playStream(chosen, true);
                        return Unit.INSTANCE;
                    });
                } else {
                    a.playStream(chosen, true);
                }
                return Unit.INSTANCE;
            }, stream -> {
                FavoriteStore.toggle(a, (LiveStream) stream);
                if (MainActivity.currentStream != null) a.updateFavoriteIcon(MainActivity.currentStream);
                // With the favourites list open, the list is reloaded so that a channel just
                // unfavourited disappears.
                if ("-1".equals(a.selectedCategoryId)) a.loadChannels("-1", a.searchQuery);
                return Unit.INSTANCE;
            }, stream -> {
                // The row's "on now" line, shared with the home's rows through EpgCache.
                ChannelCallback.fill(a.rvChannels, a.streamSource, a.dnsHost, a.username, a.password,
                        ((LiveStream) stream).getStreamId());
                return Unit.INSTANCE;
            }));
        }
        // The current channel gets focus only when the overlay is visible and no search, sidebar
        // or EPG panel is active.
        if (a.overlayLayout.getVisibility() == View.VISIBLE && !a.searchMode && !a.isSidebarOpen && !a.epgVisible) {
            a.focusCurrentChannel();
        }
    }

    /** A channel of an adult category asks the parental PIN before it plays. */
    private static boolean isAdult(TvPlayerActivity a, LiveStream stream) {
        // The first category whose id matches decides. A stream whose category is not found counts
        // as not adult.
        for (Object o : a.categories) {
            Category category = (Category) o;
            if (category.getCategoryId().equals(stream.getCategoryId())) return CategoryRules.isAdult(category.getCategoryName());
        }
        return false;
    }
}
