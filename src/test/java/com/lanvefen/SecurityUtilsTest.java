package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.internal.AppConfig;
import testsupport.ShadowIntegrityChecker;

/** The real release check (only the installation check is shadowed here, so the app can start). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowIntegrityChecker.class}, instrumentedPackages = {"com.talvotra.security", "com.lanvefen"})
public class SecurityUtilsTest {

    @Test
    public void anUnsignedBuildIsNotReleaseSigned() {
        assertFalse(SecurityUtils.INSTANCE.isReleaseSigned(RuntimeEnvironment.getApplication()));
        assertTrue(SecurityUtils.INSTANCE.isEnvironmentSafe(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theBackendSettingWinsOverTheBuiltInAddress() {
        assertEquals("http://127.0.0.1:18080/", SecurityUtils.INSTANCE.decrypt("built-in"));
        AppConfig.setBackendUrl(RuntimeEnvironment.getApplication(), "");
        assertEquals("built-in", SecurityUtils.INSTANCE.decrypt("built-in"));
    }
}
