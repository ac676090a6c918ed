/*
 * Runs one fingerprint scan at a time through the platform FingerprintManager and acts as its own
 * authentication callback. startWithDialog first clears leftover state with reset, stores the
 * activity and ResultCallback and, when texts are given, builds a FingerprintDialog. It then
 * starts the scan with a fresh CancellationSignal and shows the dialog. Success and terminal
 * errors dismiss the dialog, clear inProgress, report to the ResultCallback and reset. Failed
 * attempts and help messages are reported as recoverable and leave the scan running. stop cancels
 * the signal, and stopRequested and userCancelled later decide how the platform's resulting cancel
 * error is reported.
 */
package com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDKException;
import com.cyvevex.digipass.sdk.utils.biometricsensor.PromptTexts;
import com.cyvevex.digipass.sdk.utils.biometricsensor.ResultCallback;

@Deprecated
@TargetApi(23)
public final class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback implements FingerprintSession {
    /**
     * Fallback text for onAuthenticationFailed when the session has no PromptTexts, as after
     * startSilently.
     */
    private static final String defaultMessage = decodeString();
    private static FingerprintAuthenticator instance = null;
    private ResultCallback callback;
    /**
     * Texts of a dialog session and the source of its failure message; null in silent mode.
     */
    private PromptTexts listener;
    private FingerprintDialog dialog;
    /**
     * Non-null only from a start until the first stop or reset, which cancel it and drop it.
     */
    private CancellationSignal cancelSignal;
    private Activity activity;
    /**
     * Set by stop so that the platform's later cancel error is reported as a requested stop, not
     * as a failure.
     */
    private boolean stopRequested = false;
    private boolean inProgress = false;
    /**
     * Set by cancelByUser, which has already told the callback, so the cancel error that follows
     * sends no second report.
     */
    private boolean userCancelled = false;

    private FingerprintAuthenticator() {
    }

    // Builds the fallback failure message from an encoded char table.
    private static String decodeString() {
        StringBuilder sb = new StringBuilder();
        int[] iArr = {222, 82, 85, 73, 66, 75, 85, 70, 68, 62, 85, 70, 80, 75, 1, 67, 62, 70, 77, 66, 69, 11};
        // Each of the 22 entries yields one char: subtract 154, XOR with 162, subtract 165, keep
        // the low 8 bits.
        for (int i = 0; i < 22; i++) {
            sb.append((char) ((((iArr[i] - 154) ^ 162) - 165) & 255));
        }
        return sb.toString();
    }

    @Deprecated
    public static FingerprintAuthenticator getInstance() {
        if (instance == null) {
            // Created lazily and never replaced, so the facade and FingerprintDialog's no-arg
            // constructor share one session state.
            instance = new FingerprintAuthenticator();
        }
        return instance;
    }

    private void reset() {
        // Returns every field to idle and cancels a live signal; runs at each start and after each
        // terminal outcome.
        this.inProgress = false;
        cancelSignal();
        this.stopRequested = false;
        this.userCancelled = false;
        this.dialog = null;
        this.listener = null;
        this.callback = null;
        this.activity = null;
    }

    private void cancelSignal() {
        CancellationSignal cancellationSignal = this.cancelSignal;
        if (cancellationSignal != null) {
            // An already cancelled signal is not cancelled again, but the reference is still
            // dropped.
            if (!cancellationSignal.isCanceled()) {
                this.cancelSignal.cancel();
            }
            this.cancelSignal = null;
        }
    }

    @Override // com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint.FingerprintSession
    public void stop() {
        // Only a scan that still holds its signal gets stopRequested; a repeated stop finds it
        // null and only dismisses and clears inProgress.
        if (this.cancelSignal != null) {
            this.stopRequested = true;
            this.cancelSignal.cancel();
            this.cancelSignal = null;
        }
        dismissDialog();
        this.inProgress = false;
    }

