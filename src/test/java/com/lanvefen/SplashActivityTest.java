/*
 * Checks that the splash shows the version label, opens the login screen only after about four
 * seconds of main-looper time, and sends a register request to the stub.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.talvotra.series.apiteste.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import testsupport.AppTest;
import testsupport.Stubs;

public class SplashActivityTest extends AppTest {

    @Test
    public void registersShowsVersionAndOpensLoginAfterFourSeconds() throws Exception {
        Stubs.reset();
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.tv_version)).getText().toString().startsWith("Versão: "));

        // At 3900 ms of looper time nothing has started yet; 200 ms more (4100 ms in all) passes
        // the four-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The register call comes in asynchronously, so the test waits on the stub log rather than
        // asserting at once.
        waitFor(() -> Stubs.requests().stream().anyMatch(r -> r.contains("action=register")));
    }
}
