package app.mobile.client.android.common.support.errors;

/**
 * Marks the class that shows the app's errors to the user.
 */
public interface ErrorHandler {
}
