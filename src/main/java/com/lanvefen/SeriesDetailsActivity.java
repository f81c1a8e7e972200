/*
 * Shows one series' details screen. It reads the stored server credentials and the intent's series
 * extras, builds a mini player for this screen, requests the series info and categories, and fills
 * the header, season and episode lists. Episodes live in episodesBySeason under season keys that
 * getSeasonKeys sorts, and the lookup helpers, the next-button check and the player hand-off all
 * walk that map in that order. rbPlayEpisode prepares a stream, then sends it to a connected Cast
 * session, offers to resume from saved progress of at least 3 s, or starts playback after a 2 s
 * delay. Listener and Cast registrations are added in onResume and removed in onPause, and
 * progress is saved on pause, stop and destroy.
 */
package com.lanvefen;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.bumptech.glide.RequestBuilder;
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
import com.talvotra.ui.FavoritesUi;
import com.talvotra.ui.GuestPlayback;
import com.talvotra.ui.MobileEditor;
import com.talvotra.ui.Offline;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import app.internal.ActivityCallback;
import app.internal.ApiRepository;
import app.internal.AppState;
import app.internal.BlockStatus;
import app.internal.CategoryRules;
import app.internal.ClickAction;
import app.internal.ContentType;
import app.internal.DismissAction;
import app.internal.EpisodeAdapter;
import app.internal.EpisodeSortKey;
import app.internal.HistoryStore;
import app.internal.MacPollTask;
import app.internal.PlaybackListener;
import app.internal.PlaybackProgressStore;
import app.internal.PrefetchTask;
import app.internal.ResultCallback;
import app.internal.ResumeCancelListener;
import app.internal.ResumeContinueAction;
import app.internal.ResumeCountdownTimer;
import app.internal.SeasonAdapter;
import app.internal.SeasonKeyComparator;
import app.internal.SeriesEventListener;
import app.internal.ServiceLocator;
import app.internal.ViewClickListener;

/**
 * One instance per opened series. Most fields are public so the helper listener and task classes
 * built with `this` can read and change screen state directly.
 */
public final class SeriesDetailsActivity extends AppCompatActivity {

    /**
     * Obtained once when the activity is constructed. Its owner is cast back to ApiRepository and
     * asked for a service bound to serverDns before each request.
     */
    public final ApiRepository apiProvider = ServiceLocator.get().getApiRepository();

    // Listener de Sessão do Cast
    public final ActivityCallback castListener = new ActivityCallback(this);

    // ==========================================
    // VISIBILIDADE E CONTROLE DE INSTÂNCIA
    // ==========================================
    public static volatile SeriesDetailsActivity currentInstance;
    /**
     * Static reference to the player of the most recently created series screen. onDestroy clears
     * it only when it still points at this screen's own player, so a newer screen's reference
     * survives.
     */
    public static volatile ExoPlayer sharedPlayer;
    /**
     * Set by openPlayer just before startActivity so that the following onPause leaves the player
     * running. onPause and onResume both reset it to false, so it affects a single pause only.
     */
    public boolean launchingPlayer = false;

    // UI do mini player
    public ExoPlayer player;
    public PlayerView playerView;
    public ImageView ivPlaceholder, ivPlayIcon, ivBg;
    public View layoutLoading;
    public TextView tvLoadingSpeed, tvTitle;
    public PlaybackListener playerListener;

    /**
     * Delay in milliseconds between preparing an episode and posting delayedPlayRunnable when no
     * resume prompt is shown.
     */
    private static final int DELAY_PLAY_MS = 2000;
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on delayHandler by rbPlayEpisode and removed in onPause, onDestroy and before every
     * re-post, so at most one delayed play is pending.
     */
    public final PrefetchTask delayedPlayRunnable = new PrefetchTask(this, 7);

    public RecyclerView rvSeasons, rvEpisodes, rvSuggested;

    /**
     * -1 means no series id arrived in the intent. saveProgress stores nothing for any id of 0 or
     * below.
     */
    public int seriesId = -1;
    public String categoryId, seriesCover;

    // Stream atual
    public String streamUrl = "";
    /**
     * An empty string means no episode is selected. updateNextButton hides the next button,
     * saveProgress skips saving and onSaveInstanceState writes nothing in that case.
     */
    public String episodeId = "";

    // Episódio restaurado do estado salvo
    public String restoredEpisodeId;

    // Resume info
    public AlertDialog resumeDialog;
    public CountDownTimer resumeCountdown;

    /**
     * Never null: onCreate replaces missing preferences with empty strings, so request calls and
     * string building always receive non-null values.
     */
    public String serverDns = "", username = "", password = "";

    public Long pendingSeekPosition = null;
    /**
     * Read only in onResume: when saved progress is 3000 ms or more, playback restarts on return
     * only if this flag is true.
     */
    public boolean autoPlayOnResume = false;

    public TextView tvRating;
    public TextView tvSubtitle;
    public TextView tvSeasonCount;
    public TextView tvGenres;
    public TextView tvDirector;
    public TextView tvCast;
    public TextView tvSynopsis;
    
    // Overlay de retomada da reprodução
    public View resumeOverlay;
    public View resumeOverlayYesButton;
    public View resumeOverlayCloseButton;

    public TextView btnFavorite, btnFeedback;
    /**
     * Loaded from HistoryStore in onCreate and mirrored by updateFavoriteButton into the star
     * icon.
     */
    public boolean isFavorite = false;

