/*
 * Feeds the season tab row of the series details. Each row reuses EpisodeAdapter's chip view and
 * Holder, labels the chip from its season key and highlights only the row at the fixed selected
 * index. A click reports that row's position to the listener. Because selected is final, moving
 * the highlight needs a new adapter.
 */
package app.internal;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.SeriesDetailsActivity;

import java.util.List;

/** Season tabs of the series details: the selected one is filled; a click reports its index. */
public final class SeasonAdapter extends RecyclerView.Adapter<EpisodeAdapter.Holder> {
    private final SeriesDetailsActivity activity;
    private final List<String> seasons;
    private final int selected;
    private final SeriesEventListener listener;

    public SeasonAdapter(SeriesDetailsActivity activity, List<String> seasons, int selected,
                         SeriesEventListener listener) {
        this.activity = activity;
        this.seasons = seasons;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public EpisodeAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = EpisodeAdapter.chip(activity);
        label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return new EpisodeAdapter.Holder(label);
    }

    @Override
    public void onBindViewHolder(EpisodeAdapter.Holder holder, int position) {
        String key = seasons.get(position);
        // A key whose parsed number is above zero shows as "Temporada N" (a key parsing to 3 gives
        // "Temporada 3"); zero or below shows the raw key unchanged.
        int number = SeriesDetailsActivity.parseSeasonNumber(key);
        holder.label.setText(number > 0 ? "Temporada " + number : key);
        EpisodeAdapter.mark(holder.label, position == selected);
        // The position is read when the click happens, not when the row is bound, so the reported
        // index stays right if rows shift after binding.
        holder.label.setOnClickListener(v -> listener.onResult(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }
}
