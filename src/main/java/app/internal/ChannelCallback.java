package app.internal;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Case 0: fills a channel row's "on now" line (the full-screen player's rows use fill too). The
 * title comes from EpgCache, or is asked once per stream id with getEpg; the answer is cached for
 * the day and the list is refreshed on the main thread.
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
        fill(activity.rvChannels, activity.apiService, activity.dns, activity.username, activity.password,
                ((LiveStream) value).getStreamId());
        return Unit.INSTANCE;
    }

    public static void fill(RecyclerView list, ApiRepository api, String dns, String user, String pass, int id) {
        final Object cached = EpgCache.programs.get(id);
        // Rows are updated through the handler, never while the list is binding.
        if (cached != null) {
            EpgCache.handler.post(() -> show(list, id, cached));
        } else if (EpgCache.pending.add(id)) {
            api.getEpg(dns, user, pass, id, result -> {
                String[] now = ProgramGuideCallback.current(result);
                String title = now != null ? now[0] : "";
                EpgCache.programs.put(id, title);
                EpgCache.pending.remove(id);
                EpgCache.handler.post(() -> show(list, id, title));
                return Unit.INSTANCE;
            });
        }
    }

    private static void show(RecyclerView list, int id, Object title) {
        RecyclerView.Adapter adapter = list.getAdapter();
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
