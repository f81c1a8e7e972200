/*
 * Runs the main TV screen. It has a live channel list with a category panel and an embedded
 * player, plus movie, series, anime, kids, highlights, explore and retro grids, switched by the
 * top tabs. onCreate binds views and listeners and reads the saved credentials, sending the user
 * to LoginActivity if any is blank. It then starts live playback and either builds the channel
 * list from AppState or launches a loader coroutine. Banner rotations are runnables on
 * mainHandler: the start methods and onResume post them, while hideAllGrids and onPause cancel
 * them. The player, the current stream and a weak reference to this activity are static, so they
 * outlive one instance until onDestroy clears them.
 */
package com.lanvefen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvotra.security.IntegrityChecker;
import com.talvotra.series.apiteste.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import okhttp3.OkHttpClient;

import app.internal.AnimeClickListener;
import app.internal.ApiRepository;
import app.internal.AppState;
import app.internal.BlockStatus;
import app.internal.CallbackAdapter;
import app.internal.CategoryAdapter;
import app.internal.CategoryRules;
import app.internal.ChannelAdapter;
import app.internal.ChannelCallback;
import app.internal.ChannelScrollListener;
import app.internal.ContentType;
import app.internal.DelayedRunnable;
import app.internal.DeviceIdentifier;
import app.internal.DialogDismissListener;
import app.internal.DismissAction;
import app.internal.EpgCache;
import app.internal.ExitConfirmListener;
import app.internal.FavoritesHelper;
import app.internal.FilterFocusListener;
import app.internal.FocusTracker;
import app.internal.GroupedStreamRunnable;
import app.internal.HistoryStore;
import app.internal.IndexHolder;
import app.internal.ItemOrder;
import app.internal.LoaderCoroutine;
import app.internal.MainCallback;
import app.internal.MainRunnable;
import app.internal.MenuClickListener;
import app.internal.NoopClickListener;
import app.internal.PinConfirmListener;
import app.internal.PinTextWatcher;
import app.internal.PlayChannelAction;
import app.internal.PlaybackKeys;
import app.internal.PlaybackListener;
import app.internal.PlaybackRunnable;
import app.internal.PrefsCallback;
import app.internal.VpnController;
import app.internal.ProgramGuideCallback;
import app.internal.ResultCallback;
import app.internal.RetroAdapter;
import app.internal.ScrollRunnable;
import app.internal.SeriesClickListener;
import app.internal.ServiceLocator;
import app.internal.SimpleCallback;
import app.internal.TabClickListener;
import app.internal.TabFocusListener;
import app.internal.TabLoaderCoroutine;
import app.internal.VodClickListener;

// Activity principal do UniTV com reprodução, filtros e galeria
public final class MainActivity extends AppCompatActivity {

    /**
     * Shared player. startLivePlayback builds it only while this field is null, and onDestroy
     * releases it and sets it back to null. Because the field is static, a second instance created
     * before that point reuses the same player.
     */
    public static volatile ExoPlayer player;

    /**
     * Channel most recently accepted by playChannel. It is assigned before the URL is built, so
     * the row refresh, onResume and playCurrentGroup all see the new channel. startLivePlayback
     * compares it with the loaded URL to decide whether a restart is needed.
     */
    public static volatile LiveStream currentStream;

    /**
     * Set in onCreate. onDestroy clears it only while it still points at this instance, so an
     * older activity being destroyed cannot wipe the reference held by a newer one.
     */
    public static volatile WeakReference<MainActivity> instanceRef;

    /**
     * Credentials from XTREAM_PREFS. All three must be non-empty or onCreate hands over to
     * LoginActivity. They are concatenated into every live URL in playChannel and passed to getEpg
     * in loadProgramGuide.
     */
    public String dns = "";

    public String username = "";

    public String password = "";

    /**
     * While true, startLivePlayback and showMainGrid leave focus where it is instead of moving it
     * to the channel list or to card1.
     */
    public boolean isFocusLocked;

    /**
     * Set by openTvPlayer so that the next onPause leaves the player running. onPause resets it to
     * false every time, so it covers exactly one pause.
     */
    public boolean keepPlayingOnPause;

    /**
     * Kept after it is added to the player so that onDestroy can remove this exact listener before
     * releasing the shared player.
     */
    public PlaybackListener playerListener;

    /**
     * Read in onNewIntent: when true, an adult channel is played at once instead of opening a
     * second PIN dialog on top.
     */
    public boolean isDialogShowing;

    /**
     * Created in onCreate with the iv_vpn icon id. updateState runs on create and again on every
     * resume.
     */
    public VpnController vpnController;

    /**
     * The channel list and the category panel occupy the same slot. setChannelPanelVisible shows
     * one and sets the other to GONE, and dispatchKeyEvent reads their visibility to decide what
     * left, right and back do.
     */
    public RecyclerView rvChannels;
    public RecyclerView rvCategories;

    public TextView tvSelectedCategory;
    public TextView tvChannelNameEpg;
    public ImageView ivBanner;
    public TextView tvBannerTitle;
    public ImageView ivCinema1, ivCinema2;
    public TextView tvCinema1Title, tvCinema2Title;
    public LinearLayout bannerDots, seriesBannerDots;

    public ImageView ivSeriesBanner;
    public TextView tvSeriesBannerTitle;

    public ImageView ivSeriesNovelas;
    public TextView tvSeriesNovelasTitle;
    public ImageView ivSeriesGloboplay;
    public TextView tvSeriesGloboplayTitle;

    /**
     * Retro tab views. loadRetroTab shows only pbRetroLoading while the request runs;
     * filterRetroGames then shows the grid and, when the filtered list is empty, tvRetroEmpty as
     * well.
     */
    public View retroGrid;
    public RecyclerView rvRetroGames;
    public View pbRetroLoading;
    public TextView tvRetroEmpty;
    public TextView btnRetroFilterAll;
    public TextView btnRetroFilterSnes;
    public TextView btnRetroFilterPs1;
    public TextView btnRetroFilterNeogeo;
    public TextView btnRetroConfigControls;

    public RetroAdapter retroAdapter;
    /**
     * Full retro game list plus the active filter key ("all", "snes", "ps1" or "neogeo").
     * filterRetroGames derives what the adapter shows from these two and never modifies retroGames
     * itself.
     */
    public List retroGames = Collections.EMPTY_LIST;
    public String retroFilter = "all";

    public ImageView ivAnime1, ivAnime2, ivAnime3, ivAnime4;
    public TextView tvAnime1Title, tvAnime2Title, tvAnime3Title, tvAnime4Title, tvAnime5Title;
    public ImageView ivAnimeBanner;
    public TextView tvAnimeBannerTitle;

    public PlayerView playerView;

    public LinearLayout categoryContainer;
    public LinearLayout mainGrid;
    public View moviesGrid, seriesGrid, animeGrid, kidsGrid;
    public ConstraintLayout tvLayout;

    /**
     * Series banner state. startSeriesBanners copies seriesBannerSource into this list, resets the
     * index to 0 and schedules seriesRotateTask. onResume reschedules the task only while this
     * list is non-empty.
     */
    public List seriesBannerList = Collections.EMPTY_LIST;
    public int seriesBannerIndex;
    /**
     * Each rotation task is a single final instance because Handler.removeCallbacks matches by
     * identity. hideAllGrids, onPause and the start methods can cancel a pending run only because
     * the same object is always the one posted. The int selects which job the shared MainRunnable
     * type performs.
     */
    public final MainRunnable seriesRotateTask = new MainRunnable(this, 3);

    /**
     * Movies read by bindTopMoviePosters. Only the first three reach cards; later items are
     * iterated but ignored.
     */
    public List movieStreamList = Collections.EMPTY_LIST;

    /**
     * Fallbacks used by startSeriesBanners when novelasItems or globoplayItems is empty. If a
     * fallback is null too, that card is left untouched.
     */
    public SeriesStream novelaStream;
    public SeriesStream globoplayStream;

    /**
     * Bound to card_cinema1 and card_cinema2 by startMovieBanner only when non-null. These cards
     * are bound whether or not the movie banner list has items.
     */
    public VodStream cinemaStream1;

    public VodStream cinemaStream2;

    /**
     * Volatile flags that resetAndLoadTab sets to false in one block before it relaunches the
     * selected tab's loader.
     */
    public volatile boolean isMoviesRotating;
    public volatile boolean isSeriesRotating;
    public volatile boolean isAnimeRotating;
    public volatile boolean isHighlightsRotating;
    public volatile boolean isKidsRotating;
    public volatile boolean isAnimeBannerRotating;

    /**
     * startMovieBanner copies movieBannerSource into this list and restarts at index 0. onResume
     * reschedules movieRotateTask only while the movies tab is selected and this list is
     * non-empty.
     */
    public List movieBannerList = Collections.EMPTY_LIST;
    public int movieBannerIndex;
    public final MainRunnable movieRotateTask = new MainRunnable(this, 1);

    /**
     * Source lists filled by LoaderCoroutine. A source becomes the live banner list
     * only when the matching start method runs, so changing a source alone does not change what
     * rotates.
     */
    public List animeBannerSource = Collections.EMPTY_LIST;
    public List movieBannerSource = Collections.EMPTY_LIST;
    public List seriesBannerSource = Collections.EMPTY_LIST;
    public List novelasItems = Collections.EMPTY_LIST;
    public List globoplayItems = Collections.EMPTY_LIST;

    /**
     * Series for the anime cards. startAnimeBanner shuffles a copy, so the order of this list is
     * left unchanged.
     */
    public List animeSeriesList = Collections.EMPTY_LIST;

    /**
     * Anime banner state. startAnimeBanner resets animeBannerIndex to 0 only when animeBannerList has
     * items.
     */
    public List animeBannerList = Collections.EMPTY_LIST;
    public int animeBannerIndex;
    public final MainRunnable animeBannerRunnable = new MainRunnable(this, 0);
    /**
     * Highlights use an 8000 ms delay, both here and in onResume, while the other three rotations
     * use 6000 ms.
     */
    public final MainRunnable highlightsRunnable = new MainRunnable(this, 2);

    /**
     * kidsList feeds bindKidsGrid, which fills at most seven cards. highlightsList feeds
     * startHighlightRotation.
     */
    public List kidsList = Collections.EMPTY_LIST;
    public List highlightsList = Collections.EMPTY_LIST;

    /**
     * Where the highlight rotation continues. startHighlightRotation sets it to 5 when there are
     * more than five items and to 0 otherwise. For example, 12 items give index 5 and 4 items give
     * index 0.
     */
    public int highlightIndex;

    /**
     * playerLoading starts GONE in onCreate; playChannel hides it again when a channel is blocked.
     */
    public View playerLoading;
    public TextView tvLoadingSpeed;

    /**
     * Baseline for the received-byte counter: the byte count and the time it was taken, both set
     * in onCreate before MainRunnable case 5 is first posted.
     */
    public long lastRxBytes;
    public long lastTrafficTime;
    public View notificationBadge;

    /**
     * Hidden by hideTabLoadingOverlay, which also cancels any pending search.
     */
    public View tabLoadingOverlay;
    public TextView tvTabLoadingMessage;

    public boolean isBusy;

    /**
     * Only the latest search waits here. scheduleSearch replaces it on every call, and
     * hideTabLoadingOverlay cancels it and sets it to null.
     */
    public PlaybackRunnable pendingSearch;

    /**
     * Cancelled and cleared at the start of every playChannel that is not blocked, so an older
     * delayed play cannot override the new channel.
     */
    public DelayedRunnable pendingChannelPlay;

    /**
     * Taken from ServiceLocator in the constructor, so it exists before onCreate and is fixed for
     * the life of the activity.
     */
    public final ApiRepository apiService;
    /**
     * Categories shown in the panel. The list always begins with the pseudo ids "-1" (favourites)
     * and "0" (all channels) before the real categories, and filterChannels gives those two ids
     * their own branches.
     */
    public final ArrayList categories = new ArrayList<>();
    /**
     * Full copy of AppState.liveStreams. filterChannels builds each shown list from it, and
     * onNewIntent and loadChannelData look channels up in it by id.
     */
    public final ArrayList allChannels = new ArrayList<>();
    /**
     * "-1" for favourites, "0" for all channels, otherwise a real category id. Kept so that
     * resetAndLoadTab and onResume can reapply the same filter.
     */
    public String selectedCategoryId = "0";
    /**
     * Main-looper handler that carries every posted and delayed task in this class. onDestroy
     * removes all of its callbacks and messages.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Identificador da aba atualmente selecionada
    public int selectedTabId = R.id.tab_live;

    /**
     * apiService is assigned here, before onCreate, so every later call in the activity can use
     * it.
     */
    public MainActivity() {
        apiService = ServiceLocator.get().repository();
    }

