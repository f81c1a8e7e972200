package app.internal;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Case 0: fills a channel row's "on now" line. The title comes from EpgCache, or is asked once per
 * stream id with getEpg; the answer is cached for the day and the list is refreshed on the main
 * thread.
 */
public final class ChannelCallback implements Function1<Object, Unit> {
    public final MainActivity activity;
    public final int kind;

    public ChannelCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object value) {
        final int id = ((LiveStream) value).getStreamId();
        final Object cached = EpgCache.programs.get(id);
        // Rows are updated through the handler, never while the list is binding.
        if (cached != null) {
            EpgCache.handler.post(() -> show(id, cached));
        } else if (EpgCache.pending.add(id)) {
            activity.apiService.getEpg(activity.dns, activity.username, activity.password, id, result -> {
                String[] now = ProgramGuideCallback.current(result);
                String title = now != null ? now[0] : "";
                EpgCache.programs.put(id, title);
                EpgCache.pending.remove(id);
                EpgCache.handler.post(() -> show(id, title));
                return Unit.INSTANCE;
            });
        }
        return Unit.INSTANCE;
    }

    private void show(int id, Object title) {
        RecyclerView.Adapter adapter = activity.rvChannels.getAdapter();
        if (!(adapter instanceof ChannelAdapter)) return;
        ChannelAdapter channels = (ChannelAdapter) adapter;
        channels.programCache.put(id, title);
        for (int i = 0; i < channels.items.size(); i++) {
            if (((LiveStream) channels.items.get(i)).getStreamId() == id) {
                channels.notifyItemChanged(i);
            }
        }
    }
}
