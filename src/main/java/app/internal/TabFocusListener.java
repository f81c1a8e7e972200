package app.internal;

import android.view.View;

import com.lanvefen.MainActivity;

/**
 * Top tabs: the focused tab is scaled up and remembered in the tracker; a tab losing the focus
 * goes back to normal size. Selecting a tab stays a click (TabClickListener).
 */
public final class TabFocusListener implements View.OnFocusChangeListener {
    public final FocusTracker tracker;
    public final int kind;
    public final MainActivity activity;

    public TabFocusListener(FocusTracker tracker, int kind, MainActivity activity) {
        this.tracker = tracker;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        float scale = hasFocus ? 1.08f : 1.0f;
        view.setScaleX(scale);
        view.setScaleY(scale);
        if (hasFocus) {
            tracker.lastFocused = view;
        }
    }
}