    /**
     * Reworks D-pad and WASD navigation on key-down. Up from the top row of a list or from content
     * goes back to the selected tab, and down from the tab row enters that tab's first target. On
     * the live tab, left and right open and close the category panel, and down on the last channel
     * is swallowed. Returning true consumes the key; anything unmatched goes to super.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Throws NullPointerException for a null event before any other work is done.
        keyEvent.getClass();
        // Key-up events skip all custom handling and go straight to super.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = keyEvent.getKeyCode();
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                View contentContainer = findViewById(R.id.content_container);
                View categoryContainer = findViewById(R.id.category_container);
                View topBar = findViewById(R.id.top_bar);
                // Up and W. These rules apply only while focus is inside content_container.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_W) && isDescendant(currentFocus, contentContainer)) {
                    // Becomes true when focus sits below the first row of a list. That row can
                    // then move focus up within the list, so the FocusFinder fallback must not
                    // pull focus out to the tabs.
                    boolean shouldRedirect = false;
                    if (isDescendant(currentFocus, rvChannels)) {
                        View itemView = rvChannels.findContainingItemView(currentFocus);
                        RecyclerView.ViewHolder holder = null;
                        if (itemView != null) {
                            holder = rvChannels.getChildViewHolder(itemView);
                        }
                        // Stays -1 when the focused view is not inside a bound row. Neither branch
                        // then runs, and the FocusFinder check below decides.
                        int layoutPosition = (holder != null) ? holder.getAdapterPosition() : -1;
                        // Position 0 is the top of the single-column channel list, so pressing up
                        // there returns focus to the selected tab.
                        if (layoutPosition == 0) {
                            View selectedTab = findViewById(selectedTabId);
                            if (selectedTab != null) {
                                selectedTab.requestFocus();
                                return true;
                            }
                        } else if (layoutPosition > 0) {
                            shouldRedirect = true;
                        }
                    }
                    if (isDescendant(currentFocus, rvRetroGames)) {
                        View itemView = rvRetroGames.findContainingItemView(currentFocus);
                        RecyclerView.ViewHolder holder = null;
                        if (itemView != null) {
                            holder = rvRetroGames.getChildViewHolder(itemView);
                        }
                        int layoutPosition = (holder != null) ? holder.getAdapterPosition() : -1;
                        // The retro grid has five columns, so positions 0 to 4 form the top row.
                        // From position 7, for example, the key is left to the grid, which moves
                        // up to position 2.
                        if (layoutPosition >= 0 && layoutPosition < 5) {
                            View selectedTab = findViewById(selectedTabId);
                            if (selectedTab != null) {
                                selectedTab.requestFocus();
                                return true;
                            }
                        } else if (layoutPosition >= 5) {
                            shouldRedirect = true;
                        }
                    }
                    // Same top-row rule for the category panel, which is also a single column.
                    if (isDescendant(currentFocus, rvCategories)) {
                        View itemView = rvCategories.findContainingItemView(currentFocus);
                        RecyclerView.ViewHolder holder = null;
                        if (itemView != null) {
                            holder = rvCategories.getChildViewHolder(itemView);
                        }
                        int layoutPosition = (holder != null) ? holder.getAdapterPosition() : -1;
                        if (layoutPosition == 0) {
                            View selectedTab = findViewById(selectedTabId);
                            if (selectedTab != null) {
                                selectedTab.requestFocus();
                                return true;
                            }
                        } else if (layoutPosition > 0) {
                            shouldRedirect = true;
                        }
                    }
                    // No list claimed the key. FocusFinder is asked for the view above. If there is
                    // none, or it lies outside content_container,
                    // focus goes to the selected tab instead of jumping somewhere else.
                    if (!shouldRedirect) {
                        FocusFinder focusFinder = FocusFinder.getInstance();
                        View decorView = getWindow().getDecorView();
                        decorView.getClass();
                        View nextFocus = focusFinder.findNextFocus((ViewGroup) decorView, currentFocus, View.FOCUS_UP);
                        if (nextFocus == null || !isDescendant(nextFocus, contentContainer)) {
                            View selectedTab = findViewById(selectedTabId);
                            if (selectedTab != null) {
                                selectedTab.requestFocus();
                                return true;
                            }
                        }
                    }
                }
                // Down and S.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_S) {
                    // From the tab row, down enters the selected tab's content. On the live tab
                    // the target is whichever of the category panel or channel list is currently
                    // visible.
                    if (isDescendant(currentFocus, categoryContainer)) {
                        int tabId = selectedTabId;
                        View targetView = null;
                        if (tabId == R.id.tab_live) {
                            if (rvCategories.getVisibility() == View.VISIBLE) {
                                targetView = rvCategories;
                            } else {
                                targetView = rvChannels;
                            }
                        } else if (tabId == R.id.tab_movies) {
                            targetView = findViewById(R.id.card_banner);
                        } else if (tabId == R.id.tab_series) {
                            targetView = findViewById(R.id.card_series_banner);
                        } else if (tabId == R.id.tab_kids_container) {
                            targetView = findViewById(R.id.card_kids_main);
                        } else if (tabId == R.id.tab_anime) {
                            targetView = findViewById(R.id.card_anime_banner);
                        } else if (tabId == R.id.tab_highlights) {
                            // The highlights and explore tabs both land on card1, the first card
                            // of the shared poster grid.
                            targetView = findViewById(R.id.card1);
                        } else if (tabId == R.id.tab_explore) {
                            targetView = findViewById(R.id.card1);
                        } else if (tabId == R.id.tab_retro) {
                            targetView = findViewById(R.id.btn_retro_filter_all);
                        }
                        // An unrecognised tab id leaves targetView null, and the key falls through
                        // to the live-tab rules and then to super.
                        if (targetView != null) {
                            targetView.requestFocus();
                            return true;
                        }
                    } else if (isDescendant(currentFocus, topBar)) {
                        View selectedTab = findViewById(selectedTabId);
                        if (selectedTab != null) {
                            selectedTab.requestFocus();
                            return true;
                        }
                    }
                }
            }
            // Live-tab rules. They run even after the navigation block above, provided it did not
            // return.
            if (selectedTabId == R.id.tab_live && tvLayout.getVisibility() == View.VISIBLE) {
                View currentFocus2 = getCurrentFocus();
                if (currentFocus2 != null) {
                    // Left and A open the category panel only when focus is in the channel list and
                    // the panel is hidden.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A) && isDescendant(currentFocus2, rvChannels) && rvCategories.getVisibility() != View.VISIBLE) {
                        setChannelPanelVisible(true);
                        return true;
                    }
                    // Back, right and D each close a visible panel and consume the key, so back
                    // never reaches the exit dialog in onBackPressed while the panel is open.
                    if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_D) && rvCategories.getVisibility() == View.VISIBLE) {
                        setChannelPanelVisible(false);
                        return true;
                    }
                    // Down on the last channel is consumed so that focus cannot leave the list
                    // downward. With 40 items, position 39 stops here while positions 0 to 38
                    // scroll normally.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_S) && isDescendant(currentFocus2, rvChannels)) {
                        LinearLayoutManager linearLayoutManager = null;
                        RecyclerView.LayoutManager layoutManager = rvChannels.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            linearLayoutManager = (LinearLayoutManager) layoutManager;
                        }
                        RecyclerView.Adapter adapter = rvChannels.getAdapter();
                        if (linearLayoutManager != null && adapter != null) {
                            View itemView = rvChannels.findContainingItemView(currentFocus2);
                            RecyclerView.ViewHolder holder = null;
                            if (itemView != null) {
                                holder = rvChannels.getChildViewHolder(itemView);
                            }
                            int adapterPosition = (holder != null) ? holder.getAdapterPosition() : -1;
                            if (adapterPosition == adapter.getItemCount() - 1) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    // Alterna a visibilidade entre o painel de categorias e a lista de canais
    public final void setChannelPanelVisible(boolean isVisible) {
        // Swaps which list occupies the slot. The list being shown gets focus and the other
        // becomes GONE. player_container stops being focusable while the panel is open, so D-pad
        // focus stays in the panel. A DelayedRunnable is then posted to the list being shown, so
        // it runs on a later loop pass, after this visibility change.
        View playerContainer = findViewById(R.id.player_container);
        if (isVisible) {
            rvCategories.setVisibility(View.VISIBLE);
            playerContainer.setFocusable(false);
            rvCategories.requestFocus();
            rvChannels.setVisibility(View.GONE);
            final DelayedRunnable selectTask = new DelayedRunnable(this, 2);
            rvCategories.post(selectTask);
        } else {
            rvChannels.setVisibility(View.VISIBLE);
            playerContainer.setFocusable(true);
            rvChannels.requestFocus();
            rvCategories.setVisibility(View.GONE);
            final DelayedRunnable focusTask = new DelayedRunnable(this, 5);
            rvChannels.post(focusTask);
        }
    }

    // Configura todos os cliques, adapters, listas e views desta tela
    @Override
    public final void onCreate(Bundle bundle) {
        // Captured first because several tasks are posted on it near the end of this method.
        Handler handler = mainHandler;
        super.onCreate(bundle);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Published before the credentials check, so it is set even when the activity finishes
        // right away.
        instanceRef = new WeakReference<>(this);
        View categoryContainerView = findViewById(R.id.category_container);
        // Each getClass call throws NullPointerException if the layout lacks that id. A missing
        // view therefore fails here, not later at first use.
        categoryContainerView.getClass();
        categoryContainer = (LinearLayout) categoryContainerView;
        View mainGridView = findViewById(R.id.main_grid);
        mainGridView.getClass();
        mainGrid = (LinearLayout) mainGridView;
        View moviesGridView = findViewById(R.id.movies_grid);
        moviesGridView.getClass();
        moviesGrid = moviesGridView;
        View seriesGridView = findViewById(R.id.series_grid);
        seriesGridView.getClass();
        seriesGrid = seriesGridView;
        View animeGridView = findViewById(R.id.anime_grid);
        animeGridView.getClass();
        animeGrid = animeGridView;
        View kidsGridView = findViewById(R.id.kids_grid);
        kidsGridView.getClass();
        kidsGrid = kidsGridView;
        View tvLayoutView = findViewById(R.id.tv_layout);
        tvLayoutView.getClass();
        tvLayout = (ConstraintLayout) tvLayoutView;
        View playerLoadingView = findViewById(R.id.player_loading);
        playerLoadingView.getClass();
        playerLoading = playerLoadingView;
        View tvLoadingSpeedView = findViewById(R.id.tv_loading_speed);
        tvLoadingSpeedView.getClass();
        tvLoadingSpeed = (TextView) tvLoadingSpeedView;
        View notificationBadgeView = findViewById(R.id.notification_badge);
        notificationBadgeView.getClass();
        notificationBadge = notificationBadgeView;
        View tabLoadingOverlayView = findViewById(R.id.tab_loading_overlay);
        tabLoadingOverlayView.getClass();
        tabLoadingOverlay = tabLoadingOverlayView;
        View tvTabLoadingMessageView = findViewById(R.id.tv_tab_loading_message);
        tvTabLoadingMessageView.getClass();
        tvTabLoadingMessage = (TextView) tvTabLoadingMessageView;
        View foundPlayerView = findViewById(R.id.player_view);
        foundPlayerView.getClass();
        playerView = (PlayerView) foundPlayerView;
        View rvChannelsView = findViewById(R.id.rv_channels);
        rvChannelsView.getClass();
        rvChannels = (RecyclerView) rvChannelsView;
        View rvCategoriesView = findViewById(R.id.rv_categories);
        rvCategoriesView.getClass();
        rvCategories = (RecyclerView) rvCategoriesView;
        View tvSelectedCategoryView = findViewById(R.id.tv_selected_category);
        tvSelectedCategoryView.getClass();
        tvSelectedCategory = (TextView) tvSelectedCategoryView;
        View tvChannelNameView = findViewById(R.id.tv_channel_name);
        tvChannelNameView.getClass();
        tvChannelNameEpg = (TextView) tvChannelNameView;
        View ivBannerView = findViewById(R.id.iv_banner);
        ivBannerView.getClass();
        ivBanner = (ImageView) ivBannerView;
        View tvBannerTitleView = findViewById(R.id.tv_banner_title);
        tvBannerTitleView.getClass();
        tvBannerTitle = (TextView) tvBannerTitleView;
        View ivCinema1View = findViewById(R.id.iv_cinema1);
        ivCinema1View.getClass();
        ivCinema1 = (ImageView) ivCinema1View;
        View tvCinema1TitleView = findViewById(R.id.tv_cinema1_title);
        tvCinema1TitleView.getClass();
        tvCinema1Title = (TextView) tvCinema1TitleView;
        View ivCinema2View = findViewById(R.id.iv_cinema2);
        ivCinema2View.getClass();
        ivCinema2 = (ImageView) ivCinema2View;
        View tvCinema2TitleView = findViewById(R.id.tv_cinema2_title);
        tvCinema2TitleView.getClass();
        tvCinema2Title = (TextView) tvCinema2TitleView;
        View bannerDotsView = findViewById(R.id.banner_dots);
        bannerDotsView.getClass();
        bannerDots = (LinearLayout) bannerDotsView;
        View seriesBannerDotsView = findViewById(R.id.series_banner_dots);
        seriesBannerDotsView.getClass();
        seriesBannerDots = (LinearLayout) seriesBannerDotsView;
        // MenuClickListener's int selects which action a click runs, so each number here must
        // match a case in that class.
        findViewById(R.id.btn_genre).setOnClickListener(new MenuClickListener(this, 1));
        findViewById(R.id.btn_2026).setOnClickListener(new MenuClickListener(this, 7));
        findViewById(R.id.btn_cinema).setOnClickListener(new MenuClickListener(this, 8));
        findViewById(R.id.btn_all).setOnClickListener(new MenuClickListener(this, 9));
        View ivKidsMainView = findViewById(R.id.iv_kids_main);
        ivKidsMainView.getClass();
        ImageView ivKidsMain = (ImageView) ivKidsMainView;
        View tvKidsMainTitleView = findViewById(R.id.tv_kids_main_title);
        tvKidsMainTitleView.getClass();
        TextView tvKidsMainTitle = (TextView) tvKidsMainTitleView;
        View ivKidsSmall2View = findViewById(R.id.iv_kids_small2);
        ivKidsSmall2View.getClass();
        ImageView ivKidsSmall2 = (ImageView) ivKidsSmall2View;
        View tvKidsSmall2TitleView = findViewById(R.id.tv_kids_small2_title);
        tvKidsSmall2TitleView.getClass();
        TextView tvKidsSmall2Title = (TextView) tvKidsSmall2TitleView;
        View ivKidsSmall3View = findViewById(R.id.iv_kids_small3);
        ivKidsSmall3View.getClass();
        ImageView ivKidsSmall3 = (ImageView) ivKidsSmall3View;
        View tvKidsSmall3TitleView = findViewById(R.id.tv_kids_small3_title);
        tvKidsSmall3TitleView.getClass();
        TextView tvKidsSmall3Title = (TextView) tvKidsSmall3TitleView;
        View ivKidsSmall4View = findViewById(R.id.iv_kids_small4);
        ivKidsSmall4View.getClass();
        ImageView ivKidsSmall4 = (ImageView) ivKidsSmall4View;
        View tvKidsSmall4TitleView = findViewById(R.id.tv_kids_small4_title);
        tvKidsSmall4TitleView.getClass();
        TextView tvKidsSmall4Title = (TextView) tvKidsSmall4TitleView;
        View ivKidsSmall5View = findViewById(R.id.iv_kids_small5);
        ivKidsSmall5View.getClass();
        ImageView ivKidsSmall5 = (ImageView) ivKidsSmall5View;
        View tvKidsSmall5TitleView = findViewById(R.id.tv_kids_small5_title);
        tvKidsSmall5TitleView.getClass();
        TextView tvKidsSmall5Title = (TextView) tvKidsSmall5TitleView;
        View ivKidsRect1View = findViewById(R.id.iv_kids_rect1);
        ivKidsRect1View.getClass();
        ImageView ivKidsRect1 = (ImageView) ivKidsRect1View;
        View tvKidsRect1TitleView = findViewById(R.id.tv_kids_rect1_title);
        tvKidsRect1TitleView.getClass();
        TextView tvKidsRect1Title = (TextView) tvKidsRect1TitleView;
        View ivKidsRect2View = findViewById(R.id.iv_kids_rect2);
        ivKidsRect2View.getClass();
        ImageView ivKidsRect2 = (ImageView) ivKidsRect2View;
        View tvKidsRect2TitleView = findViewById(R.id.tv_kids_rect2_title);
        tvKidsRect2TitleView.getClass();
        TextView tvKidsRect2Title = (TextView) tvKidsRect2TitleView;
        // The kids category card gets its own action, 10. The kids image and title views above are
        // only looked up into locals.
        findViewById(R.id.card_kids_category).setOnClickListener(new MenuClickListener(this, 10));
        View ivSeriesBannerView = findViewById(R.id.iv_series_banner);
        ivSeriesBannerView.getClass();
        ivSeriesBanner = (ImageView) ivSeriesBannerView;
        View tvSeriesBannerTitleView = findViewById(R.id.tv_series_banner_title);
        tvSeriesBannerTitleView.getClass();
        tvSeriesBannerTitle = (TextView) tvSeriesBannerTitleView;
        View ivSeriesNovelasView = findViewById(R.id.iv_series_novelas);
        ivSeriesNovelasView.getClass();
        ivSeriesNovelas = (ImageView) ivSeriesNovelasView;
        View tvSeriesNovelasTitleView = findViewById(R.id.tv_series_novelas_title);
        tvSeriesNovelasTitleView.getClass();
        tvSeriesNovelasTitle = (TextView) tvSeriesNovelasTitleView;
        View ivSeriesGloboplayView = findViewById(R.id.iv_series_globoplay);
        ivSeriesGloboplayView.getClass();
        ivSeriesGloboplay = (ImageView) ivSeriesGloboplayView;
        View tvSeriesGloboplayTitleView = findViewById(R.id.tv_series_globoplay_title);
        tvSeriesGloboplayTitleView.getClass();
        tvSeriesGloboplayTitle = (TextView) tvSeriesGloboplayTitleView;
        findViewById(R.id.btn_series_genre).setOnClickListener(new MenuClickListener(this, 11));
        findViewById(R.id.btn_series_national).setOnClickListener(new MenuClickListener(this, 12));
        findViewById(R.id.btn_series_air).setOnClickListener(new MenuClickListener(this, 13));
        findViewById(R.id.btn_series_top).setOnClickListener(new MenuClickListener(this, 14));
        View ivAnime1View = findViewById(R.id.iv_anime1);
        ivAnime1View.getClass();
        ivAnime1 = (ImageView) ivAnime1View;
        View tvAnime1TitleView = findViewById(R.id.tv_anime1_title);
        tvAnime1TitleView.getClass();
        tvAnime1Title = (TextView) tvAnime1TitleView;
        View ivAnime2View = findViewById(R.id.iv_anime2);
        ivAnime2View.getClass();
        ivAnime2 = (ImageView) ivAnime2View;
        View tvAnime2TitleView = findViewById(R.id.tv_anime2_title);
        tvAnime2TitleView.getClass();
        tvAnime2Title = (TextView) tvAnime2TitleView;
        View ivAnime3View = findViewById(R.id.iv_anime3);
        ivAnime3View.getClass();
        ivAnime3 = (ImageView) ivAnime3View;
        View tvAnime3TitleView = findViewById(R.id.tv_anime3_title);
        tvAnime3TitleView.getClass();
        tvAnime3Title = (TextView) tvAnime3TitleView;
        View ivAnime4View = findViewById(R.id.iv_anime4);
        ivAnime4View.getClass();
        ivAnime4 = (ImageView) ivAnime4View;
        View tvAnime4TitleView = findViewById(R.id.tv_anime4_title);
        tvAnime4TitleView.getClass();
        tvAnime4Title = (TextView) tvAnime4TitleView;
        View ivAnime5View = findViewById(R.id.iv_anime5);
        ivAnime5View.getClass();
        ImageView ivAnime5 = (ImageView) ivAnime5View;
        View tvAnime5TitleView = findViewById(R.id.tv_anime5_title);
        tvAnime5TitleView.getClass();
        tvAnime5Title = (TextView) tvAnime5TitleView;
        View ivAnimeBannerView = findViewById(R.id.iv_anime_banner);
        ivAnimeBannerView.getClass();
        ivAnimeBanner = (ImageView) ivAnimeBannerView;
        View tvAnimeBannerTitleView = findViewById(R.id.tv_anime_banner_title);
        tvAnimeBannerTitleView.getClass();
        tvAnimeBannerTitle = (TextView) tvAnimeBannerTitleView;
        findViewById(R.id.btn_anime_genre).setOnClickListener(new MenuClickListener(this, 15));
        findViewById(R.id.btn_anime_all).setOnClickListener(new MenuClickListener(this, 2));
        findViewById(R.id.btn_anime_dubbed).setOnClickListener(new MenuClickListener(this, 3));
        findViewById(R.id.btn_anime_subbed).setOnClickListener(new MenuClickListener(this, 4));
        // Fixed size lets RecyclerView skip re-measuring itself when adapter content changes.
        rvChannels.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvChannels.setHasFixedSize(true);
        rvChannels.addOnScrollListener(new ChannelScrollListener(this));
        rvCategories.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvCategories.setHasFixedSize(true);
        // The loading view starts hidden.
        playerLoading.setVisibility(View.GONE);
        findViewById(R.id.btn_select_category).setOnClickListener(new MenuClickListener(this, 5));
        findViewById(R.id.player_container).setOnClickListener(new MenuClickListener(this, 6));
        findViewById(R.id.player_container).setFocusable(true);
        findViewById(R.id.player_container).setClickable(true);
        View retroGridView = findViewById(R.id.retro_grid);
        retroGridView.getClass();
        retroGrid = retroGridView;
        View rvRetroGamesView = findViewById(R.id.rv_retro_games);
        rvRetroGamesView.getClass();
        rvRetroGames = (RecyclerView) rvRetroGamesView;
        View pbRetroLoadingView = findViewById(R.id.pb_retro_loading);
        pbRetroLoadingView.getClass();
        pbRetroLoading = pbRetroLoadingView;
        View tvRetroEmptyView = findViewById(R.id.tv_retro_empty);
        tvRetroEmptyView.getClass();
        tvRetroEmpty = (TextView) tvRetroEmptyView;
        View btnRetroFilterAllView = findViewById(R.id.btn_retro_filter_all);
        btnRetroFilterAllView.getClass();
        btnRetroFilterAll = (TextView) btnRetroFilterAllView;
        View btnRetroFilterSnesView = findViewById(R.id.btn_retro_filter_snes);
        btnRetroFilterSnesView.getClass();
        btnRetroFilterSnes = (TextView) btnRetroFilterSnesView;
        View btnRetroFilterPs1View = findViewById(R.id.btn_retro_filter_ps1);
        btnRetroFilterPs1View.getClass();
        btnRetroFilterPs1 = (TextView) btnRetroFilterPs1View;
        View btnRetroFilterNeogeoView = findViewById(R.id.btn_retro_filter_neogeo);
        btnRetroFilterNeogeoView.getClass();
        btnRetroFilterNeogeo = (TextView) btnRetroFilterNeogeoView;
        View btnRetroConfigControlsView = findViewById(R.id.btn_retro_config_controls);
        btnRetroConfigControlsView.getClass();
        btnRetroConfigControls = (TextView) btnRetroConfigControlsView;
        // Five columns. The top-row rule in dispatchKeyEvent depends on this, treating positions 0
        // to 4 as the first row.
        rvRetroGames.setLayoutManager(new GridLayoutManager(this, 5));
        RetroAdapter adapter = new RetroAdapter(new MainCallback(this, 7), new MainCallback(this, 8));
        retroAdapter = adapter;
        rvRetroGames.setAdapter(adapter);
        // One instance serves all four filter buttons, so it has to tell them apart by the view it
        // receives.
        final MenuClickListener filterListener = new MenuClickListener(this, 23);
        btnRetroFilterAll.setOnClickListener(filterListener);
        btnRetroFilterSnes.setOnClickListener(filterListener);
        btnRetroFilterPs1.setOnClickListener(filterListener);
        btnRetroFilterNeogeo.setOnClickListener(filterListener);
        btnRetroConfigControls.setOnClickListener(new MenuClickListener(this, 24));
        FilterFocusListener focusListener = new FilterFocusListener();
        btnRetroFilterAll.setOnFocusChangeListener(focusListener);
        btnRetroFilterSnes.setOnFocusChangeListener(focusListener);
        btnRetroFilterPs1.setOnFocusChangeListener(focusListener);
        btnRetroFilterNeogeo.setOnFocusChangeListener(focusListener);
        // "All" starts selected, matching the initial value of retroFilter.
        btnRetroFilterAll.setSelected(true);
        View tabRetroView = findViewById(R.id.tab_retro);
        if (tabRetroView != null) {
            // The retro tab is shown only when AppState.retroEnabled equals 1; any other value
            // hides it.
            tabRetroView.setVisibility((AppState.retroEnabled == 1) ? View.VISIBLE : View.GONE);
        }

        // Limpa o cache de EPG quando muda o dia
        ConcurrentHashMap concurrentHashMap = EpgCache.programs;
        // Today's date is formatted as yyyy-MM-dd with Locale.US so that the stored string keeps a
        // stable format. A missing stored value counts as empty, so the first run always clears.
        // Pending EpgCache handler messages are removed before both maps are cleared, then the
        // date is saved. Any exception skips the refresh silently.
        try {
            SharedPreferences prefs = getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);
            String todayDateStr = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
            String lastRefreshDate = prefs.getString("EPG_LAST_DAILY_REFRESH", "");
            if (!todayDateStr.equals(lastRefreshDate != null ? lastRefreshDate : "")) {
                EpgCache.handler.removeCallbacksAndMessages(null);
                EpgCache.programs.clear();
                EpgCache.pending.clear();
                prefs.edit().putString("EPG_LAST_DAILY_REFRESH", todayDateStr).apply();
            }
        } catch (Exception ignored) {}

        // Runs before the credentials check, so the background and logo are set even if the
        // activity goes to login.
        loadLogoAndBackground();
        SharedPreferences prefs = getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);

        // Sends the device id to loadPrefs. PrefsCallback (case 3) receives the prefs and this
        // activity to apply the reply asynchronously.
        apiService.loadPrefs(null,
                DeviceIdentifier.get(this),
                null,
                new PrefsCallback(prefs, 3, this));

        // A stored null is treated as empty, so each credential is always non-null after these
        // lines.
        String savedValue = prefs.getString("DNS", "");
        dns = savedValue != null ? savedValue : "";
        savedValue = prefs.getString("USER", "");
        username = savedValue != null ? savedValue : "";
        savedValue = prefs.getString("PASS", "");
        password = savedValue != null ? savedValue : "";
        // If any of the three is empty, the user goes to LoginActivity and this activity finishes
        // before the player, listeners or loaders are set up.
        if (dns.length() == 0 || username.length() == 0 || password.length() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Shows the live layout and builds the player. A currentStream left over from an earlier
        // instance is resumed or restarted here, before any channel list exists.
        startLivePlayback();
        View liveTabView = findViewById(R.id.tab_live);
        liveTabView.getClass();
        // Highlights the live tab, which matches the initial value of selectedTabId.
        selectTabView(liveTabView);

        // When AppState already holds data, the list is built immediately. Otherwise
        // TabLoaderCoroutine case 8 runs in this activity's lifecycle scope to load it.
        if (AppState.isLoaded) {
            loadChannelData();
        } else {
            // Cache vazio: carrega os dados em segundo plano
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this),
                    EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new TabLoaderCoroutine(this, null, 8));
        }
        // Posted rather than run directly, so MainRunnable case 4 runs after onCreate returns.
        handler.post(new MainRunnable(this, 4));

        // Contadores de tráfego recebido, reavaliados a cada 2 segundos
        int uid = android.os.Process.myUid();
        // getUidRxBytes returns TrafficStats.UNSUPPORTED (-1) on devices without per-uid counters.
        // In that case the device-wide total becomes the baseline.
        long currentRx = TrafficStats.getUidRxBytes(uid);

        lastRxBytes = (currentRx == TrafficStats.UNSUPPORTED) ? TrafficStats.getTotalRxBytes()
                : currentRx;

        lastTrafficTime = System.currentTimeMillis();
        // MainRunnable case 5 first runs 2000 ms later, against the baseline just stored.
        handler.postDelayed(new MainRunnable(this, 5), 2000L);
        TextView tabLiveTv = findViewById(R.id.tab_live);
        TextView tabMoviesTv = findViewById(R.id.tab_movies);
        TextView tabSeriesTv = findViewById(R.id.tab_series);
        TextView tabHighlightsTv = findViewById(R.id.tab_highlights);
        View tabKidsView = findViewById(R.id.tab_kids_container);
        TextView tabAnimeTv = findViewById(R.id.tab_anime);
        TextView tabExploreTv = findViewById(R.id.tab_explore);
        TextView tabRetroTv = findViewById(R.id.tab_retro);
        // A single TabClickListener receives all eight tab views and is attached to each of them.
        TabClickListener tabClickListener = new TabClickListener(this,
                tabRetroTv,
                tabMoviesTv,
                tabSeriesTv,
                tabHighlightsTv,
                tabKidsView,
                tabAnimeTv,
                tabExploreTv,
                tabLiveTv);
        tabLiveTv.setOnClickListener(tabClickListener);
        tabMoviesTv.setOnClickListener(tabClickListener);
        tabSeriesTv.setOnClickListener(tabClickListener);
        tabHighlightsTv.setOnClickListener(tabClickListener);
        tabKidsView.setOnClickListener(tabClickListener);
        tabAnimeTv.setOnClickListener(tabClickListener);
        tabExploreTv.setOnClickListener(tabClickListener);
        tabRetroTv.setOnClickListener(tabClickListener);

        // One FocusTracker and one focus listener are shared by all eight tabs.
        FocusTracker focusTracker = new FocusTracker();
        TabFocusListener tabFocusListener = new TabFocusListener(focusTracker,
                1,
                this);
        tabLiveTv.setOnFocusChangeListener(tabFocusListener);
        tabMoviesTv.setOnFocusChangeListener(tabFocusListener);
        tabSeriesTv.setOnFocusChangeListener(tabFocusListener);
        tabHighlightsTv.setOnFocusChangeListener(tabFocusListener);
        tabKidsView.setOnFocusChangeListener(tabFocusListener);
        tabAnimeTv.setOnFocusChangeListener(tabFocusListener);
        tabExploreTv.setOnFocusChangeListener(tabFocusListener);
        tabRetroTv.setOnFocusChangeListener(tabFocusListener);

        // Inicializa controlador do VPN
        VpnController vpn = new VpnController(this);
        // activity and iconId are assigned before initialize runs.
        vpn.activity = this;
        vpn.iconId = R.id.iv_vpn;
        vpnController = vpn;
        vpn.initialize();

        // Botões da barra superior
        findViewById(R.id.iv_reload).setOnClickListener(new MenuClickListener(this, 16));
        findViewById(R.id.iv_search).setOnClickListener(new MenuClickListener(this, 17));
        findViewById(R.id.iv_history).setOnClickListener(new MenuClickListener(this, 18));
        findViewById(R.id.btn_messages).setOnClickListener(new MenuClickListener(this, 19));
        findViewById(R.id.iv_profile).setOnClickListener(new MenuClickListener(this, 20));
        findViewById(R.id.iv_vpn).setOnClickListener(new MenuClickListener(this, 21));
        findViewById(R.id.iv_settings).setOnClickListener(new MenuClickListener(this, 22));
        // updateState runs before applySavedState. onResume calls updateState again.
        vpnController.updateState();

        vpnController.applySavedState();
        updateNotificationBadge();

        // Also called on every resume, so resolved feedback is checked each time the screen
        // returns.
        checkResolvedFeedbacks();

        // Version check with the package name and device id; MainCallback case 5 handles the
        // reply.
        apiService.checkVersion(null,
                getPackageName(),
                DeviceIdentifier.get(this),
                new MainCallback(this, 5));
    }

    /**
     * Plays a channel named by a PLAY_CHANNEL_ID extra. The stream is found in allChannels by id,
     * and its category name is looked up in AppState.liveCategories. Non-adult channels play at
     * once. Adult ones play at once only while isDialogShowing is true; otherwise the play action
     * is wrapped in a PIN dialog. A missing extra, -1, or an id not in allChannels does nothing,
     * so this depends on the list already being loaded.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int channelId = intent != null ? intent.getIntExtra("PLAY_CHANNEL_ID", -1) : -1;
        if (channelId != -1) {
            LiveStream liveStream = null;
            ArrayList list = allChannels;
            for (Object channel : list) {
                if (((LiveStream) channel).getStreamId() == channelId) {
                    liveStream = (LiveStream) channel;
                    break;
                }
            }
            if (liveStream != null) {
                Category category = null;
                Iterator iterator = AppState.liveCategories.iterator();

                while (iterator.hasNext()) {
                    Object candidate = iterator.next();
                    if (Intrinsics.areEqual(((Category) candidate).getCategoryId(), liveStream.getCategoryId())) {
                        category = ((Category) candidate);
                        break;
                    }
                }

                String categoryName = (category != null ? category.getCategoryName() : null);
                // A channel whose category is not found is tested as the empty name.
                boolean isAdult = CategoryRules.isAdult(categoryName != null ? categoryName : "");
                PlayChannelAction playChannelAction = new PlayChannelAction(this,
                        liveStream,
                        0);

                if (!isAdult) {
                    playChannelAction.invoke();
                    return;
                }

                if (isDialogShowing) {
                    playChannelAction.invoke();
                    return;
                }

                // DismissAction wraps the play action, so it runs only through the PIN dialog's
                // confirm path.
                DismissAction dismissAction = new DismissAction(this, 0, playChannelAction);

                showPinDialog(dismissAction);
            }
        }
    }

    /**
     * Shows a "searching" placeholder, then calls getEpg for the stream id with the stored
     * credentials. ProgramGuideCallback (case 3) receives tv_current_program and tv_program_time
     * to fill in when the reply arrives.
     */
    public final void loadProgramGuide(int streamId) {
        TextView tvCurrentProgram = findViewById(R.id.tv_current_program);
        TextView tvProgramTime = findViewById(R.id.tv_program_time);
        tvCurrentProgram.setText("Buscando programa\u00e7\u00e3o...");
        ProgramGuideCallback programGuideCallback = new ProgramGuideCallback(this,
                tvCurrentProgram,
                tvProgramTime,
                3);
        apiService.getEpg(dns,
                username,
                password,
                streamId,
                programGuideCallback);
    }

