/*
 * Finds the row to focus after a panel swap and moves focus to it. Kind 2 looks up
 * selectedCategoryId among activity.categories. Any other kind looks up the static currentStream's
 * id among the channel adapter's items. The first match wins, and with no match nothing scrolls or
 * takes focus.
 */
package app.internal;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.Category;
import com.lanvefen.LiveStream;
import com.lanvefen.MainActivity;

import java.util.List;

/**
 * Runs after the category panel / channel list swap (setChannelPanelVisible): case 2 focuses the
 * selected category in the panel, case 5 the playing channel in the channel list.
 */
public final class DelayedRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public DelayedRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RecyclerView list;
        // -1 means not found, and the check below then ends the run.
        int position = -1;
        if (kind == 2) {
            list = activity.rvCategories;
            List categories = activity.categories;
            for (int i = 0; i < categories.size(); i++) {
                if (((Category) categories.get(i)).getCategoryId().equals(activity.selectedCategoryId)) {
                    position = i;
                    break;
                }
            }
        } else {
            list = activity.rvChannels;
            LiveStream current = MainActivity.currentStream;
            RecyclerView.Adapter adapter = list.getAdapter();
            // There is nothing to look for when no channel is playing or the list holds another
            // adapter.
            if (current != null && adapter instanceof ChannelAdapter) {
                List items = ((ChannelAdapter) adapter).items;
                for (int i = 0; i < items.size(); i++) {
                    if (((LiveStream) items.get(i)).getStreamId() == current.getStreamId()) {
                        position = i;
                        break;
                    }
                }
            }
        }
        if (position < 0) {
            return;
        }
        list.scrollToPosition(position);
        // scrollToPosition only requests a layout, so the row may not be bound yet. In that case
        // the holder is null and focus stays where it was.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }
}
