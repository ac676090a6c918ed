/*
 * Checks SecretCache's idle timeout against the PIN-cache duration in the session's config model,
 * with real sleeps. Each test first clears the cache, so no earlier watchdog can expire a PIN set
 * here.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

/** The PIN cache with the catalog's PIN-cache settings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SecretCacheTest {
    /**
     * Sets how many seconds the cache's watchdog waits, on the model that SessionHolder returns.
     */
    private static void pinCacheTimeout(int seconds) {
        SessionHolder.getModel().getConfigModel().getPinCache().setDuration(seconds);
    }

    /** A PIN another test left keeps its own watchdog: each test starts with none. */
    @Before
    public void clear() {
        SecretCache.clearSecret();
    }

    @Test
    public void givesThePinUntilTheIdleTimeout() throws Exception {
        pinCacheTimeout(1);
        SecretCache.setSecret("1234");
        assertEquals("1234", SecretCache.getSecret());
        // 2.5 s against a 1 s timeout leaves a margin for when the watchdog runs.
        Thread.sleep(2500);
        assertFalse(SecretCache.hasSecret());
        assertEquals(StringTable.get(2146), SecretCache.getSecret());
    }

    /** Clearing stops the old watchdog: a PIN set after a clear lives its own full timeout. */
    @Test
    public void aPinSetAfterAClearOutlivesTheOldWatchdog() throws Exception {
        pinCacheTimeout(2);
        SecretCache.setSecret("1111");
        Thread.sleep(1000);
        SecretCache.clearSecret();
        SecretCache.setSecret("2222");
        // 1 s before the clear plus 1.5 s here puts this check 2.5 s after the first set. That is
        // past the old 2 s watchdog but only 1.5 s into the new one, so a surviving old watchdog
        // would already have removed "2222".
        Thread.sleep(1500);
        assertEquals("2222", SecretCache.getSecret());
    }
}