    /**
     * The first category whose id matches decides the result, and if no category matches the
     * result is false. catId must be non-null, so callers pass "" in place of null. Example: a
     * match whose name passes CategoryRules.isAdult but also CategoryRules.isExempt returns false.
     */
    public static boolean isAdultCategory(String catId) {
        if (catId.isEmpty()) return false;
        for (Category c : AppState.categories) {
            if (catId.equals(c.getCategoryId())) {
                return CategoryRules.isAdult(c.getCategoryName())
                        && !CategoryRules.isExempt(c.getCategoryName());
            }
        }
        return false;
    }

    /**
     * Set in onCreate from the category id alone, then recomputed by populateHeader with more
     * signals.
     */
    public boolean isAdultSeries = false;

    public TextView tvPlayerError;
    public CastContext castContext;

    /**
     * Reset to 0 for each new episode in rbPlayEpisode.
     */
    public int retryCount = 0;

    // Temporadas e episódios agrupados
    public Map<String, List<Episode>> episodesBySeason = MapsKt.emptyMap();
    /**
     * Ordered keys used by selectSeason to clamp and look up the chosen season. getSeasonKeys
     * sorts episodesBySeason's keys separately.
     */
    public final ArrayList<String> seasonKeys = new ArrayList<>();

    /**
     * Received-bytes baseline and start time captured by startSpeedMonitor for speedRunnable to
     * measure against.
     */
    public long startRxBytes = 0;
    public long startTimeMillis = 0;
    /**
     * Guards startSpeedMonitor against a second start while speedRunnable is already scheduled.
     */
    public boolean speedMonitorRunning = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on mainHandler one second after startSpeedMonitor and removed by stopSpeedMonitor.
     */
    public final MacPollTask speedRunnable = new MacPollTask(this, 19);


    // ---------------- lifecycle ----------------
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A blocked state only shows the block message here. The rest of the setup still runs, and
        // rbPlayEpisode enforces the block when an episode is chosen.
        super.onCreate(savedInstanceState);
        
