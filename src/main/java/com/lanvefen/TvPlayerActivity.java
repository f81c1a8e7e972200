/*
 * Full-screen live TV player with a loading and info bar (channel number, quality, program guide)
 * and an overlay holding a category sidebar, channel list, on-screen search keyboard and guide
 * panel. onCreate reads saved server credentials, binds views and listeners, reuses
 * MainActivity.player when it exists or builds its own ExoPlayer, and requests categories and
 * streams. Channel changes go through playStream, which updates MainActivity.currentStream,
 * previousStream and retry state, refreshes affected rows and starts the guide load; retryPlayback
 * replays the channel or a fallback. onKeyDown routes remote keys by isSidebarOpen, searchMode,
 * epgVisible and view visibility, while mainHandler runs delayed hide tasks.
 */
package com.lanvefen;

import android.content.ComponentCallbacks2;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvotra.series.apiteste.R;

import java.lang.ref.Reference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;

import app.internal.ActionClickListener;
import app.internal.ApiCallback;
import app.internal.ApiRepository;
import app.internal.BlockStatus;
import app.internal.CategoryAdapter;
import app.internal.ChannelAdapter;
import app.internal.ChannelDetailCallback;
import app.internal.ChannelLoadBlock;
import app.internal.ConfirmClickListener;
import app.internal.ContentType;
import app.internal.DismissClickListener;
import app.internal.EntryComparator;
import app.internal.EpgLoader;
import app.internal.FallbackRunnable;
import app.internal.FavoriteStore;
import app.internal.HistoryStore;
import app.internal.InitTask;
import app.internal.InsetsListener;
import app.internal.ParsedQuality;
import app.internal.PendingLoad;
import app.internal.PlayRunnable;
import app.internal.PlayStreamCallback;
import app.internal.PlaybackListener;
import app.internal.PlayerTask;
import app.internal.ScreenTracker;
import app.internal.ScrollRunnable;
import app.internal.ScrollToTopRunnable;
import app.internal.ServiceLocator;
import app.internal.TextWatcherAdapter;
import app.internal.ViewClickListener;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import okhttp3.OkHttpClient;


/**
 * Fields are public and each helper below, such as the click listeners, tasks and callbacks, is
 * constructed with this activity, so the state here can be reached from those classes as well as
 * from these methods.
 */
public final class TvPlayerActivity extends AppCompatActivity {
    /**
     * Either MainActivity.player, reused as it is, or a player built in onCreate with an OkHttp
     * data source; onDestroy detaches it from playerView and releases only the one built here.
     */
    public ExoPlayer player;

    public RecyclerView rvCategories;
    public RecyclerView rvChannels;

    public TextView tvFullClock;
    public TextView tvFullSpeed;

    public View overlayLayout;
    public View sidebarMenu;

    public TextView tvCategoryTitle;
    /**
     * Mirrors sidebarMenu visibility: hideSidebar and the Left-key branch of onKeyDown set both
     * together, and onKeyDown tests this flag, not the view, to decide what Back, Left and Right
     * do.
     */
    public boolean isSidebarOpen;

    public EditText etSearchChannels;
    public View searchKeyboardPanel;
    public GridLayout searchKeyboardGrid;
    public View epgExpandedPanel;
    public ImageView ivEpgChannelLogo;
    public TextView tvEpgChannelName;
    public TextView tvEpgChannelNow;
    public RecyclerView rvEpgFull;
    public final LinkedHashSet recentItems;
    public final InitTask initRunnable;
    public View scheduleNotificationLayout;
    public TextView tvNotificationMessage;
    public View btnNotificationIgnore;
    public View btnNotificationWatch;
    public View loadingOverlay;
    public View loadingSpinnerContainer;
    public TextView tvLoadingSpeed;
    public ImageView ivLoadingChannelLogo;
    public TextView tvLoadingChannelNumber;
    public TextView tvLoadingChannelName;
    public TextView tvLoadingDate;
    public TextView tvLoadingEpgCurrent;
    public TextView tvLoadingEpgNext;
    public ProgressBar tvLoadingTimeline;
    public TextView tvLoadingEpgTimeRange;
    public TextView tvInfoQuality;
    public TextView tvInfoQualityIcon;
    /**
     * While true, the keyboard panel is shown. It is reset in three places, showOverlay, the Back
     * branch of onKeyDown and hideAllOverlays, each restoring the 180 dp sidebar width, the four
     * button labels and the category list; a change to the search layout has to be mirrored in all
     * three.
     */
    public boolean searchMode;
    /**
     * Set when a key press opens the overlay from onKeyDown; onKeyUp then consumes the next
     * release of A, D, Enter or D-pad left/right/center once and clears the flag, so that release
     * is not handled again by the default key-up path.
     */
    public boolean suppressKeyUp;
    /**
     * Scheduled 5 s ahead by resetLoadingHideTimer, removed from the queue by showOverlay, and run
     * at once by onKeyDown on Up/Down/W/S or Back while an info-bar control holds focus.
     */
    public final PlayerTask hideLoadingRunnable;
    /**
     * Set when Right opens the guide panel for the focused channel and cleared by hideEpgPanel;
     * while it is set, Back and Left close the panel before doing anything else.
     */
    public boolean epgVisible;
    public PlayerView playerView;
    public PendingLoad pendingLoad;
    public final ApiRepository streamSource;
    /**
     * Server address and credentials: empty until onCreate loads them from XTREAM_PREFS, then used
     * for the stream URL in playStream and for the category, stream and guide requests made here.
     */
    public String dnsHost;
    public String username;
    public String password;
    public final ArrayList allStreams;
    public final ArrayList categories;
    /**
     * Category whose channels loadChannels last requested. Starts as "0"; the Left key focuses the
     * channel-list button for "0", the favorites button for "-1", and otherwise looks the id up in
     * categories.
     */
    public String selectedCategoryId;
    /**
     * Job of the latest loadChannels coroutine, kept so the next call can cancel it.
     */
    public Job loadJob;
    /**
     * Attempts already made on currentStreamId. Only 0 and 1 are assigned in this class;
     * retryPlayback reads 0 as "the plain replay has not been tried yet".
     */
    public int retryCount;
    /**
     * Stream id that retryCount belongs to; -1 before anything plays. playStream and retryPlayback
     * reset retryCount whenever the current stream's id differs from it.
     */
    public int currentStreamId;

    /**
     * Last channel played before the current one. It changes only when playStream switches to a
     * different stream id, so replaying the same channel keeps it.
     */
    public LiveStream previousStream;
    public final Handler mainHandler;
    public final PlayerTask autoHideRunnable;
    /**
     * Received-bytes counter and wall-clock time captured in onCreate as the baseline for the
     * network speed display.
     */
    public long rxBytesAtStart;
    public long startTimeMillis;
    public boolean isFirstLoad;
    /**
     * Display mode, starting at 2; applyAspectMode turns it into a resize and system-bar setting.
     */
    public int aspectMode;
    /**
     * Retry task posted on mainHandler, if any; playStream removes it from the queue and clears
     * this field before starting a stream.
     */
    public PlayerTask pendingRetryTask;

    public PlaybackListener playerListener;
    public String searchQuery;

    /**
     * Runs before onCreate, so every view field is still null here. The repository is fetched from
     * ServiceLocator at construction and the handler is bound to the main looper, so tasks posted
     * on it run on the UI thread.
     */
    public TvPlayerActivity() {
        this.recentItems = new LinkedHashSet();
        this.initRunnable = new InitTask(0, this);
        this.hideLoadingRunnable = new PlayerTask(0, this);
        this.streamSource = ServiceLocator.getInstance().getApiRepository();
        this.dnsHost = "";
        this.username = "";
        this.password = "";
        this.allStreams = new ArrayList();
        this.categories = new ArrayList();
        this.selectedCategoryId = "0";
        this.currentStreamId = -1;
        this.aspectMode = 2;
        this.searchQuery = "";
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.autoHideRunnable = new PlayerTask(1, this);
    }

