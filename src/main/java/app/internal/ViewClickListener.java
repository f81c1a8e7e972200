/*
 * Dispatches clicks by owner type and then by kind. With a SeriesDetailsActivity owner, the kind
 * picks a series-details action. Otherwise the owner is a TvPlayerActivity, and the kind picks a
 * player action that works on MainActivity.currentStream and the activity's own fields. Most
 * player actions restart the activity's auto-hide or loading-hide timer so the overlay stays while
 * in use. Feedback from both screens goes through report, which posts to the repository and shows
 * a toast from its callback.
 */
package app.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import com.google.gson.JsonObject;
import com.lanvefen.LiveStream;
import com.lanvefen.Episode;
import com.lanvefen.MainActivity;
import com.lanvefen.SeriesDetailsActivity;
import com.lanvefen.TvPlayerActivity;
import com.talvotra.series.apiteste.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Buttons of the full-screen player (owner TvPlayerActivity): 0 schedule (opens the guide of the
 * playing channel), 1 favourites list, 2 all channels, 3/13 the quality tag (opens the channel list),
 * 4 aspect ratio, 5 favourite, 6 feedback, 7 previous channel, 8 next audio track, 9 lock (PIN, then
 * shows or hides adult channels), 10 the video (opens the channel list), 11 search keyboard.
 */
public final class ViewClickListener implements View.OnClickListener {
    /**
     * Selects the action inside the owner's switch; a value with no case does nothing.
     */
    private final int kind;
    private final Object owner;

