/*
 * Shows one movie's detail screen with an inline player. onCreate reads the saved server address
 * and credentials, builds a player whose media requests go through a shared OkHttp client, and
 * then calls startPlayback. startPlayback builds the stream URL, loads artwork, fetches movie info
 * and suggestions, and either offers to resume from a stored position or schedules autoplay.
 * Lifecycle methods save progress, attach or detach the playback and cast listeners, and pause
 * local playback on leaving unless a full-screen launch is under way. With a connected cast
 * session, the stream goes to the receiver and the local player is paused.
 */
package com.lanvefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.talvotra.series.apiteste.R;

import java.util.Objects;

import app.internal.ResumeContinueAction;
import app.internal.ResumeCancelListener;
import app.internal.ActivityClickListener;
import app.internal.ServiceLocator;
import app.internal.PlaybackKeys;
import app.internal.PlayerEventListener;
import app.internal.AppState;
import app.internal.ResumeCountdownTimer;
import app.internal.SuggestionLoader;
import app.internal.PlaybackProgressStore;
import app.internal.MacPollTask;
import app.internal.AutoplayTask;
import app.internal.ApiRepository;
import app.internal.HistoryStore;
import app.internal.PlaybackListener;
import app.internal.ContentType;
import app.internal.BlockStatus;
import app.internal.ClickAction;
import app.internal.DismissAction;
import app.internal.CategoryRules;
import app.internal.PlaybackStarter;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;


/**
 * Detail screen for VOD movies.
 * Mostra metadata via API e reproduz via mini-player inline.
 */
public final class MovieDetailsActivity extends AppCompatActivity {

    /**
     * Owned by this screen: released and set to null in onDestroy, which is why every use checks
     * it for null first.
     */
    public ExoPlayer player;
    /**
     * Volatile so other threads read the latest assignment; onDestroy clears it only while it
     * still points at this screen's player.
     */
    public static volatile ExoPlayer sharedPlayer;
    /**
     * Set in onCreate and cleared in onDestroy only if it still refers to this screen, so closing
     * an older screen does not clear a newer one.
     */
    public static volatile MovieDetailsActivity activeInstance;
    public PlayerView playerView;
    public TextView tvPlayerError;

    public ImageView ivPlaceholder, ivPlayIcon, ivBg;
    public TextView tvTitle, tvRating, tvSubtitle, tvSynopsis;
    public TextView tvGenres, tvDirector, tvCast;
    public View layoutResumeOverlay;
    public TextView btnFavorite, btnFeedback;
    public View btnResumeYes, btnResumeClose;
    public View layoutLoading;
    public TextView tvLoadingSpeed;

    // Velocidade
    public long rxBytesStart = 0L;
    /**
     * Wall-clock time paired with rxBytesStart; startSpeedMonitor records both together as one
     * baseline.
     */
    public long speedSampleTime = 0L;
    /**
     * Guards startSpeedMonitor against a second start while polling is on; stopSpeedMonitor clears
     * it.
     */
    public boolean speedPolling = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on mainHandler with a 1000 ms delay by startSpeedMonitor and removed by
     * stopSpeedMonitor.
     */
    public final MacPollTask speedMonitor = new MacPollTask(this, 14);

    /**
     * categoryId is never null after onCreate; streamIcon stays null when the intent has no icon.
     */
    public String categoryId = "", streamIcon;
    /**
     * Stays -1 when the intent has no STREAM_ID, and saveProgress then stores nothing because it
     * needs a positive id.
     */
    public int streamId = -1;
    public boolean isFavorite = false;
    public boolean isRestrictedCategory = false;
    /**
     * Set by openFullScreen so the onPause that follows leaves playWhenReady alone; both onPause
     * and onResume reset it to false.
     */
    public boolean launchingPlayer = false;