    /**
     * True for the seven controls on the loading info bar. onKeyDown uses it to keep Left/Right
     * focus moves inside that bar and to decide which keys the bar handles itself.
     */
    public static boolean isControlButton(View button) {
        return button.getId() == R.id.tv_info_quality_icon || button.getId() == R.id.btn_revert || button.getId() == R.id.btn_aspect_ratio
                || button.getId() == R.id.btn_favorite || button.getId() == R.id.btn_rotate_tracks || button.getId() == R.id.btn_lock || button.getId() == R.id.btn_feedback;
    }

    /**
     * Splits a channel name into its base name and a trailing quality tag such as "FHD" or "720P".
     */
    public static ParsedQuality parseQualitySuffix(String channelName) {
        // A null name yields an empty base and an empty quality rather than failing.
        if (channelName == null) return new ParsedQuality("", "");
        String trimmed = StringsKt.trim(channelName).toString();
        // The tag must be a separate word: "Sports FHD" ends with both FHD and HD, but for HD the
        // character before it is F, so only FHD passes, giving ("Sports", "FHD"). "SportsHD"
        // matches nothing in this loop.
        for (String q : CollectionsKt.listOf(new String[]{"4K", "UHD", "FHD", "HD", "SD"})) {
            if (StringsKt.endsWith(trimmed, q, true)) {
                int idx = trimmed.length() - q.length();
                // idx > 0 rejects a name that is only the tag, such as "HD", which then comes back
                // unchanged with no quality.
                if (idx > 0 && CharsKt.isWhitespace(trimmed.charAt(idx - 1))) {
                    String base = StringsKt.trim(trimmed.substring(0, idx)).toString();
                    // The label is taken from the list, not from the name, so "news fhd" still
                    // reports "FHD" while the base keeps its own case.
                    String upper = Objects.requireNonNull(q.toUpperCase(Locale.ROOT));
                    return new ParsedQuality(base, upper);
                }
            }
        }
        // Resolution suffixes map onto the same labels, e.g. "News 720p" gives ("News", "HD"), and
        // both 576P and 480P become SD. Like the tags above they must follow whitespace and cannot
        // be the whole name.
        Map partialMap = MapsKt.mapOf(
                new Pair("1080P", "FHD"),
                new Pair("720P", "HD"),
                new Pair("576P", "SD"),
                new Pair("480P", "SD")
        );
        for (Map.Entry entry : (Set<Map.Entry>) partialMap.entrySet()) {
            String partial = (String) entry.getKey();
            String qualityLabel = (String) entry.getValue();
            if (!StringsKt.endsWith(trimmed, partial, true)) continue;
            int partialIdx = trimmed.length() - partial.length();
            if (partialIdx <= 0) continue;
            if (CharsKt.isWhitespace(trimmed.charAt(partialIdx - 1))) {
                String baseNameNormal = StringsKt.trim(trimmed.substring(0, partialIdx)).toString();
                return new ParsedQuality(baseNameNormal, qualityLabel);
            }
        }
        // No tag or resolution found: the trimmed name is the base and the quality is empty, which
        // retryPlayback treats as having no lower quality to fall back to.
        return new ParsedQuality(trimmed, "");
    }

    public final void hideSidebar() {
        this.isSidebarOpen = false;
        this.sidebarMenu.setVisibility(View.GONE);
    }

    /**
     * Starts or resumes a channel and updates the shared playback state. With isNewStream true the
     * stream URL is loaded into the player; with false the player only resumes whatever media item
     * it already holds.
     */
    public final void playStream(LiveStream stream, boolean isNewStream) {
        TextView blockedMessage = findViewById(R.id.tv_player_blocked_message);
        // Registered on every call, before the block check, with this stream and isNewStream.
        BlockStatus.observe(this, new PlayStreamCallback(this, stream, isNewStream, 1));
        // While blocked, playback stops and the message replaces the loading overlay, yet the info
        // bar is still filled and MainActivity.currentStream still moves to this stream; retry
        // state, saved last channel and row refreshes below are skipped.
        if (BlockStatus.isBlocked(this)) {
            this.player.stop();
            if (blockedMessage != null) {
                blockedMessage.setText(BlockStatus.getMessage(this));
            }
            if (blockedMessage != null) {
                blockedMessage.setVisibility(View.VISIBLE);
            }
            this.loadingOverlay.setVisibility(View.GONE);
            showLoadingInfo(stream);
            MainActivity.currentStream = stream;
            return;
        }
        if (blockedMessage != null) {
            blockedMessage.setVisibility(View.GONE);
        }
        
        // A retry posted for an earlier attempt is removed from the queue so it cannot run after
        // this newer request.
        PlayerTask retryTask = this.pendingRetryTask;
        if (retryTask != null) {
            this.mainHandler.removeCallbacks(retryTask);
        }
        this.pendingRetryTask = null;
        
        // retryCount is tied to one stream id: switching channels resets it, while replaying the
        // same id, as retryPlayback does, keeps the count it set.
        if (this.currentStreamId != stream.getStreamId()) {
            this.currentStreamId = stream.getStreamId();
            this.retryCount = 0;
        }
        
        // The old id is read before MainActivity.currentStream is overwritten; it is needed below
        // to redraw the row that was playing.
        int previousStreamId = MainActivity.currentStream != null ? MainActivity.currentStream.getStreamId() : -1;
        if (MainActivity.currentStream != null && MainActivity.currentStream.getStreamId() != stream.getStreamId()) {
            this.previousStream = MainActivity.currentStream;
        }
        MainActivity.currentStream = stream;
        
        // The played id is saved under LAST_PLAYED_CHANNEL_ID; apply() writes in the background
        // without blocking this call.
        this.getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE).edit()
            .putInt("LAST_PLAYED_CHANNEL_ID", stream.getStreamId())
            .apply();
            
        // Playing a channel closes the overlay, and its auto-hide task is removed since there is
        // nothing left open for it.
        this.hideAllOverlays();
        this.mainHandler.removeCallbacks(this.autoHideRunnable);
        
        RecyclerView.Adapter bindingAdapter = this.rvChannels.getAdapter();
        ChannelAdapter channelAdapter = bindingAdapter instanceof ChannelAdapter ? (ChannelAdapter)bindingAdapter : null;
        if (channelAdapter != null) {
            int i = 0;
            // A row can stand for a group of duplicate streams, so a row matches when its own id
            // or any alternative's id equals the old or the new stream. Example: row 10 with
            // alternatives 11 and 12; switching from 11 to 20 redraws row 10 and the row holding
            // 20.
            for (Object obj : channelAdapter.items) {
                LiveStream ls = (LiveStream)obj;
                
                boolean matchesPrev = ls.getStreamId() == previousStreamId;
                if (!matchesPrev) {
                    List<LiveStream> alternatives = ls.getAlternativeStreams();
                    if (alternatives != null) {
                        for (LiveStream alternative : alternatives) {
                            if (alternative.getStreamId() == previousStreamId) {
                                matchesPrev = true;
                                break;
                            }
                        }
                    }
                }
                
                boolean matchesCurrent = ls.getStreamId() == stream.getStreamId();
                if (!matchesCurrent) {
                    List<LiveStream> alternatives = ls.getAlternativeStreams();
                    if (alternatives != null) {
                        for (LiveStream alternative : alternatives) {
                            if (alternative.getStreamId() == stream.getStreamId()) {
                                matchesCurrent = true;
                                break;
                            }
                        }
                    }
                }
                
                if (matchesPrev || matchesCurrent) {
                    // redraw the row of the old and the new channel
                    channelAdapter.notifyItemChanged(i);
                }
                i++;
            }
        }
        
