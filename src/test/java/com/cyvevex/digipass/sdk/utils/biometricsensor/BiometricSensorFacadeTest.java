/*
 * Runs BiometricSensorFacade under Robolectric against a shadowed FingerprintManager that reports
 * hardware and one enrolled fingerprint. Every ResultCallback call is recorded as a string in
 * calls, so each test compares the exact sequence of outcomes. authenticate starts the prompt on a
 * set-up Activity and idles the main looper, so the prompt and its sensor request exist before a
 * test fires a sensor event. FingerprintAuthenticator's singleton is read directly to see whether
 * a request is still running.
 */
package com.cyvevex.digipass.sdk.utils.biometricsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;

import com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint.FingerprintAuthenticator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import run.Device;
import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class BiometricSensorFacadeTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Error entries keep their codes, and recoverable ones also keep their message, so a test can
     * see which prompt text was reported.
     */
    private final ResultCallback callback = new ResultCallback() {
        public void onSuccess() {
            calls.add("success");
        }

        public void onError(int errorCode, String message) {
            calls.add("error " + errorCode);
        }

        public void onCanceled() {
            calls.add("canceled");
        }

        public void onUserCancelled() {
            calls.add("user cancelled");
        }

        public void onRecoverableError(int errorCode, String message) {
            calls.add("recoverable " + errorCode + " " + message);
        }
    };
    private ShadowFingerprintManager sensor;
    private ActivityController<Activity> screen;
    private Activity activity;

    @Before
    public void setUp() {
        // The fingerprint service and permission under the names the code gives them.
        Device.serve(4267, FingerprintManager.class);
        Device.serve(4268, FingerprintManager.class);
        Device.serve(4269, FingerprintManager.class);
        Device.grant(712, 4266);
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // Detected hardware makes isHardwareAvailable true, and one enrolled fingerprint makes
        // isFingerprintReady true; the last test turns the hardware off.
        sensor.setDefaultFingerprints(1);
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
    }

    private void authenticate() {
        // The fourth text is the message that comes back with a recoverable error, as
        // failedReadingAndSensorErrorReportTheirCodes shows.
        BiometricSensorFacade.authenticate(callback, activity, new PromptTexts("Unlock", "Use PIN", null,
                "Not recognised", null, Color.WHITE, Color.BLACK, Color.RED));
        // Idling runs the work posted to the main looper, so the test's sensor events meet a
        // request that has already started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enrolledFingerprintUnlocks() {
        assertTrue(BiometricSensorFacade.isHardwareAvailable(activity));
        assertTrue(BiometricSensorFacade.isFingerprintReady(activity));
        authenticate();
        sensor.authenticationSucceeds();
        assertEquals(List.of("success"), calls);
        assertFalse(FingerprintAuthenticator.getInstance().isInProgress());
    }

    @Test
    public void failedReadingAndSensorErrorReportTheirCodes() {
        authenticate();
        // A failed reading is reported as recoverable and keeps the request running; a lockout
        // error handed straight to the authenticator then ends the request with -5212.
        sensor.authenticationFails();
        assertTrue(FingerprintAuthenticator.getInstance().isInProgress());
        FingerprintAuthenticator.getInstance().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        assertEquals(List.of("recoverable -5214 Not recognised", "error -5212"), calls);
    }

    @Test
    public void cancelStopsTheSensor() {
        authenticate();
        BiometricSensorFacade.cancelAuthentication();
        assertFalse(FingerprintAuthenticator.getInstance().isInProgress());
        // After cancelling, the shadow sensor holds no request, so a simulated success throws
        // instead of reaching the callback.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }

    @Test
    public void rotationKeepsThePromptListening() {
        authenticate();
        // Recreating the activity mid-prompt must not drop the sensor request. The success still
        // arrives once, and afterwards no prompt fragment is left in the new activity.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success"), calls);
        assertNull(screen.get().getFragmentManager().findFragmentByTag(StringTable.get(4270)));
    }

    @Test
    public void promptRestoredAfterTheProcessEndedClosesItself() {
        authenticate();
        Bundle saved = new Bundle();
        // Stopping, saving and destroying the activity, then building a new one from the saved
        // bundle, imitates a restart after the process ended; the prompt restored from the bundle
        // removes itself.
        screen.pause().stop().saveInstanceState(saved).destroy();
        Activity restored = Robolectric.buildActivity(Activity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(restored.getFragmentManager().findFragmentByTag(StringTable.get(4270)));
    }

    @Test
    public void withoutHardwareAuthenticationIsRefused() {
        sensor.setIsHardwareDetected(false);
        assertFalse(BiometricSensorFacade.isHardwareAvailable(activity));
        // Without hardware, authenticate throws -5207 synchronously instead of reporting through
        // the callback.
        BiometricSensorSDKException e = assertThrows(BiometricSensorSDKException.class, this::authenticate);
        assertEquals(-5207, e.getErrorCode());
    }
}