    /**
     * Installs a new CategoryAdapter over the shared categories list on every call, with
     * MainCallback case 2 as its callback. Callers rebuild the list first and then call this
     * method.
     */
    public final void setupCategoryAdapter() {
        RecyclerView recyclerView = rvCategories;
        if (recyclerView != null) {
            recyclerView.setAdapter(new CategoryAdapter(categories,
                    new MainCallback(this, 2),
                    null));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("rvCategories");
        throw null;
    }

    // Filtra os canais pela categoria selecionada
    public final void filterChannels(String categoryId) {
        // Stored first, so resetAndLoadTab and onResume can reapply the same category later.
        selectedCategoryId = categoryId;
        SharedPreferences prefs = getSharedPreferences("XTREAM_PREFS",
                MODE_PRIVATE);
        boolean showAdult = prefs.getBoolean("SHOW_ADULT_CHANNELS",
                false);
        // Map from category id to name, built from AppState.liveCategories and used for the adult
        // checks. A channel whose category is not in the map is tested as the empty name, which
        // counts as not adult.
        LinkedHashMap categoryNames = new LinkedHashMap<>();

        for (Category category : AppState.liveCategories) {
            categoryNames.put(category.getCategoryId(), category.getCategoryName());
        }

        List channels = allChannels;
        // "-1" means favourites from FavoritesHelper. Adult channels are removed from them unless
        // SHOW_ADULT_CHANNELS is on.
        if (Intrinsics.areEqual(categoryId, "-1")) {
            channels = FavoritesHelper.filterFavorites(this,
                    allChannels);
            if (!showAdult) {
                List favorites = channels;
                channels = new ArrayList();
                for (Object channel : favorites) {
                    String categoryName = (String) categoryNames.get(((LiveStream) channel).getCategoryId());
                    if (!CategoryRules.isAdult((categoryName != null ? categoryName : ""))) {
                        channels.add(channel);
                    }
                }
            }
        } else if (!Intrinsics.areEqual(categoryId, "0")) {
            channels = new ArrayList();
            for (Object channel : allChannels) {
                if (Intrinsics.areEqual(((LiveStream) channel).getCategoryId(), categoryId)) {
                    channels.add(channel);
                }
            }
        } else if (!showAdult) {
            channels = new ArrayList();
            for (Object channel : allChannels) {
                String categoryName = (String) categoryNames.get(((LiveStream) channel).getCategoryId());
                if (!CategoryRules.isAdult((categoryName != null ? categoryName : ""))) {
                    channels.add(channel);
                }
            }
        }
        // Grouping runs after filtering, so duplicates are merged only within the chosen list. For
        // example, two copies of a channel in different categories stay apart unless "0" is
        // selected.
        if (prefs.getBoolean("GROUP_DUPLICATES", false)) {
            channels = CategoryRules.groupDuplicates(channels);
        }
        RecyclerView.Adapter adapter = rvChannels.getAdapter();
        ChannelAdapter channelAdapter = null;
        if (adapter instanceof ChannelAdapter) {
            channelAdapter = (ChannelAdapter) adapter;
        }

        // When the adapter already exists, its program cache and requested ids are cleared
        // together with the items swap, so nothing from the previous list remains. Then every row
        // is rebound.
        if (channelAdapter != null) {
            channelAdapter.programCache.clear();
            channelAdapter.requestedIds.clear();
            channelAdapter.items = channels;
            channelAdapter.notifyDataSetChanged();
            return;
        }
        // On the first call the adapter is created with MainCallback cases 0 and 1 and
        // ChannelCallback case 0.
        RecyclerView recyclerView = rvChannels;
        MainCallback callback = new MainCallback(this, 0);
        recyclerView.setAdapter(new ChannelAdapter(channels,
                callback,
                new MainCallback(this, 1),
                new ChannelCallback(this, 0)));
    }

    /**
     * Debounces search. Each call cancels the pending runnable and posts a new one 320 ms later,
     * so typing "a", "ab", "abc" within that window runs only the search for "abc".
     */
    public final void scheduleSearch(String query) {
        PlaybackRunnable pendingSearch = this.pendingSearch;
        if (pendingSearch != null) {
            mainHandler.removeCallbacks(pendingSearch);
        }
        PlaybackRunnable playbackRunnable = new PlaybackRunnable(this,
                27,
                query);
        this.pendingSearch = playbackRunnable;
        mainHandler.postDelayed(playbackRunnable, 320L);
    }

    /**
     * Shows only the spinner, then requests the game list asynchronously. ResultCallback case 25
     * receives the reply. A version check with SimpleCallback is sent first.
     */
    public final void loadRetroTab() {
        pbRetroLoading.setVisibility(View.VISIBLE);
        tvRetroEmpty.setVisibility(View.GONE);
        rvRetroGames.setVisibility(View.GONE);
        String deviceId = DeviceIdentifier.get(this);

        String versionTarget = getPackageName();
        apiService.checkVersion(null,
                versionTarget,
                deviceId,
                new SimpleCallback(1));

        ApiRepository apiModule = ServiceLocator.get().api();
        String assetPath = SecurityUtils.INSTANCE.decrypt(IntegrityChecker.decryptConfig("b8eb9653f42bc87ac9dfd32cfa3776fd3948c9b8b89cc3e1003f8d8abaef587f4f28fc31a841a82c8d3182c23bd100a7"));
        // The service is created on the path returned by SecurityUtils.decrypt. The request
        // carries the device id, "tv" and 1, and enqueue keeps it off the main thread.
        PlaybackKeys.requestGames(apiModule.createService(assetPath),
                deviceId,
                "tv",
                1).enqueue(new ResultCallback(this, 25));
    }

    /**
     * Builds the visible list for retroFilter by comparing each game's categoria, lower-cased with
     * Locale.ROOT, so "SNES" matches "snes". An empty result shows the "no games" text, but the
     * grid is made visible in every case.
     */
    public final void filterRetroGames() {
        String filter = retroFilter;
        List list;

        if (filter.equals("snes")) {
            list = new ArrayList();
            for (Object o : retroGames) {
                String categoria = ((RetroGame) o).getCategoria().toLowerCase(Locale.ROOT);
                if (categoria.equals("snes")) {
                    list.add(o);
                }
            }
        } else if (filter.equals("ps1")) {
            list = new ArrayList();
            for (Object o : retroGames) {
                String categoria = ((RetroGame) o).getCategoria().toLowerCase(Locale.ROOT);
                if (categoria.equals("ps1")) {
                    list.add(o);
                }
            }
        } else if (filter.equals("neogeo")) {
            list = new ArrayList();
            for (Object o : retroGames) {
                RetroGame game = (RetroGame) o;
                // Aceita as variações de grafia do Neo Geo
                if (game.getCategoria().toLowerCase(Locale.ROOT).equals("neogeo")
                        || game.getCategoria().toLowerCase(Locale.ROOT).equals("neo-geo")
                        || game.getCategoria().toLowerCase(Locale.ROOT).equals("neo_geo")) {
                    list.add(o);
                }
            }
        } else {
            // "all", or any unknown key, hands the retroGames list itself to the adapter rather
            // than a copy.
            list = retroGames;
        }
        // The empty text is set here on every empty result, so it replaces any earlier message.
        if (list.isEmpty()) {
            tvRetroEmpty.setVisibility(View.VISIBLE);
            tvRetroEmpty.setText("Nenhum jogo encontrado");
        } else {
            tvRetroEmpty.setVisibility(View.GONE);
        }
        rvRetroGames.setVisibility(View.VISIBLE);
        RetroAdapter adapter = retroAdapter;
        if (adapter != null) {
            adapter.games = list;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses AppState.backgroundUrl and logoUrl when they are non-empty, and bundled drawables
     * otherwise. A null appName falls back to the fixed name. Each view is null-checked, so a
     * layout without one of them is skipped.
     */
    public final void loadLogoAndBackground() {
        ImageView ivMainBg = findViewById(R.id.main_bg);
        ImageView ivTopLogo = findViewById(R.id.iv_logo_top);
        TextView tvTopAppName = findViewById(R.id.tv_app_name_top);
        String bannerBg = AppState.backgroundUrl;
        if (bannerBg == null || bannerBg.length() == 0) {

            if (ivMainBg != null) {
                ivMainBg.setVisibility(View.VISIBLE);
                ivMainBg.setImageResource(R.drawable.bg_main);
            }
        } else if (ivMainBg != null) {
            ivMainBg.setVisibility(View.VISIBLE);
            Glide.with(this).load(bannerBg).centerCrop().into(ivMainBg);
        }
        String appLogo = AppState.logoUrl;
        if (appLogo == null || appLogo.length() == 0) {

            if (ivTopLogo != null) {
                ivTopLogo.setImageResource(R.drawable.uni_logo);
            }

        } else if (ivTopLogo != null) {
            Glide.with(this).load(appLogo).into(ivTopLogo);
        }
        if (tvTopAppName != null) {
            String appName = AppState.appName;
            if (appName == null) {
                appName = "UniTv Pro";
            }
            tvTopAppName.setText(appName);
        }
    }

    /**
     * Looks up poster1 to poster5 on every call. This order defines card indexes 0 to 4 for
     * bindTopMoviePosters and bindFeaturedCards, and findCardViews and findTitleViews must follow
     * the same order. A missing id throws NullPointerException; a view of the wrong type throws
     * ClassCastException.
     */
    public final List findPosterViews() {

        View posterView1 = findViewById(R.id.poster1);

        posterView1.getClass();

        View posterView2 = findViewById(R.id.poster2);

        posterView2.getClass();

        View posterView3 = findViewById(R.id.poster3);

        posterView3.getClass();

        View posterView4 = findViewById(R.id.poster4);

        posterView4.getClass();

        View posterView5 = findViewById(R.id.poster5);

        posterView5.getClass();

        return CollectionsKt.listOf(new ImageView[]{(ImageView) posterView1,
                (ImageView) posterView2,
                (ImageView) posterView3,
                (ImageView) posterView4,
                (ImageView) posterView5});
    }

    /**
     * The first three movies fill cards 0 to 2. Card 3 always opens series (MenuClickListener case
     * 0), and card 4 always opens the adult entry with AppState.vodCategories. With fewer than
     * three movies, the remaining cards among 0 to 2 keep whatever they showed before.
     */
    public final void bindTopMoviePosters() {

        int i = 0;
        List adultCategories = AppState.vodCategories;
        List posters = findPosterViews();
        List cards = findCardViews();
        List titles = findTitleViews();
        for (Object o : movieStreamList) {
            // Guards the index counter against int overflow, which would need more than 2^31
            // items.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            VodStream vodStream = (VodStream) o;
            if (i < 3) {
                loadImage(vodStream.getStreamIcon(),
                        (ImageView) posters.get(i));
                ((TextView) titles.get(i)).setText(vodStream.getName());
                ((CardView) cards.get(i)).setOnClickListener(new VodClickListener(this,
                        vodStream,
                        3));
            }
            i++;
        }
        ((ImageView) posters.get(3)).setImageResource(R.drawable.seriesbanner);
        ((TextView) titles.get(3)).setText("S\u00e9ries");
        ((CardView) cards.get(3)).setOnClickListener(new MenuClickListener(this, 0));
        ((ImageView) posters.get(4)).setImageResource(R.drawable.img_category_adult);
        ((TextView) titles.get(4)).setText("Adultos");
        ((CardView) cards.get(4)).setOnClickListener(new AnimeClickListener(adultCategories, this));
    }

    /**
     * Copies movieBannerSource, binds item 0 and schedules movieRotateTask after 6000 ms. Any
     * pending run is removed first, so repeated calls never stack timers. The two cinema cards are
     * bound whenever their streams are set, even when the banner list is empty.
     */
    public final void startMovieBanner() {
        List list = movieBannerSource;

        movieBannerList = list;
        if (!list.isEmpty()) {
            movieBannerIndex = 0;
            bindMovieBanner((VodStream) movieBannerList.get(0),
                    0);
            Handler handler = mainHandler;

            MainRunnable runnable = movieRotateTask;

            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 6000L);
        }
        VodStream vodStream = cinemaStream1;
        if (vodStream != null) {
            tvCinema1Title.setText(vodStream.getName());
            loadImage(vodStream.getStreamIcon(),
                    ivCinema1);
            findViewById(R.id.card_cinema1).setOnClickListener(new VodClickListener(this,
                    vodStream,
                    4));
        }
        VodStream vodStream2 = cinemaStream2;
        if (vodStream2 != null) {
            tvCinema2Title.setText(vodStream2.getName());
            loadImage(vodStream2.getStreamIcon(),
                    ivCinema2);
            findViewById(R.id.card_cinema2).setOnClickListener(new VodClickListener(this,
                    vodStream2,
                    5));
        }
    }

    /**
     * Shows the name upper-cased with Locale.ROOT and the first backdrop, falling back to the
     * stream icon. The dot at i modulo the dot count becomes active at 16 dp and the others 8 dp;
     * with 5 dots, i = 7 lights dot 2. With no dots the loop never runs, so the modulo never
     * divides by zero.
     */
    public final void bindMovieBanner(VodStream vodStream, int i) {
        String imageUrl;
        tvBannerTitle.setText(vodStream.getName().toUpperCase(Locale.ROOT));
        Collection backdropPath = vodStream.getBackdropPath();
        boolean hasBackdrop = backdropPath != null && !backdropPath.isEmpty();
        if (hasBackdrop) {
            imageUrl = vodStream.getBackdropPath().get(0);
        } else {
            imageUrl = vodStream.getStreamIcon();
        }
        loadImage(imageUrl, ivBanner);
        findViewById(R.id.card_banner).setOnClickListener(new VodClickListener(this, vodStream, 1));
        int childCount = bannerDots.getChildCount();
        int dotIndex = 0;
        while (dotIndex < childCount) {
            View dot = bannerDots.getChildAt(dotIndex);
            ViewGroup.LayoutParams layoutParams = dot.getLayoutParams();
            LinearLayout.LayoutParams dotParams = (LinearLayout.LayoutParams) layoutParams;

            if (dotIndex == (i % bannerDots.getChildCount())) {
                dot.setBackgroundResource(R.drawable.bg_dot_active);
                // Multiplying by density converts dp to pixels. At density 2.0, 16 dp becomes 32
                // px; the cast truncates any fraction.
                dotParams.width = (int) (16.0f * getResources().getDisplayMetrics().density);
            } else {
                dot.setBackgroundResource(R.drawable.bg_dot_inactive);
                dotParams.width = (int) (8.0f * getResources().getDisplayMetrics().density);
            }
            dot.setLayoutParams(dotParams);
            dotIndex++;
        }
    }

    /**
     * Copies seriesBannerSource, binds item 0 and reschedules seriesRotateTask after 6000 ms when
     * the list has items. The novelas and globoplay cards are then bound from random picks or from
     * their fallbacks.
     */
    public final void startSeriesBanners() {
        List list = seriesBannerSource;
        seriesBannerList = list;
        if (!list.isEmpty()) {
            seriesBannerIndex = 0;
            bindSeriesBanner((SeriesStream) seriesBannerList.get(0),
                    0);
            Handler handler = mainHandler;
            MainRunnable runnable = seriesRotateTask;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 6000L);
        }
        // A random item from novelasItems when the list has any, otherwise the fixed novelaStream.
        // Each call draws again, so the card can change every time the method runs.
        SeriesStream novelaPick = !novelasItems.isEmpty() ? (SeriesStream) novelasItems.get(new Random().nextInt(novelasItems.size())) : novelaStream;

        SeriesStream globoplayPick = !globoplayItems.isEmpty() ? (SeriesStream) globoplayItems.get(new Random().nextInt(globoplayItems.size())) : globoplayStream;
        if (novelaPick != null) {
            tvSeriesNovelasTitle.setText(novelaPick.getName());
            loadImage(novelaPick.getCover(),
                    ivSeriesNovelas);

            findViewById(R.id.card_series_novelas).setOnClickListener(new SeriesClickListener(this,
                    novelaPick,
                    1));
        }
        if (globoplayPick != null) {
            tvSeriesGloboplayTitle.setText(globoplayPick.getName());
            loadImage(globoplayPick.getCover(),
                    ivSeriesGloboplay);
            findViewById(R.id.card_series_globoplay).setOnClickListener(new SeriesClickListener(this,
                    globoplayPick,
                    2));
        }
    }

    /**
     * Same dot rule as bindMovieBanner, but the image is always the cover, with no backdrop check.
     */
    public final void bindSeriesBanner(SeriesStream seriesStream, int i) {
        TextView textView = tvSeriesBannerTitle;

        String name = seriesStream.getName();
        Locale locale = Locale.ROOT;
        textView.setText(name.toUpperCase(locale));
        loadImage(seriesStream.getCover(),
                ivSeriesBanner);
        findViewById(R.id.card_series_banner).setOnClickListener(new SeriesClickListener(this,
                seriesStream,
                3));
        int childCount = seriesBannerDots.getChildCount();
        int dotIndex = 0;
        while (dotIndex < childCount) {
            View dot = seriesBannerDots.getChildAt(dotIndex);
            ViewGroup.LayoutParams layoutParams = dot.getLayoutParams();
            LinearLayout.LayoutParams dotParams = (LinearLayout.LayoutParams) layoutParams;

            if (dotIndex == (i % seriesBannerDots.getChildCount())) {
                dot.setBackgroundResource(R.drawable.bg_dot_active);
                dotParams.width = (int) (16.0f * getResources().getDisplayMetrics().density);
            } else {
                dot.setBackgroundResource(R.drawable.bg_dot_inactive);
                dotParams.width = (int) (8.0f * getResources().getDisplayMetrics().density);
            }
            dot.setLayoutParams(dotParams);
            dotIndex++;
        }
    }

    /**
     * card1 to card5 in the same order as the poster and title lists. A missing id throws
     * NullPointerException here.
     */
    public final List findCardViews() {
        View cardView1 = findViewById(R.id.card1);
        cardView1.getClass();

        View cardView2 = findViewById(R.id.card2);
        cardView2.getClass();

        View cardView3 = findViewById(R.id.card3);
        cardView3.getClass();

        View cardView4 = findViewById(R.id.card4);
        cardView4.getClass();

        View cardView5 = findViewById(R.id.card5);
        cardView5.getClass();

        return CollectionsKt.listOf(new CardView[]{(CardView) cardView1,
                (CardView) cardView2,
                (CardView) cardView3,
                (CardView) cardView4,
                (CardView) cardView5});
    }

    /**
     * tv_title1 to tv_title5, index-aligned with the poster and card lists.
     */
    public final List findTitleViews() {
        View titleView1 = findViewById(R.id.tv_title1);

        titleView1.getClass();
        View titleView2 = findViewById(R.id.tv_title2);

        titleView2.getClass();
        View titleView3 = findViewById(R.id.tv_title3);

        titleView3.getClass();
        View titleView4 = findViewById(R.id.tv_title4);

        titleView4.getClass();
        View titleView5 = findViewById(R.id.tv_title5);

        titleView5.getClass();
        return CollectionsKt.listOf(new TextView[]{(TextView) titleView1,
                (TextView) titleView2,
                (TextView) titleView3,
                (TextView) titleView4,
                (TextView) titleView5});
    }

    /**
     * Shuffles a copy of animeSeriesList, so the cards vary between calls while the source keeps
     * its order. The rotation is scheduled only when animeBannerList has items, and animeBannerIndex is
     * reset only in that case.
     */
    public final void startAnimeBanner() {
        animeBannerList = animeBannerSource;
        List seriesList = animeSeriesList;

        if (!seriesList.isEmpty()) {
            List mutableList = CollectionsKt.toMutableList((Iterable) seriesList);
            Collections.shuffle(mutableList);
            bindAnimeCards(mutableList);
        } else {
            bindAnimeCards(seriesList);
        }
        if (!animeBannerList.isEmpty()) {
            animeBannerIndex = 0;
            Handler handler = mainHandler;
            MainRunnable runnable = animeBannerRunnable;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 6000L);
        }
    }

