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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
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

import app.internal.az;
import app.internal.cw1;
import app.internal.d12;
import app.internal.dv0;
import app.internal.ez;
import app.internal.hp1;
import app.internal.il;
import app.internal.jl;
import app.internal.kz0;
import app.internal.ml;
import app.internal.n80;
import app.internal.oc1;
import app.internal.oz0;
import app.internal.p6;
import app.internal.qf;
import app.internal.qz0;
import app.internal.sw;
import app.internal.tf3;
import app.internal.w10;
import app.internal.w4;
import app.internal.x4;
import app.internal.yg2;
import app.internal.z80;
import app.internal.zp1;

/**
 * Detail screen for VOD movies.
 * Mostra metadata via API e reproduz via mini-player inline.
 */
public final class MovieDetailsActivity extends p6 {

    public ExoPlayer player;
    public static volatile z80 sharedPlayer;
    public static volatile com.lanvefen.MovieDetailsActivity activeInstance;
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
    public long speedSampleTime = 0L;
    public boolean speedPolling = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MacPollTask speedMonitor = new MacPollTask(this, 14);

    {
        new Handler(Looper.getMainLooper());
    }

    public String categoryId = "", streamIcon;
    public int streamId = -1;
    public boolean isFavorite = false;
    public boolean isRestrictedCategory = false;
    public boolean launchingPlayer = false;

    public String streamUrl = "", dns = "", username = "", password = "", container = "mp4";
    public jl castContext;

    // Resume
    public x4 resumeDialog;
    public CountDownTimer resumeTimer;

    // Autoplay fallback
    public final Handler autoplayHandler = new Handler(Looper.getMainLooper());

