/*
 * Caches the views of one room row, a cover image and texts for name, lock marker, platform, owner
 * and player count plus a join control with its label, so a RecyclerView adapter can fill a
 * recycled row without searching the view tree again. All references are fixed at construction.
 */
package app.internal;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvotra.series.apiteste.R;

import java.util.Objects;

public final class RoomViewHolder extends RecyclerView.ViewHolder {
    public final ImageView cover;
    public final TextView roomName;
    public final TextView lockIcon;
    public final TextView platform;
    public final TextView owner;
    public final TextView players;
    public final LinearLayout joinButton;
    public final TextView joinText;

    public RoomViewHolder(View view) {
        super(view);

        // Each lookup is required, throwing NullPointerException at once if the id is absent from
        // the inflated layout.
        View coverView = view.findViewById(R.id.ivRoomCover);
        Objects.requireNonNull(coverView);
        this.cover = (ImageView) coverView;

        View roomNameView = view.findViewById(R.id.tvRoomName);
        Objects.requireNonNull(roomNameView);
        this.roomName = (TextView) roomNameView;

        View lockIconView = view.findViewById(R.id.tvLockIcon);
        Objects.requireNonNull(lockIconView);
        // The lock marker is a TextView, so the layout's tvLockIcon must be a text view or this
        // cast fails.
        this.lockIcon = (TextView) lockIconView;

        View platformView = view.findViewById(R.id.tvRoomPlatform);
        Objects.requireNonNull(platformView);
        this.platform = (TextView) platformView;

        View ownerView = view.findViewById(R.id.tvRoomOwner);
        Objects.requireNonNull(ownerView);
        this.owner = (TextView) ownerView;

        View playersView = view.findViewById(R.id.tvRoomPlayers);
        Objects.requireNonNull(playersView);
        this.players = (TextView) playersView;

        View joinButtonView = view.findViewById(R.id.btnJoinRoom);
        Objects.requireNonNull(joinButtonView);
        // The join control is a LinearLayout, not a Button; the cast fails if btnJoinRoom is any
        // other view type.
        this.joinButton = (LinearLayout) joinButtonView;

        View joinTextView = view.findViewById(R.id.tvJoinText);
        Objects.requireNonNull(joinTextView);
        this.joinText = (TextView) joinTextView;
    }
}