    /**
     * The banner takes the first animeBannerSource item, falling back to list item 0. Cards 1 to 4
     * take list items 1 to 4: a five-item list fills every card, while a two-item list fills only
     * card_anime1. The fifth card is always blanked with a no-op listener. An empty list returns
     * before touching any view.
     */
    public final void bindAnimeCards(List list) {
        if (list.isEmpty()) {
            return;
        }
        SeriesStream seriesStream = (SeriesStream) CollectionsKt.firstOrNull(animeBannerSource);
        bindAnimeBanner(seriesStream != null ? seriesStream : (SeriesStream) list.get(0));
        if (list.size() >= 2) {
            tvAnime1Title.setText(((SeriesStream) list.get(1)).getName());
            loadImage(((SeriesStream) list.get(1)).getCover(),
                    ivAnime1);
            findViewById(R.id.card_anime1).setOnClickListener(new AnimeClickListener(this, list, 0));
        }
        if (list.size() >= 3) {
            tvAnime2Title.setText(((SeriesStream) list.get(2)).getName());

            loadImage(((SeriesStream) list.get(2)).getCover(),
                    ivAnime2);
            findViewById(R.id.card_anime2).setOnClickListener(new AnimeClickListener(this, list, 1));
        }
        if (list.size() >= 4) {
            tvAnime3Title.setText(((SeriesStream) list.get(3)).getName());
            loadImage(((SeriesStream) list.get(3)).getCover(),
                    ivAnime3);
            findViewById(R.id.card_anime3).setOnClickListener(new AnimeClickListener(this, list, 2));
        }
        if (list.size() >= 5) {
            tvAnime4Title.setText(((SeriesStream) list.get(4)).getName());
            loadImage(((SeriesStream) list.get(4)).getCover(),
                    ivAnime4);
            findViewById(R.id.card_anime4).setOnClickListener(new AnimeClickListener(this, list, 3));
        }
        TextView textView = tvAnime5Title;
        if (textView != null) {
            textView.setText("");
            findViewById(R.id.card_anime5).setOnClickListener(new NoopClickListener(0));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tvAnime5Title");
        throw null;
    }

    /**
     * Upper-cases the name with Locale.ROOT and makes the banner card open this series through
     * SeriesClickListener case 0.
     */
    public final void bindAnimeBanner(SeriesStream seriesStream) {
        TextView textView = tvAnimeBannerTitle;
        String name = seriesStream.getName();

        Locale locale = Locale.ROOT;
        textView.setText(name.toUpperCase(locale));
        loadImage(seriesStream.getCover(),
                ivAnimeBanner);
        findViewById(R.id.card_anime_banner).setOnClickListener(new SeriesClickListener(this,
                seriesStream,
                0));
    }

    /**
     * Binds the first min(5, size) highlights; 3 items fill three cards, 12 items fill five.
     * highlightIndex then marks where the rotation continues: 5 when more items exist, 0 to wrap
     * otherwise. An empty list returns without scheduling, and any earlier pending rotation is
     * removed before the new 8000 ms post.
     */
    public final void startHighlightRotation() {
        List list = highlightsList;

        if (list.isEmpty()) {
            return;
        }
        int size = list.size();
        List firstItems = CollectionsKt.take(list,
                Math.min(5, size));
        bindFeaturedCards(firstItems);
        if (size > 5) {
            highlightIndex = 5;
        } else {
            highlightIndex = 0;
        }

        Handler handler = mainHandler;
        MainRunnable runnable = highlightsRunnable;

        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 8000L);
    }

