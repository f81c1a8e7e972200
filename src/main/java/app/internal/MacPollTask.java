package app.internal;

import android.net.TrafficStats;
import android.os.Process;

import com.lanvefen.MovieDetailsActivity;
import com.lanvefen.SeriesDetailsActivity;

import java.util.Locale;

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
                if (!a.macMode || a.authenticated || a.isFinishing()) return;
                if (!a.loading) a.verifyMac(DeviceIdentifier.getMacAddress(a));
                a.macHandler.removeCallbacks(this);
                a.macHandler.postDelayed(this, 5000);
                return;
            case 19: {
                SeriesDetailsActivity sd = (SeriesDetailsActivity) owner;
                if (!sd.speedMonitorRunning) return;
                long rx = TrafficStats.getUidRxBytes(Process.myUid());
                if (rx == TrafficStats.UNSUPPORTED) rx = TrafficStats.getTotalRxBytes();
                long now = System.currentTimeMillis();
                long kbps = Math.max(0L, rx - sd.startRxBytes) * 8L / Math.max(1L, now - sd.startTimeMillis);
                sd.tvLoadingSpeed.setText(kbps >= 1000L
                        ? String.format(Locale.US, "%.1f Mbps", kbps / 1000.0) : kbps + " Kbps");
                sd.startRxBytes = rx;
                sd.startTimeMillis = now;
                sd.mainHandler.postDelayed(this, 1000);
                return;
            }
            case 14: {
                MovieDetailsActivity m = (MovieDetailsActivity) owner;
                if (!m.speedPolling) return;
                long rx = TrafficStats.getUidRxBytes(Process.myUid());
                if (rx == TrafficStats.UNSUPPORTED) rx = TrafficStats.getTotalRxBytes();
                long now = System.currentTimeMillis();
                long kbps = Math.max(0L, rx - m.rxBytesStart) * 8L / Math.max(1L, now - m.speedSampleTime);
                m.tvLoadingSpeed.setText(kbps >= 1000L
                        ? String.format(Locale.US, "%.1f Mbps", kbps / 1000.0) : kbps + " Kbps");
                m.rxBytesStart = rx;
                m.speedSampleTime = now;
                m.mainHandler.postDelayed(this, 1000);
                return;
            }
        }
    }
}
