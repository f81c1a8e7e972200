package app.internal;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvotra.series.apiteste.R;

/**
 * Holds the views of one room row. Every lookup is checked when the holder is built, so a layout
 * missing any of these ids fails here rather than later during binding.
 */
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

        // getClass() serves as a null check, throwing NullPointerException at once if the id is
        // absent from the inflated layout.
        View coverView = view.findViewById(R.id.ivRoomCover);
        coverView.getClass();
        this.cover = (ImageView) coverView;

        View roomNameView = view.findViewById(R.id.tvRoomName);
        roomNameView.getClass();
        this.roomName = (TextView) roomNameView;

        View lockIconView = view.findViewById(R.id.tvLockIcon);
        lockIconView.getClass();
        this.lockIcon = (TextView) lockIconView;

        View platformView = view.findViewById(R.id.tvRoomPlatform);
        platformView.getClass();
        this.platform = (TextView) platformView;

        View ownerView = view.findViewById(R.id.tvRoomOwner);
        ownerView.getClass();
        this.owner = (TextView) ownerView;

        View playersView = view.findViewById(R.id.tvRoomPlayers);
        playersView.getClass();
        this.players = (TextView) playersView;

        // The join control is cast to LinearLayout, so the layout must declare btnJoinRoom as that
        // type or the cast throws.
        View joinButtonView = view.findViewById(R.id.btnJoinRoom);
        joinButtonView.getClass();
        this.joinButton = (LinearLayout) joinButtonView;

        View joinTextView = view.findViewById(R.id.tvJoinText);
        joinTextView.getClass();
        this.joinText = (TextView) joinTextView;
    }
}
