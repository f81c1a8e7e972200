/*
 * Phone player. onCreate reads the title, series id, episode id and episode list from the intent,
 * then asks GuestPlayback to resolve the first source. GuestPlayback answers through rbFull with a
 * url and start position. The next button goes through GuestPlayback.next, which answers through
 * rbNext. play creates one ExoPlayer on first use and reuses it for later items. onStop saves the
 * stopped position for resume, and onDestroy cancels GuestPlayback and releases the player.
 */
package com.lanvefen;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvotra.series.apiteste.R;
import com.talvotra.ui.GuestPlayback;

import java.util.ArrayList;
import java.util.List;

import app.internal.PlaybackKeys;
import app.internal.PlaybackProgressStore;

/**
 * Phone player. Plays VIDEO_URL from START_POSITION under STREAM_TITLE; for a series (SERIES_ID,
 * EPISODE_ID, SERIES_EPISODES_JSON) it offers the next episode. GuestPlayback resolves every
 * source first (guest limit, redirects, downloaded files) and calls rbFull / rbNext back.
 */
public final class PlayerActivity extends AppCompatActivity {
    public ExoPlayer player;
    public PlayerView playerView;
    public View loadingIndicator;
    public TextView errorText;
    public TextView btnNext;
    /**
     * Empty unless SERIES_EPISODES_JSON is given; its order is the order the next button follows.
     */
    public List<SeriesEpisodeRef> episodes = new ArrayList<>();
    /**
     * An empty id matches no episode that has an id, so index() gives -1 and the next button stays
     * hidden.
     */
    public String episodeId = "";
    public int seriesId;
    /** 1 plays local files (set by GuestPlayback for downloads); 0 streams over HTTP. */
    public int playerEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.player_view);
        loadingIndicator = findViewById(R.id.player_loading);
        errorText = findViewById(R.id.tv_player_error);
        btnNext = findViewById(R.id.btn_next_episode);
        ((TextView) findViewById(R.id.tv_player_title)).setText(getIntent().getStringExtra("STREAM_TITLE"));
        seriesId = getIntent().getIntExtra("SERIES_ID", 0);
        String id = getIntent().getStringExtra("EPISODE_ID");
        if (id != null) episodeId = id;
        String json = getIntent().getStringExtra("SERIES_EPISODES_JSON");
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic type so Gson builds
            // SeriesEpisodeRef elements. A null result leaves the empty list.
            List<SeriesEpisodeRef> parsed = new Gson().fromJson(json, new TypeToken<List<SeriesEpisodeRef>>() {}.getType());
            if (parsed != null) episodes = parsed;
        }
        // Passes the index after the current one: current index 2 gives 3.
        btnNext.setOnClickListener(v -> GuestPlayback.next(this, index() + 1));
        updateNext();
        GuestPlayback.full(this, getIntent().getStringExtra("VIDEO_URL"), getIntent().getLongExtra("START_POSITION", 0L));
    }

    /** Position of the current episode in the list, -1 when it is not there. */
    private int index() {
        for (int i = 0; i < episodes.size(); i++) if (episodes.get(i).getId().equals(episodeId)) return i;
        return -1;
    }

    private void updateNext() {
        int i = index();
        // Visible only when the current episode is found and is not the last: with 4 episodes,
        // index 2 shows the button and index 3 hides it.
        btnNext.setVisibility(i >= 0 && i < episodes.size() - 1 ? View.VISIBLE : View.GONE);
    }

    public void rbNext(int index) {
        // episodeId changes before updateNext and play, so the next index and the progress key
        // saved in onStop refer to the new episode.
        episodeId = episodes.get(index).getId();
        updateNext();
        play(GuestPlayback.nextUrl(this), 0L);
    }

    public void rbFull(String url, long position) {
        play(url, position);
    }

    private void play(String url, long position) {
        if (player == null) {
            // playerEngine is read only when the player is first built, so later changes do not
            // switch the data source. The HTTP factory sets the user agent and follows redirects
            // between http and https.
            DefaultDataSource.Factory source = playerEngine == 1 ? new DefaultDataSource.Factory(this)
                    : new DefaultDataSource.Factory(this, new DefaultHttpDataSource.Factory()
                    .setUserAgent("VideoHub/1.0").setAllowCrossProtocolRedirects(true));
            player = new ExoPlayer.Builder(this).setMediaSourceFactory(new DefaultMediaSourceFactory(source)).build();
            player.addListener(new Player.Listener() {
                @Override public void onPlaybackStateChanged(int state) {
                    loadingIndicator.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                    // When an item ends and a next episode exists, the visible button is clicked
                    // to advance on its own.
                    if (state == Player.STATE_ENDED && btnNext.getVisibility() == View.VISIBLE) btnNext.performClick();
                }

                @Override public void onPlayerError(PlaybackException error) {
                    loadingIndicator.setVisibility(View.GONE);
                    errorText.setText("Não foi possível reproduzir este vídeo.");
                    errorText.setVisibility(View.VISIBLE);
                }
            });
            playerView.setPlayer(player);
        }
        // Hides an earlier error before the new item loads.
        errorText.setVisibility(View.GONE);
        // The MIME type from GuestPlayback.mime is set on the media item, and playback starts at
        // position milliseconds.
        player.setMediaItem(new MediaItem.Builder().setUri(url).setMimeType(GuestPlayback.mime(url)).build(), position);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Saves where playback stopped, under the keys the details screens resume from: the movie's
     * (VOD_STREAM_ID) or the episode's. Downloads (SERIES_ID -1) keep none.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player == null) return;
        player.setPlayWhenReady(false);
        long position = player.getCurrentPosition(), duration = player.getDuration();
        // With an unknown or zero duration, as on a live stream, no progress is saved.
        if (duration <= 0) return;
        int movie = getIntent().getIntExtra("VOD_STREAM_ID", 0);
        // A movie id takes precedence; otherwise the episode key is used only with a positive
        // series id and a non-empty episode id, so downloads with SERIES_ID -1 save nothing.
        if (movie > 0) {
            PlaybackProgressStore.save(this, PlaybackKeys.forStream(movie, "vod_"), position, duration);
        } else if (seriesId > 0 && episodeId.length() > 0) {
            PlaybackProgressStore.save(this, PlaybackProgressStore.key(seriesId, episodeId), position, duration);
        }
    }

    @Override
    protected void onDestroy() {
        // GuestPlayback is cancelled first, then the player is released and cleared.
        GuestPlayback.cancel(this);
        if (player != null) player.release();
        player = null;
        super.onDestroy();
    }
}
