/*
 * Pauses Glide's requests for the activity when a scroll enters the settling state, and resumes
 * them on any other state, whether idle or dragging.
 */
package app.internal;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvefen.MainActivity;

/**
 * Channel logos are not fetched while the list flings; they load once it settles.
 */
public final class ChannelScrollListener extends RecyclerView.OnScrollListener {
    public final MainActivity activity;

    public ChannelScrollListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Glide refuses to start or manage requests for a destroyed activity, so a late scroll
        // callback stops here.
        if (activity.isDestroyed()) {
            return;
        }
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            Glide.with(activity).pauseRequests();
        } else {
            Glide.with(activity).resumeRequests();
        }
    }
}
