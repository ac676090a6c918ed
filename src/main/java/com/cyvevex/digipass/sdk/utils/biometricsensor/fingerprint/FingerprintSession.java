/*
 * Drives one fingerprint authentication. It starts either with a dialog built from PromptTexts or
 * silently, isInProgress can be checked meanwhile, and it ends by stop, dismissDialog or
 * cancelByUser; results reach the ResultCallback passed at start.
 */
package com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint;

import android.app.Activity;

import com.cyvevex.digipass.sdk.utils.biometricsensor.PromptTexts;
import com.cyvevex.digipass.sdk.utils.biometricsensor.ResultCallback;

/**
 * One fingerprint authentication run, with or without its dialog.
 */
public interface FingerprintSession {

    void stop();

    void dismissDialog();

    boolean isInProgress();

    void cancelByUser();

    void startWithDialog(ResultCallback callback, Activity activity, PromptTexts texts);

    void startSilently(ResultCallback callback, Activity activity);
}
