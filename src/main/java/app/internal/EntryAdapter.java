/*
 * Binds posters for history entries or other items and routes taps. In the history grid (mode 2),
 * taps remove or open entries through HistoryActivity. Every other mode passes the tapped item to
 * onClick. The mode picks the row layout when a holder is created and the tap route at bind. open
 * is the shared way from an entry to its screen, chosen by ContentType.
 */
package app.internal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvefen.HistoryActivity;
import com.lanvefen.HistoryItem;
import com.lanvefen.MovieDetailsActivity;
import com.lanvefen.SeriesCategoryActivity;
import com.lanvefen.SeriesDetailsActivity;
import com.lanvefen.TvPlayerActivity;
import com.talvotra.series.apiteste.R;
import com.talvotra.ui.HomeFeed;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Poster adapter of history entries and series. Modes: 0 featured page (full width), 2 the
 * history screen grid (a tap opens the entry, or removes it in edit mode), 9 the continue-watching
 * shelf, 11 a series shelf, 12 the series category grid. Modes 0, 9, 11 and 12 hand the tapped item
 * to onClick.
 */
public final class EntryAdapter extends RecyclerView.Adapter<PosterViewHolder> {
    public final List<?> items;
    private final HistoryActivity activity;
    /**
     * Null in the HistoryActivity constructor, whose mode 2 taps never call it. The other
     * constructors supply it.
     */
    private final Function1<Object, ?> onClick;
    private final int mode;

    public EntryAdapter(HistoryActivity activity, List<HistoryItem> items, int mode) {
        this.activity = activity;
        this.items = items;
        this.onClick = null;
        this.mode = mode;
    }

    public EntryAdapter(List<?> items, Function1<Object, ?> onClick, int mode) {
        this.activity = null;
        this.items = items;
        this.onClick = onClick;
        this.mode = mode;
    }

    /** The series category grid (mode 12): a tap opens the series details. */
    public EntryAdapter(SeriesCategoryActivity activity, List<?> items) {
        this(items, new ItemClickHandler(null, activity, 1), 12);
    }

    @Override
    public PosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Mode 0 uses the full-width featured card, modes 2 and 12 the grid poster, and every
        // other mode (9, 11) the shelf poster.
        int layout = mode == 0 ? R.layout.item_featured : mode == 2 || mode == 12 ? R.layout.item_poster_grid : R.layout.item_poster_shelf;
        return new PosterViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PosterViewHolder holder, int position) {
        final Object item = items.get(position);
        String name, cover;
        // History entries have typed getters. Other items are read through HomeFeed.text by getter
        // name.
        if (item instanceof HistoryItem) {
            name = ((HistoryItem) item).getName();
            cover = ((HistoryItem) item).getIcon();
        } else {
            name = HomeFeed.text(item, "getName");
            cover = HomeFeed.text(item, "getCover");
        }
        // The title view may be absent from the inflated layout, so the text is only set when the
        // view is present.
        if (holder.titleText != null) holder.titleText.setText(name);
        ImageView image = holder.posterImage;
        // The placeholder shows until the cover loads. Glide cancels the recycled view's previous
        // load when a new one targets the same view.
        Glide.with(image.getContext()).load(cover).placeholder(R.drawable.bg_placehoder).centerCrop().into(image);
        // A new listener on each bind replaces the one left by the holder's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // In the history grid, the edit button's selected state decides between removing
                // and opening the entry.
                if (mode != 2) onClick.invoke(item);
                else if (activity.btnEdit.isSelected()) HistoryActivity.toggleEntry(activity, (HistoryItem) item);
                else open(activity, (HistoryItem) item);
            }
        });
    }

    /** Opens the screen of a history entry: the live player, the movie or the series details. */
    public static void open(Context context, HistoryItem item) {
        Intent intent;
        ContentType type = item.getType();
        // Any type other than LIVE or VOD, SERIES included, opens the series details.
        if (type == ContentType.LIVE) {
            intent = new Intent(context, TvPlayerActivity.class);
            intent.putExtra("STREAM_ID", item.getId());
            intent.putExtra("CHANNEL_NAME", item.getName());
        } else if (type == ContentType.VOD) {
            intent = new Intent(context, MovieDetailsActivity.class);
            intent.putExtra("STREAM_ID", item.getId());
            intent.putExtra("MOVIE_NAME", item.getName());
            intent.putExtra("STREAM_ICON", item.getIcon());
            intent.putExtra("CONTAINER", item.getContainer());
            intent.putExtra("CATEGORY_ID", item.getCategoryId());
        } else {
            intent = new Intent(context, SeriesDetailsActivity.class);
            intent.putExtra("SERIES_ID", item.getId());
            intent.putExtra("SERIES_NAME", item.getName());
            intent.putExtra("SERIES_COVER", item.getIcon());
            intent.putExtra("CATEGORY_ID", item.getCategoryId());
        }
        context.startActivity(intent);
    }
}
