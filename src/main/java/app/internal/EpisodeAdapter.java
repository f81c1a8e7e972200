/*
 * Lists one season's episodes as chips made by chip and coloured by mark. A chip is filled when
 * its episode id equals activity.episodeId, and a click hands that episode to the listener.
 */
package app.internal;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.Episode;
import com.lanvefen.SeriesDetailsActivity;

import java.util.List;

/**
 * Episodes of one season: "E3 · Title". The playing episode is filled; a click reports the episode.
 */
public final class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.Holder> {
    /**
     * ARGB fills: ACCENT for the selected chip, CARD for the rest.
     */
    static final int ACCENT = 0xFFFFAA7B, CARD = 0xFF1B1E26;
    private final SeriesDetailsActivity activity;
    private final List<Episode> episodes;
    private final SeriesEventListener listener;

    public EpisodeAdapter(SeriesDetailsActivity activity, String seasonKey, List<Episode> episodes,
                          SeriesEventListener listener) {
        this.activity = activity;
        this.episodes = episodes;
        this.listener = listener;
    }

    /**
     * The chip itself is the item view, so no layout is inflated.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(TextView label) {
            super(label);
            this.label = label;
        }
    }

    /** A focusable rounded label used for season tabs and episode cards. */
    static TextView chip(Context c) {
        // mark casts and recolours the GradientDrawable background set here, so chips passed to
        // mark must come from this method.
        TextView label = new TextView(c);
        float density = c.getResources().getDisplayMetrics().density;
        // 12 dp rounded to whole pixels. At density 2.0 that gives 24 px across, 12 px top and
        // bottom, and a 12 px end margin.
        int pad = (int) (12 * density + .5f);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        label.setTextSize(14);
        label.setFocusable(true);
        label.setClickable(true);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * density);
        background.setStroke((int) density, 0xFF3A455A);
        label.setBackground(background);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(pad / 2);
        label.setLayoutParams(params);
        return label;
    }

    /** Fills the chip of the selected (or playing) item. */
    static void mark(TextView label, boolean selected) {
        ((GradientDrawable) label.getBackground()).setColor(selected ? ACCENT : CARD);
        // The text colour flips with the fill: dark on ACCENT, light on CARD.
        label.setTextColor(selected ? 0xFF172033 : 0xFFF4F6FA);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(chip(activity));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Episode episode = episodes.get(position);
        Integer number = episode.getEpisodeNum();
        String title = episode.getTitle();
        // Example: number 3 and title " Pilot " give "E3 · Pilot". No number gives "Episódio", and
        // a blank title adds nothing.
        String text = number != null ? "E" + number : "Episódio";
        if (title != null && title.trim().length() > 0) text += " · " + title.trim();
        holder.label.setText(text);
        // An episode without an id is never marked as playing.
        boolean playing = episode.getId() != null && episode.getId().equals(activity.episodeId);
        mark(holder.label, playing);
        // Recycled chips get a fresh listener bound to this position's episode.
        holder.label.setOnClickListener(v -> listener.onResult(episode));
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }
}