        // Mantém a tela ligada durante a reprodução
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_series_details);

        // Registra instância para checagem de visibilidade
        currentInstance = this;

        // ==========================================
        // BLOQUEIO ADMIN
        // ==========================================
        if (BlockStatus.isBlocked(this)) {
            TextView tvBlocked = findViewById(R.id.tv_player_blocked_message);
            if (tvBlocked != null) {
                tvBlocked.setText(BlockStatus.getBlockMessage(this));
                tvBlocked.setVisibility(View.VISIBLE);
            }
        }

        // Missing preference values become empty strings, which keeps serverDns, username and
        // password non-null for every later request.
        SharedPreferences sp = getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);
        String dns = sp.getString("DNS", "");
        serverDns = dns == null ? "" : dns;
        String user = sp.getString("USER", "");
        username = user == null ? "" : user;
        String pass = sp.getString("PASS", "");
        password = pass == null ? "" : pass;

        // Mini player views
        playerView = findViewById(R.id.mini_player_view);
        tvPlayerError = findViewById(R.id.tv_player_error);
        MediaRouteButton mediaRouteButton = findViewById(R.id.media_route_button);
        // If Cast setup throws, castContext stays null, and every later Cast path checks for null
        // before use, so the screen works with local playback only.
        try {
            castContext = CastContext.getSharedInstance(this);
            CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);
        } catch (Exception ignored) {}
        ivPlaceholder = findViewById(R.id.iv_player_placeholder);
        ivPlayIcon = findViewById(R.id.iv_play_icon_center);
        layoutLoading = findViewById(R.id.player_loading);
        tvLoadingSpeed = findViewById(R.id.tv_loading_speed);

        // Hero / header
        ivBg = findViewById(R.id.iv_bg_wallpaper);
        tvTitle = findViewById(R.id.tv_title);
        tvRating = findViewById(R.id.tv_rating);
        tvSubtitle = findViewById(R.id.tv_subtitle);

        tvSeasonCount = findViewById(R.id.tv_season_count);
        tvGenres = findViewById(R.id.tv_genres_list);
        tvDirector = findViewById(R.id.tv_director);
        tvCast = findViewById(R.id.tv_cast);
        tvSynopsis = findViewById(R.id.tv_synopsis);

        btnFavorite = findViewById(R.id.btn_favorite);
        btnFeedback = findViewById(R.id.btn_feedback);

        // Overlay de retomada
        resumeOverlay = findViewById(R.id.layout_resume_overlay);
        TextView resumeOverlayText = findViewById(R.id.tv_resume_overlay_text);
        resumeOverlayYesButton = findViewById(R.id.btn_resume_overlay_yes);
        resumeOverlayCloseButton = findViewById(R.id.btn_resume_overlay_close);

        // Temporadas / episódios
        rvSeasons = findViewById(R.id.rv_seasons);
        rvEpisodes = findViewById(R.id.rv_episodes);
        rvSuggested = findViewById(R.id.rv_suggested);

        // All three lists scroll horizontally. Their adapters are set later, per season, by
        // selectSeason and loadEpisodes.
        rvSeasons.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEpisodes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSuggested.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Botões
        findViewById(R.id.card_player).setOnClickListener(new ViewClickListener(this, 0));
        // Each listener gets this activity and a distinct number that selects its action.
        findViewById(R.id.btn_full_screen).setOnClickListener(new ViewClickListener(this, 1));
        findViewById(R.id.btn_next_episode).setOnClickListener(new ViewClickListener(this, 2));

        btnFavorite.setOnClickListener(new ViewClickListener(this, 3));
        btnFeedback.setOnClickListener(new ViewClickListener(this, 4));

        // Um player por tela (nunca recriado a cada clique)
        OkHttpClient baseClient = (OkHttpClient) ServiceLocator.get().getNetwork().secondary;
        OkHttpDataSource.Factory httpFactory =
                new OkHttpDataSource.Factory(baseClient);
        httpFactory.setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36");
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);
        mediaSourceFactory.setDataSourceFactory(httpFactory);

        // Each screen builds its own player, so closing a second series screen releases only its
        // own and the one below keeps playing. sharedPlayer points at the newest screen's player.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // The argument order is min 15000 ms, max 30000 ms, 2500 ms before first playback and
        // 5000 ms after a rebuffer; setBufferDurationsMs validates these limits.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator)
                .setBufferDurationsMs(15000, 30000, 2500, 5000).build();
        ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
        builder.setMediaSourceFactory(mediaSourceFactory);
        builder.setLoadControl(loadControl);
        // Overwrites any earlier screen's sharedPlayer reference. This screen keeps its own player
        // in the player field and releases only that one in onDestroy.
        sharedPlayer = builder.build();
        player = sharedPlayer;
        playerView.setPlayer(player);
        
        // Registra listener global (removido em onPause/onDestroy)
        playerListener = new PlaybackListener(this, 3);
        // The same listener object is removed in onPause and re-added in onResume, so the field
        // must keep this instance for the removals to match.
        if (player != null) player.addListener(playerListener);

        // Dados vindos da Intent
        seriesId = getIntent().getIntExtra("SERIES_ID", -1);
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        // A first adult check using only the category id, with null mapped to "". populateHeader
        // below replaces this value.
        isAdultSeries = isAdultCategory(categoryId != null ? categoryId : "");
        String name = getIntent().getStringExtra("SERIES_NAME");
        if (name == null) {
            name = "";
        }
        seriesCover = getIntent().getStringExtra("SERIES_COVER");

        // Último episódio visto salvo no estado da instância
        restoredEpisodeId = savedInstanceState != null ? savedInstanceState.getString("sess_episode_id") : null;

        // Estado inicial do favorito
        isFavorite = HistoryStore.isFavorite(this, seriesId, ContentType.SERIES);
        // Must run after btnFavorite is bound above and after isFavorite is read, since it sets
        // the icon from that flag.
        updateFavoriteButton();

        // Header básico
        populateHeader(name, seriesCover);

        // Carrega episódios
        ((ApiRepository) apiProvider.owner).serviceFor(serverDns)
                .getSeriesInfo(username, password, "get_series_info", seriesId)
                .enqueue(new ActivityCallback(this));

        // Histórico
        HistoryStore.record(this, new HistoryItem(
                seriesId,
                name,
                seriesCover,
                ContentType.SERIES,
                0L,
                null,
                categoryId,
                48,
                null));

        // Favoritos, offline e mover série (só quando o painel permite)
        Offline.attachSeries(this);
        // These attach calls run last, after all views are bound and the favorite state is loaded.
        FavoritesUi.attach(this);
        MobileEditor.attach(this);
    }

    /**
     * Steps run in a fixed order: pending plays and dialogs stop first, progress is saved while
     * the player is still valid, the listener is removed, then the player is released and the
     * references are cleared.
     */
    @Override
    public final void onDestroy() {
        // Para callbacks pendentes antes de tudo
        delayHandler.removeCallbacks(delayedPlayRunnable);

        // Cancela dialog e countdown
        cancelResumeDialog();
        stopSpeedMonitor();

        // Salva progresso antes de qualquer release (player ainda válido aqui)
        saveProgress();

        // Remove listener pelo campo direto
        if (playerListener != null && player != null) {
            // Removes the listener before release so it gets no further callbacks from this
            // player.
            player.removeListener(playerListener);
        }
        playerListener = null;

        // Limpa referência estática se aponta para esta instância
        if (currentInstance == this) {
            currentInstance = null;
        }

        // Libera o player desta tela quando a Activity é destruída
        ExoPlayer engine = player;
        if (engine != null) {
            engine.release();
        }
        // Only clears the static reference when it still points at this screen's player. Example:
        // if a second series screen was opened later, sharedPlayer points at its player and stays
        // set.
        if (sharedPlayer == engine) sharedPlayer = null;
        player = null;

        // Drops Glide's in-memory bitmaps for the poster and background images loaded by this
        // screen.
        Glide.get(this).clearMemory();

        super.onDestroy();
    }

    /**
     * Pairs with onResume: delayed play, the resume dialog, the speed monitor, the Cast listener
     * and the player listener are all stopped or removed here and restored there.
     */
    @Override
    public final void onPause() {
        // Runs before super.onPause.
        GuestPlayback.cancel(this);
        
        super.onPause();

        // Cancela o play atrasado e o dialog de retomada
        delayHandler.removeCallbacks(delayedPlayRunnable);
        cancelResumeDialog();

        // Para o speed monitor
        stopSpeedMonitor();

        // Desregistra Cast Listener
        try {
            CastContext cc = castContext;
            if (cc != null) {
                SessionManager sm = cc.getSessionManager();
                if (sm != null) {
                    // Matches the addSessionManagerListener call in onResume, so the Cast listener
                    // is registered only while the screen is in the foreground.
                    sm.removeSessionManagerListener(castListener, CastSession.class);
                }
            }
        } catch (Exception ignored) {}

        // Remove o listener do player desta activity
        // (será readicionado no onResume)
        if (playerListener != null && player != null) {
            player.removeListener(playerListener);
        }

        // Só pausa o player se não estivermos apenas abrindo o PlayerActivity.
        if (!launchingPlayer && player != null) {
            player.setPlayWhenReady(false);
        }
        launchingPlayer = false;

        saveProgress();
    }

    /**
     * On return, the player is rebound to its view and its listener is re-added. Then one of three
     * paths runs: hand the current stream to a connected Cast session, leave the choice to an open
     * resume dialog, or restart local playback based on saved progress.
     */
    @Override
    public final void onResume() {
        super.onResume();
        launchingPlayer = false; // Reseta a flag ao retornar para a tela

        // Registra Cast Listener
        try {
            CastContext cc = castContext;
            if (cc != null) {
                SessionManager sm = cc.getSessionManager();
                if (sm != null) {
                    sm.addSessionManagerListener(castListener, CastSession.class);
                }
            }
        } catch (Exception ignored) {}

        // Garante que o player ainda está vinculado a este PlayerView
        // (pode ter sido desvinculado enquanto estávamos em outra activity)
        if (player != null && !Objects.equals(playerView.getPlayer(), player)) {
            // Rebinds only when the view holds a different player or none, which avoids resetting
            // a view that is already bound correctly.
            playerView.setPlayer(player);
        }

        // Readiciona o listener do player (pode ter sido removido no onPause)
        if (playerListener != null && player != null) {
            player.removeListener(playerListener); // evita duplicação
            player.addListener(playerListener);
        }

        // Verifica se deve enviar para o Chromecast
        CastSession castSession = null;
        if (castContext != null) {
            SessionManager sessionManager = castContext.getSessionManager();
            if (sessionManager != null) castSession = sessionManager.getCurrentCastSession();
        }
        
        // With a connected Cast session, local playback is paused and the current stream is sent
        // with position 0, which makes loadCastMedia use the local player's position instead.
        if (castSession != null && castSession.isConnected()) {
            if (player != null) player.setPlayWhenReady(false);
            if (streamUrl.length() > 0) {
                Episode ep = findEpisodeById(episodeId);
                String title = tvTitle.getText().toString();
                String episodeLabel = "";
                if (episodeId.length() > 0 && ep != null) {
                    String seasonKey = findSeasonForEpisode(episodeId);
                    int seasonNum = parseSeasonNumber(seasonKey != null ? seasonKey : "");
                    Integer epNum = ep.getEpisodeNum();
                    if (seasonNum > 0 && epNum != null) episodeLabel = "T" + seasonNum + " · E" + epNum;
                    else if (epNum != null) episodeLabel = epNum.toString();
                }
                // Example: title "Show", season key "Temp. 2" and episode 5 give "Show (T2 · E5)".
                // Without a season number the label is just "5".
                if (episodeLabel.length() > 0) title += " (" + episodeLabel + ")";
                loadCastMedia(castSession, streamUrl, title, seriesCover, 0L);
            }
            return;
        }

        if (resumeDialog != null && resumeDialog.isShowing()) {
            // Com o dialog aberto, a escolha do usuário decide a reprodução
            return;
        }

        // Retoma o buffer do player para a tela local
        String key = "series_" + seriesId + "_" + StringsKt.trim(episodeId).toString();
        // The key is built from the series id and the trimmed episode id. Example: seriesId 12 and
        // episodeId " 345 " read "series_12_345", defaulting to 0.
        long saved = getSharedPreferences("playback_progress_v1", MODE_PRIVATE).getLong(key, 0L);
        
        // Under 3000 ms saved, playback always resumes. At 3000 ms or more, it resumes only if
        // autoPlayOnResume is set; otherwise the player stays paused.
        if (saved < 3000L) {
            if (player != null) player.setPlayWhenReady(true);
        } else if (autoPlayOnResume) {
            if (player != null) player.setPlayWhenReady(true);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a selected episode is saved. onCreate reads it back into restoredEpisodeId.
        if (episodeId.length() > 0) {
            outState.putString("sess_episode_id", episodeId);
        }
    }

    /**
     * Saves progress here too, so a stop that is not followed by destroy still records the
     * position.
     */
    @Override
    public final void onStop() {
        saveProgress();
        super.onStop();
    }

    /**
     * Each listed trim level, from running-moderate up to complete, is forwarded to Glide so it
     * can shrink its memory cache.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
                || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE
                || level == ComponentCallbacks2.TRIM_MEMORY_MODERATE
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE
                || level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
                || level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            Glide.get(this).trimMemory(level);
        }
    }

    // ---------------- data loading ----------------

    public final void loadSeriesCategories() {
        // If categories are already cached in AppState, onSuccess runs synchronously with them and
        // no request is made. Otherwise the categories are fetched and the result is passed to the
        // same listener.
        String dns = serverDns;
        String user = username;
        String pass = password;

        SeriesEventListener onSuccess = new SeriesEventListener(this, 0);

        // Se já temos as categorias, apenas processa
        if (!AppState.categories.isEmpty()) {
            onSuccess.onResult(AppState.categories);
            return;
        }
        ((ApiRepository) apiProvider.owner).serviceFor(dns)
                .getSeriesCategories(user, pass, "get_series_categories")
                .enqueue(new ResultCallback(onSuccess, 29));
    }


    /**
     * Loads the same poster twice: a 480x270 copy into the player placeholder and a 320x180 copy
     * into the background, both with Glide's automatic disk cache policy.
     */
    public final void populateHeader(String name, String poster) {
        tvTitle.setText(name);

        RequestBuilder<Drawable> posterOptions = Glide.with(this)
                .load(poster).override(480, 270).transform();
        DiskCacheStrategy cachePolicy = DiskCacheStrategy.AUTOMATIC;
        RequestBuilder<Drawable> posterRequest = posterOptions.diskCacheStrategy(cachePolicy);
        posterRequest.into(ivPlaceholder);
        RequestBuilder<Drawable> bgRequest = Glide.with(this)
                .load(poster).override(320, 180).transform().diskCacheStrategy(cachePolicy);
        bgRequest.into(ivBg);

        ivPlaceholder.setVisibility(View.VISIBLE);
        ivPlayIcon.setVisibility(View.VISIBLE);

        // PROTEÇÃO ADULTA (Case-Insensitive)
        String catName = "";
        // Takes the name of the first category whose id equals categoryId (null ids compare equal
        // through Objects.equals). A null name leaves catName empty.
        for (Category c : AppState.categories) {
            if (Objects.equals(c.getCategoryId(), categoryId)) {
                if (c.getCategoryName() != null) catName = c.getCategoryName();
                break;
            }
        }
        // The series counts as adult if any signal holds: the category id rule, a true IS_KIDS
        // extra, the category name rule, or any adult keyword found in the series name ignoring
        // case. The keyword loop runs only when the first three are all false.
        boolean isAdult = isAdultCategory(categoryId != null ? categoryId : "")
                || getIntent().getBooleanExtra("IS_KIDS", false)
                || CategoryRules.isAdult(catName);
        if (!isAdult) {
            for (String adult : CategoryRules.adultKeywords) {
                if (StringsKt.contains(name, adult, true)) {
                    isAdult = true;
                    break;
                }
            }
        }
        
        isAdultSeries = isAdult;
        // Loading categories is triggered at the end of populateHeader, after isAdultSeries is
        // set.
        loadSeriesCategories();
    }

    /**
     * Out-of-range indexes are clamped instead of rejected. Example: with 5 season keys, index 9
     * becomes 4 and -1 becomes 0. A new season adapter is built on every call, and the chosen
     * season's episodes are then loaded.
     */
    public final void selectSeason(int index) {
        if (seasonKeys.isEmpty()) return;
        int maxIndex = CollectionsKt.getLastIndex(seasonKeys);
        index = RangesKt.coerceIn(index, 0, maxIndex);

        rvSeasons.setAdapter(new SeasonAdapter(this, seasonKeys, index,
                new SeriesEventListener(this, 1)));

        String key = seasonKeys.get(index);
        loadEpisodes(key);
    }

    /**
     * A season key missing from the map produces an empty episode list, not an error.
     */
    public final void loadEpisodes(String seasonKey) {
        List<Episode> episodes = episodesBySeason.get(seasonKey);
        if (episodes == null) episodes = CollectionsKt.emptyList();
        rvEpisodes.setAdapter(new EpisodeAdapter(
                this,
                seasonKey,
                episodes,
                new SeriesEventListener(this, 2)));
    }

    /** Ordena a lista de episódios pelas chaves de ordenação dos episódios. */
    public static final List sortEpisodes(List list) {
        // Sorts by the first key, and equal first keys are ordered by the second. sortedWith
        // returns a new list, leaves the input unchanged and keeps the original order of exact
        // ties.
        Function1[] keys = {new EpisodeSortKey(14), new EpisodeSortKey(15)};
        return CollectionsKt.sortedWith(list, ComparisonsKt.compareBy(keys));
    }

    /** Envia o episódio atual para a sessão do Cast. */
    public static final void castCurrentEpisode(SeriesDetailsActivity activity, CastSession session) {
        // Does nothing without a current stream. Position 0 is passed, so loadCastMedia takes the
        // local player's position.
        if (activity.streamUrl.length() > 0) {
            Episode ep = activity.findEpisodeById(activity.episodeId);
            String episodeLabel = "";
            if (activity.episodeId.length() > 0 && ep != null) {
                String seasonKey = activity.findSeasonForEpisode(activity.episodeId);
                int seasonNum = parseSeasonNumber(seasonKey != null ? seasonKey : "");
                Integer epNum = ep.getEpisodeNum();
                if (seasonNum > 0 && epNum != null) episodeLabel = "T" + seasonNum + " · E" + epNum;
                else if (epNum != null) episodeLabel = epNum.toString();
            }
            String title = episodeLabel.length() > 0
                    ? activity.tvTitle.getText() + " (" + episodeLabel + ")"
                    : activity.tvTitle.getText().toString();
            activity.loadCastMedia(session, activity.streamUrl, title, activity.seriesCover, 0L);
        }
    }

    // ---------------- PLAYER ÚNICO (DELAY DE 2s + TELA CHEIA NATIVA) ----------------

    // rbPlayEpisode recebe o episódio direto (sem depender só do ID)
    public final void rbPlayEpisode(Episode ep) {
        // A null episode id becomes "". The stream URL comes from GuestPlayback, and the retry
        // count and error text reset for each new episode.
        String id = ep.getId();
        if (id == null) id = "";
        episodeId = id;
        streamUrl = GuestPlayback.episodeUrl(this, ep);
        retryCount = 0;
        tvPlayerError.setVisibility(View.GONE);

        // Called after episodeId and streamUrl are updated, because the next-button check reads
        // both.
        updateNextButton();

        // Bloqueio admin
        BlockStatus.whenUnblocked(this, new DismissAction(this, 9, ep));
        TextView tvBlocked = findViewById(R.id.tv_player_blocked_message);
        // When blocked, the player stops and every playback indicator is hidden. The episode list
        // is refreshed, and the method returns before any media is loaded.
        if (BlockStatus.isBlocked(this)) {
            if (player != null) player.stop();
            if (tvBlocked != null) {
                tvBlocked.setText(BlockStatus.getBlockMessage(this));
                tvBlocked.setVisibility(View.VISIBLE);
            }
            layoutLoading.setVisibility(View.GONE);
            ivPlaceholder.setVisibility(View.GONE);
            ivPlayIcon.setVisibility(View.GONE);
            stopSpeedMonitor();
            RecyclerView.Adapter<?> adapterToUpdate = rvEpisodes.getAdapter();
            if (adapterToUpdate != null) adapterToUpdate.notifyDataSetChanged();
            return;
        }
        if (tvBlocked != null) tvBlocked.setVisibility(View.GONE);

        // Para player atual
        if (player != null) player.stop();
        if (player != null) player.clearMediaItems();
        String episodeTitle = ep.getTitle();
        String displayTitle;
        // A blank title falls back to a label. Example: season key "Temp. 2" and episode 5 give
        // "Temp. 2 · Ep. 5", only an episode number gives "5", and neither gives "Episódio".
        if (episodeTitle != null && !StringsKt.isBlank(episodeTitle)) {
            displayTitle = ep.getTitle();
        } else {
            String seasonKey = findSeasonForEpisode(ep.getId() != null ? ep.getId() : "");
            int seasonNum = parseSeasonNumber(seasonKey != null ? seasonKey : "");
            Integer epNum = ep.getEpisodeNum();
            if (seasonNum > 0 && epNum != null) displayTitle = "Temp. " + seasonNum + " · Ep. " + epNum;
            else if (epNum != null) displayTitle = epNum.toString();
            else displayTitle = "Episódio";
        }
        tvTitle.setText(displayTitle);

        // Atualiza URL
        MediaItem mediaItem = MediaItem.fromUri(streamUrl);
        // The player is prepared now but kept paused. The delayed play, the resume dialog or the
        // Cast path decides when playback starts.
        if (player != null) player.setMediaItem(mediaItem);
        if (player != null) player.prepare();

        // Mostra placeholder e loading enquanto o stream carrega; o play vem após o atraso ou a
        // escolha de retomada
        if (player != null) player.setPlayWhenReady(false);
        ivPlaceholder.setVisibility(View.VISIBLE);
        ivPlayIcon.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
        // The speed monitor runs while the loading layout is shown.
        startSpeedMonitor();

        // Título para o Cast
        String currentSeriesName = getIntent().getStringExtra("SERIES_NAME");
        // Without a SERIES_NAME extra, the Cast title falls back to the text just put in tvTitle,
        // which is the episode's display title.
        if (currentSeriesName == null) currentSeriesName = tvTitle.getText().toString();
        
        String epTitleLabel = "";
        if (episodeId.length() > 0) {
            String seasonKey = findSeasonForEpisode(ep.getId() != null ? ep.getId() : "");
            int seasonNum = parseSeasonNumber(seasonKey != null ? seasonKey : "");
            Integer epNum = ep.getEpisodeNum();
            if (seasonNum > 0 && epNum != null) epTitleLabel = "T" + seasonNum + " · E" + epNum;
            else if (epNum != null) epTitleLabel = epNum.toString();
        }
        String fullTitle = epTitleLabel.length() > 0 ? currentSeriesName + " (" + epTitleLabel + ")" : currentSeriesName;

        CastSession castSession = null;
        if (castContext != null) {
            SessionManager sessionManager = castContext.getSessionManager();
            if (sessionManager != null) castSession = sessionManager.getCurrentCastSession();
        }
        
        String progressKey = PlaybackProgressStore.key(seriesId, episodeId);
        long savedPos = getSharedPreferences("playback_progress_v1", MODE_PRIVATE).getLong(progressKey, 0L);

        // With a connected Cast session, the resume prompt is skipped and the saved position goes
        // straight to the receiver. If savedPos is 0, loadCastMedia uses the local player's
        // position.
        if (castSession != null && castSession.isConnected()) {
            cancelResumeDialog();
            loadCastMedia(castSession, streamUrl, fullTitle, seriesCover, savedPos);
            return;
        }

        // COMPORTAMENTO DE RETOMADA:
        // Com progresso salvo >= 3s, exibe o modal de retomada;
        // senão agenda o play após o atraso.
        if (savedPos >= 3000) {
            showResumeDialog(savedPos);
        } else {
            cancelResumeDialog();
            delayHandler.removeCallbacks(delayedPlayRunnable);
            // Removing before posting keeps a single delayed play pending when episodes are picked
            // in quick succession.
            delayHandler.postDelayed(delayedPlayRunnable, DELAY_PLAY_MS);
        }
    }

    /**
     * Builds movie metadata with the title and, when imgUrl is non-empty, a single image. It then
     * loads the media on the receiver with autoplay at rate 1.0.
     */
    public final void loadCastMedia(CastSession session, String url, String title, String imgUrl, long pos) {
        MediaMetadata meta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        meta.putString(MediaMetadata.KEY_TITLE, title);
        if (imgUrl != null && imgUrl.length() != 0) {
            meta.addImage(new WebImage(Uri.parse(imgUrl), 0, 0));
        }

        // The content type is fixed to "video/mp4" and the duration is -1 (unknown) for every
        // stream.
        MediaInfo info = new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/mp4").setMetadata(meta)
                .setStreamDuration(MediaInfo.UNKNOWN_DURATION).build();

        // A positive pos wins. Otherwise the local player's position is used, or 0 without a
        // player. Example: pos 0 with the local player at 61000 ms starts the receiver at 61000
        // ms.
        long finalPos = pos > 0 ? pos : (player != null ? player.getCurrentPosition() : 0L);
        RemoteMediaClient client = session.getRemoteMediaClient();
        if (client != null) {
            client.load(new MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(Boolean.TRUE)
                    .setCurrentTime(finalPos).setPlaybackRate(1.0).build());
        }

        // Local playback is paused even when there is no remote client.
        if (player != null) player.setPlayWhenReady(false);
    }

    /**
     * Only one prompt exists at a time: an older dialog and countdown are dismissed and cancelled
     * before the new one is built.
     */
    public final void showResumeDialog(long position) {
        if (resumeDialog != null) resumeDialog.dismiss();
        if (resumeCountdown != null) resumeCountdown.cancel();

        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_resume, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                .setView(view);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        resumeDialog = dialog;
        TextView tvTime = view.findViewById(R.id.tv_resume_time);
        TextView tvCounter = view.findViewById(R.id.tv_resume_counter);
        View btnStartOver = view.findViewById(R.id.btn_resume_start_over);
        View btnContinue = view.findViewById(R.id.btn_resume_continue);

        // Shows hours only when non-zero. Example: 3725000 ms is 3725 s, giving 1 h 2 min 5 s,
        // shown as "01:02:05". 125000 ms gives "02:05".
        long totalSec = position / 1000;
        long h = totalSec / 3600;
        long m = (totalSec % 3600) / 60;
        long s = totalSec % 60;
        String timeText = h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
        tvTime.setText("Começar a partir de : " + timeText);

        // The countdown timer receives the same continue action that the Continue button runs.
        ResumeContinueAction continueAction = new ResumeContinueAction(this, dialog, position, 2);
        DismissAction startOverAction = new DismissAction(this, 8, dialog);

        // Iniciar contagem regressiva visual
        resumeCountdown = new ResumeCountdownTimer(tvCounter, dialog, continueAction, 1);
        resumeCountdown.start();

        btnStartOver.setOnClickListener(new ClickAction(startOverAction, 14));
        btnContinue.setOnClickListener(new ClickAction(continueAction, 15));
        
        // The dialog is cancelable, and a cancel goes through ResumeCancelListener, which is given
        // the start-over action.
        dialog.setOnCancelListener(new ResumeCancelListener(this, startOverAction, 1));

        dialog.show();
        Window win = dialog.getWindow();
        // The MATCH_PARENT width and WRAP_CONTENT height are set after show() so
        // the window exists.
        if (win != null) win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focuses Continue so a directional key press lands on it by default.
        btnContinue.requestFocus();
    }

    /**
     * Dismisses without clearing the fields. onResume checks isShowing, so a dismissed dialog no
     * longer blocks playback there.
     */
    public final void cancelResumeDialog() {
        if (resumeCountdown != null) {
            resumeCountdown.cancel();
        }
        if (resumeDialog != null) {
            resumeDialog.dismiss();
        }
    }

    /** Monta a lista linear com TODOS os episódios (todas as seasons). */
    public final List<Episode> getAllEpisodes() {
        // Concatenates the seasons in getSeasonKeys order, so the list's order decides what counts
        // as the next episode. Returns a new list each call.
        if (episodesBySeason.isEmpty()) return CollectionsKt.emptyList();
        List<Episode> all = new ArrayList<>();
        for (String key : getSeasonKeys()) {
            List<Episode> eps = episodesBySeason.get(key);
            if (eps == null) eps = CollectionsKt.emptyList();
            CollectionsKt.addAll(all, eps);
        }
        return all;
    }

    // ---------------- helpers ----------------

    /** Localiza o episódio pelo ID em todas as seasons. Retorna null se não encontrar. */
    public final Episode findEpisodeById(String episodeId) {
        // Blank ids return null. Seasons are searched in sorted order, so if an id appears in
        // several seasons the first sorted season's episode wins.
        if (StringsKt.isBlank(episodeId)) return null;
        for (String key : getSeasonKeys()) {
            List<Episode> eps = episodesBySeason.get(key);
            if (eps == null) continue;
            for (Episode ep : eps) {
                if (episodeId.equals(ep.getId())) return ep;
            }
        }
        return null;
    }

    /** Extrai o número da temporada de uma key como "Temp. 2" → 2 */
    public static int parseSeasonNumber(String key) {
        // A key that is entirely a number is returned directly. Otherwise the first run of digits
        // is used, and 0 means none was found. Examples: " 3 " gives 3, "Temp. 2" gives 2, a key
        // with no digits gives 0, and a digit run too long for an Int gives 0.
        key = StringsKt.trim(key).toString();
        Integer numDirect = StringsKt.toIntOrNull(key);
        if (numDirect != null) return numDirect;
        Matcher m = Pattern.compile("\\d+").matcher(key);
        if (m.find(0)) {
            Integer n = StringsKt.toIntOrNull(m.group());
            if (n != null) return n;
        }
        return 0;
    }

    /** Localiza em qual season key o episódio aparece. Retorna null se não encontrar. */
    public final String findSeasonForEpisode(String episodeId) {
        // Same search as findEpisodeById but returns the season key. Blank or unknown ids give
        // null.
        if (StringsKt.isBlank(episodeId)) return null;
        for (String key : getSeasonKeys()) {
            List<Episode> eps = episodesBySeason.get(key);
            if (eps == null) continue;
            for (Episode ep : eps) {
                if (episodeId.equals(ep.getId())) return key;
            }
        }
        return null;
    }

    /**
     * The button shows only when a stream and an episode are set and the episode is found
     * somewhere before the last position. Example: with 10 episodes, index 9 hides it and index 3
     * shows it.
     */
    public final void updateNextButton() {
        View btnNext = findViewById(R.id.btn_next_episode);
        if (streamUrl.length() == 0 || episodeId.isEmpty()) {
            btnNext.setVisibility(View.GONE);
            return;
        }
        List<Episode> list = getAllEpisodes();
        int idx = -1;
        for (int i = 0; i < list.size(); i++) {
            Episode ep = list.get(i);
            if (Objects.equals(ep.getId(), episodeId)) { idx = i; break; }
        }
        btnNext.setVisibility((idx >= 0 && idx < list.size() - 1) ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the platform's on and off star drawables as the left icon, then lets FavoritesUi sync
     * its own state.
     */
    public final void updateFavoriteButton() {
        btnFavorite.setCompoundDrawablesWithIntrinsicBounds(
                isFavorite ? android.R.drawable.btn_star_big_on
                        : android.R.drawable.btn_star_big_off,
                0, 0, 0);
        FavoritesUi.sync(this);
    }


    /**
     * Called from onPause, onStop and onDestroy. The duration is passed exactly as the player
     * reports it.
     */
    public final void saveProgress() {
        // Nothing is stored without a positive series id, a selected episode and a player.
        if (seriesId <= 0 || episodeId.isEmpty() || player == null) return;
        String key = PlaybackProgressStore.key(seriesId, episodeId);
        PlaybackProgressStore.save(
                this,
                key,
                player.getCurrentPosition(),
                player.getDuration());
    }

    // ---------------- Monitor de velocidade ----------------

    public final void startSpeedMonitor() {
        // The received-bytes baseline falls back to the device-wide counter when the per-app
        // counter returns -1. The first measurement is scheduled one second after the baseline.
        if (speedMonitorRunning) return;
        speedMonitorRunning = true;
        int uid = android.os.Process.myUid();
        startRxBytes = TrafficStats.getUidRxBytes(uid);
        if (startRxBytes == -1) startRxBytes = TrafficStats.getTotalRxBytes();
        startTimeMillis = System.currentTimeMillis();
        mainHandler.removeCallbacks(speedRunnable);
        mainHandler.postDelayed(speedRunnable, 1000);
    }

    /**
     * Safe to call repeatedly: it clears the flag and removes any pending measurement.
     */
    public final void stopSpeedMonitor() {
        speedMonitorRunning = false;
        mainHandler.removeCallbacks(speedRunnable);
    }

    /** Chaves das temporadas ordenadas pelo comparador de temporadas. */
    public final List<String> getSeasonKeys() {
        // Builds a new sorted list from the map's keys on every call, using the activity-bound
        // season comparator.
        return CollectionsKt.sortedWith(episodesBySeason.keySet(), new SeasonKeyComparator(this));
    }

    // ---------------- Player navigation ----------------

    public final void openPlayer() {
        // Returns before setting launchingPlayer when GuestPlayback rejects the current item, so
        // the next pause still pauses the player.
        if (!GuestPlayback.allowCurrent(this)) return;

        launchingPlayer = true; // Marca que estamos abrindo o player para não pausar no onPause

        int currentSeriesId = seriesId;
        String currentEpisodeId = episodeId;
        // Uses the same key format that onResume reads. Example: series 12 and episode " 345 "
        // read "series_12_345".
        String compositeKey = currentSeriesId + "_" + StringsKt.trim(currentEpisodeId).toString();
        String savedKey = "series_" + compositeKey;

        SharedPreferences prefs =
                getSharedPreferences("playback_progress_v1", MODE_PRIVATE);
        long savedPos = prefs.getLong(savedKey, 0L);
        long activePos = (player != null) ? player.getCurrentPosition() : 0L;
        // A live position under 3 s gives way to saved progress of 3 s or more. Example: player at
        // 1200 ms and saved 45000 ms start the player at 45000 ms.
        if (activePos < 3000 && savedPos >= 3000) {
            activePos = savedPos;
        }

        List<Episode> all = getAllEpisodes();
        List<SeriesEpisodeRef> refs = new ArrayList<>();
        for (Episode e : all) {
            String epId = e.getId();
            // Episodes without a usable id are skipped. A null or blank container extension
            // becomes "mp4".
            if (epId == null || StringsKt.isBlank(epId)) continue;
            String ext = e.getContainerExtension();
            if (ext == null) { ext = "mp4"; }
            else { ext = StringsKt.trim(ext).toString(); if (ext.length() == 0) ext = "mp4"; }
            refs.add(new SeriesEpisodeRef(epId, ext));
        }
        // The whole ordered episode list is serialized with Gson as id and extension pairs and
        // passed to the player screen.
        String episodesJson = new com.google.gson.Gson().toJson(refs);
        
        String playerTitle = tvTitle.getText().toString();
        String epTitleLabel = "";
        if (episodeId.length() > 0) {
            Episode ep = findEpisodeById(episodeId);
            String seasonKey = findSeasonForEpisode(episodeId);
            int seasonNum = parseSeasonNumber(seasonKey != null ? seasonKey : "");
            Integer epNum = (ep != null) ? ep.getEpisodeNum() : null;
            if (seasonNum > 0 && epNum != null) epTitleLabel = "T" + seasonNum + " · E" + epNum;
            else if (epNum != null) epTitleLabel = epNum.toString();
        }
        String fullTitle = epTitleLabel.length() > 0 ? playerTitle + " (" + epTitleLabel + ")" : playerTitle;

        Intent i = new Intent(this, PlayerActivity.class);
        i.putExtra("VIDEO_URL", streamUrl);
        i.putExtra("START_POSITION", activePos);
        i.putExtra("SERIES_ID", seriesId);
        i.putExtra("EPISODE_ID", episodeId);
        i.putExtra("SERIES_EPISODES_JSON", episodesJson);
        i.putExtra("STREAM_TITLE", fullTitle);
        i.putExtra("STREAM_ICON", seriesCover);

        // The current stream, start position, ids, episode list, title and cover all travel as
        // extras to PlayerActivity.
        startActivity(i);
    }

    /**
     * Episode selection goes through GuestPlayback.
     */
    public final void selectEpisode(Episode episode) {
        GuestPlayback.episode(this, episode);
    }

}