    /**
     * Binds up to one stream per poster view. Items beyond the fifth card are skipped while the
     * loop still counts through the rest.
     */
    public final void bindFeaturedCards(List list) {
        List posters = findPosterViews();
        List cards = findCardViews();
        List titles = findTitleViews();
        int i = 0;
        for (Object o : list) {
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            VodStream vodStream = (VodStream) o;
            if (i < posters.size()) {
                String iconUrl;
                Collection backdropPath;

                // A partir do quarto cartão, usa a imagem de fundo quando existir
                if (i >= 3 && (backdropPath = vodStream.getBackdropPath()) != null && !backdropPath.isEmpty()) {
                    iconUrl = vodStream.getBackdropPath().get(0);
                } else {
                    iconUrl = vodStream.getStreamIcon();
                }
                loadImage(iconUrl, (ImageView) posters.get(i));
                ((TextView) titles.get(i)).setText(vodStream.getName());
                ((CardView) cards.get(i)).setOnClickListener(new VodClickListener(this,
                        vodStream,
                        0));
            }
            i++;
        }
    }

    /**
     * The three id lists are parallel: index i of each refers to the same slot, so they must stay
     * the same length and order. Items past the seventh are ignored, and fewer items leave the
     * later slots as they were.
     */
    public final void bindKidsGrid() {
        List kidsItems = kidsList;
        List imageViewIds = CollectionsKt.listOf(new Integer[]{R.id.iv_kids_main,
                R.id.iv_kids_small2,
                R.id.iv_kids_small3,
                R.id.iv_kids_small4,
                R.id.iv_kids_small5,
                R.id.iv_kids_rect1,
                R.id.iv_kids_rect2});
        List titleViewIds = CollectionsKt.listOf(new Integer[]{R.id.tv_kids_main_title,
                R.id.tv_kids_small2_title,
                R.id.tv_kids_small3_title,
                R.id.tv_kids_small4_title,
                R.id.tv_kids_small5_title,
                R.id.tv_kids_rect1_title,
                R.id.tv_kids_rect2_title});
        List cardViewIds = CollectionsKt.listOf(new Integer[]{R.id.card_kids_main,
                R.id.card_kids_small2,
                R.id.card_kids_small3,
                R.id.card_kids_small4,
                R.id.card_kids_small5,
                R.id.card_kids_rect1,
                R.id.card_kids_rect2});
        int i = 0;
        for (Object o : kidsItems) {
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            VodStream stream = (VodStream) o;
            if (i < imageViewIds.size()) {
                ((TextView) findViewById(((Number) titleViewIds.get(i)).intValue())).setText(stream.getName());
                String streamIcon = stream.getStreamIcon();
                View imageView = findViewById(((Number) imageViewIds.get(i)).intValue());
                loadImage(streamIcon, (ImageView) imageView);
                findViewById(((Number) cardViewIds.get(i)).intValue()).setOnClickListener(new VodClickListener(this,
                        stream,
                        2));
            }
            i++;
        }
    }

