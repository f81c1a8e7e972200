/*
 * A Runnable the splash uses: kind 0 replaces the splash with the login screen, and any other kind
 * does nothing.
 */
package app.internal;

import android.content.Intent;

import com.lanvefen.LoginActivity;
import com.lanvefen.SplashActivity;

/**
 * 0: the TV splash moves on to the login screen.
 */
public final class DelayedNavigation implements Runnable {
    private final SplashActivity activity;
    private final int kind;

    public DelayedNavigation(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Skip when the splash is already finishing, so login is not started after the
                // splash has gone.
                if (activity.isFinishing()) return;
                activity.startActivity(new Intent(activity, LoginActivity.class));
                // Finishing removes the splash, so Back from login does not return to it.
                activity.finish();
                return;
        }
    }
}
