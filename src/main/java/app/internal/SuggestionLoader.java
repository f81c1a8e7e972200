/*
 * Runs on a background thread to pick movie suggestions and posts the result as an adapter to the
 * given RecyclerView. It walks a copy of the source and skips the movie with the current stream
 * id. Unless the current title is restricted, it also skips restricted categories. Movies of the
 * current category come before all others, each group keeps its source order, and at most max are
 * kept. Each poster cell opens a new MovieDetailsActivity for its movie.
 */
package app.internal;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvefen.MovieDetailsActivity;
import com.lanvefen.VodStream;
import com.talvotra.series.apiteste.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Builds the movie details' suggestions off the main thread: up to {@code max} other movies, those
 * of the same category first; restricted categories only for a restricted title. A suggestion
 * opens its own details.
 */
public final class SuggestionLoader implements Runnable {
    private final List source;
    private final MovieDetailsActivity activity;
    private final RecyclerView list;
    private final int max;

    public SuggestionLoader(List source, MovieDetailsActivity activity, RecyclerView list, int max) {
        this.source = source;
        this.activity = activity;
        this.list = list;
        this.max = max;
    }

    @Override
    public void run() {
        List<VodStream> same = new ArrayList<>();
        List<VodStream> other = new ArrayList<>();
        // The loop walks a snapshot of source, so later changes to the list do not affect it; each
        // element must be a VodStream or the cast throws.
        for (Object o : new ArrayList<Object>(source)) {
            VodStream movie = (VodStream) o;
            // A null category id becomes "", so such a movie joins the same-category group only
            // when the current categoryId is also "".
            String cid = movie.getCategoryId() != null ? movie.getCategoryId() : "";
            if (movie.getStreamId() == activity.streamId) continue;
            if (!activity.isRestrictedCategory && MovieDetailsActivity.isRestrictedCategory(cid)) continue;
            (Objects.equals(cid, activity.categoryId) ? same : other).add(movie);
        }
        same.addAll(other);
        // With max 10, 4 same-category movies and 20 others, picks holds the 4 same ones and then
        // the first 6 others; with max 0 the row is empty.
        List<VodStream> picks = new ArrayList<>(same.subList(0, Math.min(max, same.size())));
        // The adapter is set through post so the list is changed on its UI thread and not on this
        // worker.
        list.post(() -> list.setAdapter(new Adapter(picks)));
    }

    /** Poster cells of the suggestions row. */
    static final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<VodStream> items;

        Adapter(List<VodStream> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_grid, parent, false);
            // Each cell is fixed at 130dp wide, converted by display density (390px at density 3).
            cell.getLayoutParams().width = (int) (130 * parent.getResources().getDisplayMetrics().density);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VodStream movie = items.get(position);
            View cell = holder.itemView;
            ((TextView) cell.findViewById(R.id.tv_title)).setText(movie.getName());
            Glide.with(cell).load(movie.getStreamIcon()).centerCrop().into((ImageView) cell.findViewById(R.id.iv_poster));
            // The listener captures the movie at this position, so a recycled cell gets a fresh
            // listener each time it is bound.
            cell.setOnClickListener(v -> {
                // The new details screen gets the movie's id, name, icon, container and category,
                // the same fields this loader groups and filters on.
                Intent intent = new Intent(v.getContext(), MovieDetailsActivity.class);
                intent.putExtra("STREAM_ID", movie.getStreamId());
                intent.putExtra("MOVIE_NAME", movie.getName());
                intent.putExtra("STREAM_ICON", movie.getStreamIcon());
                intent.putExtra("CONTAINER", movie.getContainerExtension());
                intent.putExtra("CATEGORY_ID", movie.getCategoryId());
                v.getContext().startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