    /**
     * The two constructors differ only in argument order and owner type; onClick tells the screens
     * apart by the owner's class, not by the constructor used.
     */
    public ViewClickListener(int kind, TvPlayerActivity owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public ViewClickListener(SeriesDetailsActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner instanceof SeriesDetailsActivity) {
            series((SeriesDetailsActivity) owner);
            return;
        }
        TvPlayerActivity a = (TvPlayerActivity) owner;
        // The shared static playing channel. The schedule and favourite actions return early when
        // it is null, and feedback sends nothing.
        LiveStream current = MainActivity.currentStream;
        switch (kind) {
            case 0:
                if (current == null) return;
                a.epgVisible = true;
                a.epgExpandedPanel.setVisibility(View.VISIBLE);
                a.tvEpgChannelName.setText(current.getName());
                // The guide panel is shown and titled before its programs arrive;
                // ChannelDetailCallback (kind 2) receives the programs loaded for this stream id.
                EpgLoader.loadPrograms(a.dnsHost, a.username, a.password, current.getStreamId(), a.streamSource,
                        new ChannelDetailCallback(a, current, 2));
                a.resetAutoHideTimer();
                return;
            case 1:
                a.tvCategoryTitle.setText("Favoritos");
                a.hideSidebar();
                // "-1" is the category id used for the favourites list and "0" for all channels,
                // each with an empty search.
                a.loadChannels("-1", "");
                return;
            case 2:
                a.tvCategoryTitle.setText("Todos os Canais");
                a.hideSidebar();
                a.loadChannels("0", "");
                return;
            case 3:
            case 10:
            case 13:
                a.showOverlay();
                return;
            case 4:
                // Cycles the mode 1→2→3→4→1: mode 4 gives 4 % 4 + 1 = 1, and mode 2 gives 3. A
                // starting 0 also becomes 1.
                a.aspectMode = a.aspectMode % 4 + 1;
                a.applyAspectMode();
                String[] names = {"Ajustar", "Preencher", "16:9", "4:3"};
                // names is indexed by mode - 1, so mode 3 shows "16:9".
                Toast.makeText(a, names[a.aspectMode - 1], Toast.LENGTH_SHORT).show();
                a.resetLoadingHideTimer();
                return;
            case 5:
                if (current == null) return;
                FavoriteStore.toggle(a, current);
                a.updateFavoriteIcon(current);
                a.resetLoadingHideTimer();
                return;
            case 6:
                if (current != null) report(a, "live", current.getStreamId(), current.getName(), null, null);
                return;
            case 7:
                // Replays the channel played before the current one; nothing happens when there is
                // none.
                if (a.previousStream != null) a.playStream(a.previousStream, true);
                return;
            case 8:
                nextAudioTrack(a);
                a.resetLoadingHideTimer();
                return;
            case 9:
                // The lambda is handed to showPinDialog. When it runs, it flips
                // SHOW_ADULT_CHANNELS in XTREAM_PREFS and reloads the current category and search
                // so the list matches the new setting.
                a.showPinDialog(() -> {
                    SharedPreferences prefs = a.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
                    boolean show = !prefs.getBoolean("SHOW_ADULT_CHANNELS", false);
                    prefs.edit().putBoolean("SHOW_ADULT_CHANNELS", show).apply();
                    Toast.makeText(a, show ? "Canais adultos liberados" : "Canais adultos bloqueados", Toast.LENGTH_SHORT).show();
                    a.loadChannels(a.selectedCategoryId, a.searchQuery);
                    // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
                return;
            case 11:
                a.searchMode = true;
                a.searchKeyboardPanel.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = a.sidebarMenu.getLayoutParams();
                // Widens the sidebar to 420 dp for the keyboard, blanks the four menu labels and
                // hides the categories while searching.
                params.width = a.dpToPx(420);
                a.sidebarMenu.setLayoutParams(params);
                ((TextView) a.findViewById(R.id.btn_full_search)).setText("");
                ((TextView) a.findViewById(R.id.btn_full_schedule)).setText("");
                ((TextView) a.findViewById(R.id.btn_full_favorites)).setText("");
                ((TextView) a.findViewById(R.id.menu_channel_list)).setText("");
                a.rvCategories.setVisibility(View.GONE);
                // Moves focus to the first key when the grid already has keys.
                if (a.searchKeyboardGrid.getChildCount() > 0) a.searchKeyboardGrid.getChildAt(0).requestFocus();
                // Removing the pending auto-hide keeps the sidebar open while the user types.
                a.mainHandler.removeCallbacks(a.autoHideRunnable);
                return;
        }
    }

    /**
     * Series details buttons: 0 the mini player (full screen when an episode is chosen, else the
     * series' first episode starts), 1 full screen, 2 next episode, 3 favourite,
     * 4 report a problem.
     */
    private void series(SeriesDetailsActivity a) {
        switch (kind) {
            case 0:
                // A non-empty streamUrl means an episode is already chosen. Otherwise the first
                // episode is selected, and an empty list does nothing.
                if (a.streamUrl.length() > 0) {
                    a.openPlayer();
                } else {
                    List<Episode> all = a.getAllEpisodes();
                    if (!all.isEmpty()) a.selectEpisode(all.get(0));
                }
                return;
            case 1:
                if (a.streamUrl.length() > 0) a.openPlayer();
                else Toast.makeText(a, "Escolha um episódio primeiro", Toast.LENGTH_SHORT).show();
                return;
            case 2: {
                List<Episode> all = a.getAllEpisodes();
                // Stops before the last index, so the last episode has no next and i + 1 stays in
                // range. With 3 episodes, current index 1 selects index 2; current index 2, or an
                // id not in the list, selects nothing.
                for (int i = 0; i < all.size() - 1; i++) {
                    if (a.episodeId.equals(all.get(i).getId())) {
                        a.selectEpisode(all.get(i + 1));
                        return;
                    }
                }
                return;
            }
            case 3:
                // toggleFavorite returns the new state, which the button then shows.
                a.isFavorite = HistoryStore.toggleFavorite(a, a.seriesId, ContentType.SERIES);
                a.updateFavoriteButton();
                return;
            case 4: {
                String name = a.getIntent().getStringExtra("SERIES_NAME");
                // The title text counts as the episode name only when an episode is chosen;
                // otherwise both episode fields are sent as null.
                String episode = a.episodeId.length() > 0 ? a.tvTitle.getText().toString() : null;
                // Prefers the SERIES_NAME extra and falls back to the title text.
                report(a, "series", a.seriesId, name != null ? name : a.tvTitle.getText().toString(),
                        episode != null ? a.episodeId : null, episode);
                return;
            }
        }
    }

    /** Sends the backend a report for this device about what is watched, and says whether it was sent. */
    static void report(Activity a, String type, int id, String name, String episodeId, String episodeName) {
        // The callback receives the reply or null. Only a reply whose "success" reads true gives
        // the confirmation text; null or anything else gives the failure text.
        ServiceLocator.get().repository().sendFeedback(DeviceIdentifier.get(a), type, id, name, episodeId, episodeName,
                (Function1<JsonObject, Unit>) answer -> {
                    Toast.makeText(a, answer != null && ApiRepository.bool(answer, "success") ? "Problema com " + name
                            + " enviado ao suporte." : "Não foi possível enviar o relato.", Toast.LENGTH_LONG).show();
                    return Unit.INSTANCE;
                });
    }

    /** Selects the next supported audio track after the one playing, wrapping around. */
    private static void nextAudioTrack(TvPlayerActivity a) {
        // Collects the supported audio groups in order and records the position of the selected
        // one within that filtered list.
        List<Tracks.Group> audio = new ArrayList<>();
        int selected = -1;
        for (Tracks.Group group : a.player.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO || !group.isSupported()) continue;
            // When no group is selected, selected stays -1, so the next step picks index 0.
            if (group.isSelected()) selected = audio.size();
            audio.add(group);
        }
        // With fewer than two audio groups there is nothing to switch to.
        if (audio.size() < 2) {
            Toast.makeText(a, "Nenhuma outra faixa de áudio", Toast.LENGTH_SHORT).show();
            return;
        }
        // Wraps at the end: with 3 groups and index 2 selected, (2 + 1) % 3 = 0; with none
        // selected, (-1 + 1) % 3 = 0.
        Tracks.Group next = audio.get((selected + 1) % audio.size());
        // Overrides the audio selection with the first track of the chosen group, keeping the
        // other selection parameters.
        a.player.setTrackSelectionParameters(a.player.getTrackSelectionParameters().buildUpon()
                .setOverrideForType(new TrackSelectionOverride(next.getMediaTrackGroup(), 0)).build());
        Format format = next.getTrackFormat(0);
        // Shows the track's language, or its label when the language is null.
        Toast.makeText(a, "Áudio: " + (format.language != null ? format.language : format.label), Toast.LENGTH_SHORT).show();
    }
}
