/*
 * One shared instance serves the flows' PIN prompts. Online status comes from the current
 * activity's active network, and stored secrets are kept only in memory, in a map keyed by
 * credential. sendRequest and answer cooperate through the answer field: answer sets it and reruns
 * the step captured by AppController.askingStep, and the rerun's sendRequest returns that key and
 * clears it.
 */
package com.cyvevex.dp4mobile.common.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.uk.cynergybank.authenticator.R;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorFacade;
import com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDKException;
import com.cyvevex.digipass.sdk.utils.biometricsensor.PromptTexts;
import com.cyvevex.digipass.sdk.utils.biometricsensor.ResultCallback;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The PIN prompt's side of the flows: whether the device is online, and the secret kept per
 * credential for a biometric unlock. sendRequest answers with the prompt's outcome: 1 failure,
 * 2 the user stopped, 3 typed entry (EntryFactory), any other the stored value.
 */
public final class ServerRequestManager {
    private static final ServerRequestManager instance = new ServerRequestManager();
    /**
     * In memory only, so stored values are lost when the process ends; storing under the same
     * credential key replaces the old value.
     */
    private final Map<String, String> storedValues = new HashMap<>();
    /**
     * Non-null only while answer runs its step; otherwise null, so a fresh ask goes to the prompt.
     */
    private Integer answer;

    public static ServerRequestManager getInstance() {
        return instance;
    }

    public boolean isOnline() {
        Activity activity = DPMobileApplication.getCurrentActivity();
        ConnectivityManager connectivity = activity == null ? null
                : (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // No activity, no connectivity service or no active network all count as offline.
        return network != null && network.isConnected();
    }

    public String getStoredValue(String credentialKey) {
        return storedValues.get(credentialKey);
    }

    public void setStoredValue(String value, String credentialKey) {
        storedValues.put(credentialKey, value);
    }

    /**
     * Where a biometric unlock is offered and a fingerprint is enrolled, the fingerprint prompt
     * (its button the caller's "use PIN" text) shows and the flow stops for now (2); its outcome
     * takes the step that asked again, whose second ask is answered at once: the stored value (0)
     * after a fingerprint, typed entry (3) after an error or "use PIN". Otherwise the secret is
     * typed (3).
     */
    public Map.Entry<Integer, String> sendRequest(String title, int mode, String label,
            String errorText, String placeholder, boolean biometricAvailable) {
        // The second ask during a replay: the key given to answer is returned at once with a null
        // value, for example 0 after a fingerprint, and cleared so that a later ask prompts again.
        if (answer != null) {
            Map.Entry<Integer, String> given = new AbstractMap.SimpleEntry<>(answer, null);
            answer = null;
            return given;
        }
        Activity activity = DPMobileApplication.getCurrentActivity();
        try {
            if (biometricAvailable && activity != null && BiometricSensorFacade.isFingerprintReady(activity)) {
                // Captured before the prompt opens, while the asking flow is still on top and its
                // event is current.
                Runnable step = AppController.getInstance().askingStep();
                BiometricSensorFacade.authenticate(new ResultCallback() {
                    public void onSuccess() {
                        answer(step, 0);
                    }

                    public void onError(int errorCode, String message) {
                        answer(step, 3);
                    }

                    public void onCanceled() {
                        answer(step, 3);
                    }

                    // A user cancel or a recoverable error never calls answer, so the flow stays
                    // stopped at 2 and nothing is replayed.
                    public void onUserCancelled() {
                    }

                    public void onRecoverableError(int errorCode, String message) {
                    }
                }, activity, new PromptTexts(title, placeholder, activity.getString(R.string.close), errorText, null,
                        Color.WHITE, Color.BLACK, Color.RED));
                // 2 tells the caller to stop for now; the callback later replays the step with the
                // outcome.
                return new AbstractMap.SimpleEntry<>(2, null);
            }
        } catch (Exception e) {
            // The facade throws its exception undeclared: the secret is typed instead.
            if (!(e instanceof BiometricSensorSDKException)) {
                // Only the SDK's exception is absorbed and falls through to typed entry; any other
                // exception propagates to the caller.
                throw e;
            }
        }
        // Reached when no biometric unlock is offered, when there is no activity or no enrolled
        // fingerprint, or after the SDK exception.
        return new AbstractMap.SimpleEntry<>(3, null);
    }

    /** The user's answer to a prompt: the step that asked runs again and reads it, once (keys as sendRequest's). */
    public void answer(Runnable step, int key) {
        answer = key;
        // Runs on the calling thread; the replayed step's sendRequest reads the key during this
        // call.
        step.run();
        // Cleared after the run as well, so a replay that never asks again does not leave the key
        // behind for the next prompt.
        answer = null;
    }
}
