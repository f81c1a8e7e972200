/*
 * Binds RetroGame entries from the games list to RoomViewHolder cards inflated from
 * item_retro_room. The list starts empty and callers replace it, and the item count follows its
 * size. Taps hand the bound game to the onPlay callback and long presses to onDetails, both given
 * at construction.
 */
package app.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvefen.RetroGame;
import com.talvotra.series.apiteste.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

/**
 * Cards of the retro grid, one RoomViewHolder per game: cover, name, platform and a "Jogar" join
 * button. A click (card or button) runs onPlay with the game, a long click onDetails; a game
 * without a URL shows the lock.
 */
public final class RetroAdapter extends RecyclerView.Adapter<RoomViewHolder> {
    public final Function1 onPlay;
    public final Function1 onDetails;
    /**
     * Binding and getItemCount read this field directly, so after assigning a new list the caller
     * must notify the adapter.
     */
    public List games = Collections.EMPTY_LIST;

    public RetroAdapter(Function1 onPlay, Function1 onDetails) {
        this.onPlay = onPlay;
        this.onDetails = onDetails;
    }

    @Override
    public final RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_retro_room, parent, false));
    }

    @Override
    public final void onBindViewHolder(RoomViewHolder holder, int position) {
        // The game is final so the listeners below capture the game bound now; rebinding a
        // recycled holder replaces them.
        final RetroGame game = (RetroGame) games.get(position);
        holder.roomName.setText(game.getNome());
        holder.platform.setText(game.getCategoria().toUpperCase(Locale.ROOT));
        // A null or empty URL counts as locked: the lock shows and the button reads
        // "Indisponível", but a tap still reaches onPlay.
        boolean locked = game.getUrl() == null || game.getUrl().isEmpty();
        holder.lockIcon.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.joinText.setText(locked ? "Indispon\u00edvel" : "Jogar");
        Glide.with(holder.cover).load(game.getCapa()).placeholder(R.drawable.bg_placehoder).centerCrop().into(holder.cover);
        View.OnClickListener play = v -> onPlay.invoke(game);
        holder.itemView.setOnClickListener(play);
        holder.joinButton.setOnClickListener(play);
        // Returning true consumes the long press, so it does not also fire the tap listener.
        holder.itemView.setOnLongClickListener(v -> {
            onDetails.invoke(game);
            return true;
        });
    }

    @Override
    public final int getItemCount() {
        return games.size();
    }
}
