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
                if (miniPlayerState(state, a.layoutLoading, a.ivPlaceholder, a.ivPlayIcon,
                        a::startSpeedMonitor, a::stopSpeedMonitor)) a.retryCount = 0;
                return;
            }
            case 1: {
                MovieDetailsActivity a = (MovieDetailsActivity) owner;
                if (miniPlayerState(state, a.layoutLoading, a.ivPlaceholder, a.ivPlayIcon,
                        a::startSpeedMonitor, a::stopSpeedMonitor)) a.pendingRetries = 0;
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
                a.retryCount = miniPlayerError(a.player, a.retryCount, a.layoutLoading, a::stopSpeedMonitor,
                        a.tvPlayerError);
                return;
            }
            case 1: {
                MovieDetailsActivity a = (MovieDetailsActivity) owner;
                a.pendingRetries = miniPlayerError(a.player, a.pendingRetries, a.layoutLoading, a::stopSpeedMonitor,
                        a.tvPlayerError);
                return;
            }
            case 5:
                ((TvPlayerActivity) owner).retryPlayback();
                return;
        }
    }

    // The details screens' mini player: the loading view and speed monitor run while buffering; once
    // ready the poster and play icon go. True when ready.
    private static boolean miniPlayerState(int state, View loading, View placeholder, View playIcon,
                                           Runnable startMonitor, Runnable stopMonitor) {
        boolean buffering = state == Player.STATE_BUFFERING;
        loading.setVisibility(buffering ? View.VISIBLE : View.GONE);
        if (buffering) startMonitor.run();
        else stopMonitor.run();
        if (state != Player.STATE_READY) return false;
        placeholder.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        return true;
    }

    // The mini player's error: prepared again up to 3 times, then the error text shows. Returns the
    // retries made.
    private static int miniPlayerError(Player player, int retries, View loading, Runnable stopMonitor, View error) {
        if (player != null && retries < 3) {
            player.prepare();
            return retries + 1;
        }
        loading.setVisibility(View.GONE);
        stopMonitor.run();
        error.setVisibility(View.VISIBLE);
        return retries;
    }
}
