/*
 * Runs one background job per start(): onStart on the caller, loadData on a new named thread, then
 * finish handed over through deliver, which by default posts to the main looper. finish chooses
 * resetSession when cancelled, applyData on success and handleFailure on any throw, and always
 * ends with clearErrorState. Subclasses supply loadData and applyData and may change deliver.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import android.os.Handler;
import android.os.Looper;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import platform.core.ui.flow.host.ControllerHost;

/**
 * The base of the server tasks: start() runs loadData on a worker thread of its own and then,
 * on the UI thread, applyData, or handleFailure with what either of them threw.
 */
public abstract class BaseTask {
    protected ControllerHost host;
    /**
     * Volatile, because cancel() may be called on any thread while finish reads the flag on the
     * delivering thread.
     */
    private volatile boolean cancelled;

    protected abstract void loadData() throws ControllerException;

    protected abstract void applyData() throws ControllerException;

    /**
     * Runs on the UI thread before the work starts.
     */
    protected void onStart() {
    }

    /**
     * Runs on the UI thread once the task has ended, after a failure as after a success.
     */
    protected void clearErrorState() {
    }

    protected void reportError(String id, String message) {
    }

    /**
     * Runs on the UI thread when the task was cancelled before its result came in.
     */
    protected void resetSession() {
    }

    /**
     * A failed task reports the error that ended it.
     */
    protected void handleFailure(Throwable thrown) {
        // Only a ControllerException gives an identifier; any other throwable reports null with
        // its own message, which may be null.
        reportError(thrown instanceof ControllerException ? ((ControllerException) thrown).getIdentifier() : null,
                thrown.getMessage());
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Starts the task. The name names the worker thread; the message and its key name the
     * catalog's text for the step that the task carries out.
     */
    public void start(String taskName, String message, String messageKey) {
        onStart();
        new Thread(new Runnable() {
            public void run() {
                Throwable failure = null;
                try {
                    loadData();
                } catch (Throwable thrown) {
                    // Every Throwable is caught, so runtime errors from loadData also reach
                    // handleFailure and do not end the thread unreported.
                    failure = thrown;
                }
                // Copied to a final local so the inner Runnable can read it.
                final Throwable loadFailure = failure;
                deliver(new Runnable() {
                    public void run() {
                        finish(loadFailure);
                    }
                });
            }
        }, taskName).start();
    }

    /**
     * Hands the end of the task to the UI thread.
     */
    void deliver(Runnable end) {
        new Handler(Looper.getMainLooper()).post(end);
    }

    private void finish(Throwable failure) {
        try {
            // Cancellation wins over any result: even a finished load is dropped and only
            // resetSession runs.
            if (cancelled) {
                resetSession();
                return;
            }
            if (failure == null) {
                applyData();
            } else {
                handleFailure(failure);
            }
        } catch (Throwable thrown) {
            // An exception from applyData, or from handleFailure for a load failure, is passed to
            // handleFailure in turn.
            handleFailure(thrown);
        } finally {
            // Runs after cancel, success and failure alike.
            clearErrorState();
        }
    }
}
