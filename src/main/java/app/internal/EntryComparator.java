package app.internal;

import com.lanvefen.HistoryItem;
import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;
import com.lanvefen.TvPlayerActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * (id, type): matches the history entries of one item, for removal (returns a Boolean).
 * (TvPlayerActivity, stream id, 2): the live streams arrived; the player lists them and plays the
 * chosen channel (resuming it when the home's shared player already plays it without an error).
 */
public final class EntryComparator implements Function1 {
    private final Object owner;
    private final int id;
    private final ContentType type;
    private final int kind;

    public EntryComparator(int id, ContentType type) {
        this.owner = null;
        this.id = id;
        this.type = type;
        this.kind = 0;
    }

    public EntryComparator(Object owner, int id, int kind) {
        this.owner = owner;
        this.id = id;
        this.type = null;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 0: {
                HistoryItem item = (HistoryItem) value;
                return item.getId() == id && item.getType() == type;
            }
            case 2: {
                TvPlayerActivity a = (TvPlayerActivity) owner;
                if (a.isDestroyed()) break;
                a.allStreams.clear();
                a.allStreams.addAll((List) value);
                LiveStream playing = MainActivity.currentStream;
                for (Object o : a.allStreams) {
                    LiveStream stream = (LiveStream) o;
                    if (stream.getStreamId() != id) continue;
                    boolean homePlaysIt = playing != null && playing.getStreamId() == id && a.player == MainActivity.player
                            && a.player.getMediaItemCount() > 0 && a.player.getPlayerError() == null;
                    a.playStream(stream, !homePlaysIt);
                    break;
                }
                a.loadChannels(a.selectedCategoryId, "");
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
