package app.internal;

import android.view.View;

/**
 * Retro filter buttons grow a little while they hold the D-pad focus.
 */
public final class FilterFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        float scale = hasFocus ? 1.1f : 1.0f;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