    /**
     * dns, username and password are filled in onCreate and, with the extension, form streamUrl,
     * which stays empty until startPlayback runs.
     */
    public String streamUrl = "", dns = "", username = "", password = "", container = "mp4";
    /**
     * Stays null when cast setup throws in onCreate; every cast path checks it first.
     */
    public CastContext castContext;

    // Resume
    public AlertDialog resumeDialog;
    public CountDownTimer resumeTimer;

    // Autoplay fallback
    public final Handler autoplayHandler = new Handler(Looper.getMainLooper());

    /**
     * Taken from the service locator when the screen is constructed; calls go through its owner
     * field cast to ApiRepository.
     */
    public final ApiRepository apiClient =
            ServiceLocator.getInstance().getApiClient();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_movie_details);
        // Set before anything else, so the static already refers to this screen while the rest of
        // onCreate runs.
        activeInstance = this;

        // Only shows the message here; startPlayback checks the block state again and decides
        // whether to load media.
        if (BlockStatus.isBlocked(this)) {
            TextView blocked = findViewById(R.id.tv_player_blocked_message);
            if (blocked != null) blocked.setText(BlockStatus.getMessage(this));
            if (blocked != null) blocked.setVisibility(View.VISIBLE);
        }

        // The null checks keep the three fields non-null, since they are concatenated into the
        // stream URL.
        SharedPreferences p = getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        dns = p.getString("DNS", ""); if (dns == null) dns = "";
        username = p.getString("USER", ""); if (username == null) username = "";
        password = p.getString("PASS", ""); if (password == null) password = "";

        playerView = findViewById(R.id.mini_player_view);
        tvPlayerError = findViewById(R.id.tv_player_error);

        MediaRouteButton mrb = findViewById(R.id.media_route_button);
        // Any failure is swallowed, leaving castContext null, so cast features are then off and
        // the button may stay unconfigured.
        try { castContext = CastContext.getSharedInstance(this); CastButtonFactory.setUpMediaRouteButton(this, mrb); }
        catch (Exception ignored) {}

        ivPlaceholder = findViewById(R.id.iv_player_placeholder);
        ivPlayIcon = findViewById(R.id.iv_play_icon_center);
        ivBg = findViewById(R.id.iv_bg_wallpaper);
        layoutLoading = findViewById(R.id.player_loading);
        tvLoadingSpeed = findViewById(R.id.tv_loading_speed);
        tvTitle = findViewById(R.id.tv_title);
        tvRating = findViewById(R.id.tv_rating);
        tvSubtitle = findViewById(R.id.tv_subtitle);
        tvGenres = findViewById(R.id.tv_genres_list);
        tvDirector = findViewById(R.id.tv_director);
        tvCast = findViewById(R.id.tv_cast);
        tvSynopsis = findViewById(R.id.tv_synopsis);
        TextView btnLanguage = findViewById(R.id.btn_language);
        TextView btnResolution = findViewById(R.id.btn_resolution);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnFeedback = findViewById(R.id.btn_feedback);
        layoutResumeOverlay = findViewById(R.id.layout_resume_overlay);
        TextView tvResumeOverlayText = findViewById(R.id.tv_resume_overlay_text);
        btnResumeYes = findViewById(R.id.btn_resume_overlay_yes);
        btnResumeClose = findViewById(R.id.btn_resume_overlay_close);

        findViewById(R.id.card_player).setOnClickListener(new ActivityClickListener(this, 0));
        findViewById(R.id.btn_full_screen).setOnClickListener(new ActivityClickListener(this, 1));
        btnFavorite.setOnClickListener(new ActivityClickListener(this, 2));
        btnFeedback.setOnClickListener(new ActivityClickListener(this, 3));

        // Player
        OkHttpClient okHttp = (OkHttpClient) ServiceLocator.getInstance().getNetwork().secondary;
        // Media requests use the shared client from the network holder, with a fixed desktop
        // browser user agent.
        OkHttpDataSource.Factory httpDsf = new OkHttpDataSource.Factory(okHttp);
        httpDsf.setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36");
        DefaultMediaSourceFactory msf = new DefaultMediaSourceFactory(this);
        // Routing the default source factory through httpDsf sends every media request through
        // OkHttp.
        msf.setDataSourceFactory(httpDsf);

        // Each screen builds its own player, so a second screen opened from the suggestions and
        // then closed releases only its own. The static points at the newest screen's player.
        // The builder checks the buffer values in pairs: 15000 minBufferMs, 30000 maxBufferMs,
        // 2500 bufferForPlaybackMs, 5000 bufferForPlaybackAfterRebufferMs.
        DefaultLoadControl lc = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(15000, 30000,
                2500,
                5000).build();
        ExoPlayer.Builder b = new ExoPlayer.Builder(this);
        b.setMediaSourceFactory(msf);
        b.setLoadControl(lc);
        // The new player is stored in the static first and then in the field, so both refer to the
        // same instance.
        sharedPlayer = b.build();
        player = sharedPlayer;
        getPlayerView().setPlayer(player);
        // Not attached here: onResume removes and then adds it, so it is registered exactly once
        // while the screen is visible.
        playbackListener = new PlaybackListener(this, 1);

        streamId = getIntent().getIntExtra("STREAM_ID", -1);
        String movieName = getIntent().getStringExtra("MOVIE_NAME");
        if (movieName == null) movieName = "";
        streamIcon = getIntent().getStringExtra("STREAM_ICON");
        // A missing CONTAINER falls back to mp4, which becomes the URL's file extension.
        container = getIntent().getStringExtra("CONTAINER");
        if (container == null) container = "mp4";
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        if (categoryId == null) categoryId = "";
        // An initial value from the category alone; startPlayback recomputes it with the kids
        // flag, the category name and title keywords.
        isRestrictedCategory = isRestrictedCategory(categoryId);

        isFavorite = HistoryStore.isFavorite(this, streamId, ContentType.VOD);
        updateFavoriteIcon();

        // History gets the entry with position 0 right after playback setup starts.
        startPlayback(streamId, movieName, streamIcon, container);
        HistoryStore.add(this, new HistoryItem(streamId, movieName, streamIcon, ContentType.VOD, 0L, container, categoryId, 16, null));
    }

    @Override
    public final void onDestroy() {
        // Pending autoplay and resume prompts are dropped first, so none fires against a released
        // player.
        autoplayHandler.removeCallbacks(autoplayRunnable);
        cancelResumeDialogs();
        // Progress is saved before release because saveProgress reads the player's position and
        // duration.
        stopSpeedMonitor(); saveProgress();
        if (playbackListener != null && player != null) { player.removeListener(playbackListener); }
        playbackListener = null;
        if (activeInstance == this) activeInstance = null;
        // Release comes after the listener removal and progress save, which both need the live
        // player.
        if (player != null) player.release();
        if (sharedPlayer == player) sharedPlayer = null;
        player = null;
        // Frees Glide's memory cache, which holds the poster and background images.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        autoplayHandler.removeCallbacks(autoplayRunnable);
        cancelResumeDialogs();
        stopSpeedMonitor();
        try {
            if (castContext != null) {
                SessionManager sessions = castContext.getSessionManager();
                // Paired with the add in onResume, so cast session events reach castListener only
                // while the screen is in front.
                if (sessions != null) sessions.removeSessionManagerListener(castListener, CastSession.class);
            }
        } catch (Exception ignored) {}
        if (playbackListener != null && player != null) { player.removeListener(playbackListener); }
        // Local playback pauses on leaving, except when openFullScreen is starting the full-screen
        // player.
        if (!launchingPlayer && player != null) player.setPlayWhenReady(false);
        launchingPlayer = false;
        saveProgress();
    }

    @Override
    public final void onResume() {
        super.onResume();
        launchingPlayer = false;
        try {
            if (castContext != null) {
                SessionManager sessions = castContext.getSessionManager();
                if (sessions != null) sessions.addSessionManagerListener(castListener, CastSession.class);
            }
        } catch (Exception ignored) {}
        // Reattaches this player if the view no longer shows it.
        if (player != null && !Objects.equals(getPlayerView().getPlayer(), player)) getPlayerView().setPlayer(player);
        // Removing first guards against a double registration if the listener is still attached.
        if (playbackListener != null) {
            if (player != null) player.removeListener(playbackListener);
            if (player != null) player.addListener(playbackListener);
        }
        CastSession cur = null;
        if (castContext != null) {
            SessionManager sessions = castContext.getSessionManager();
            if (sessions != null) cur = sessions.getCurrentCastSession();
        }
        // With a connected cast session, the stream goes to the cast session
        // instead of the local player, and the resume logic below is skipped.
        if (cur != null && cur.isConnected()) {
            if (player != null) player.setPlayWhenReady(false);
            if (streamUrl.length() > 0)
                castLoadMedia(cur, streamUrl, tvTitle.getText().toString(), streamIcon, 0L);
            return;
        }
        // While the resume prompt is showing, playback stays paused until the user picks.
        if (resumeDialog != null && resumeDialog.isShowing()) return;
        long resumeMs = getSharedPreferences("playback_progress_v1", Context.MODE_PRIVATE)
                .getLong(PlaybackKeys.forStream(streamId, "vod_"), 0L);
        // Example: a stored 2500 ms is under 3000, so playback starts at once; 120000 ms starts
        // only when autoResume is set, otherwise nothing changes here.
        if (resumeMs < 3000L) { if (player != null) player.setPlayWhenReady(true); return; }
        if (autoResume) { if (player != null) player.setPlayWhenReady(true); return; }
    }

    /**
     * Saving on stop as well as on pause keeps the stored position current if the process is later
     * killed.
     */
    @Override public final void onStop() { saveProgress(); super.onStop(); }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Forwards the listed trim levels to Glide, which frees image memory according to the
        // level.
        if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
            Glide.get(this).trimMemory(level);
    }

    /**
     * Set to null in onDestroy, which is why every use checks it first.
     */
    public PlaybackListener playbackListener;

    /** Sends the current stream to the given cast session, if a stream URL is known. */
    public static final void castCurrentStream(MovieDetailsActivity activity, CastSession session) {
        // Does nothing while streamUrl is empty, i.e. before startPlayback has built it.
        if (activity.streamUrl.length() > 0) {
            activity.castLoadMedia(session, activity.streamUrl, activity.tvTitle.getText().toString(),
                    activity.streamIcon, 0L);
        }
    }

    /**
     * Example: posMs 0 with the player at 65000 ms loads at 65000; posMs 90000 loads at 90000
     * whatever the player shows.
     */
    public final void castLoadMedia(CastSession s, String url, String title, String img, long posMs) {
        // A positive posMs wins. Otherwise the player's position is used, or 0 with no player.
        long pos = posMs > 0 ? posMs : (player != null ? player.getCurrentPosition() : 0L);
        // With no remote client nothing is loaded, but the local player is still paused below.
        RemoteMediaClient client = s.getRemoteMediaClient();
        if (client != null) {
            client.load(buildCastRequest(url, title, img, pos));
        }
        if (player != null) player.setPlayWhenReady(false);
    }

    /** The cast load request for a movie: title and poster, autoplay from pos at normal speed. */
    public static MediaLoadRequestData buildCastRequest(String url, String title, String img, long pos) {
        MediaMetadata meta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        meta.putString(MediaMetadata.KEY_TITLE, title);
        if (img != null && !img.isEmpty()) meta.addImage(new WebImage(Uri.parse(img), 0, 0));
        // The stream is declared buffered with a fixed video/mp4 content type and a duration of
        // -1.
        MediaInfo media = new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4").setMetadata(meta).setStreamDuration(-1L).build();
        return new MediaLoadRequestData.Builder().setMediaInfo(media).setAutoplay(Boolean.TRUE)
                .setCurrentTime(pos).setPlaybackRate(1.0).build();
    }

    /**
     * Added to the cast session manager in onResume and removed in onPause.
     */
    public final PlayerEventListener castListener = new PlayerEventListener(this);

    /**
     * Posted 2000 ms after startPlayback when there is no resume prompt; startPlayback, onPause
     * and onDestroy remove it.
     */
    public final AutoplayTask autoplayRunnable = new AutoplayTask(this, 28);

    /**
     * Loads one movie into this screen: a blocked state shows only info and suggestions, a
     * connected cast session receives the stream, a stored position of 3000 ms or more opens a
     * resume prompt with a countdown, and anything else schedules autoplay.
     */
    public final void startPlayback(int streamId, String title, String icon, String ext) {
        // Cancela autoplays anteriores
        autoplayHandler.removeCallbacks(autoplayRunnable);
        // Retry and resume state from a previous movie must not carry over to this one.
        autoResume = false; pendingSeekMs = null; pendingRetries = 0;

        this.streamId = streamId;
        // Example: with dns D, user U, password P, id 42 and ext mp4 the URL is
        // D/movie/U/P/42.mp4.
        streamUrl = dns + "/movie/" + username + "/" + password + "/" + streamId + "." + ext;
        tvPlayerError.setVisibility(View.GONE);

        // Hands a PlaybackStarter with the same arguments to the asynchronous check; the isBlocked
        // test below uses the state known now.
        BlockStatus.requestCheck(this, new PlaybackStarter(this, streamId, title, icon, ext));

        TextView blocked = findViewById(R.id.tv_player_blocked_message);
        // When blocked, the player is stopped, overlays are hidden and the method returns before
        // any media is set, but movie info and suggestions still load.
        if (BlockStatus.isBlocked(this)) {
            if (player != null) player.stop();
            if (blocked != null) blocked.setText(BlockStatus.getMessage(this));
            if (blocked != null) blocked.setVisibility(View.VISIBLE);
            layoutLoading.setVisibility(View.GONE);
            ivPlaceholder.setVisibility(View.GONE);
            ivPlayIcon.setVisibility(View.GONE);
            stopSpeedMonitor();
            ((ApiRepository) apiClient.owner).forDns(dns).getVodInfo(username, password, "get_vod_info", this.streamId)
                    .enqueue(new PlayerEventListener(this));
            loadSuggestions();
            return;
        }
        if (blocked != null) blocked.setVisibility(View.GONE);

        tvTitle.setText(title);

        DiskCacheStrategy diskCache = DiskCacheStrategy.ALL;
        // The poster and the background get separate size overrides, and both are cached on disk
        // with the ALL strategy.
        Glide.with(this).load(icon).override(480, 270).centerCrop().diskCacheStrategy(diskCache).into(ivPlaceholder);
        Glide.with(this).load(icon).override(320, 180).centerCrop().diskCacheStrategy(diskCache)
                .into(ivBg);

        ivPlaceholder.setVisibility(View.VISIBLE);
        ivPlayIcon.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
        // Speed polling starts together with the loading overlay; stopSpeedMonitor ends it in
        // onPause, onDestroy and the blocked branch.
        startSpeedMonitor();

        MediaItem mi = MediaItem.fromUri(streamUrl);
        // The item is prepared from its default position but left paused; playback is started
        // later by resume or autoplay.
        if (player != null) { player.setMediaItem(mi); player.prepare(); player.seekToDefaultPosition(); player.setPlayWhenReady(false); }

        // categoryName stays empty when no loaded category matches the id.
        String categoryName = "";
        for (Category c : AppState.categories) {
            if (Objects.equals(c.getCategoryId(), categoryId)) {
                if (c.getCategoryName() != null) categoryName = c.getCategoryName();
                break;
            }
        }
        // Restricted if any rule holds: a restricted category, the IS_KIDS extra, or a restricted
        // name. Title keywords are checked only when none of these holds, and matching ignores
        // case.
        boolean restricted = isRestrictedCategory(categoryId)
                || getIntent().getBooleanExtra("IS_KIDS", false)
                || CategoryRules.isRestricted(categoryName);
        if (!restricted) {
            for (String kw : CategoryRules.keywords) {
                if (StringsKt.contains(title, kw, true)) { restricted = true; break; }
            }
        }
        isRestrictedCategory = restricted;

        ((ApiRepository) apiClient.owner).forDns(dns).getVodInfo(username, password, "get_vod_info", this.streamId)
                .enqueue(new PlayerEventListener(this));
        loadSuggestions();

        // 0 when no position is stored for this movie, which leads to autoplay below.
        long resumeMs = getSharedPreferences("playback_progress_v1", Context.MODE_PRIVATE)
                .getLong(PlaybackKeys.forStream(this.streamId, "vod_"), 0L);
        CastSession cur = null;
        if (castContext != null) {
            SessionManager sessions = castContext.getSessionManager();
            if (sessions != null) cur = sessions.getCurrentCastSession();
        }
        // With a connected cast session, the stored position goes to the receiver and no local
        // prompt is shown.
        if (cur != null && cur.isConnected()) { cancelResumeDialogs(); castLoadMedia(cur, streamUrl, title, icon, resumeMs); return; }

        // 3000 ms is the same threshold onResume and openFullScreen use for a stored position
        // worth resuming.
        if (resumeMs >= 3000L) {
            // Any earlier prompt and countdown are closed first, so only one resume prompt exists
            // at a time.
            if (resumeDialog != null) resumeDialog.dismiss();
            if (resumeTimer != null) resumeTimer.cancel();
            View dv = LayoutInflater.from(this).inflate(R.layout.layout_dialog_resume, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme).setView(dv);
            builder.setCancelable(true);
            AlertDialog dlg = builder.create();
            resumeDialog = dlg;
            TextView tvTime = dv.findViewById(R.id.tv_resume_time);
            TextView tvCounter = dv.findViewById(R.id.tv_resume_counter);
            View btnStart = dv.findViewById(R.id.btn_resume_start_over);
            View btnCont = dv.findViewById(R.id.btn_resume_continue);
            // Example: 3725000 ms gives s 3725, h 1, m 2, sc 5, shown as 01:02:05; 125000 ms gives
            // h 0 and is shown as 02:05.
            long s = resumeMs/1000, h = s/3600, m = (s%3600)/60, sc = s%60;
            tvTime.setText("Começar a partir de : " + (h>0 ? String.format("%02d:%02d:%02d",h,m,sc) : String.format("%02d:%02d",m,sc)));
            ResumeContinueAction go = new ResumeContinueAction(this, dlg, resumeMs, 0);
            DismissAction cancel = new DismissAction(this, 4, dlg);
            // The countdown receives the same continue action as the button, so it can trigger the
            // resume choice without a click.
            resumeTimer = new ResumeCountdownTimer(tvCounter, dlg, go, 0).start();
            btnStart.setOnClickListener(new ClickAction(cancel, 4));
            btnCont.setOnClickListener(new ClickAction(go, 5));
            // Cancelling the dialog by back or outside touch goes through the same dismiss action
            // as the start-over button.
            dlg.setOnCancelListener(new ResumeCancelListener(this, cancel, 0));
            dlg.show();
            // The width is set after show(), once the dialog window exists, so the prompt spans
            // the screen.
            if (dlg.getWindow() != null) dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Continue gets focus, so a remote or D-pad press picks resuming by default.
            btnCont.requestFocus();
        } else {
            cancelResumeDialogs();
            // Removing before posting leaves exactly one autoplay pending.
            autoplayHandler.removeCallbacks(autoplayRunnable);
            autoplayHandler.postDelayed(autoplayRunnable, 2000);
        }
    }

    /**
     * Opens the full-screen player at the better position. Example: the player at 1200 ms with
     * 90000 ms stored starts at 90000; the player at 40000 ms starts at 40000 whatever is stored.
     */
    public final void openFullScreen() {
        launchingPlayer = true;
        long start = getSharedPreferences("playback_progress_v1", Context.MODE_PRIVATE)
                .getLong(PlaybackKeys.forStream(streamId, "vod_"), 0L);
        long pos = player != null ? player.getCurrentPosition() : 0L;
        if (pos < 3000L && start >= 3000L) pos = start;
        Intent i = new Intent(this, PlayerActivity.class);
        i.putExtra("VIDEO_URL", streamUrl);
        i.putExtra("START_POSITION", pos);
        i.putExtra("VOD_STREAM_ID", streamId);
        i.putExtra("STREAM_TITLE", tvTitle.getText().toString());
        i.putExtra("STREAM_ICON", streamIcon);
        startActivity(i);
    }

    /**
     * The layout manager is set on each call, but items are loaded on a background thread only
     * once the app state is loaded and there are suggestions.
     */
    public final void loadSuggestions() {
        RecyclerView rv = findViewById(R.id.rv_suggested);
        rv.setLayoutManager(new LinearLayoutManager(
                this, RecyclerView.HORIZONTAL, false));
        if (AppState.loaded && !AppState.suggestions.isEmpty())
            new Thread(new SuggestionLoader(AppState.suggestions, this, rv,
                    20)).start();
    }

    /**
     * Safe to call with no prompt open: both fields are null-checked.
     */
    public final void cancelResumeDialogs() {
        if (resumeTimer != null) resumeTimer.cancel();
        if (resumeDialog != null) resumeDialog.dismiss();
    }

    public final void updateFavoriteIcon() {
        btnFavorite.setCompoundDrawablesWithIntrinsicBounds(
                isFavorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off, 0, 0, 0);
    }

    /**
     * An empty id, or an id with no loaded category, is not restricted; otherwise the name must
     * match the restricted rules and not the allowed ones.
     */
    public static boolean isRestrictedCategory(String cid) {
        if (cid.length() == 0) return false;
        Category cat = null;
        for (Category c : AppState.categories) {
            if (Objects.equals(c.getCategoryId(), cid)) { cat = c; break; }
        }
        return cat != null && CategoryRules.isRestricted(cat.getCategoryName())
                && !CategoryRules.isAllowed(cat.getCategoryName());
    }

    public final PlayerView getPlayerView() { return playerView; }

    /**
     * Skipped for a non-positive id or a released player; the duration is passed as reported,
     * which can be C.TIME_UNSET before it is known.
     */
    public final void saveProgress() {
        if (streamId > 0 && player != null)
            PlaybackProgressStore.save(this,
                    PlaybackKeys.forStream(streamId, "vod_"), player.getCurrentPosition(), player.getDuration());
    }

    // ── Velocidade de loading (VOD) ────────────────────────────────────

    public final void startSpeedMonitor() {
        // A second call while polling is a no-op, so the baseline is not reset mid-measurement.
        if (speedPolling) return;
        speedPolling = true;
        rxBytesStart = TrafficStats.getUidRxBytes(Process.myUid());
        // Falls back to device-wide received bytes when per-app counting is unsupported.
        if (rxBytesStart == TrafficStats.UNSUPPORTED) rxBytesStart = TrafficStats.getTotalRxBytes();
        speedSampleTime = System.currentTimeMillis();
        // Removing before posting leaves at most one pending poll.
        mainHandler.removeCallbacks(speedMonitor);
        mainHandler.postDelayed(speedMonitor, 1000);
    }

    public final void stopSpeedMonitor() {
        speedPolling = false;
        mainHandler.removeCallbacks(speedMonitor);
    }

    // Autoplay / retry (VOD)
    public boolean autoResume;
    /**
     * Null means no seek is pending; startPlayback resets it together with the retry count.
     */
    public Long pendingSeekMs;
    public int pendingRetries;
}
