package app.internal;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvefen.Episode;
import com.lanvefen.MainActivity;
import com.lanvefen.SeriesDetailsActivity;
import com.talvotra.series.apiteste.R;
import com.lanvefen.MovieDetailsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deferred actions run by a dialog or a status change. Case 0 (MainActivity): the PIN was
 * accepted, play the adult channel held by the wrapped PlayChannelAction. Case 4
 * (MovieDetailsActivity): the resume dialog's start over, play the movie from the beginning.
 * SeriesDetailsActivity: 8 the resume dialog's start over (forget the saved position, open the
 * player from the start), 9 the admin block was lifted (play the still-selected episode again).
 */
public final class DismissAction implements Function0<Unit> {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public DismissAction(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0:
                ((PlayChannelAction) arg).invoke();
                break;
            case 4: {
                MovieDetailsActivity a = (MovieDetailsActivity) owner;
                a.cancelResumeDialogs();
                a.autoResume = true;
                if (a.player != null) {
                    a.player.seekTo(0L);
                    a.player.setPlayWhenReady(true);
                }
                break;
            }
            case 8: {
                SeriesDetailsActivity a = (SeriesDetailsActivity) owner;
                a.cancelResumeDialog();
                a.getSharedPreferences("playback_progress_v1", Context.MODE_PRIVATE).edit()
                        .remove(PlaybackProgressStore.key(a.seriesId, a.episodeId)).apply();
                if (a.player != null) a.player.seekTo(0L);
                a.openPlayer();
                break;
            }
            case 9: {
                SeriesDetailsActivity a = (SeriesDetailsActivity) owner;
                TextView blocked = a.findViewById(R.id.tv_player_blocked_message);
                Episode ep = (Episode) arg;
                if (!a.isFinishing() && blocked != null && blocked.getVisibility() == View.VISIBLE
                        && ep.getId() != null && ep.getId().equals(a.episodeId)) {
                    a.rbPlayEpisode(ep);
                }
                break;
            }
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}
