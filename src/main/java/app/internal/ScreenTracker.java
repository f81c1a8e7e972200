package app.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the screen the user is on (the full-screen player registers itself when it starts).
 */
public final class ScreenTracker {
    public static volatile WeakReference<Activity> current;

    public static void track(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