        // Refreshes the info bar for this stream, including its program guide request, before the
        // player is told to play.
        this.showLoadingInfo(stream);
        
        // The URL is dnsHost, then /live/, username, password and the stream id joined with
        // slashes, ending in .ts; the player gets a fresh media item, is prepared and set to play
        // when ready.
        if (isNewStream) {
            String streamUrl = this.dnsHost + "/live/" + this.username + "/" + this.password + "/" + stream.getStreamId() + ".ts";
            this.player.setMediaItem(MediaItem.fromUri(streamUrl));
            this.player.prepare();
            this.player.setPlayWhenReady(true);
        } else {
            this.player.setPlayWhenReady(true);
        }
        
        // Reapplied on each start so the chosen aspect mode and system-bar state hold for this
        // stream too.
        this.applyAspectMode();
        // Each start that reaches this point, replays included, adds a live entry with the
        // stream's id, name, icon and category to HistoryStore.
        HistoryStore.add(this, new HistoryItem(stream.getStreamId(), stream.getName(), stream.getStreamIcon(), ContentType.LIVE, 0L, null, stream.getCategoryId(), 48, null));
    }

    /**
     * Removing before posting keeps a single pending auto-hide, 10 s after the latest call. In
     * search mode nothing is posted, so that task does not run while the user types.
     */
    public final void resetAutoHideTimer() {
        mainHandler.removeCallbacks(autoHideRunnable);
        if (!searchMode) {
            mainHandler.postDelayed(autoHideRunnable, 10000L);
        }
    }

    /**
     * Restarts the 5 s countdown of hideLoadingRunnable; removing first means repeated key presses
     * push the deadline back instead of queuing several runs.
     */
    public final void resetLoadingHideTimer() {
        mainHandler.removeCallbacks(hideLoadingRunnable);
        mainHandler.postDelayed(hideLoadingRunnable, 5000L);
    }

    /**
     * null: fit with system bars shown, -1: zoom to fill with system bars hidden, otherwise a fixed aspect ratio.
     */
    public final void applyAspectRatio(Float ratio) {
        PlayerView pv = playerView;
        AspectRatioFrameLayout contentFrame = pv.findViewById(R.id.exo_content_frame);
        if (ratio == null) {
            // The system-bar change is wrapped in try/catch so a failure there does not stop the
            // resize settings below from being applied.
            try {
                Window window = getWindow();
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
                controller.show(WindowInsetsCompat.Type.systemBars());
            } catch (Exception ignored) {
            }

            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            // Scale is reset in each branch, so the view is drawn at its natural size whatever
            // mode is chosen.
            playerView.setScaleX(1.0f);
            playerView.setScaleY(1.0f);
            if (contentFrame != null) {
                // An aspect ratio of 0 leaves the content frame without a forced shape, so only
                // the resize mode decides the layout.
                contentFrame.setAspectRatio(0.0f);
            }
        } else if (ratio == -1.0f) {
            try {
                Window window = getWindow();
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
                controller.hide(WindowInsetsCompat.Type.systemBars());
                controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            } catch (Exception ignored) {
            }

            // Fill stretches the video over the whole view, ignoring its own ratio; the bars are
            // hidden but reappear briefly on a swipe.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            playerView.setScaleX(1.0f);
            playerView.setScaleY(1.0f);
            if (contentFrame != null) {
                contentFrame.setAspectRatio(0.0f);
            }
        } else {
            try {
                Window window = getWindow();
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
                controller.show(WindowInsetsCompat.Type.systemBars());
            } catch (Exception ignored) {
            }

            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            playerView.setScaleX(1.0f);
            playerView.setScaleY(1.0f);
            if (contentFrame != null) {
                // The frame is forced to the given width/height ratio and fitted inside the view:
                // applyAspectMode passes 16/9, about 1.778, or 4/3, about 1.333.
                contentFrame.setAspectRatio(ratio);
            }
        }
    }

    public final void showOverlay() {
        // Opening the overlay first hides the loading overlay and cancels its pending hide, so the
        // two are not shown together.
        this.loadingOverlay.setVisibility(View.GONE);
        this.mainHandler.removeCallbacks(this.hideLoadingRunnable);
        // Search mode is left here too, checking the panel's visibility as well as the flag; the
        // width goes back to 180 dp, e.g. 360 px at density 2.0.
        if (searchMode || searchKeyboardPanel.getVisibility() == View.VISIBLE) {
            searchMode = false;
            searchKeyboardPanel.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = sidebarMenu.getLayoutParams();
            params.width = dpToPx(180);
            sidebarMenu.setLayoutParams(params);
            TextView tvBtnSearch = findViewById(R.id.btn_full_search);
            tvBtnSearch.setText("Buscar");
            TextView tvBtnSchedule = findViewById(R.id.btn_full_schedule);
            tvBtnSchedule.setText("Agendar programa\u00e7\u00e3o");
            TextView tvBtnFav = findViewById(R.id.btn_full_favorites);
            tvBtnFav.setText("Favoritos");
            TextView tvBtnMenu = findViewById(R.id.menu_channel_list);
            tvBtnMenu.setText("Lista de canais");
            rvCategories.setVisibility(View.VISIBLE);
        }
        // The search text and query are cleared so the list reloads unfiltered.
        etSearchChannels.setText("");
        this.searchQuery = "";
        // The category shown is the current stream's: the copy in allStreams is preferred, then
        // the stream object's own category id, then "0"; with no current stream the last selected
        // category is reloaded.
        LiveStream activeStream = MainActivity.currentStream;
        if (activeStream != null) {
            LiveStream knownStream = null;
            for (int i = 0; i < allStreams.size(); i++) {
                LiveStream candidate = (LiveStream) allStreams.get(i);
                if (candidate.getStreamId() == activeStream.getStreamId()) {
                    knownStream = candidate;
                    break;
                }
            }
            String categoryId;
            if (knownStream == null || (categoryId = knownStream.getCategoryId()) == null) {
                categoryId = activeStream.getCategoryId();
                if (categoryId == null) {
                    categoryId = "0";
                }
            }
            Category category = null;
            for (int i = 0; i < categories.size(); i++) {
                Category candidate = (Category) categories.get(i);
                if (Objects.equals(candidate.getCategoryId(), categoryId)) {
                    category = candidate;
                    break;
                }
            }
            String categoryName;
            // A category id not found in the loaded categories, or one without a name, shows the
            // generic all-channels title.
            if (category == null || (categoryName = category.getCategoryName()) == null) {
                categoryName = "Todos os Canais";
            }
            tvCategoryTitle.setText(categoryName);
            loadChannels(categoryId, "");
        } else {
            loadChannels(selectedCategoryId, "");
        }
        overlayLayout.setVisibility(View.VISIBLE);
        sidebarMenu.setVisibility(View.GONE);
        isSidebarOpen = false;
        hideEpgPanel();
        resetAutoHideTimer();
        // Focus goes to the playing channel's row when the adapter holds it, or to the top of the
        // list.
        focusCurrentChannel();
    }

    /**
     * Shows the four-field parental PIN dialog; onConfirmed is handed to the confirm listener
     * together with the fields and the dialog.
     */
    public final void showPinDialog(Function0 onConfirmed) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_parental_control, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
        // Not cancelable, so Back or a touch outside does not dismiss it; closing is left to the
        // two button listeners.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        View[] pinViews = new EditText[4];
        pinViews[0] = dialogView.findViewById(R.id.pin_1);
        pinViews[1] = dialogView.findViewById(R.id.pin_2);
        pinViews[2] = dialogView.findViewById(R.id.pin_3);
        pinViews[3] = dialogView.findViewById(R.id.pin_4);
        List pins = CollectionsKt.listOf(pinViews);
        int index = 0;
        // Each field gets a watcher built with its own index and the full list of fields.
        for (Object pin : pins) {
            ((EditText) pin).addTextChangedListener(new TextWatcherAdapter(index, 3, pins));
            index++;
        }
        ((Button) dialogView.findViewById(R.id.btn_confirm))
                .setOnClickListener(new ConfirmClickListener(pins, this, dialog, onConfirmed, 8));
        ((Button) dialogView.findViewById(R.id.btn_cancel)).setOnClickListener(new DismissClickListener(dialog, 17));
        dialog.show();
    }

    public final void loadChannels(String categoryId, String query) {
        // Both values are stored before the job starts, so showOverlay and the Left key read the
        // request that is in flight rather than the last finished one.
        this.selectedCategoryId = categoryId;
        this.searchQuery = query;
        // Only one load job is kept. The previous one is cancelled before it is replaced.
        Job job = this.loadJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        // The block runs on the Default dispatcher in the activity's lifecycle scope, which
        // cancels it when the activity is destroyed; cancellation takes effect only at the block's
        // suspension points.
        this.loadJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getDefault(), CoroutineStart.DEFAULT, new ChannelLoadBlock(query, this, categoryId, null));
    }

    public final void updateFavoriteIcon(LiveStream stream) {
        // A missing favorite button is skipped; otherwise the tint shows whether the stream id is
        // in the saved favorites set.
        ImageView favoriteButton = findViewById(R.id.btn_favorite);
        if (favoriteButton == null) {
            return;
        }
        int streamId = stream.getStreamId();
        if (FavoriteStore.getFavoriteIds(this).contains(streamId)) {
            favoriteButton.setColorFilter(Color.parseColor("#FF3D00"));
            return;
        }
        favoriteButton.setColorFilter(Color.parseColor("#FFFFFF"));
    }

    public final void showLoadingInfo(LiveStream stream) {
        // Channel number is the 1-based position in allStreams: the third entry shows "3", and a
        // stream not in the list shows no number.
        int position = -1;
        for (int i = 0; i < allStreams.size(); i++) {
            if (((LiveStream) allStreams.get(i)).getStreamId() == stream.getStreamId()) {
                position = i;
                break;
            }
        }
        String channelNumber = position >= 0 ? String.valueOf(position + 1) : "";
        tvLoadingChannelNumber.setText(channelNumber);
        String name = stream.getName();
        tvLoadingChannelName.setText(name == null ? "" : name);
        String channelName = stream.getName();
        if (channelName == null) {
            channelName = "";
        }
        // Quality is guessed from substrings, ignoring case, first match winning: 4K or UHD, then
        // FHD or 1080, then SD, 576 or 480; anything else is labelled HD. "Movies 1080p" gives FHD
        // and "News" gives HD. Unlike parseQualitySuffix, no trailing whole-word tag is needed.
        String quality = "4K";
        if (!StringsKt.contains(channelName, "4K", true) && !StringsKt.contains(channelName, "UHD", true)) {
            quality = "FHD";
            if (!StringsKt.contains(channelName, "FHD", true) && !StringsKt.contains(channelName, "1080", true)) {
                quality = "SD";
                if (!StringsKt.contains(channelName, "SD", true) && !StringsKt.contains(channelName, "576", true) && !StringsKt.contains(channelName, "480", true)) {
                    quality = "HD";
                }
            }
        }
        tvInfoQuality.setText(quality);
        tvInfoQualityIcon.setText(quality);
        // Today's date in the default locale and time zone, formatted as year-month-day.
        tvLoadingDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        Glide.with(this).load(stream.getStreamIcon())
                .placeholder(android.R.drawable.ic_menu_report_image).into(ivLoadingChannelLogo);
        // Guide fields are reset before the request so the previous channel's program is not shown
        // while the new one loads.
        tvLoadingEpgCurrent.setText("Carregando programa\u00e7\u00e3o...");
        tvLoadingEpgNext.setText("");
        tvLoadingTimeline.setProgress(0);
        tvLoadingEpgTimeRange.setText("");
        updateFavoriteIcon(stream);
        // The guide request is asynchronous; its result is handled by the callback, not here.
        EpgLoader.loadPrograms(this.dnsHost, this.username, this.password, stream.getStreamId(), streamSource, new ApiCallback(3, this));
    }

    /**
     * Setup order: views are bound and wired first, the player is chosen before applyAspectMode
     * and its listener are set, and the data requests and posted tasks come last, once the fields
     * they touch are filled.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_tv_player);
        // A blocked account shows its message right away; playStream repeats the same check for
        // each channel.
        if (BlockStatus.isBlocked(this)) {
            TextView blockedMessage = findViewById(R.id.tv_player_blocked_message);
            if (blockedMessage != null) {
                blockedMessage.setText(BlockStatus.getMessage(this));
            }
            if (blockedMessage != null) {
                blockedMessage.setVisibility(View.VISIBLE);
            }
        }
        // Edge-to-edge: the content draws under the system bars, and InsetsListener receives the
        // insets for the content view.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        View contentView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, new InsetsListener(this, 4));

        // getString falls back to "" when a key is missing, and a stored null is also turned into
        // "", so the URL and request building never sees null.
        SharedPreferences prefs = getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);
        String dns = prefs.getString("DNS", "");
        this.dnsHost = dns != null ? dns : "";
        String user = prefs.getString("USER", "");
        this.username = user != null ? user : "";
        String pass = prefs.getString("PASS", "");
        this.password = pass != null ? pass : "";

        this.playerView = (PlayerView) findViewById(R.id.player_view);
        this.overlayLayout = findViewById(R.id.overlay_layout);
        this.sidebarMenu = findViewById(R.id.sidebar_menu);
        this.rvCategories = (RecyclerView) findViewById(R.id.rv_full_categories);
        this.rvChannels = (RecyclerView) findViewById(R.id.rv_full_channels);
        this.tvFullClock = (TextView) findViewById(R.id.tv_full_clock);
        this.tvFullSpeed = (TextView) findViewById(R.id.tv_full_speed);
        this.tvCategoryTitle = (TextView) findViewById(R.id.tv_category_title);
        this.epgExpandedPanel = findViewById(R.id.epg_expanded_panel);
        this.ivEpgChannelLogo = (ImageView) findViewById(R.id.iv_epg_channel_logo);
        this.tvEpgChannelName = (TextView) findViewById(R.id.tv_epg_channel_name);
        this.tvEpgChannelNow = (TextView) findViewById(R.id.tv_epg_channel_now);
        this.rvEpgFull = (RecyclerView) findViewById(R.id.rv_epg_full);
        this.rvEpgFull.setLayoutManager(new LinearLayoutManager(this));

        this.scheduleNotificationLayout = findViewById(R.id.schedule_notification_layout);
        this.tvNotificationMessage = (TextView) findViewById(R.id.tv_notification_message);
        this.btnNotificationIgnore = findViewById(R.id.btn_notification_ignore);
        this.btnNotificationWatch = findViewById(R.id.btn_notification_watch);
        this.loadingOverlay = findViewById(R.id.loading_overlay);
        this.loadingSpinnerContainer = findViewById(R.id.loading_spinner_container);
        this.tvLoadingSpeed = (TextView) findViewById(R.id.tv_loading_speed);
        this.ivLoadingChannelLogo = (ImageView) findViewById(R.id.iv_loading_channel_logo);
        this.tvLoadingChannelNumber = (TextView) findViewById(R.id.tv_loading_channel_number);
        this.tvLoadingChannelName = (TextView) findViewById(R.id.tv_loading_channel_name);
        this.tvLoadingDate = (TextView) findViewById(R.id.tv_loading_date);
        this.tvLoadingEpgCurrent = (TextView) findViewById(R.id.tv_loading_epg_current);
        this.tvLoadingEpgNext = (TextView) findViewById(R.id.tv_loading_epg_next);
        this.tvLoadingTimeline = (ProgressBar) findViewById(R.id.tv_loading_timeline);
        this.tvLoadingEpgTimeRange = (TextView) findViewById(R.id.tv_loading_epg_time_range);
        this.tvInfoQuality = (TextView) findViewById(R.id.tv_info_quality);
        this.tvInfoQualityIcon = (TextView) findViewById(R.id.tv_info_quality_icon);
        // Every click handler here is a ViewClickListener built with this activity and a distinct
        // number.
        this.tvInfoQuality.setOnClickListener(new ViewClickListener(13, this));
        this.tvInfoQualityIcon.setOnClickListener(new ViewClickListener(3, this));
        findViewById(R.id.btn_aspect_ratio).setOnClickListener(new ViewClickListener(4, this));
        findViewById(R.id.btn_favorite).setOnClickListener(new ViewClickListener(5, this));
        findViewById(R.id.btn_feedback).setOnClickListener(new ViewClickListener(6, this));
        findViewById(R.id.btn_revert).setOnClickListener(new ViewClickListener(7, this));
        findViewById(R.id.btn_rotate_tracks).setOnClickListener(new ViewClickListener(8, this));
        findViewById(R.id.btn_lock).setOnClickListener(new ViewClickListener(9, this));
        this.rvCategories.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
        this.rvCategories.setHasFixedSize(true);
        this.rvChannels.setLayoutManager(new LinearLayoutManager(this));
        this.rvChannels.setHasFixedSize(true);
        // The overlay and sidebar start hidden, matching isSidebarOpen false, so the first key
        // press lands in the hidden-overlay layer of onKeyDown.
        this.overlayLayout.setVisibility(View.GONE);
        this.sidebarMenu.setVisibility(View.GONE);
        this.isSidebarOpen = false;
        this.playerView.setOnClickListener(new ViewClickListener(10, this));
        findViewById(R.id.btn_full_search).setOnClickListener(new ViewClickListener(11, this));
        findViewById(R.id.btn_full_schedule).setOnClickListener(new ViewClickListener(0, this));
        findViewById(R.id.btn_full_favorites).setOnClickListener(new ViewClickListener(1, this));
        findViewById(R.id.menu_channel_list).setOnClickListener(new ViewClickListener(2, this));
        this.etSearchChannels = (EditText) findViewById(R.id.et_search_channels);
        this.searchKeyboardPanel = findViewById(R.id.search_keyboard_panel);
        this.searchKeyboardGrid = (GridLayout) findViewById(R.id.search_keyboard_grid);
        // Keyboard keys are wired by type: TextView children get ActionClickListener with 26,
        // ImageView children with 27. A Button is a TextView, so it takes the first branch; other
        // child types get no listener.
        int childCountGrid = this.searchKeyboardGrid.getChildCount();
        for (int gi = 0; gi < childCountGrid; ++gi) {
            View child = this.searchKeyboardGrid.getChildAt(gi);
            if (child instanceof TextView) {
                child.setOnClickListener(new ActionClickListener(child, 26, this));
            } else if (child instanceof ImageView) {
                child.setOnClickListener(new ActionClickListener(child, 27, this));
            }
        }
        // When the main screen already has a player it is reused so playback continues without
        // rebuilding; it is unbound from that screen's view first so only this view renders it.
        ExoPlayer sharedPlayer = MainActivity.player;
        if (sharedPlayer != null) {
            this.player = sharedPlayer;
            
            // Take the shared player over from the main screen
            Reference activityRef = MainActivity.instanceRef;
            MainActivity activity = activityRef != null ? (MainActivity) activityRef.get() : null;
            if (activity != null) {
                activity.playerView.setPlayer(null);
            }
            this.playerView.setPlayer(this.player);
            this.player.setPlayWhenReady(true);
        } else {
            // Otherwise a new player fetches media through the OkHttp client held as secondary by
            // the network manager.
            UnitVApp app = UnitVApp.instance;
            OkHttpClient httpClient = (OkHttpClient) ServiceLocator.getInstance().getNetworkManager().secondary;
            OkHttpDataSource.Factory httpDataSourceFactory = new OkHttpDataSource.Factory(httpClient);
            DefaultMediaSourceFactory defaultMediaSourceFactory = new DefaultMediaSourceFactory(this);
            defaultMediaSourceFactory.setDataSourceFactory(httpDataSourceFactory);
            ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
            builder.setMediaSourceFactory(defaultMediaSourceFactory);
            ExoPlayer newPlayer = this.player = builder.build();
            this.playerView.setPlayer(newPlayer);
        }
        // The default fill mode is applied before anything plays; the listener is kept in a field
        // so onDestroy can remove it.
        this.applyAspectMode();
        PlaybackListener listener = this.playerListener = new PlaybackListener(this, 5);
        this.player.addListener(listener);
        
        // -1 when the intent carries no STREAM_ID; it is passed with the stream list request to
        // the callback that handles the result.
        int startStreamId = getIntent().getIntExtra("STREAM_ID", -1);
        
        this.streamSource.loadCategories(this.dnsHost, this.username, this.password, new ApiCallback(0, this));
        
        this.streamSource.loadStreams(this.dnsHost, this.username, this.password, new EntryComparator(this, startStreamId, 2));

        // Tasks posted here run in posting order on the main looper after onCreate returns:
        // InitTask(1), then initRunnable, with InitTask(2) following about 2 s later.
        this.mainHandler.post(new InitTask(1, this));

        // Baseline for the network speed display
        long rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        // getUidRxBytes returns -1 where per-app counts are unsupported; the device total is used
        // then, so the speed display still has a baseline.
        this.rxBytesAtStart = rxBytes == -1L ? TrafficStats.getTotalRxBytes() : rxBytes;
        this.startTimeMillis = System.currentTimeMillis();
        this.mainHandler.postDelayed(new InitTask(2, this), 2000L);
        
        ScreenTracker.track(this);
        
        this.mainHandler.post(this.initRunnable);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops every task and message still queued on mainHandler, timers and retries included,
        // so none runs after destruction.
        this.mainHandler.removeCallbacksAndMessages(null);
        // The listener is detached because the shared player can outlive this activity and would
        // otherwise keep calling into it.
        PlaybackListener listener = this.playerListener;
        if (listener != null) {
            this.player.removeListener(listener);
        }
        this.playerListener = null;
        // playerView lets go of the player before the release check below.
        this.playerView.setPlayer(null);
        
        // The shared player belongs to the main screen and is not released here
        if (!this.player.equals(MainActivity.player)) {
            this.player.release();
        }
        // Glide's in-memory image cache is emptied as the screen goes away.
        Glide.get(this).clearMemory();
    }

    /**
     * Keys are handled in three layers. The info bar controls come first, then the hidden-overlay
     * shortcuts, then navigation inside the open overlay. The A/D/W/S keys act as left/right/up/down
     * alongside the D-pad.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Layer one: the loading overlay is up and one of its controls has focus. Each key press
        // restarts the 5 s hide countdown.
        if (loadingOverlay.getVisibility() == View.VISIBLE) {
            View focused = this.getCurrentFocus();
            if (focused != null ? isControlButton(focused) : false) {
                this.resetLoadingHideTimer();
                // Left/A moves focus to the neighbouring view only if it is also a control;
                // otherwise the key is not consumed and goes on to the later layers.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A) {
                    focused = this.getCurrentFocus();
                    View v = focused != null ? focused.focusSearch(View.FOCUS_LEFT) : null;
                    if (v != null && isControlButton(v)) {
                        v.requestFocus();
                        return true;
                    }
                }
                // Right/D moves to the next control on the right, as left/A does to the left.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_D) {
                    focused = this.getCurrentFocus();
                    View v = focused != null ? focused.focusSearch(View.FOCUS_RIGHT) : null;
                    if (v != null && isControlButton(v)) {
                        v.requestFocus();
                        return true;
                    }
                }
                // Vertical keys and Back dismiss the info bar at once through hideLoadingRunnable
                // instead of moving focus.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_W) {
                    this.hideLoadingRunnable.run();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    this.hideLoadingRunnable.run();
                    return true;
                }
            }
        }
        // Layer two: the overlay is closed. While an info-bar control has focus nothing is done
        // here, leaving the key to the generic A/D/W/S handling and the default.
        if (overlayLayout.getVisibility() == View.GONE) {
            View focused = loadingOverlay.getVisibility() == View.VISIBLE ? this.getCurrentFocus() : null;
            if (focused != null ? isControlButton(focused) : false) {
                // a control button on the info bar has focus: use the default handling
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_W) {
                // Up/Down on plain video shows just the info bar: transparent background, no
                // spinner, overlay not focusable, focus on the quality control, hiding again after
                // 5 s.
                mainHandler.removeCallbacks(hideLoadingRunnable);
                loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                loadingSpinnerContainer.setVisibility(View.GONE);
                View infoBar = findViewById(R.id.loading_info_bar);
                infoBar.setVisibility(View.VISIBLE);
                loadingOverlay.setVisibility(View.VISIBLE);
                loadingOverlay.setFocusable(false);
                View qualityIcon = findViewById(R.id.tv_info_quality_icon);
                if (qualityIcon != null) { qualityIcon.requestFocus(); }
                this.resetLoadingHideTimer();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_A || keyCode == KeyEvent.KEYCODE_D || keyCode == KeyEvent.KEYCODE_ENTER) {
                // A, D, Enter and D-pad Left/Right/Center open the channel overlay; suppressKeyUp
                // makes onKeyUp swallow the matching release.
                this.suppressKeyUp = true;
                this.showOverlay();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                this.suppressKeyUp = true;
                this.showOverlay();
                return true;
            }
        } else {
            // Layer three: the overlay is open. Any key restarts the 10 s auto-hide.
            this.resetAutoHideTimer();
            View focused = this.getCurrentFocus();
            // While searching, focus is kept in the keyboard grid: the parent chain is walked to
            // see whether the focused view lies inside it.
            if (searchMode && focused != null) {
                ViewGroup vg = searchKeyboardGrid;
                boolean inSearch = false;
                View v = focused;
                while (v != null) {
                    if (v.equals(vg)) {
                        inSearch = true;
                        break;
                    }
                    ViewParent parent = v.getParent();
                    v = (parent instanceof View) ? (View) parent : null;
                }
                if (inSearch && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_W)) {
                    int dir = View.FOCUS_UP;
                    // Up and W search upwards, down and S downwards.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_S) {
                        dir = View.FOCUS_DOWN;
                    }
                    // Up/Down is consumed without moving when the next view is missing or lies
                    // outside the grid, so focus cannot leave the keyboard vertically; moves
                    // inside the grid continue to the later handling.
                    View nextFocus = focused.focusSearch(dir);
                    if (nextFocus == null) {
                        return true;
                    }
                    ViewGroup sg = searchKeyboardGrid;
                    boolean stillInSearch = false;
                    View sv = nextFocus;
                    while (sv != null) {
                        if (sv.equals(sg)) {
                            stillInSearch = true;
                            break;
                        }
                        ViewParent parent = sv.getParent();
                        sv = (parent instanceof View) ? (View) parent : null;
                    }
                    if (!stillInSearch) {
                        return true;
                    }
                }
            }
            // Back closes one layer per press: guide panel first, then search mode, then the
            // sidebar, and finally the whole overlay. With guide and sidebar both open, three
            // presses return to plain video.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (epgVisible) {
                    this.hideEpgPanel();
                    this.focusCurrentChannel();
                    return true;
                }
                if (searchMode) {
                    searchMode = false;
                    searchKeyboardPanel.setVisibility(View.GONE);
                    ViewGroup.LayoutParams params = sidebarMenu.getLayoutParams();
                    params.width = dpToPx(180);
                    sidebarMenu.setLayoutParams(params);
                    TextView tvBtnSearch = findViewById(R.id.btn_full_search);
                    tvBtnSearch.setText("Buscar");
                    TextView tvBtnSchedule = findViewById(R.id.btn_full_schedule);
                    tvBtnSchedule.setText("Agendar programa\u00e7\u00e3o");
                    TextView tvBtnFav = findViewById(R.id.btn_full_favorites);
                    tvBtnFav.setText("Favoritos");
                    TextView tvBtnMenu = findViewById(R.id.menu_channel_list);
                    tvBtnMenu.setText("Lista de canais");
                    rvCategories.setVisibility(View.VISIBLE);
                    // Focus lands on the sidebar's search button after leaving search mode.
                    findViewById(R.id.btn_full_search).requestFocus();
                    this.resetAutoHideTimer();
                    return true;
                }
                if (isSidebarOpen) {
                    this.hideSidebar();
                    this.focusCurrentChannel();
                    return true;
                }
                // Nothing else is open: the overlay closes and its auto-hide is no longer needed.
                this.hideAllOverlays();
                mainHandler.removeCallbacks(autoHideRunnable);
                return true;
            }
            // Right/D closes an open sidebar outside search mode and returns focus to the playing
            // channel.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_D) {
                if (isSidebarOpen && !searchMode) {
                    this.hideSidebar();
                    this.focusCurrentChannel();
                    return true;
                }
                // With the guide closed and focus inside the channel list, Right opens the guide
                // panel for the focused row. The row is found by scanning visible children for
                // focus; failing that, the first completely visible item is used.
                if (!epgVisible) {
                    focused = this.getCurrentFocus();
                    if (focused != null) {
                        View v = focused;
                        boolean inChannels = false;
                        while (v != null) {
                            if (v.equals(rvChannels)) {
                                inChannels = true;
                                break;
                            }
                            ViewParent parent = v.getParent();
                            v = (parent instanceof View) ? (View) parent : null;
                        }
                        if (inChannels) {
                            RecyclerView.LayoutManager channelsLayoutManager = rvChannels.getLayoutManager();
                            LinearLayoutManager llm = channelsLayoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) channelsLayoutManager : null;
                            // Right is consumed in the channel list even when no layout manager,
                            // adapter or row is found, so focus does not move out of the list.
                            if (llm == null) return true;
                            RecyclerView.Adapter channelsAdapter = rvChannels.getAdapter();
                            ChannelAdapter channelAdapter = (channelsAdapter instanceof ChannelAdapter) ? (ChannelAdapter)channelsAdapter : null;
                            if (channelAdapter == null) return true;
                            LiveStream focusedStream = null;
                            // Find the channel row that currently holds the focus
                            int childCnt = rvChannels.getChildCount();
                            for (int i = 0; i < childCnt; ++i) {
                                View child = rvChannels.getChildAt(i);
                                if (child.hasFocus() || child.isFocused()) {
                                    RecyclerView.ViewHolder holder = rvChannels.getChildViewHolder(child);
                                    int pos = holder != null ? holder.getAbsoluteAdapterPosition() : -1;
                                    if (pos != -1 && pos >= 0 && pos < channelAdapter.items.size()) {
                                        focusedStream = (LiveStream)channelAdapter.items.get(pos);
                                    }
                                    break;
                                }
                            }
                            if (focusedStream == null) {
                                int pos = llm.findFirstCompletelyVisibleItemPosition();
                                if (pos != -1) {
                                    focusedStream = pos >= 0 && pos < channelAdapter.items.size() ? (LiveStream)channelAdapter.items.get(pos) : null;
                                }
                            }
                            if (focusedStream != null) {
                                epgVisible = true;
                                epgExpandedPanel.setVisibility(View.VISIBLE);
                                tvEpgChannelName.setText(focusedStream.getName());
                                Glide.with(this).load(focusedStream.getStreamIcon())
                                    .placeholder(android.R.drawable.ic_menu_report_image).into(ivEpgChannelLogo);
                                // The panel shows name and logo at once; the program list arrives
                                // later through ChannelDetailCallback.
                                EpgLoader.loadPrograms(this.dnsHost, this.username, this.password, focusedStream.getStreamId(), streamSource, new ChannelDetailCallback(this, focusedStream, 2));
                                this.resetAutoHideTimer();
                                return true;
                            }
                            return true;
                        }
                    }
                }
            }
            // Left/A closes the guide panel first and hands focus back to the channel list.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A) {
                if (epgVisible) {
                    this.hideEpgPanel();
                    rvChannels.requestFocus();
                    return true;
                }
                // Otherwise Left opens the sidebar and focuses the entry for the selected
                // category: the favorites button for "-1", the channel-list button for "0", else
                // the category's row.
                if (!isSidebarOpen && !searchMode) {
                    isSidebarOpen = true;
                    sidebarMenu.setVisibility(View.VISIBLE);
                    String selected = selectedCategoryId;
                    if (Objects.equals(selected, "-1")) {
                        View favoritesButton = findViewById(R.id.btn_full_favorites);
                        if (favoritesButton != null) { favoritesButton.requestFocus(); }
                        return true;
                    }
                    if (Objects.equals(selected, "0")) {
                        View channelListButton = findViewById(R.id.menu_channel_list);
                        if (channelListButton != null) { channelListButton.requestFocus(); }
                        return true;
                    }
                    RecyclerView.Adapter categoriesAdapter = rvCategories.getAdapter();
                    CategoryAdapter categoryAdapter = (categoriesAdapter instanceof CategoryAdapter) ? (CategoryAdapter)categoriesAdapter : null;
                    if (categoryAdapter != null) {
                        int catPos = -1;
                        for (int idx = 0; idx < categories.size(); idx++) {
                            Category category = (Category) categories.get(idx);
                            if (Objects.equals(category.getCategoryId(), selectedCategoryId)) { catPos = idx; break; }
                        }
                        if (catPos >= 0) {
                            RecyclerView.LayoutManager categoriesLayoutManager = rvCategories.getLayoutManager();
                            LinearLayoutManager llm = categoriesLayoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) categoriesLayoutManager : null;
                            if (llm != null) {
                                // The list scrolls to the row first and ScrollRunnable is posted
                                // to act after that request; a category missing from the list, or
                                // no adapter yet, focuses the category list itself.
                                llm.scrollToPosition(catPos);
                            }
                            rvCategories.post(new ScrollRunnable(llm, catPos, this, 0));
                            return true;
                        }
                    }
                    rvCategories.requestFocus();
                    return true;
                }
            }
            // Down on the last channel is consumed so focus stays on it. With an empty adapter the
            // position is -1, which also equals getItemCount() - 1, so Down is consumed there too.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_S) {
                focused = this.getCurrentFocus();
                if (focused != null) {
                    View v = focused;
                    boolean inChannels = false;
                    while (v != null) {
                        if (v.equals(rvChannels)) {
                            inChannels = true;
                            break;
                        }
                        ViewParent parent = v.getParent();
                        v = (parent instanceof View) ? (View) parent : null;
                    }
                    if (inChannels) {
                        RecyclerView.LayoutManager channelsLayoutManager = rvChannels.getLayoutManager();
                        LinearLayoutManager llm = channelsLayoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) channelsLayoutManager : null;
                        RecyclerView.Adapter adapter = rvChannels.getAdapter();
                        if (llm != null && adapter != null) {
                            View itemView = rvChannels.findContainingItemView(focused);
                            RecyclerView.ViewHolder holder = itemView == null ? null : rvChannels.getChildViewHolder(itemView);
                            int position = holder != null ? holder.getAbsoluteAdapterPosition() : -1;
                            // Keep the focus on the last channel instead of leaving the list
                            if (position == adapter.getItemCount() - 1) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // A/D/W/S move the focus left, right, up and down. With no target, the key falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_A || keyCode == KeyEvent.KEYCODE_D || keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_W) {
            // Also reached by keys the layers above left unconsumed, e.g. A on an info-bar control
            // whose left neighbour is not a control.
            int dir;
            if (keyCode == KeyEvent.KEYCODE_A) dir = View.FOCUS_LEFT;
            else if (keyCode == KeyEvent.KEYCODE_D) dir = View.FOCUS_RIGHT;
            else if (keyCode == KeyEvent.KEYCODE_W) dir = View.FOCUS_UP;
            else dir = View.FOCUS_DOWN;
            View focused = this.getCurrentFocus();
            View v = focused != null ? focused.focusSearch(dir) : null;
            if (v != null) {
                v.requestFocus();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the six keys that can open the overlay are checked; one release of them is consumed
        // after it opened the overlay, and every other release goes to the default.
        if (keyCode != KeyEvent.KEYCODE_A && keyCode != KeyEvent.KEYCODE_D && keyCode != KeyEvent.KEYCODE_ENTER
                && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return super.onKeyUp(keyCode, event);
        }
        if (this.suppressKeyUp) {
            this.suppressKeyUp = false;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the standard trim levels are passed on to the image cache.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
                || level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND || level == ComponentCallbacks2.TRIM_MEMORY_MODERATE || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            Glide.get(this).trimMemory(level);
        }
    }

    /**
     * Maps aspectMode to applyAspectRatio: 2 fills with bars hidden (-1), 1 fits with bars shown
     * (null), 3 and 4 force 16:9 and 4:3; any other value changes nothing.
     */
    public final void applyAspectMode() {
        if (this.aspectMode == 2) {
            applyAspectRatio(-1.0f);
        } else if (this.aspectMode == 1) {
            applyAspectRatio(null);
        } else if (this.aspectMode == 3) {
            applyAspectRatio(16.0f / 9.0f);
        } else if (this.aspectMode == 4) {
            applyAspectRatio(4.0f / 3.0f);
        }
    }

    public final int dpToPx(int dp) {
        float density = this.getResources().getDisplayMetrics().density;
        // The result is truncated, not rounded: 180 dp at density 2.625 gives 472.5, stored as
        // 472.
        return (int) ((float) dp * density);
    }

    public final void focusCurrentChannel() {
        // Does nothing until the channel adapter has been set.
        RecyclerView.Adapter rawAdapter = rvChannels.getAdapter();
        final ChannelAdapter adapter = rawAdapter instanceof ChannelAdapter ? (ChannelAdapter) rawAdapter : null;
        if (adapter == null) return;
        LiveStream activeStream = MainActivity.currentStream;
        if (activeStream != null) {
            int pos = -1;
            int idx = 0;
            // The labelled break leaves both loops as soon as the playing stream is found as a row
            // or as one of a row's alternatives; the first matching row wins.
            search:
            for (Object item : adapter.items) {
                LiveStream stream = (LiveStream) item;
                if (stream.getStreamId() == activeStream.getStreamId()) {
                    pos = idx;
                    break;
                }
                List<LiveStream> alternatives = stream.getAlternativeStreams();
                if (alternatives != null) {
                    for (LiveStream alternative : alternatives) {
                        if (alternative.getStreamId() == activeStream.getStreamId()) {
                            pos = idx;
                            break search;
                        }
                    }
                }
                idx++;
            }
            // Scrolling first brings the row into the laid-out range; the posted ScrollRunnable
            // then acts on it after the scroll request.
            if (pos >= 0) {
                RecyclerView.LayoutManager layoutManager = rvChannels.getLayoutManager();
                LinearLayoutManager llm = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
                if (llm != null) {
                    llm.scrollToPosition(pos);
                }
                rvChannels.post(new ScrollRunnable(llm, pos, this, 1));
                return;
            }
        }
        // Playing stream not in this list: fall back to the top row, or focus the empty list
        // itself.
        if (adapter.items.size() > 0) {
            RecyclerView.LayoutManager layoutManager = rvChannels.getLayoutManager();
            LinearLayoutManager llm = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
            if (llm != null) {
                llm.scrollToPosition(0);
            }
            rvChannels.post(new ScrollToTopRunnable(llm, this));
        } else {
            rvChannels.requestFocus();
        }
    }

    /**
     * Retries the current channel, then falls back to a lower quality of the same channel
     * or, when duplicates are grouped, to its first alternative stream.
     */
    public final void retryPlayback() {
        // Nothing to retry without a current stream.
        LiveStream stream = MainActivity.currentStream;
        if (stream == null) {
            return;
        }
        if (this.currentStreamId != stream.getStreamId()) {
            this.currentStreamId = stream.getStreamId();
            this.retryCount = 0;
        }
        // A lower quality is searched only when the name carries 4K, FHD or HD. UHD is not in the
        // list, so indexOf gives -1, and SD is the lowest, so neither searches.
        ParsedQuality parsed = parseQualitySuffix(stream.getName());
        String quality = parsed.quality;
        LiveStream fallbackStream = null;
        if (quality.length() != 0) {
            List qualities = CollectionsKt.listOf(new String[]{"4K", "FHD", "HD", "SD"});
            int qualityIndex = qualities.indexOf(quality);
            if (qualityIndex != -1 && qualityIndex != qualities.size() - 1) {
                ArrayList sameChannel = new ArrayList();
                for (int i = 0; i < allStreams.size(); i++) {
                    Object candidate = allStreams.get(i);
                    // Candidates are grouped by base name, compared with Objects.equals, so other
                    // channels never count as a lower quality.
                    if (Objects.equals(parseQualitySuffix(((LiveStream) candidate).getName()).baseName, parsed.baseName)) {
                        sameChannel.add(candidate);
                    }
                }
                // Qualities are tried from the next lower one down and the first found wins.
                // Example: for "Sports FHD", HD is tried before SD, so "Sports HD" is chosen over
                // "Sports SD".
                for (int i = qualityIndex + 1; i < qualities.size(); i++) {
                    String lowerQuality = (String) qualities.get(i);
                    LiveStream match = null;
                    for (int j = 0; j < sameChannel.size(); j++) {
                        LiveStream candidate = (LiveStream) sameChannel.get(j);
                        if (Objects.equals(parseQualitySuffix(candidate.getName()).quality, lowerQuality)) {
                            match = candidate;
                            break;
                        }
                    }
                    if (match != null) {
                        fallbackStream = match;
                        break;
                    }
                }
            }
        }
        // The first failure on a stream replays that same stream even when a fallback exists;
        // retryCount becomes 1 so the next failure moves on.
        if (this.retryCount == 0) {
            this.retryCount = 1;
            runOnUiThread(new PlayRunnable(this, stream, 0));
            return;
        }
        // A later failure with a lower quality available switches to it with retryCount back to 0
        // and currentStreamId set to its id, so once it is current its own first failure starts
        // again at the plain replay.
        if (fallbackStream != null) {
            this.retryCount = 0;
            this.currentStreamId = fallbackStream.getStreamId();
            runOnUiThread(new FallbackRunnable(this, stream, fallbackStream, 1));
            return;
        }
        List<LiveStream> alternatives = stream.getAlternativeStreams();
        // With GROUP_DUPLICATES on, the first alternative takes over and receives a list built
        // from the whole group, itself included, so once it is current a later retry still sees
        // the other duplicates.
        if (getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE).getBoolean("GROUP_DUPLICATES", false)) {
            if (alternatives != null && !alternatives.isEmpty()) {
                LiveStream alternative = alternatives.get(0);
                alternative.setAlternativeStreams(CollectionsKt.toList(alternatives));
                this.retryCount = 0;
                this.currentStreamId = alternative.getStreamId();
                runOnUiThread(new PlayRunnable(this, alternative, 1));
                return;
            }
        }
        // Nothing else to try: the same stream is replayed again with retryCount 1, so each later
        // failure returns to this step unless a fallback turns up.
        this.retryCount = 1;
        runOnUiThread(new PlayRunnable(this, stream, 2));
    }

    public final void hideEpgPanel() {
        this.epgVisible = false;
        this.epgExpandedPanel.setVisibility(View.GONE);
    }

    /**
     * Slides the notification 300 px up over 300 ms; the PlayerTask end action runs when the
     * animation ends, not when it is cancelled.
     */
    public final void hideScheduleNotification() {
        this.scheduleNotificationLayout.animate().translationY(-300.0F).setDuration(300L)
                .withEndAction(new PlayerTask(2, this)).start();
    }

    /**
     * Closes overlay, guide panel, sidebar and search mode together; playStream and the last Back
     * step use it to return to plain video.
     */
    public final void hideAllOverlays() {
        this.overlayLayout.setVisibility(View.GONE);
        this.hideEpgPanel();
        this.hideSidebar();
        if (searchMode) {
            searchMode = false;
            this.searchKeyboardPanel.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = this.sidebarMenu.getLayoutParams();
            params.width = dpToPx(180);
            this.sidebarMenu.setLayoutParams(params);
            TextView tvBtnSearch = findViewById(R.id.btn_full_search);
            tvBtnSearch.setText("Buscar");
            TextView tvBtnSchedule = findViewById(R.id.btn_full_schedule);
            tvBtnSchedule.setText("Agendar programa\u00e7\u00e3o");
            TextView tvBtnFav = findViewById(R.id.btn_full_favorites);
            tvBtnFav.setText("Favoritos");
            TextView tvBtnMenu = findViewById(R.id.menu_channel_list);
            tvBtnMenu.setText("Lista de canais");
            this.rvCategories.setVisibility(View.VISIBLE);
        }
        // Focus is taken from whatever view held it in the now hidden overlay.
        View focused = this.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

}
