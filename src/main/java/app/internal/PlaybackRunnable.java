package app.internal;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The debounced channel search of MainActivity.scheduleSearch (case 27): the "all channels" list
 * (with its adult and grouping rules) narrowed to the names that contain the query, ignoring case.
 * An empty query brings back all channels.
 */
public final class PlaybackRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final String query;

    public PlaybackRunnable(MainActivity activity, int kind, String query) {
        this.activity = activity;
        this.kind = kind;
        this.query = query;
    }

    @Override
    public final void run() {
        activity.pendingSearch = null;
        String q = query.trim().toLowerCase(Locale.ROOT);
        activity.filterChannels("0");
        if (q.isEmpty()) {
            activity.tvSelectedCategory.setText("Todos os Canais");
            return;
        }
        RecyclerView.Adapter adapter = activity.rvChannels.getAdapter();
        if (!(adapter instanceof ChannelAdapter)) {
            return;
        }
        ChannelAdapter channels = (ChannelAdapter) adapter;
        List found = new ArrayList();
        for (Object item : channels.items) {
            String name = ((LiveStream) item).getName();
            if (name != null && name.toLowerCase(Locale.ROOT).contains(q)) {
                found.add(item);
            }
        }
        channels.items = found;
        channels.notifyDataSetChanged();
        activity.tvSelectedCategory.setText("Busca: " + query.trim());
    }
}
