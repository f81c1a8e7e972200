/*
 * Callback for a channel's EPG result that fills the player's EPG panel. It checks that the panel
 * is still open on the same channel, keeps the programmes that have not ended, and writes the
 * "now" line. It then sets a new Programs adapter that lists those programmes with their time
 * range and description.
 */
package app.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.LiveStream;
import com.lanvefen.TvPlayerActivity;
import com.talvotra.series.apiteste.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 2: the EPG panel of a channel in the full-screen player: the programme on now, then the
 * schedule from now on (time, title, description). An answer for a channel the panel no longer
 * shows is dropped.
 */
public final class ChannelDetailCallback implements Function1<Object, Unit> {
    private final TvPlayerActivity activity;
    private final LiveStream stream;
    private final int kind;

    public ChannelDetailCallback(TvPlayerActivity activity, LiveStream stream, int kind) {
        this.activity = activity;
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object result) {
        TvPlayerActivity a = activity;
        // The channel is matched by the text in the panel's name view. String.valueOf turns a null
        // name into "null", so the comparison cannot throw here.
        if (a.isDestroyed() || !a.epgVisible || !String.valueOf(stream.getName()).equals(a.tvEpgChannelName.getText().toString())) {
            return Unit.INSTANCE;
        }
        long now = System.currentTimeMillis();
        List<EpgLoader.Program> upcoming = new ArrayList<>();
        // result must be a List of EpgLoader.Program, or the casts fail.
        for (Object o : (List) result) {
            EpgLoader.Program program = (EpgLoader.Program) o;
            // Only programmes that have not ended are kept. At 20:30, one running 20:00–21:00
            // stays and one running 19:00–20:00 is dropped.
            if (program.endMs > now) upcoming.add(program);
        }
        // "Agora" appears only when the first kept programme has already started. If the next one
        // begins at 21:00 and nothing is on at 20:30, the fallback text shows even though the list
        // below is not empty.
        a.tvEpgChannelNow.setText(!upcoming.isEmpty() && upcoming.get(0).startMs <= now
                ? "Agora: " + upcoming.get(0).title : "Sem programação disponível");
        // A fresh adapter is set for each answer, so the rows shown are always those of the latest
        // accepted result.
        a.rvEpgFull.setAdapter(new Programs(upcoming));
        return Unit.INSTANCE;
    }

    /** Rows of the EPG panel. */
    static final class Programs extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<EpgLoader.Program> items;

        Programs(List<EpgLoader.Program> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_list_row, parent, false);
            row.findViewById(R.id.iv_row_icon).setVisibility(View.GONE);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EpgLoader.Program program = items.get(position);
            // Times are formatted in the device's default locale and time zone.
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
            ((TextView) holder.itemView.findViewById(R.id.tv_row_title)).setText(
                    hm.format(new Date(program.startMs)) + " - " + hm.format(new Date(program.endMs)) + "  " + program.title);
            ((TextView) holder.itemView.findViewById(R.id.tv_row_subtitle)).setText(program.description);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
