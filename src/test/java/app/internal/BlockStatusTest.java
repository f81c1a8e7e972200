/*
 * Runs BlockStatus against the stub backend with two device ids stored in XTREAM_PREFS. With the
 * first id, requestCheck leads to the device being reported blocked with a message, and its retry
 * callback is not run. With the second id, observe sees the unblock and runs its callback, after
 * which isBlocked is false.
 */
package app.internal;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import testsupport.AppTest;

public class BlockStatusTest extends AppTest {

    /**
     * commit writes synchronously, so the id is stored before the next BlockStatus call.
     */
    private static void deviceId(String id) {
        context().getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE).edit().putString("DEVICE_ID", id).commit();
    }

    @Test
    public void aBlockedDeviceIsToldSoAndAnUnblockRunsTheRetry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean retried = new AtomicBoolean();
        assertFalse(BlockStatus.isBlocked(activity));

        deviceId("00:1A:79:00:00:66");
        BlockStatus.requestCheck(activity, () -> { retried.set(true); return Unit.INSTANCE; });
        waitFor(() -> BlockStatus.isBlocked(activity));
        // While the device is blocked, the callback given to requestCheck must not have run.
        assertFalse(retried.get());
        assertFalse(BlockStatus.getMessage(activity).isEmpty());

        deviceId("00:1A:79:00:00:01");
        BlockStatus.observe(activity, () -> { retried.set(true); return Unit.INSTANCE; });
        waitFor(retried::get);
        assertFalse(BlockStatus.isBlocked(activity));
    }
}