    @Override // com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint.FingerprintSession
    public void dismissDialog() {
        FingerprintDialog fingerprintDialog = this.dialog;
        // Skipped while the activity is destroyed, and the dialog reference is then kept. A dialog
        // kept over a rotation is in the new activity, which its getActivity gives.
        Activity shownIn = fingerprintDialog != null && fingerprintDialog.getActivity() != null ? fingerprintDialog.getActivity() : this.activity;
        if (fingerprintDialog != null && !shownIn.isDestroyed()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override // com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint.FingerprintSession
    public boolean isInProgress() {
        return this.inProgress;
    }

    @Override // com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint.FingerprintSession
    public void cancelByUser() {
        this.userCancelled = true;
        dismissDialog();
        // Needs a started session, since callback is used without a null check; the scan itself
        // stops later, when dismissing the dialog leads through its onDestroyView to stop.
        this.callback.onUserCancelled();
    }

    @Override // com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint.FingerprintSession
    @SuppressLint({"NewApi"})
    public void startWithDialog(ResultCallback resultCallback, Activity activity, PromptTexts texts) {
        // Clears the previous session's flags and cancels its signal first, so its late callbacks
        // do not see this session's flags.
        reset();
        this.activity = activity;
        this.callback = resultCallback;
        if (texts != null) {
            this.dialog = new FingerprintDialog(this, texts);
            this.listener = texts;
        }
        this.inProgress = true;
        // A cancelled CancellationSignal stays cancelled, so each scan needs a new one.
        this.cancelSignal = new CancellationSignal();
        ((FingerprintManager) activity.getSystemService(StringTable.get(4269))).authenticate(null, this.cancelSignal, 0, this, null);
        FingerprintDialog fingerprintDialog = this.dialog;
        if (fingerprintDialog != null) {
            fingerprintDialog.show(activity.getFragmentManager(), StringTable.get(4270));
        }
    }

    @Override // com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint.FingerprintSession
    public void startSilently(ResultCallback callback, Activity activity) {
        // Same path with null texts: no dialog is built, and failures fall back to defaultMessage.
        startWithDialog(callback, activity, null);
    }

    @Override // android.hardware.fingerprint.FingerprintManager.AuthenticationCallback
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        dismissDialog();
        // Done even when no callback is stored, which is the case after a reset; that case returns
        // without resetting again.
        this.inProgress = false;
        ResultCallback resultCallback = this.callback;
        if (resultCallback == null) {
            return;
        }
        // Platform codes: 1 hardware unavailable, 2 unable to process, 3 timeout, 5 canceled, 7
        // lockout, 10 user canceled. 3 maps to -5215, 7 to -5212, 10 to onCanceled, and 1, 2 and
        // every unlisted code to -5211.
        if (errorCode != 1) {
            if (errorCode != 2) {
                if (errorCode != 3) {
                    if (errorCode != 5) {
                        if (errorCode != 7) {
                            if (errorCode != 10) {
                                resultCallback.onError(-5211, errString.toString());
                            } else {
                                resultCallback.onCanceled();
                            }
                        } else {
                            resultCallback.onError(-5212, errString.toString());
                        }
                    } else if (this.stopRequested) {
                        if (!this.userCancelled) {
                            resultCallback.onCanceled();
                        }
                    } else {
                        resultCallback.onError(-5211, errString.toString());
                    }
                } else {
                    resultCallback.onError(-5215, errString.toString());
                }
            } else {
                resultCallback.onError(-5211, errString.toString());
            }
        } else {
            resultCallback.onError(-5211, errString.toString());
        }
        // Reached for every code that got past the callback check, so the instance is idle
        // afterwards.
        reset();
    }

    @Override // android.hardware.fingerprint.FingerprintManager.AuthenticationCallback
    public void onAuthenticationFailed() {
        PromptTexts promptTexts = this.listener;
        // Recoverable: the scan keeps running and the user may try again.
        String text = promptTexts == null ? defaultMessage : promptTexts.getFailureMessage();
        FingerprintDialog fingerprintDialog = this.dialog;
        if (fingerprintDialog != null) {
            fingerprintDialog.showMessage(text);
        }
        this.callback.onRecoverableError(-5214, text);
    }

    @Override // android.hardware.fingerprint.FingerprintManager.AuthenticationCallback
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        FingerprintDialog fingerprintDialog = this.dialog;
        if (fingerprintDialog != null) {
            fingerprintDialog.showMessage(helpString.toString());
        }
        // helpMsgId is not forwarded; every help message is reported as -5213.
        this.callback.onRecoverableError(-5213, helpString.toString());
    }

    @Override // android.hardware.fingerprint.FingerprintManager.AuthenticationCallback
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The dialog closes and inProgress clears before onSuccess runs; reset then drops the
        // callback and activity.
        dismissDialog();
        this.inProgress = false;
        this.callback.onSuccess();
        reset();
    }

    @Deprecated
    @SuppressLint({"NewApi"})
    public static boolean hasEnrolledFingerprints(Context context) {
        try {
            // The permission and hardware checks run first, so a missing permission surfaces as
            // -5208 here too, and a null service also gives false.
            if (!isHardwareDetected(context)) {
                return false;
            }
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(StringTable.get(4268));
            if (fingerprintManager == null) {
                return false;
            }
            return fingerprintManager.hasEnrolledFingerprints();
        } catch (BiometricSensorSDKException e) {
            throw sneakyThrow(e);
        } catch (Exception e2) {
            throw sneakyThrow(new BiometricSensorSDKException(-5200, e2));
        }
    }

    @Deprecated
    @SuppressLint({"NewApi"})
    public static boolean isHardwareDetected(Context context) throws BiometricSensorSDKException {
        // Outside the try, so the catch below cannot rewrap this -5208 as -5200.
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), StringTable.get(4266)) != 0) {
            throw new BiometricSensorSDKException(-5208);
        }
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(StringTable.get(4267));
            if (fingerprintManager == null) {
                return false;
            }
            return fingerprintManager.isHardwareDetected();
        } catch (Exception e) {
            throw new BiometricSensorSDKException(-5200, e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
