/*
 * Runs the real SecurityUtils checks on Robolectric's application. That build is not signed with
 * the release key, so isReleaseSigned gives false while isEnvironmentSafe still gives true. The
 * class does not extend AppTest and sets up its own runner, SDK level and instrumented packages.
 */
package com.lanvefen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
}
