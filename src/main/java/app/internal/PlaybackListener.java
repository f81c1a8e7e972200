package app.internal;

import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.lanvefen.MainActivity;
import com.lanvefen.MovieDetailsActivity;
import com.lanvefen.SeriesDetailsActivity;
import com.lanvefen.TvPlayerActivity;
import com.talvotra.series.apiteste.R;

/**
 * Player listeners of the screens, by case. 0 (MainActivity, embedded live player): the loading
 * view shows while buffering and hides once playing, ended or failed. 3 (SeriesDetailsActivity, mini
 * player): the same for its loading view and speed monitor, the poster goes once ready, and an error
 * is retried 3 times before the error text shows. 1 (MovieDetailsActivity, mini player): as 3.
 * 5 (TvPlayerActivity): while buffering the loading bar shows with its spinner; once ready the
 * spinner goes and the bar hides after 5 s; an error goes to retryPlayback.
 */
public final class PlaybackListener implements Player.Listener {
    private final Object owner;
    private final int kind;

    public PlaybackListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        switch (kind) {
            case 0: {
                MainActivity a = (MainActivity) owner;
                if (a.playerLoading != null)
                    a.playerLoading.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                return;
            }
            case 3: {
                SeriesDetailsActivity a = (SeriesDetailsActivity) owner;
                boolean buffering = state == Player.STATE_BUFFERING;
                a.layoutLoading.setVisibility(buffering ? View.VISIBLE : View.GONE);
                if (buffering) a.startSpeedMonitor();
                else a.stopSpeedMonitor();
                if (state == Player.STATE_READY) {
                    a.retryCount = 0;
                    a.ivPlaceholder.setVisibility(View.GONE);
                    a.ivPlayIcon.setVisibility(View.GONE);
                }
                return;
            }
            case 1: {
                MovieDetailsActivity a = (MovieDetailsActivity) owner;
                boolean buffering = state == Player.STATE_BUFFERING;
                a.layoutLoading.setVisibility(buffering ? View.VISIBLE : View.GONE);
                if (buffering) a.startSpeedMonitor();
                else a.stopSpeedMonitor();
                if (state == Player.STATE_READY) {
                    a.pendingRetries = 0;
                    a.ivPlaceholder.setVisibility(View.GONE);
                    a.ivPlayIcon.setVisibility(View.GONE);
                }
                return;
            }
            case 5: {
                TvPlayerActivity a = (TvPlayerActivity) owner;
                if (state == Player.STATE_BUFFERING) {
                    a.mainHandler.removeCallbacks(a.hideLoadingRunnable);
                    a.loadingSpinnerContainer.setVisibility(View.VISIBLE);
                    a.findViewById(R.id.loading_info_bar).setVisibility(View.VISIBLE);
                    a.loadingOverlay.setVisibility(View.VISIBLE);
                } else if (state == Player.STATE_READY) {
                    a.loadingSpinnerContainer.setVisibility(View.GONE);
                    a.resetLoadingHideTimer();
                }
                return;
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        switch (kind) {
            case 0: {
                MainActivity a = (MainActivity) owner;
                if (a.playerLoading != null) a.playerLoading.setVisibility(View.GONE);
                return;
            }
            case 3: {
                SeriesDetailsActivity a = (SeriesDetailsActivity) owner;
                if (a.player != null && a.retryCount < 3) {
                    a.retryCount++;
                    a.player.prepare();
                    return;
                }
                a.layoutLoading.setVisibility(View.GONE);
                a.stopSpeedMonitor();
                a.tvPlayerError.setVisibility(View.VISIBLE);
                return;
            }
            case 1: {
                MovieDetailsActivity a = (MovieDetailsActivity) owner;
                if (a.player != null && a.pendingRetries < 3) {
                    a.pendingRetries++;
                    a.player.prepare();
                    return;
                }
                a.layoutLoading.setVisibility(View.GONE);
                a.stopSpeedMonitor();
                a.tvPlayerError.setVisibility(View.VISIBLE);
                return;
            }
            case 5:
                ((TvPlayerActivity) owner).retryPlayback();
                return;
        }
    }
}
