/*
 * Provides the two client sides of push support: fetching a Firebase registration token, and
 * reading data back out of the intent that a notification tap or a foreground dispatch delivers.
 * fetchToken runs a fixed chain of checks (context, network, config initialization, Play
 * Services). It reports the first failure through TokenCallback.onError and stops. Only when every
 * check passes does it ask Firebase for a token, whose completion lands in onTokenComplete. That
 * handler wraps the raw token in a NotificationMessage and hands the encoded string to onToken.
 * The intent readers are independent static methods, and isValidIntent is a boolean check built on
 * getPayloadString.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import strings.StringTable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import notification.config.NotificationConfig;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {
	
	/**
	 * Receives the outcome of fetchToken. onToken gets the token already passed through
	 * NotificationMessage.encode, not the raw Firebase token, and onError gets the code of the
	 * step that failed. Firebase completion listeners added without an executor run on the main
	 * thread, so the asynchronous results arrive there.
	 */
	public interface TokenCallback {

		void onToken(String encodedMessage);
		void onError(NotificationSDKClientException exception);
	}
	
	/**
	 * Called only from API 23 upward, where getActiveNetwork exists. It reports whether the active
	 * network advertises NET_CAPABILITY_INTERNET, and gives false when there is no active network
	 * at all.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private static Boolean hasInternetCapability(ConnectivityManager connectivityManager) {

		Network activeNetwork = connectivityManager.getActiveNetwork();
		if (activeNetwork != null) {
			NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
			return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		}
		
		return false;
	}
	/**
	 * Maps the finished Firebase task to a single callback call. A failed task gives -5460, the
	 * same code fetchToken uses when starting the request throws. A null-pointer failure while
	 * reading the result gives -5461.
	 */
	private static void onTokenComplete(TokenCallback callback, Task task) {
		
		if (!task.isSuccessful()) {
			callback.onError(new NotificationSDKClientException(-5460));
			return;
		}

		final String token;
		try {
			token = (String) task.getResult();
		} catch (NullPointerException e) {
			callback.onError(new NotificationSDKClientException(-5461));
			return;
		}
		
		// The token becomes the payload of a NotificationMessage. encode rejects a token that
		// CodecUtil.isEmpty flags with -5453, and the catch below re-reports that under the same
		// code as a new exception, so the original cause is not carried over.
		NotificationMessage msg = new NotificationMessage();
		msg.setPayload(token);

		try {
			callback.onToken(msg.encode());
			
		} catch (NotificationSDKClientException e) {
			callback.onError(new NotificationSDKClientException(e.getErrorCode()));
		}
	}
	private static boolean isPlayServicesAvailable(Context context) {
		
		return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
	}
	/**
	 * Picks the API by level: below 23 it asks the older NetworkInfo whether the active network is
	 * connected, and from 23 on it checks capabilities. A missing ConnectivityManager counts as no
	 * network.
	 */
	private static boolean isNetworkAvailable(Context context) {
		
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringTable.get(1586));		

		if (connectivityManager == null)
			return false;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return isActiveNetworkConnected(connectivityManager);

		return hasInternetCapability(connectivityManager);
	}
	private static boolean isActiveNetworkConnected(ConnectivityManager connectivityManager) {

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
	}

	/**
	 * 
	 * Retrieves the data from a push notification in the form of a map.
	 * 
	 * @param androidIntent the intent of the callback activity
	 * @return a map containing the key-value data deserialized from the notification
	 * @throws NotificationSDKClientException thrown if the provided intent is null or if it contains no serialized data
	 */
	public static Map<String, String> getSerializedData(Intent androidIntent) throws NotificationSDKClientException {

		if (androidIntent == null)
			throw new NotificationSDKClientException(-5454);

		// The cast to HashMap is checked at runtime, so an extra of another Serializable type
		// throws ClassCastException here. The String key and value types are not checked and only
		// fail later, when an entry is read as a String. The extra is read under the same table
		// index that NotificationIntentService uses when storing the payload extras.
		@SuppressWarnings("unchecked")
		final HashMap<String, String> uncheckedCastValue = (HashMap<String, String>) androidIntent.getSerializableExtra(StringTable.get(190));

		if (uncheckedCastValue == null)
			throw new NotificationSDKClientException(-5455);

		return uncheckedCastValue;
	}

	/**
	 * 
	 * Retrieves the boolean flag from a push notification.
	 * 
	 * @param androidIntent the intent of the callback activity
	 * @return the boolean flag stored in the intent, false if it is absent
	 */
	public static boolean readBooleanFlag(Intent androidIntent) {
		
		return androidIntent.getBooleanExtra(StringTable.get(1588), false);
	}
	
	/**
	 * 
	 * Verifies that an intent received when opening the app is a valid intent originating from a push notification.
	 * 
	 * @param androidIntent the intent received when opening the app after a push notification
	 * @return true if the intent follows the structure of an intent originating from a push notification
	 * @throws NotificationSDKClientException	received if an error occurs during the parsing and verification of the payload
	 */
	public static boolean isValidIntent(Intent androidIntent) throws NotificationSDKClientException {
		
		// The SDK exceptions from getPayloadString (null intent, missing payload) mean the intent
		// did not come from a notification, so they give false. Anything else thrown while reading
		// the extra is wrapped with code -5450 instead of being turned into false.
		try {
			getPayloadString(androidIntent);
			
		} catch (NotificationSDKClientException e) {
			return false;
			
		} catch (Exception e) {
			throw new NotificationSDKClientException(-5450, e);
		}
		
		return true;
	}

	/**
	 * 
	 * Retrieves the data from the notification intent, which must contain a valid payload.
	 * The length and format of this payload are not verified.
	 * 
	 * @param androidIntent the intent received when opening the app after a push notification
	 * @return the string containing the encoded message payload, waiting to be decoded
	 * @throws NotificationSDKClientException	thrown if the provided Android intent is null or if it contains no serialized data
	 */
	public static String getPayloadString(Intent androidIntent) throws NotificationSDKClientException {
		
		if (androidIntent == null)
			throw new NotificationSDKClientException(-5454);

		String payload = androidIntent.getStringExtra(StringTable.get(1589));
		
		if (payload == null)
			throw new NotificationSDKClientException(-5455);
		
		return payload;
	}

	/**
	 * 
	 * Retrieves a notification registration token from Firebase asynchronously.
	 * 
	 * @param context the current context
	 * @param callback the callback called when the token is received or when an exception occurs
	 */
	public static void fetchToken(Context context, TokenCallback callback) {

		// Checks run in a fixed order and the first failure wins. For example, with no network and
		// no Play Services the caller gets only -5456, because the network check comes first.
		// These early errors are delivered synchronously on the calling thread, before fetchToken
		// returns.
		if (context == null) {
			callback.onError(new NotificationSDKClientException(-5457));
			return;
		}
		if (!isNetworkAvailable(context)) {
			callback.onError(new NotificationSDKClientException(-5456));
			return;
		}

		try {
			// A failure here is passed on unchanged, so it keeps whatever code NotificationConfig
			// chose rather than a code from this class.
			NotificationConfig.initialize(context);

		} catch (NotificationSDKClientException e) {
			callback.onError(e);
			return;
		}

		if (!isPlayServicesAvailable(context)) {
			callback.onError(new NotificationSDKClientException(-5458));
			return;
		}

		try {
			// Returns at once, and the token arrives later through onTokenComplete. The catch
			// covers only exceptions thrown while starting the request, reported as -5460 with the
			// cause attached.
			FirebaseMessaging.getInstance()
				.getToken()
				.addOnCompleteListener(task -> onTokenComplete(callback, task));

		} catch (Exception e) {
			callback.onError(new NotificationSDKClientException(-5460, e));
		}
	}
}