    /**
     * Hides the other grids and shows the live layout. It builds the shared player once, turns
     * playback on, and resumes currentStream or switches to it. The player reads media through the
     * app's OkHttpClient, with fixed buffer limits.
     */
    public final void startLivePlayback() {
        hideAllGrids();

        tvLayout.setVisibility(View.VISIBLE);
        // Built only while the static field is null, so the listener below is attached just once
        // per player.
        if (player == null) {
            OkHttpClient httpClient = (OkHttpClient) ServiceLocator.get().api().secondary;
            OkHttpDataSource.Factory httpDataSourceFactory = new OkHttpDataSource.Factory(httpClient);

            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);

            mediaSourceFactory.setDataSourceFactory(httpDataSourceFactory);
            // setBufferDurationsMs checks that each first value is at least the second and names
            // the pair on failure: 1000 ≥ 0, 2000 ≥ 0, 6000 ≥ 1000, 6000 ≥ 2000, 12000 ≥ 6000.
            // The argument order is minBufferMs 6000, maxBufferMs 12000,
            // bufferForPlaybackMs 1000 and bufferForPlaybackAfterRebufferMs 2000.
            DefaultLoadControl bufferConfig = new DefaultLoadControl.Builder().setBufferDurationsMs(
                    6000,
                    12000,
                    1000,
                    2000).build();
            ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
            builder.setMediaSourceFactory(mediaSourceFactory);
            builder.setLoadControl(bufferConfig);
            player = builder.build();
            playerView.setPlayer(player);

            PlaybackListener playbackListener = new PlaybackListener(this,
                    0);
            playerListener = playbackListener;
            ExoPlayer exoPlayer = player;
            if (exoPlayer != null) {
                exoPlayer.addListener(playbackListener);
            }
        }
        ExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
        // Reads the URI of the item currently loaded. An empty timeline or a missing configuration
        // leaves currentUrl null, which forces playChannel.
        LiveStream liveStream = currentStream;
        if (liveStream != null) {
            ExoPlayer loadedPlayer = player;
            String currentUrl = null;
            if (loadedPlayer != null) {
                Timeline timeline = loadedPlayer.getCurrentTimeline();
                MediaItem mediaItem;
                if (timeline.isEmpty()) {
                    mediaItem = null;
                } else {
                    mediaItem = timeline.getWindow(loadedPlayer.getCurrentMediaItemIndex(),
                            new Timeline.Window(),
                            0L).mediaItem;
                }
                if (mediaItem != null) {
                    MediaItem.LocalConfiguration config = mediaItem.localConfiguration;
                    if (config != null) {
                        Uri uri = config.uri;
                        if (uri != null) {
                            currentUrl = uri.toString();
                        }
                    }
                }
            }
            // The suffix is built from the stream id with "/" and ".ts", the same tail that
            // playChannel appends. When the loaded URL already ends with it, playback simply
            // continues instead of re-preparing.
            String streamSuffix = PlaybackKeys.concat(liveStream.getStreamId(),
                    "/",
                    ".ts");
            // Só reinicia a reprodução se o player não estiver já neste canal
            if (currentUrl != null && StringsKt.endsWith(currentUrl, streamSuffix, false)) {
                ExoPlayer resumedPlayer = player;
                if (resumedPlayer != null) {
                    resumedPlayer.setPlayWhenReady(true);
                }
            } else {
                playChannel(liveStream);
            }
        }
        mainHandler.removeCallbacks(movieRotateTask);
        if (!isFocusLocked) {
            rvChannels.requestFocus();
        }
    }

    /**
     * Shows the shared poster grid and pauses the player without stopping or releasing it, so a
     * later startLivePlayback can resume the same item.
     */
    public final void showMainGrid() {
        hideAllGrids();
        mainGrid.setVisibility(View.VISIBLE);
        ExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        mainHandler.removeCallbacks(movieRotateTask);
        if (!isFocusLocked) {
            findViewById(R.id.card1).requestFocus();
        }
    }

    /**
     * Does nothing until AppState.isLoaded is true. It rebuilds the categories and channels from
     * AppState and restores the previous category if it is still listed, otherwise "0". It then
     * clears the rotation flags and relaunches the selected tab's loader. Unlike loadChannelData,
     * it adds every live category with no adult filter.
     */
    public static final void resetAndLoadTab(MainActivity activity) {
        if (!AppState.isLoaded) {
            return;
        }
        // Read before the lists are rebuilt, so the previous selection survives the reset.
        String previousCategoryId = activity.selectedCategoryId;
        activity.categories.clear();
        activity.categories.add(new Category("-1",
                "Favoritos \u2b50\u0090"));
        activity.categories.add(new Category("0",
                "Todos os Canais"));
        activity.categories.addAll(AppState.liveCategories);
        activity.setupCategoryAdapter();
        activity.allChannels.clear();
        activity.allChannels.addAll(AppState.liveStreams);
        boolean useAllChannels = true;
        // An empty saved id skips the lookup and falls through to all channels.
        if (previousCategoryId.length() > 0) {
            List<Category> list = activity.categories;
            boolean found = false;

            if (list == null || !list.isEmpty()) {
                Iterator<Category> iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (Intrinsics.areEqual(iterator.next().getCategoryId(), previousCategoryId)) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                Category matched = null;
                Iterator<Category> iterator = ((List<Category>) activity.categories).iterator();
                while (iterator.hasNext()) {
                    Category category = iterator.next();
                    if (Intrinsics.areEqual(category.getCategoryId(), previousCategoryId)) {
                        matched = category;
                        break;
                    }
                }
                String categoryName = (matched != null ? matched.getCategoryName() : null);
                activity.tvSelectedCategory.setText(categoryName != null ? categoryName : "Todos os Canais");
                activity.filterChannels(previousCategoryId);
                useAllChannels = false;
            }
        }
        if (useAllChannels) {
            activity.tvSelectedCategory.setText("Todos os Canais");
            activity.selectedCategoryId = "0";
            activity.filterChannels("0");
        }
        activity.isMoviesRotating = false;
        activity.isSeriesRotating = false;
        activity.isAnimeRotating = false;
        activity.isHighlightsRotating = false;
        activity.isKidsRotating = false;
        activity.isAnimeBannerRotating = false;
        // Tab to loader case: movies 0, series 1, anime 2, kids 3, highlights 4, explore 5, and
        // live or any other tab 6. Retro calls loadRetroTab directly.
        int tabId = activity.selectedTabId;

        if (tabId == R.id.tab_movies) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TabLoaderCoroutine(activity, null, 0));
            return;
        }
        if (tabId == R.id.tab_retro) {
            activity.loadRetroTab();
            return;
        }
        if (tabId == R.id.tab_series) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TabLoaderCoroutine(activity, null, 1));
            return;
        }
        if (tabId == R.id.tab_anime) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TabLoaderCoroutine(activity, null, 2));
            return;
        }
        if (tabId == R.id.tab_kids_container) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TabLoaderCoroutine(activity, null, 3));
            return;
        }
        if (tabId == R.id.tab_highlights) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TabLoaderCoroutine(activity, null, 4));
            return;
        }
        if (tabId == R.id.tab_explore) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TabLoaderCoroutine(activity, null, 5));
            return;
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TabLoaderCoroutine(activity, null, 6));
    }

    /**
     * Also cancels and clears any pending search, so a debounced search cannot fire after the
     * overlay is gone.
     */
    public final void hideTabLoadingOverlay() {
        PlaybackRunnable pendingSearch = this.pendingSearch;
        if (pendingSearch != null) {
            mainHandler.removeCallbacks(pendingSearch);
        }
        this.pendingSearch = null;

        View view = tabLoadingOverlay;
        if (view != null) {
            view.setVisibility(View.GONE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tabLoadingOverlay");
            throw null;
        }
    }

    /**
     * The badge is shown only when AppState.notification holds non-blank text; null, empty or
     * whitespace hides it.
     */
    public final void updateNotificationBadge() {
        String notification = AppState.notification;
        if (notification == null || StringsKt.isBlank(notification)) {
            View badge = notificationBadge;
            if (badge != null) {
                badge.setVisibility(View.GONE);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("notificationBadge");
                throw null;
            }
        }
        View badge = notificationBadge;

        if (badge != null) {
            badge.setVisibility(View.VISIBLE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("notificationBadge");
            throw null;
        }
    }

    /**
     * Requests "get_resolved_feedbacks" for this device id using the repository's own client and
     * base URL. CallbackAdapter case 28 passes the reply to MainCallback case 6. Runs in onCreate
     * and on every resume.
     */
    public final void checkResolvedFeedbacks() {
        String deviceId = DeviceIdentifier.get(this);
        MainCallback callback = new MainCallback(this, 6);
        ApiRepository repository = apiService;

        ((ApiRepository) repository.owner).createService((String) repository.primary)
                .getResolvedFeedbacks("get_resolved_feedbacks", deviceId)
                .enqueue(new CallbackAdapter(callback, 28));
    }

    /**
     * Non-cancellable four-digit PIN dialog. Each field gets a PinTextWatcher with its index and
     * the full field list. Only PinConfirmListener receives pinCallback, so the protected action
     * can run only through confirm. Cancel just dismisses.
     */
    public final void showPinDialog(Function0 pinCallback) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_parental_control, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.getClass();
        final EditText[] pinDigits = new EditText[]{
                dialogView.findViewById(R.id.pin_1),
                dialogView.findViewById(R.id.pin_2),
                dialogView.findViewById(R.id.pin_3),
                dialogView.findViewById(R.id.pin_4)
        };
        List pinFields = CollectionsKt.listOf(pinDigits);
        int index = 0;
        for (Object o : pinFields) {
            ((EditText) o).addTextChangedListener(new PinTextWatcher(index, 0, pinFields));
            index++;
        }
        ((Button) dialogView.findViewById(R.id.btn_confirm)).setOnClickListener(new PinConfirmListener(pinFields, this, dialog, pinCallback, 1));
        ((Button) dialogView.findViewById(R.id.btn_cancel)).setOnClickListener(new DialogDismissListener(dialog, 2));
        dialog.show();
    }

    /**
     * Resets every child of the tab row to unselected grey 18 sp, including TextView children of
     * containers, which also drop to 0.6 alpha. It then styles the chosen view white at 20 sp. If
     * that view sits inside a wrapper other than categoryContainer, such as the kids tab
     * container, the wrapper is highlighted too.
     */
    public final void selectTabView(View view) {
        LinearLayout tabRow = categoryContainer;
        if (tabRow != null) {
            int childCount = tabRow.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = tabRow.getChildAt(i);

                child.setSelected(false);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    textView.setTextColor(Color.parseColor("#BDBDBD"));
                    textView.setTextSize(18.0f);
                } else if (child instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) child;
                    viewGroup.setSelected(false);

                    viewGroup.setAlpha(0.6f);
                    int childCount2 = viewGroup.getChildCount();
                    for (int j = 0; j < childCount2; j++) {
                        View innerChild = viewGroup.getChildAt(j);

                        innerChild.setSelected(false);
                        if (innerChild instanceof TextView) {
                            TextView textView2 = (TextView) innerChild;
                            textView2.setTextColor(Color.parseColor("#BDBDBD"));
                            textView2.setTextSize(18.0f);
                        }
                    }
                }
            }
            view.setSelected(true);
            if (view instanceof TextView) {
                TextView textView3 = (TextView) view;
                textView3.setTextColor(Color.WHITE);
                textView3.setTextSize(20.0f);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup2 = (ViewGroup) view;
                viewGroup2.setAlpha(1.0f);
                int childCount3 = viewGroup2.getChildCount();
                for (int k = 0; k < childCount3; k++) {
                    View child = viewGroup2.getChildAt(k);

                    if (child instanceof TextView) {
                        TextView textView4 = (TextView) child;
                        textView4.setTextColor(Color.WHITE);
                        textView4.setTextSize(20.0f);
                    }
                }
            }
            ViewParent parent = view.getParent();
            View parentView = null;
            if (parent instanceof View) {
                parentView = (View) parent;
            }
            if (parentView != null && !parentView.equals(tabRow)) {
                parentView.setSelected(true);
                if (parentView instanceof ViewGroup) {
                    ViewGroup viewGroup3 = (ViewGroup) parentView;
                    viewGroup3.setAlpha(1.0f);
                    int childCount4 = viewGroup3.getChildCount();
                    for (int l = 0; l < childCount4; l++) {
                        View child = viewGroup3.getChildAt(l);

                        if (child instanceof TextView) {
                            TextView textView5 = (TextView) child;
                            textView5.setTextColor(Color.WHITE);
                            textView5.setTextSize(20.0f);
                        }
                    }
                }
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("categoryContainer");
        throw null;
    }

    /**
     * Builds the panel with favourites and "all" first, then the live categories, filtered unless
     * SHOW_ADULT_CHANNELS is on. The start channel is the saved LAST_PLAYED_CHANNEL_ID if it still
     * exists. Otherwise it is the first channel of the first non-adult category containing
     * "Globo", or else the first channel in a non-adult category. Every path ends by launching
     * TabLoaderCoroutine case 16.
     */
    public final void loadChannelData() {
        categories.clear();
        categories.add(new Category("-1",
                "Favoritos \u2b50\u0090"));
        categories.add(new Category("0",
                "Todos os Canais"));
        SharedPreferences prefs = getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);
        boolean showAdult = prefs.getBoolean("SHOW_ADULT_CHANNELS", false);
        if (showAdult) {
            categories.addAll(AppState.liveCategories);
        } else {
            List filtered = new ArrayList();
            for (Object obj : AppState.liveCategories) {
                if (!CategoryRules.isAdult(((Category) obj).getCategoryName())) {
                    filtered.add(obj);
                }
            }
            categories.addAll(filtered);
        }
        setupCategoryAdapter();
        allChannels.clear();
        allChannels.addAll(AppState.liveStreams);
        int lastId = prefs.getInt("LAST_PLAYED_CHANNEL_ID", -1);
        LiveStream result = null;
        if (lastId != -1) {
            for (Object canal : allChannels) {
                if (((LiveStream) canal).getStreamId() == lastId) {
                    result = (LiveStream) canal;
                    break;
                }
            }
            if (result != null) {
                // A channel with no category id falls back to "0", all channels.
                String targetCategoryId = result.getCategoryId() != null ? result.getCategoryId() : "0";
                Category localResult = null;
                for (Object localCat : categories) {
                    if (Intrinsics.areEqual(((Category) localCat).getCategoryId(), targetCategoryId)) {
                        localResult = (Category) localCat;
                        break;
                    }
                }
                // If the saved channel's category was filtered out as adult, the label falls back
                // to all channels while filterChannels still receives the real category id.
                String catName = localResult != null ? localResult.getCategoryName() : "Todos os Canais";
                tvSelectedCategory.setText(catName != null ? catName : "Todos os Canais");
                filterChannels(targetCategoryId);
                playChannel(result);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this),
                        EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new TabLoaderCoroutine(this, null, 16));
                return;
            }
        }
        // Adult categories are excluded here whatever the setting, so the "Globo" fallback never
        // picks an adult category.
        List realCategories = new ArrayList();
        for (Object catFiltered : categories) {
            if (CategoryRules.isAdult(((Category) catFiltered).getCategoryName())) continue;
            realCategories.add(catFiltered);
        }
        Category globoplay = null;
        for (Object gp : realCategories) {
            if (CategoryRules.containsIgnoreCase(((Category) gp).getCategoryName(), "Globo")) {
                globoplay = (Category) gp;
                break;
            }
        }
        if (globoplay != null) {
            tvSelectedCategory.setText(globoplay.getCategoryName());
            filterChannels(globoplay.getCategoryId());
            for (Object canalGloboplay : allChannels) {
                if (Intrinsics.areEqual(((LiveStream) canalGloboplay).getCategoryId(), globoplay.getCategoryId())) {
                    result = (LiveStream) canalGloboplay;
                    break;
                }
            }
            if (result != null) {
                playChannel(result);
            }
        } else {
            tvSelectedCategory.setText("Todos os Canais");
            filterChannels("0");
            // For each channel the category is looked up linearly in all live categories, so one
            // filtered out as adult is still found, and the first channel whose category is not
            // adult wins. A channel with no known category tests as the empty name, so it passes.
            for (Object canalTodos : allChannels) {
                Category category = null;
                for (Object catAll : AppState.liveCategories) {
                    if (Intrinsics.areEqual(((Category) catAll).getCategoryId(), ((LiveStream) canalTodos).getCategoryId())) {
                        category = (Category) catAll;
                        break;
                    }
                }
                String categoryName = category != null ? category.getCategoryName() : null;
                if (!CategoryRules.isAdult(categoryName != null ? categoryName : "")) {
                    result = (LiveStream) canalTodos;
                    break;
                }
            }
            if (result != null) {
                playChannel(result);
            }
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this),
                EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new TabLoaderCoroutine(this, null, 16));
    }

    /**
     * Registers a retry action with BlockStatus. If the device is blocked, it stops the player and
     * shows the block message instead. Otherwise it cancels any pending delayed play, records and
     * saves the channel, and loads the live URL. It then refreshes the EPG and history and rebinds
     * the rows of the old and new channels.
     */
    public final void playChannel(LiveStream liveStream) {
        TextView blockedMessage = findViewById(R.id.tv_player_blocked_message);
        PlayChannelAction retryAction = new PlayChannelAction(this, liveStream, 2);
        BlockStatus.observe(this, retryAction);
        if (BlockStatus.isBlocked(this)) {
            ExoPlayer exoPlayer = player;
            if (exoPlayer != null) exoPlayer.stop();
            tvChannelNameEpg.setText(liveStream.getName());
            if (blockedMessage != null) blockedMessage.setText(BlockStatus.getMessage(this));
            if (blockedMessage != null) blockedMessage.setVisibility(View.VISIBLE);
            playerLoading.setVisibility(View.GONE);
            return;
        }
        if (blockedMessage != null) blockedMessage.setVisibility(View.GONE);
        DelayedRunnable delayedRunnable = pendingChannelPlay;
        if (delayedRunnable != null) {
            mainHandler.removeCallbacks(delayedRunnable);
        }
        pendingChannelPlay = null;

        ExoPlayer exoPlayer = player;

        // Without a player, nothing is recorded: currentStream and the saved id keep their
        // previous values.
        if (exoPlayer == null) {
            return;
        }
        LiveStream previous = currentStream;

        // The previous id is kept so that its row is rebound as well once currentStream changes.
        final int lastChannelId = previous != null ? previous.getStreamId() : -1;
        currentStream = liveStream;

        getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE).edit().putInt("LAST_PLAYED_CHANNEL_ID", liveStream.getStreamId()).apply();
        // The URL ends in "/" plus the stream id plus ".ts", for example "/42.ts" for stream 42.
        // That is the suffix startLivePlayback checks.
        String url = dns + "/live/" + username + "/" + password + "/" + liveStream.getStreamId() + ".ts";
        exoPlayer.setMediaItem(MediaItem.fromUri(url));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        tvChannelNameEpg.setText(liveStream.getName());
        loadProgramGuide(liveStream.getStreamId());
        // Every successful switch is added to history as a LIVE entry carrying the stream's id,
        // name, icon and category.
        HistoryStore.add(this,
                new HistoryItem(liveStream.getStreamId(),
                        liveStream.getName(),
                        liveStream.getStreamIcon(),
                        ContentType.LIVE,
                        0L,
                        null,
                        liveStream.getCategoryId(),
                        48,
                        null));
        RecyclerView recyclerView = rvChannels;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        ChannelAdapter channelAdapter = adapter instanceof ChannelAdapter ? (ChannelAdapter) adapter : null;
        if (channelAdapter != null) {
            int i = 0;
            // Notifies only the rows that match rather than the whole list. If grouping or
            // favourites place a channel in several rows, each of those rows is refreshed.
            for (Object obj : channelAdapter.items) {
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                LiveStream stream = (LiveStream) obj;
                if (stream.getStreamId() == lastChannelId || stream.getStreamId() == liveStream.getStreamId()) {
                    channelAdapter.notifyItemChanged(i);
                }
                i++;
            }
        }
    }

    /**
     * Opens MovieDetailsActivity with the stream id, name, icon, container extension and category
     * id as extras.
     */
    public final void openMovieDetails(VodStream stream) {
        Intent intent = new Intent(this, MovieDetailsActivity.class);
        intent.putExtra("STREAM_ID", stream.getStreamId());
        intent.putExtra("MOVIE_NAME", stream.getName());
        intent.putExtra("STREAM_ICON", stream.getStreamIcon());
        intent.putExtra("CONTAINER", stream.getContainerExtension());
        intent.putExtra("CATEGORY_ID", stream.getCategoryId());
        startActivity(intent);
    }

    /**
     * Opens SeriesDetailsActivity with the series id, name, cover and category id as extras.
     */
    public final void openSeriesDetails(SeriesStream stream) {
        Intent intent = new Intent(this, SeriesDetailsActivity.class);
        intent.putExtra("SERIES_ID", stream.getSeriesId());
        intent.putExtra("SERIES_NAME", stream.getName());
        intent.putExtra("SERIES_COVER", stream.getCover());
        intent.putExtra("CATEGORY_ID", stream.getCategoryId());
        startActivity(intent);
    }

    /**
     * Opens TvPlayerActivity with only the stream id and channel name as extras.
     */
    public final void openTvPlayer(LiveStream stream) {
        // Mantém o player tocando ao sair para a tela cheia
        keepPlayingOnPause = true;
        Intent intent = new Intent(this, TvPlayerActivity.class);
        intent.putExtra("STREAM_ID", stream.getStreamId());
        intent.putExtra("CHANNEL_NAME", stream.getName());
        startActivity(intent);
    }

    /**
     * Every poster and banner goes through this helper, so all share the same placeholder, no
     * animation, centre crop and the hardware-bitmap opt-out.
     */
    public final void loadImage(String url, ImageView view) {
        Glide.with(this).load(url)
                .placeholder(R.drawable.bg_placehoder).dontAnimate().centerCrop().disallowHardwareConfig().into(view);
    }

    /**
     * Back always asks before exiting. The dialog can be cancelled, and focus starts on Cancel, so
     * pressing select straight away keeps the app open.
     */
    @Override
    public final void onBackPressed() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_exit_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme).setView(dialogView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.getClass();

        TextView tvMessage = dialogView.findViewById(R.id.tv_exit_message);
        if (tvMessage != null) {
            String appName = AppState.appName;
            // Falls back to the app_name string resource when AppState has no name.
            if (appName == null) {
                appName = getString(R.string.app_name);
                appName.getClass();
            }
            tvMessage.setText("Deseja realmente sair do " + appName + "?");
        }
        View btnCancel = dialogView.findViewById(R.id.btn_exit_cancel);
        View btnConfirm = dialogView.findViewById(R.id.btn_exit_confirm);
        btnCancel.setOnClickListener(new DialogDismissListener(dialog, 1));
        btnConfirm.setOnClickListener(new ExitConfirmListener(dialog, this, 0));
        dialog.show();
        btnCancel.requestFocus();
    }

    /**
     * Only the standard ComponentCallbacks2 levels are forwarded with their value: running
     * moderate, low and critical, UI hidden, and background, moderate and complete.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_MODERATE || level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_UI_HIDDEN || level == TRIM_MEMORY_BACKGROUND || level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE) {
            Glide.get(this).trimMemory(level);
        }
    }

    /**
     * Clears every handler task first, then the instance reference if it is still this one. The
     * listener is removed before the shared player is released and nulled, so the next instance
     * builds a new player in startLivePlayback.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        Reference ref = instanceRef;
        if (Intrinsics.areEqual(ref != null ? (MainActivity) ref.get() : null, this)) {
            instanceRef = null;
        }
        PlaybackListener listener = playerListener;
        if (listener != null) {
            ExoPlayer exoPlayer = player;
            if (exoPlayer != null) {
                exoPlayer.removeListener(listener);
            }
        }
        playerListener = null;
        ExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        player = null;
        Glide.get(this).clearMemory();
    }

    /**
     * On the live tab, playback resumes and the current category is re-filtered. Badge, feedback
     * and VPN state are refreshed, and the static player is reattached if playerView holds
     * something else. If the current channel is missing from the shown list, the view switches to
     * its category before scrolling to it. The rotation of the visible tab is restarted.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (selectedTabId == R.id.tab_live) {
            ExoPlayer exoPlayer = player;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
            }
            filterChannels(selectedCategoryId);
        }
        updateNotificationBadge();
        checkResolvedFeedbacks();
        VpnController controller = vpnController;
        if (controller != null) {
            controller.updateState();
        }
        if (player != null) {
            PlayerView view = playerView;
            if (view != null) {
                // playerView is reassigned only when it holds a different player, which avoids
                // rebinding the same one on every resume.
                if (!Intrinsics.areEqual(view.getPlayer(), player)) {
                    view.setPlayer(player);
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("playerView");
                throw null;
            }
        }
        LiveStream liveStream = currentStream;
        if (liveStream != null) {
            RecyclerView recyclerView = rvChannels;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvChannels");
                throw null;
            }
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            ChannelAdapter channelAdapter = adapter instanceof ChannelAdapter ? (ChannelAdapter) adapter : null;
            // Held in an IndexHolder so the posted ScrollRunnable reads the final index after the
            // second search below.
            final IndexHolder indexHolder = new IndexHolder();
            indexHolder.value = -1;
            if (channelAdapter != null && channelAdapter.items != null) {
                int i = 0;
                for (Object obj : channelAdapter.items) {
                    if (((LiveStream) obj).getStreamId() == liveStream.getStreamId()) {
                        indexHolder.value = i;
                        break;
                    }
                    i++;
                }
            }
            // The channel is not in the shown list. It switches to the channel's category, or to
            // "0" when that category is no longer in AppState, and then searches the new list.
            if (indexHolder.value == -1) {
                String categoryId = liveStream.getCategoryId();
                if (categoryId == null) {
                    categoryId = "0";
                }
                boolean exists = false;

                Iterator iterator = AppState.liveCategories.iterator();
                while (iterator.hasNext()) {
                    if (Intrinsics.areEqual(((Category) iterator.next()).getCategoryId(), categoryId)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    categoryId = "0";
                }
                Category liveCategory = null;

                for (Object o : AppState.liveCategories) {
                    if (Intrinsics.areEqual(((Category) o).getCategoryId(), categoryId)) {
                        liveCategory = (Category) o;

                        break;
                    }
                }
                String categoryName = (liveCategory != null ? liveCategory.getCategoryName() : null);
                if (liveCategory == null || categoryName == null) {
                    Category listedCategory = null;
                    for (Object cat : categories) {
                        if (Intrinsics.areEqual(((Category) cat).getCategoryId(), categoryId)) {
                            listedCategory = (Category) cat;

                            break;
                        }
                    }
                    categoryName = listedCategory != null ? listedCategory.getCategoryName() : "Todos os Canais";
                }
                tvSelectedCategory.setText(categoryName);
                filterChannels(categoryId);
                RecyclerView recyclerView2 = rvChannels;
                if (recyclerView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rvChannels");
                    throw null;
                }
                RecyclerView.Adapter refreshedAdapter = recyclerView2.getAdapter();
                channelAdapter = refreshedAdapter instanceof ChannelAdapter ? (ChannelAdapter) refreshedAdapter : null;
                indexHolder.value = -1;
                if (channelAdapter != null && channelAdapter.items != null) {
                    int j = 0;
                    for (Object item : channelAdapter.items) {
                        if (((LiveStream) item).getStreamId() == liveStream.getStreamId()) {
                            indexHolder.value = j;
                            break;
                        }
                        j++;
                    }
                }
            }
            tvChannelNameEpg.setText(liveStream.getName());
            loadProgramGuide(liveStream.getStreamId());
            if (channelAdapter != null) {
                channelAdapter.notifyDataSetChanged();
            }
            int channelIndex = indexHolder.value;
            if (channelIndex != -1) {
                RecyclerView recyclerView3 = rvChannels;
                if (recyclerView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rvChannels");
                    throw null;
                }
                // Scrolls to the row now, then posts ScrollRunnable with the same index to run on
                // a later loop pass.
                recyclerView3.scrollToPosition(channelIndex);
                RecyclerView recyclerView5 = rvChannels;
                if (recyclerView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rvChannels");
                    throw null;
                }
                recyclerView5.post(new ScrollRunnable(this, indexHolder, 0));
            }
        }
        // Only the visible tab's rotation restarts, with the same delays used when it first
        // started.
        if (selectedTabId == R.id.tab_movies && !movieBannerList.isEmpty()) {
            mainHandler.removeCallbacks(movieRotateTask);
            mainHandler.postDelayed(movieRotateTask, 6000L);
        }
        if (selectedTabId == R.id.tab_series && !seriesBannerList.isEmpty()) {
            mainHandler.removeCallbacks(seriesRotateTask);
            mainHandler.postDelayed(seriesRotateTask, 6000L);
        }
        if (selectedTabId == R.id.tab_anime && !animeBannerList.isEmpty()) {
            mainHandler.removeCallbacks(animeBannerRunnable);
            mainHandler.postDelayed(animeBannerRunnable, 6000L);
        }
        if (selectedTabId == R.id.tab_highlights && !highlightsList.isEmpty()) {
            mainHandler.removeCallbacks(highlightsRunnable);
            mainHandler.postDelayed(highlightsRunnable, 8000L);
        }
    }

    /**
     * Pauses playback unless openTvPlayer set keepPlayingOnPause, then clears that flag and cancels
     * all four rotations. onResume restarts only the rotation of the visible tab.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (!keepPlayingOnPause) {
            ExoPlayer exoPlayer = player;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
            }
        }
        keepPlayingOnPause = false;

        mainHandler.removeCallbacks(movieRotateTask);
        mainHandler.removeCallbacks(seriesRotateTask);
        mainHandler.removeCallbacks(animeBannerRunnable);
        mainHandler.removeCallbacks(highlightsRunnable);
    }

    /**
     * Every tab switch starts here, so leaving any tab also cancels all four rotations. retroGrid
     * is null-checked, unlike the other grids.
     */
    public final void hideAllGrids() {
        mainGrid.setVisibility(View.GONE);
        moviesGrid.setVisibility(View.GONE);
        seriesGrid.setVisibility(View.GONE);
        animeGrid.setVisibility(View.GONE);
        kidsGrid.setVisibility(View.GONE);
        tvLayout.setVisibility(View.GONE);
        if (retroGrid != null) {
            retroGrid.setVisibility(View.GONE);
        }
        mainHandler.removeCallbacks(movieRotateTask);
        mainHandler.removeCallbacks(seriesRotateTask);
        mainHandler.removeCallbacks(animeBannerRunnable);
        mainHandler.removeCallbacks(highlightsRunnable);
    }

    /**
     * Walks up the parent chain from view until it meets ancestor or reaches a parent that is not a
     * View, such as the view root. A view counts as its own descendant; a null view or a null
     * ancestor gives false.
     */
    public static boolean isDescendant(View view, View ancestor) {
        if (ancestor == null) {
            return false;
        }
        View current = view;
        ViewParent parent;
        while (current != null) {
            if (current.equals(ancestor)) {
                return true;
            }
            parent = current.getParent();
            current = null;
            if (parent instanceof View) {
                current = (View) parent;
            }
        }
        return false;
    }

    /**
     * Runs LoaderCoroutine case 5 on Dispatchers.IO only when AppState is loaded and has series. It
     * returns COROUTINE_SUSPENDED while suspended so the caller suspends too, and Unit otherwise.
     */
    public static final Object loadAnimeSection(MainActivity activity, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        if (AppState.isLoaded && !AppState.seriesStreams.isEmpty()) {
            Object result = BuildersKt.withContext(Dispatchers.getIO(), new LoaderCoroutine(activity, null, 5), continuation);
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }
        }
        return unit;
    }

    // Séries fora das categorias adultas, ordenadas; recorre às palavras-chave quando não há nenhuma
    public static final List collectSeriesCandidates(MainActivity activity) {
        // With no series at all, the result is an empty list.
        boolean empty = AppState.seriesStreams.isEmpty();
        List emptyList = Collections.EMPTY_LIST;
        List list;
        ArrayList filtered;
        if (empty) {
            list = emptyList;
        } else {
            // Collects the adult series categories, then their trimmed ids into a set, so each
            // stream needs just one lookup.
            ArrayList adultCategories = new ArrayList<>();
            for (Object o : AppState.seriesCategories) {
                String categoryName = ((Category) o).getCategoryName();
                if (CategoryRules.isAdult(categoryName)) {
                    adultCategories.add(o);
                }
            }
            ArrayList adultIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(adultCategories, 10));
            int size = adultCategories.size();
            int i = 0;
            while (i < size) {
                Object o = adultCategories.get(i);
                i++;
                adultIds.add(StringsKt.trim(((Category) o).getCategoryId()).toString());
            }
            Set adultIdSet = CollectionsKt.toSet(adultIds);
            filtered = new ArrayList<>();
            list = filtered;
            for (Object o : AppState.seriesStreams) {
                String categoryId = ((SeriesStream) o).getCategoryId();
                String trimmed;
                if (categoryId != null) {
                    trimmed = StringsKt.trim(categoryId).toString();
                } else {
                    trimmed = null;
                }
                // A stream with a null or blank category id is kept; only a trimmed id found in
                // the adult set is dropped.
                if (trimmed != null && trimmed.length() != 0 && adultIdSet.contains(trimmed)) {
                    continue;
                }
                filtered.add(o);
            }
            // If every series was adult, the full series list is used instead of an empty result.
            if (filtered.isEmpty()) {
                list = CollectionsKt.toList(AppState.seriesStreams);
            }
        }
        if (list.isEmpty()) {
            filtered = new ArrayList<>();
            list = filtered;
            for (Object o : AppState.seriesStreams) {
                SeriesStream stream = (SeriesStream) o;
                String name = stream.getName();
                if (name == null || StringsKt.isBlank(name) || !CategoryRules.matchesAny(name, CategoryRules.seriesKeywords)) {
                    String categoryName = stream.getCategoryName();
                    if (categoryName == null || StringsKt.isBlank(categoryName) || !CategoryRules.matchesAny(categoryName, CategoryRules.seriesKeywords)) {
                        continue;
                    }
                }
                filtered.add(o);
            }
        }
        // The result is always sorted with ItemOrder(23).
        return CollectionsKt.sortedWith((Iterable) (list.isEmpty() ? !AppState.seriesStreams.isEmpty()
                ? CollectionsKt.sortedWith(AppState.seriesStreams, new ItemOrder(14)) : emptyList : list),
                new ItemOrder(23));
    }

    // Completa até cinco séries sem repetir, reciclando a lista ordenada se preciso
    public static final List pickFeaturedSeries(MainActivity activity, ArrayList list, List candidates) {
        // Removes duplicate series ids from list, keeping the first of each. Five or more unique
        // items return the first five. Otherwise it appends series from candidates, sorted by
        // ItemOrder(15), whose ids are not yet picked, then repeats sorted items from the start
        // until five. An empty candidate list can leave fewer than five.
        HashSet seenIds = new HashSet<>();
        ArrayList unique = new ArrayList<>();
        int size = list.size();
        int i = 0;
        int index = 0;
        while (index < size) {
            Object o = list.get(index);
            index++;
            if (seenIds.add(((SeriesStream) o).getSeriesId())) {
                unique.add(o);
            }
        }
        ArrayList picks = new ArrayList<>(unique);
        if (picks.size() >= 5) {
            return CollectionsKt.take(picks, 5);
        }
        List sorted = CollectionsKt.sortedWith(candidates, new ItemOrder(15));
        outer:
        for (SeriesStream stream : (List<SeriesStream>) sorted) {
            if (picks.size() >= 5) {
                break;
            }
            if (!picks.isEmpty()) {
                int pickCount = picks.size();
                int pickIndex = 0;
                while (pickIndex < pickCount) {
                    Object o = picks.get(pickIndex);
                    pickIndex++;
                    if (((SeriesStream) o).getSeriesId() == stream.getSeriesId()) {
                        continue outer;
                    }
                }
            }
            picks.add(stream);
        }
        // Example: picks [A, B] and sorted [A, B]. The loop above adds nothing, so this adds A, B,
        // A to reach five, with repeats.
        while (picks.size() < 5 && !sorted.isEmpty()) {
            picks.add(sorted.get(i % sorted.size()));
            i++;
        }
        return CollectionsKt.take(picks, 5);
    }

    /**
     * Returns when nothing is playing. With GROUP_DUPLICATES on and alternatives present, the
     * first alternative is posted carrying the distinct alternatives list (GroupedStreamRunnable
     * case 0). Otherwise the current stream itself is posted (case 1). Both go through
     * runOnUiThread.
     */
    public static final void playCurrentGroup(MainActivity activity) {
        LiveStream stream = currentStream;
        if (stream == null) {
            return;
        }
        List<LiveStream> alternativeStreams = stream.getAlternativeStreams();
        if (activity.getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE).getBoolean("GROUP_DUPLICATES", false)) {
            if (alternativeStreams != null && !alternativeStreams.isEmpty()) {
                LiveStream first = alternativeStreams.get(0);
                first.setAlternativeStreams(CollectionsKt.distinct(alternativeStreams));
                activity.runOnUiThread(new GroupedStreamRunnable(activity, first, 0));
                return;
            }
        }
        activity.runOnUiThread(new GroupedStreamRunnable(activity, stream, 1));
    }

    /**
     * Runs LoaderCoroutine case 0 on Dispatchers.IO only when AppState is loaded and has series
     * streams. It propagates COROUTINE_SUSPENDED and otherwise returns Unit.
     */
    public static final Object loadSeriesSection(MainActivity activity, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        if (AppState.isLoaded && !AppState.seriesStreams.isEmpty()) {
            Object result = BuildersKt.withContext(Dispatchers.getIO(), new LoaderCoroutine(activity, null, 0), continuation);
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }
        }
        return unit;
    }

    /**
     * Runs LoaderCoroutine case 1 on Dispatchers.IO whenever AppState is loaded, with no check on
     * list contents. It propagates COROUTINE_SUSPENDED and otherwise returns Unit.
     */
    public static final Object loadMoviesSection(MainActivity activity, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        if (AppState.isLoaded) {
            Object result = BuildersKt.withContext(Dispatchers.getIO(), new LoaderCoroutine(activity, null, 1), continuation);
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }
        }
        return unit;
    }

    /**
     * Runs LoaderCoroutine case 2 on Dispatchers.IO whenever AppState is loaded. When not loaded it
     * returns Unit without doing anything.
     */
    public static final Object loadKidsSection(MainActivity activity, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        if (AppState.isLoaded) {
            Object result = BuildersKt.withContext(Dispatchers.getIO(), new LoaderCoroutine(activity, null, 2), continuation);
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }
        }
        return unit;
    }

    /**
     * Runs LoaderCoroutine case 3 on Dispatchers.IO whenever AppState is loaded. It propagates
     * COROUTINE_SUSPENDED and otherwise returns Unit.
     */
    public static final Object loadHighlightsSection(MainActivity activity, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        if (AppState.isLoaded) {
            Object result = BuildersKt.withContext(Dispatchers.getIO(), new LoaderCoroutine(activity, null, 3), continuation);
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }
        }
        return unit;
    }

    /**
     * Runs LoaderCoroutine case 4 on Dispatchers.IO whenever AppState is loaded. It propagates
     * COROUTINE_SUSPENDED and otherwise returns Unit.
     */
    public static final Object loadExploreSection(MainActivity activity, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        if (AppState.isLoaded) {
            Object result = BuildersKt.withContext(Dispatchers.getIO(), new LoaderCoroutine(activity, null, 4), continuation);
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }
        }
        return unit;
    }
}