    public final ApiRepository apiClient =
            ServiceLocator.getInstance().getApiClient();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_movie_details);
        activeInstance = this;

        if (BlockStatus.isBlocked(this)) {
            TextView blocked = findViewById(R.id.tv_player_blocked_message);
            if (blocked != null) blocked.setText(BlockStatus.getMessage(this));
            if (blocked != null) blocked.setVisibility(View.VISIBLE);
        }

        // Missing preferences give empty strings, so the stream URL built in startPlayback is then
        // incomplete rather than null.
        SharedPreferences p = getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        dns = p.getString("DNS", ""); if (dns == null) dns = "";
        username = p.getString("USER", ""); if (username == null) username = "";
        password = p.getString("PASS", ""); if (password == null) password = "";

        playerView = findViewById(R.id.mini_player_view);
        tvPlayerError = findViewById(R.id.tv_player_error);

        MediaRouteButton mrb = findViewById(R.id.media_route_button);
        // If cast setup throws, castContext stays null and every cast branch below is skipped.
        try { castContext = jl.a(this); il.a(this, mrb); }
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
        oc1 okHttp = (oc1) ServiceLocator.getInstance().getNetwork().client;
        dv0 httpDsf = new dv0(okHttp);
        httpDsf.k = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36";
        ez msf = new ez(this);
        msf.e(httpDsf);

        // The player is static and built only when none exists. onDestroy clears it, so each new
        // screen after a destroy builds its own.
        if (sharedPlayer == null) {
            // Each az.a call pairs two of the values passed to the az constructor below with their
            // names: 15000 minBufferMs, 30000 maxBufferMs, 2500 bufferForPlaybackMs, 5000
            // bufferForPlaybackAfterRebufferMs. Change both places together.
            az.a(2500,  0,     "bufferForPlaybackMs",           "0");
            az.a(5000,  0,     "bufferForPlaybackAfterRebufferMs","0");
            az.a(15000, 2500,  "minBufferMs",                   "bufferForPlaybackMs");
            az.a(15000, 5000,  "minBufferMs",                   "bufferForPlaybackAfterRebufferMs");
            az.a(30000, 15000, "maxBufferMs",                   "minBufferMs");
            az lc = new az(
                    new sw(),
                    15000, 30000,
                    2500,
                    5000);
            n80 b = new n80(this);
            b.c(msf);
            b.b(lc);
            sharedPlayer = b.a();
        }
        player = sharedPlayer;
        getPlayerView().setPlayer(player);
        playbackListener = new PlaybackListener(this, 1);

        // A missing STREAM_ID leaves -1, and saveProgress then never writes because it needs an id
        // above 0.
        streamId = getIntent().getIntExtra("STREAM_ID", -1);
        String movieName = getIntent().getStringExtra("MOVIE_NAME");
        if (movieName == null) movieName = "";
        streamIcon = getIntent().getStringExtra("STREAM_ICON");
        container = getIntent().getStringExtra("CONTAINER");
        if (container == null) container = "mp4";
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        if (categoryId == null) categoryId = "";
        // This is a first value only. startPlayback recomputes it with wider rules and overwrites
        // it.
        isRestrictedCategory = isRestrictedCategory(categoryId);

        isFavorite = HistoryStore.isFavorite(this, streamId, ContentType.VOD);
        updateFavoriteIcon();

        startPlayback(streamId, movieName, streamIcon, container);
        HistoryStore.add(this, new HistoryItem(streamId, movieName, streamIcon, ContentType.VOD, 0L, container, categoryId, 16, null));
    }

    @Override
    public final void onDestroy() {
        autoplayHandler.removeCallbacks(autoplayRunnable);
        cancelResumeDialogs();
        stopSpeedMonitor(); saveProgress();
        if (playbackListener != null && player != null) { ((z80) player).C(playbackListener); }
        playbackListener = null;
        // The static reference is cleared only while it still points here, so an older instance
        // being destroyed cannot wipe a newer one's entry.
        if (activeInstance == this) activeInstance = null;
        if (sharedPlayer != null) sharedPlayer.B();
        sharedPlayer = null;
        player = null;
        com.bumptech.glide.a.b(this).a();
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
                tf3.c();
                cw1 sessions = castContext.c;
                if (sessions != null) sessions.e(castListener);
            }
        } catch (Exception ignored) {}
        if (playbackListener != null && player != null) { ((z80) player).C(playbackListener); }
        // launchingPlayer is set by openFullScreen, so leaving for the full-screen player skips
        // this call. The flag is reset either way.
        if (!launchingPlayer && player != null) ((z80) player).M(false);
        launchingPlayer = false;
        saveProgress();
    }

    @Override
    public final void onResume() {
        super.onResume();
        launchingPlayer = false;
        try {
            if (castContext != null) {
                tf3.c();
                cw1 sessions = castContext.c;
                if (sessions != null) sessions.a(castListener);
            }
        } catch (Exception ignored) {}
        if (player != null && !Objects.equals(getPlayerView().getPlayer(), player)) getPlayerView().setPlayer(player);
        if (playbackListener != null) {
            if (player != null) ((z80) player).C(playbackListener);
            if (player != null) ((z80) player).l.a(playbackListener);
        }
        ml cur = null;
        if (castContext != null) {
            tf3.c();
            cw1 sessions = castContext.c;
            if (sessions != null) cur = sessions.c();
        }
        // With a current cast session whose a() is true, the stream goes to the cast session
        // instead of the local player, and the resume logic below is skipped.
        if (cur != null && cur.a()) {
            if (player != null) ((z80) player).M(false);
            if (streamUrl.length() > 0)
                castLoadMedia(cur, streamUrl, tvTitle.getText().toString(), streamIcon, 0L);
            return;
        }
        // While the resume prompt is open, its buttons or countdown decide playback, not onResume.
        if (resumeDialog != null && resumeDialog.isShowing()) return;
        long resumeMs = getSharedPreferences("playback_progress_v1", Context.MODE_PRIVATE)
                .getLong(PlaybackKeys.forStream(streamId, "vod_"), 0L);
        // Saved positions under 3000 ms (3 s) count as no position. The same threshold is used in
        // startPlayback and openFullScreen.
        if (resumeMs < 3000L) { if (player != null) ((z80) player).M(true); return; }
        if (autoResume) { if (player != null) ((z80) player).M(true); return; }
    }

    @Override public final void onStop() { saveProgress(); super.onStop(); }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only these trim levels are passed to Glide. Any other level is ignored.
        if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE ||
                level == android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
            com.bumptech.glide.a.b(this).e(level);
    }

    public PlaybackListener playbackListener;

    /** Sends the current stream to the given cast session, if a stream URL is known. */
    public static final void castCurrentStream(MovieDetailsActivity activity, ml session) {
        // With an empty URL, meaning no playback started yet, nothing is sent to the cast session.
        if (activity.streamUrl.length() > 0) {
            activity.castLoadMedia(session, activity.streamUrl, activity.tvTitle.getText().toString(),
                    activity.streamIcon, 0L);
        }
    }

    public final void castLoadMedia(ml s, String url, String title, String img, long posMs) {
        qz0 meta = new qz0(1);
        qz0.e("com.google.android.gms.cast.metadata.TITLE");
        meta.i.putString("com.google.android.gms.cast.metadata.TITLE", title);
        if (img != null && !img.isEmpty()) meta.h.add(new yg2(Uri.parse(img), 0, 0));
        MediaInfo media = new MediaInfo(url, MediaInfo.STREAM_TYPE_BUFFERED, "video/mp4", meta, -1L, null, null, null, null, null, null, null, -1L, null, null, null, null);
        // A positive posMs wins. Otherwise the player's j() is used, or 0 with no player.
        long pos = posMs > 0 ? posMs : (player != null ? ((z80) player).j() : 0L);
        tf3.c();
        hp1 client = s.j;
        if (client != null) {
            client.n(new oz0(media, null, Boolean.TRUE, pos, 1.0, null, null, null, null, null, null, 0L));
        }
        if (player != null) ((z80) player).M(false);
    }

    public final PlayerEventListener castListener = new PlayerEventListener(this);

    public final AutoplayTask autoplayRunnable = new AutoplayTask(this, 28);

    public final void startPlayback(int streamId, String title, String icon, String ext) {
        // Cancela autoplays anteriores
        autoplayHandler.removeCallbacks(autoplayRunnable);
        // Resets per-title autoplay state so a pending autoplay or seek from the previous title
        // cannot apply to this one.
        autoResume = false; pendingSeekMs = null; pendingRetries = 0;

        this.streamId = streamId;
        // Example: streamId 42 and ext "mkv" give <dns>/movie/<user>/<pass>/42.mkv.
        streamUrl = dns + "/movie/" + username + "/" + password + "/" + streamId + "." + ext;
        tvPlayerError.setVisibility(View.GONE);

        BlockStatus.requestCheck(this, new PlaybackStarter(this, streamId, title, icon, ext));

        TextView blocked = findViewById(R.id.tv_player_blocked_message);
        // While blocked, metadata and suggestions still load, but the loading view, placeholder
        // and speed monitor are turned off.
        if (BlockStatus.isBlocked(this)) {
            if (player != null) ((z80) player).R();
            if (blocked != null) blocked.setText(BlockStatus.getMessage(this));
            if (blocked != null) blocked.setVisibility(View.VISIBLE);
            layoutLoading.setVisibility(View.GONE);
            ivPlaceholder.setVisibility(View.GONE);
            ivPlayIcon.setVisibility(View.GONE);
            stopSpeedMonitor();
            ((ApiRepository) apiClient.delegate).forDns(dns).getVodInfo(username, password, "get_vod_info", this.streamId)
                    .j(new PlayerEventListener(this));
            loadSuggestions();
            return;
        }
        if (blocked != null) blocked.setVisibility(View.GONE);

        tvTitle.setText(title);

        qf placeholderRequest = (zp1) ((zp1) com.bumptech.glide.a.c(this).c(this).q(icon).u(480, 270)).d();
        w10 diskCache = w10.b;
        ((zp1) placeholderRequest.g(diskCache)).M(ivPlaceholder);
        ((zp1) ((zp1) ((zp1) com.bumptech.glide.a.c(this).c(this).q(icon).u(320, 180)).d()).g(diskCache))
                .M(ivBg);

        ivPlaceholder.setVisibility(View.VISIBLE);
        ivPlayIcon.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
        startSpeedMonitor();

        kz0 mi = kz0.a(streamUrl);
        if (player != null) { ((z80) player).K(mi); ((z80) player).A(); ((z80) player).Q(); ((z80) player).M(false); }

        String categoryName = "";
        for (Category c : AppState.categories) {
            if (Objects.equals(c.getCategoryId(), categoryId)) {
                if (c.getCategoryName() != null) categoryName = c.getCategoryName();
                break;
            }
        }
        // Any one of four tests marks the title restricted: the category rules, the IS_KIDS extra,
        // the category name, or a keyword found in the title.
        boolean isKids = isRestrictedCategory(categoryId)
                || getIntent().getBooleanExtra("IS_KIDS", false)
                || CategoryRules.isRestricted(categoryName);
        if (!isKids) {
            for (String kw : CategoryRules.keywords) {
                if (d12.n(title, kw, true)) { isKids = true; break; }
            }
        }
        isRestrictedCategory = isKids;

        ((ApiRepository) apiClient.delegate).forDns(dns).getVodInfo(username, password, "get_vod_info", this.streamId)
                .j(new PlayerEventListener(this));
        loadSuggestions();

        long resumeMs = getSharedPreferences("playback_progress_v1", Context.MODE_PRIVATE)
                .getLong(PlaybackKeys.forStream(this.streamId, "vod_"), 0L);
        ml cur = null;
        if (castContext != null) {
            tf3.c();
            cw1 sessions = castContext.c;
            if (sessions != null) cur = sessions.c();
        }
        // A live cast session receives the saved position directly, so the resume prompt is not
        // shown.
        if (cur != null && cur.a()) { cancelResumeDialogs(); castLoadMedia(cur, streamUrl, title, icon, resumeMs); return; }

        // A saved position of at least 3 s opens the resume prompt with a countdown. Below that,
        // autoplay starts after 2000 ms.
        if (resumeMs >= 3000L) {
            if (resumeDialog != null) resumeDialog.dismiss();
            if (resumeTimer != null) resumeTimer.cancel();
            View dv = LayoutInflater.from(this).inflate(R.layout.layout_dialog_resume, null);
            w4 builder = new w4(this, R.style.CustomDialogTheme).setView(dv);
            builder.a.k = true;
            x4 dlg = builder.create();
            resumeDialog = dlg;
            TextView tvTime = dv.findViewById(R.id.tv_resume_time);
            TextView tvCounter = dv.findViewById(R.id.tv_resume_counter);
            View btnStart = dv.findViewById(R.id.btn_resume_start_over);
            View btnCont = dv.findViewById(R.id.btn_resume_continue);
            // Example: 3723000 ms gives s=3723, h=1, m=2, sc=3, shown as "01:02:03". 125000 ms has
            // h=0 and shows "02:05".
            long s = resumeMs/1000, h = s/3600, m = (s%3600)/60, sc = s%60;
            tvTime.setText("Começar a partir de : " + (h>0 ? String.format("%02d:%02d:%02d",h,m,sc) : String.format("%02d:%02d",m,sc)));
            ResumeContinueAction go = new ResumeContinueAction(this, dlg, resumeMs, 0);
            DismissAction cancel = new DismissAction(this, 4, dlg);
            resumeTimer = new ResumeCountdownTimer(tvCounter, dlg, go, 0).start();
            btnStart.setOnClickListener(new ClickAction(cancel, 4));
            btnCont.setOnClickListener(new ClickAction(go, 5));
            dlg.setOnCancelListener(new ResumeCancelListener(this, cancel, 0));
            dlg.show();
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            if (dlg.getWindow() != null) dlg.getWindow().setLayout(-1, -2);
            // Continue gets focus by default, so a plain confirm key resumes.
            btnCont.requestFocus();
        } else {
            cancelResumeDialogs();
            // Removing first keeps at most one autoplay pending.
            autoplayHandler.removeCallbacks(autoplayRunnable);
            autoplayHandler.postDelayed(autoplayRunnable, 2000);
        }
    }

    public final void openFullScreen() {
        launchingPlayer = true;
        long start = getSharedPreferences("playback_progress_v1", Context.MODE_PRIVATE)
                .getLong(PlaybackKeys.forStream(streamId, "vod_"), 0L);
        long pos = player != null ? ((z80) player).j() : 0L;
        // If the player is still near the start (under 3 s) but a saved position of 3 s or more
        // exists, the full-screen player starts from the saved position.
        if (pos < 3000L && start >= 3000L) pos = start;
        Intent i = new Intent(this, PlayerActivity.class);
        i.putExtra("VIDEO_URL", streamUrl);
        i.putExtra("START_POSITION", pos);
        i.putExtra("VOD_STREAM_ID", streamId);
        i.putExtra("STREAM_TITLE", tvTitle.getText().toString());
        i.putExtra("STREAM_ICON", streamIcon);
        startActivity(i);
    }

    public final void loadSuggestions() {
        RecyclerView rv = findViewById(R.id.rv_suggested);
        rv.setLayoutManager(new LinearLayoutManager(
                this, RecyclerView.HORIZONTAL, false));
        // Suggestions are built on a new thread and only when app data is loaded and non-empty.
        // Otherwise the list stays empty.
        if (AppState.loaded && !AppState.suggestions.isEmpty())
            new Thread(new SuggestionLoader(AppState.suggestions, this, rv,
                    20)).start();
    }

    public final void cancelResumeDialogs() {
        if (resumeTimer != null) resumeTimer.cancel();
        if (resumeDialog != null) resumeDialog.dismiss();
    }

    public final void updateFavoriteIcon() {
        btnFavorite.setCompoundDrawablesWithIntrinsicBounds(
                isFavorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off, 0, 0, 0);
    }

    /**
     * cid must be non-null. An empty or unknown id gives false, and a category counts only if its
     * name is restricted and not also allowed.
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

    public final void saveProgress() {
        // Progress is keyed by the "vod_" stream key that onResume, startPlayback and
        // openFullScreen read back.
        if (streamId > 0 && player != null)
            PlaybackProgressStore.save(this,
                    PlaybackKeys.forStream(streamId, "vod_"), ((z80) player).j(), ((z80) player).o());
    }

    // ── Velocidade de loading (VOD) ────────────────────────────────────

    public final void startSpeedMonitor() {
        // The guard keeps a running monitor from resetting its byte baseline and start time.
        if (speedPolling) return;
        speedPolling = true;
        rxBytesStart = TrafficStats.getUidRxBytes(Process.myUid());
        // When per-app byte counts are unsupported, device-wide received bytes are used, so the
        // speed then includes other apps' traffic.
        if (rxBytesStart == TrafficStats.UNSUPPORTED) rxBytesStart = TrafficStats.getTotalRxBytes();
        speedSampleTime = System.currentTimeMillis();
        mainHandler.removeCallbacks(speedMonitor);
        // The first speed sample comes one second after start, and removing first avoids a second
        // queued sampler.
        mainHandler.postDelayed(speedMonitor, 1000);
    }

    public final void stopSpeedMonitor() {
        speedPolling = false;
        mainHandler.removeCallbacks(speedMonitor);
    }

    // Autoplay / retry (VOD)
    public boolean autoResume;
    public Long pendingSeekMs;
    public int pendingRetries;
}
