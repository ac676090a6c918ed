/*
 * Reports errors to the user as an alert dialog on the current activity and turns a throwable's
 * cause chain into the dialog's text. It depends on DPMobileApplication for the activity to show
 * the dialog on.
 */
package com.cyvevex.digipass.mobile.android.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import app.mobile.client.android.common.support.errors.ErrorHandler;

public class ErrorReporter implements ErrorHandler {
	public static void logMessage(Object source, String message) {
	}

	/**
	 * Needs a non-null current activity at the time of the call; the dialog itself is built on
	 * that activity's UI thread.
	 */
	public static void showError(final Throwable errorToDisplay) {
		DPMobileApplication.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AlertDialog.Builder errorDisplayMessage = new AlertDialog.Builder(DPMobileApplication.getCurrentActivity());
					errorDisplayMessage.setMessage(buildErrorMessage(errorToDisplay));
					errorDisplayMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog throws an Error wrapping the reported
							// throwable on the UI thread.
							throw new Error(errorToDisplay);
						}
					});
					errorDisplayMessage.show();
				} catch (Throwable otherError) {
					// If building or showing the dialog fails, the failure's message is logged
					// together with the original error's trace instead.
					Log.e(ErrorReporter.class.getName(), buildErrorMessage(otherError), errorToDisplay);
				}
			}
		});
	}

    // Walks the cause chain; only the outermost error's details end up in the message.
    public static String buildErrorMessage(Throwable t) {
		StringBuffer message = new StringBuffer();
        boolean first = true;
		do {
			StringBuffer currentErrorDetails = new StringBuffer();
			// A ControllerException contributes only its message; any other throwable contributes
			// a prefix, its class name and, when the message is non-empty, a separator and the
			// message. A null t on entry fails at t.getClass().
			if(t instanceof ControllerException) {
				ControllerException ce = (ControllerException) t;
				currentErrorDetails.append(ce.getMessage());
				t = ce.getCause();
			} else {
                currentErrorDetails.append(StringTable.get(1270));
				currentErrorDetails.append(t.getClass().getName());
				if(!TextUtils.isEmpty(t.getMessage())) {
                    currentErrorDetails.append(StringTable.get(1271));
					currentErrorDetails.append(t.getMessage());
				}
				t = t.getCause();
			}
			if (first) {
				if (!first) {
					message.append(StringTable.get(1272));
				}

				message.append(currentErrorDetails.toString());
			}

            first = false;

		} while (t != null);

		return message.toString();
	}
}
