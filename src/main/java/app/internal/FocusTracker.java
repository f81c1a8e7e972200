package app.internal;

import android.view.View;

/**
 * The tab that last held the focus, shared by the focus listener of all tabs.
 */
public final class FocusTracker {
    public View lastFocused;
}
