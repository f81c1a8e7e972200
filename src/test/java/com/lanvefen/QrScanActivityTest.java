/*
 * Robolectric test that QrScanActivity, started on a host with no camera, shows a toast and
 * finishes; it waits for isFinishing and only checks that some toast text exists.
 */
package com.lanvefen;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

public class QrScanActivityTest extends AppTest {

    @Test
    public void hostWithoutCameraShowsToastAndCloses() {
        QrScanActivity a = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        waitFor(a::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
