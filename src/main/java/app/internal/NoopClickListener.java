package app.internal;

import android.view.View;

/**
 * Keeps an empty card clickable (and focusable) without doing anything.
 */
public final class NoopClickListener implements View.OnClickListener {
    public final int kind;

    public NoopClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
    }
}
