/*
 * Holds one secret in memory as a byte array and drops it after a period without activity.
 * setSecret turns the given string into bytes through SecureChannelManager with a key derived from
 * two table strings. getSecret runs the stored bytes back through the same manager. startWatchdog
 * starts or refreshes a background thread that calls clearSecret once the configured timeout
 * passes. Access to the stored bytes and the start of the thread go through methods synchronized
 * on the class, and clearSecret also cancels the current watchdog.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.utils.KeyDerivation;

import strings.StringTable;

public class SecretCache {
    private static byte[] encryptedSecret = null;
    private static ExpiryWatchdog watchdog;
    /**
     * Read from the session configuration each time a SecretCache is constructed, which happens
     * only in startWatchdog, so each watchdog keeps the timeout that was in force when it started.
     */
    private final int timeoutSeconds = SessionHolder.getModel().getConfigModel().getPinCache().getTimeout();

    private SecretCache() {
    }

    private final class ExpiryWatchdog extends Thread {
        private volatile long lastActivity;
        private volatile boolean cancelled = false;

        public ExpiryWatchdog() {
            touch();
        }

        public void touch() {
            this.lastActivity = System.currentTimeMillis();
        }

        @Override
        public void interrupt() {
            // Only sets the flag and does not interrupt the thread, so a sleeping watchdog sees
            // the cancel on its next check, within about one second.
            this.cancelled = true;
        }

        @Override
        public void run() {
            while (true) {
                // Whole seconds since the last touch: with a timeout of 30, 29999 ms gives 29 and
                // keeps waiting, while 30000 ms gives 30 and ends the loop; a timeout of 0 or less
                // ends it on the first pass.
                if ((System.currentTimeMillis() - this.lastActivity) / 1000 >= SecretCache.this.timeoutSeconds || this.cancelled) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    if (!this.cancelled) {
                        SecretCache.clearSecret();
                        return;
                    }
                    return;
                }
            }
            // Checked under the cache's lock, so a clear and a new secret cannot come between.
            synchronized (SecretCache.class) {
                if (!this.cancelled) {
                    SecretCache.clearSecret();
                }
            }
        }
    }

    public static void cancelWatchdog() {
        ExpiryWatchdog current = watchdog;
        if (current != null) {
            current.interrupt();
            watchdog = null;
        }
    }

    public static synchronized String getSecret() throws ControllerException {
        String result;
        // With nothing stored, the table string at 2146 is returned instead of an exception.
        if (encryptedSecret == null) {
            result = StringTable.get(2146);
        } else {
            String preSecretKey = StringTable.get(2150);
            String preSecretIv = StringTable.get(2151);
            String secretKey = KeyDerivation.deriveKey(preSecretKey, preSecretIv);
            result = new String(SecureChannelManager.getInstance().encrypt(encryptedSecret, secretKey, (byte) 3));
        }
        return result;
    }

    public static synchronized boolean hasSecret() {
        return encryptedSecret != null;
    }

    public static synchronized void startWatchdog() {
        // Nothing starts without a session model, with the PIN cache disabled, or with no stored
        // secret.
        if (SessionHolder.getModel() != null && SessionHolder.getModel().getConfigModel().getPinCache().isEnabled() && encryptedSecret != null) {
            // A running watchdog is reset rather than replaced, so repeated calls keep one thread;
            // a cancelled one has already been unlinked by cancelWatchdog, so a new thread starts.
            if (watchdog == null || !watchdog.isAlive()) {
                watchdog = new SecretCache().new ExpiryWatchdog();
                watchdog.start();
            } else {
                watchdog.touch();
            }
        }
    }

    public static synchronized void clearSecret() {
        if (encryptedSecret != null) {
            for (int i = 0; i < encryptedSecret.length; i++) {
                encryptedSecret[i] = 0;
            }
            encryptedSecret = null;
        }
        // The old watchdog is stopped too, so it cannot clear a secret set after this.
        cancelWatchdog();
    }

    public static synchronized void setSecret(String secret) throws ControllerException {
        if (secret == null) {
            secret = StringTable.get(2149);
        }
        // With the PIN cache disabled the secret is neither stored nor replaced, and no watchdog
        // starts.
        if (SessionHolder.getModel().getConfigModel().getPinCache().isEnabled()) {
            String preSecretKey = StringTable.get(2150);
            String preSecretIv = StringTable.get(2151);
            String secretKey = KeyDerivation.deriveKey(preSecretKey, preSecretIv);
            encryptedSecret = SecureChannelManager.getInstance().decrypt(secret.getBytes(), secretKey, (byte) 3);
            startWatchdog();
        }
    }
}
