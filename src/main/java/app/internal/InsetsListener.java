package app.internal;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.lanvefen.TvPlayerActivity;

/**
 * Window insets: 4 keeps the full-screen player's overlay clear of the system bars while the video
 * itself draws edge to edge.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    private final Object owner;
    private final int kind;

    public InsetsListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        switch (kind) {
            case 4:
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                ((TvPlayerActivity) owner).overlayLayout.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
        }
        return insets;
    }
}
