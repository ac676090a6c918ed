/*
 * Static entry points run a fingerprint check. authenticate checks, in order, the activity, the
 * callback, a runtime permission, enrolled fingerprints, a still-running earlier session and the
 * prompt texts. It then hands the single FingerprintAuthenticator to startSession, which records
 * it in currentSession. cancelAuthentication stops that recorded session only while it is in
 * progress. Each failure leaves as a BiometricSensorSDKException thrown unchecked through
 * sneakyThrow, and exceptions of any other type are wrapped with code -5200.
 */
package com.cyvevex.digipass.sdk.utils.biometricsensor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint.FingerprintAuthenticator;
import com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint.FingerprintSession;

public final class BiometricSensorFacade {
    @Deprecated
    private static FingerprintSession currentSession;

    @Deprecated
    private static void checkPreconditions(ResultCallback callback, Activity activity) throws BiometricSensorSDKException {
        // Null checks come first because the later checks dereference activity.
        if (activity == null) {
            throw new BiometricSensorSDKException(-5205);
        } else if (callback == null) {
            throw new BiometricSensorSDKException(-5206);
        } else if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(activity.getApplicationContext(), StringTable.get(712)) != 0) {
            throw new BiometricSensorSDKException(-5208);
        } else if (!isFingerprintReady(activity.getApplicationContext())) {
            throw new BiometricSensorSDKException(-5207);
        } else {
            FingerprintSession fingerprintSession = currentSession;
            // A session still running blocks a new one with -5209 instead of replacing it.
            if (fingerprintSession != null && fingerprintSession.isInProgress()) {
                throw new BiometricSensorSDKException(-5209);
            }
        }
    }

    @Deprecated
    private static void startSession(FingerprintSession fingerprintSession, ResultCallback callback, Activity activity, PromptTexts texts) {
        // Recorded before starting, so cancelAuthentication and the next busy check see this
        // session; null texts picks the dialog-less start.
        currentSession = fingerprintSession;
        if (texts == null) {
            fingerprintSession.startSilently(callback, activity);
        } else {
            fingerprintSession.startWithDialog(callback, activity, texts);
        }
    }

    @Deprecated
    public static boolean isHardwareAvailable(Context context) {
        try {
            // Below API 23 the answer is false without touching the authenticator, whose class
            // targets API 23.
            if (Build.VERSION.SDK_INT >= 23) {
                return FingerprintAuthenticator.isHardwareDetected(context);
            }
            return false;
        } catch (BiometricSensorSDKException e) {
            // An SDK exception such as -5208 for a missing permission passes through unchanged;
            // any other exception is wrapped as -5200.
            throw sneakyThrow(e);
        } catch (Exception e2) {
            throw sneakyThrow(new BiometricSensorSDKException(-5200, e2));
        }
    }

    @Deprecated
    public static boolean isFingerprintReady(Context context) {
        try {
            // False without asking about enrollment when no hardware is detected.
            if (isHardwareAvailable(context)) {
                return FingerprintAuthenticator.hasEnrolledFingerprints(context);
            }
            return false;
        } catch (Exception e) {
            // SDK exceptions arrive undeclared from the checks above and pass through unwrapped
            if (e instanceof BiometricSensorSDKException) {
                throw sneakyThrow(e);
            }
            throw sneakyThrow(new BiometricSensorSDKException(-5200, e));
        }
    }

    @Deprecated
    public static void cancelAuthentication() {
        FingerprintSession fingerprintSession = currentSession;
        // Does nothing if nothing was started or the recorded session has finished.
        if (fingerprintSession != null && fingerprintSession.isInProgress()) {
            currentSession.stop();
        }
    }

    @Deprecated
    public static void authenticate(ResultCallback callback, Activity activity, PromptTexts texts) {
        try {
            checkPreconditions(callback, activity);
            // Checked only after the preconditions, so for example a null activity together with
            // null texts reports -5205, not -5204.
            if (texts == null) {
                throw new BiometricSensorSDKException(-5204);
            }
            startSession(FingerprintAuthenticator.getInstance(), callback, activity, texts);
        } catch (BiometricSensorSDKException e) {
            throw sneakyThrow(e);
        } catch (Exception e2) {
            throw sneakyThrow(new BiometricSensorSDKException(-5200, e2));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the throwable leaves unchanged; the RuntimeException
        // return type only lets callers write throw sneakyThrow(e), and it never returns.
        throw (T) thrown;
    }
}
