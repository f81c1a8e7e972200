/*
 * Self-rescheduling runnables that stop by not posting themselves again once the owner's flag is
 * off, so clearing the flag ends the loop after at most one more run.
 */
package app.internal;

import com.lanvefen.MovieDetailsActivity;
import com.lanvefen.SeriesDetailsActivity;

/**
 * Repeating runnables: 2 polls the backend for the login's MAC every 5 s while MAC mode lasts;
 * 14 and 19 show the movie and series details' loading speed every second while their monitor runs.
 */
public final class MacPollTask implements Runnable {
    private final Object owner;
    private final int kind;

    public MacPollTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                LoginActivityBase a = (LoginActivityBase) owner;
                // Ends the chain when MAC mode ends, the login has succeeded or the screen is
                // closing.
                if (!a.macMode || a.authenticated || a.isFinishing()) return;
                if (!a.loading) a.verifyMac(DeviceIdentifier.getMacAddress(a));
                // Removing first merges a poll posted elsewhere and this one into a single pending
                // run.
                a.macHandler.removeCallbacks(this);
                a.macHandler.postDelayed(this, 5000);
                return;
            case 19: {
                SeriesDetailsActivity sd = (SeriesDetailsActivity) owner;
                if (!sd.speedMonitorRunning) return;
                long rx = InitTask.rxBytes();
                long now = System.currentTimeMillis();
                // Each tick measures only the traffic since the previous tick and then moves the
                // baseline forward; 150000 bytes in 1000 ms shows "1.2 Mbps".
                sd.tvLoadingSpeed.setText(InitTask.speed(rx - sd.startRxBytes, now - sd.startTimeMillis));
                sd.startRxBytes = rx;
                sd.startTimeMillis = now;
                sd.mainHandler.postDelayed(this, 1000);
                return;
            }
            case 14: {
                MovieDetailsActivity m = (MovieDetailsActivity) owner;
                if (!m.speedPolling) return;
                long rx = InitTask.rxBytes();
                long now = System.currentTimeMillis();
                // The same per-second sampling as case 19, using the movie screen's own baseline
                // fields.
                m.tvLoadingSpeed.setText(InitTask.speed(rx - m.rxBytesStart, now - m.speedSampleTime));
                m.rxBytesStart = rx;
                m.speedSampleTime = now;
                m.mainHandler.postDelayed(this, 1000);
                return;
            }
        }
    }
}
