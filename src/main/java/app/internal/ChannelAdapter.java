/*
 * Binds each LiveStream row with its number, name, logo, the playing mark and the cached programme
 * title. A row with no cached title triggers epgLoader at most once per stream id for the life of
 * this adapter. Whoever loads the title puts it into programCache and refreshes the row, and the
 * next bind then shows it.
 */
package app.internal;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;
import com.talvotra.series.apiteste.R;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function1;

/**
 * The live channel list: number, logo, name and the programme on now, the playing channel marked.
 * A click runs onClick with the channel, a long click onLongClick. The programme of a row is asked
 * once (requestedIds) through epgLoader and kept in programCache by stream id.
 */
public final class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * items is not final so the owner can swap in a new list and notify, while the caches for
     * already-seen ids are kept.
     */
    public List items;
    public final Function1 onClick;
    public final Function1 onLongClick;
    public final Function1 epgLoader;
    /**
     * The cache is keyed by the boxed stream id. It is a concurrent map so a title can be written
     * from outside the binding path.
     */
    public final Map programCache = new ConcurrentHashMap();
    /**
     * Set.add returns false for an id already present, which is what limits each id to one
     * request.
     */
    public final Set requestedIds = new HashSet();

    public ChannelAdapter(List items, Function1 onClick, Function1 onLongClick, Function1 epgLoader) {
        this.items = items;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.epgLoader = epgLoader;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_list_row, parent, false)) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LiveStream stream = (LiveStream) items.get(position);
        int id = stream.getStreamId();
        ((TextView) holder.itemView.findViewById(R.id.tv_row_title)).setText((position + 1) + "  " + stream.getName());
        Object program = programCache.get(id);
        ((TextView) holder.itemView.findViewById(R.id.tv_row_subtitle)).setText(program != null ? program.toString() : "");
        LiveStream current = MainActivity.currentStream;
        // The playing channel is read from the static MainActivity.currentStream, and rows are
        // matched to it by stream id.
        boolean playing = current != null && current.getStreamId() == id;
        holder.itemView.setSelected(playing);
        ((TextView) holder.itemView.findViewById(R.id.tv_row_mark)).setText(playing ? "\u25b6" : "");
        ImageView icon = holder.itemView.findViewById(R.id.iv_row_icon);
        Glide.with(icon).load(stream.getStreamIcon()).placeholder(R.drawable.bg_placehoder).into(icon);
        holder.itemView.setOnClickListener(v -> onClick.invoke(stream));
        holder.itemView.setOnLongClickListener(v -> {
            onLongClick.invoke(stream);
            return true;
        });
        // A request is made only when no title is cached. A failed or empty answer still leaves
        // the id in requestedIds, so it is not asked for again.
        if (program == null && requestedIds.add(id)) {
            epgLoader.invoke(stream);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
