/*
 * The contract between a flow controller and the view that displays it: the controller puts
 * Screens up through show, showError and showMessage, reads typed input back by view id with
 * getString, and moves the host on with navigateNext, start or finish, while getState tells it
 * which screen is current.
 */
package platform.core.ui.flow.host;

import android.app.Dialog;

import com.cyvevex.dp4mobile.common.models.screen.Screen;

/**
 * The screen that a controller drives: it shows the controller's screens, reads back what the user
 * typed, and hands taps and back to the controller. The app's main Activity implements it.
 */
public interface ControllerHost {
    /** The state number of the screen shown now (0 before any). */
    int getState();

    /** What the user typed in the field with this id on the current screen, or null. */
    String getString(int id);

    void show(Screen screen);

    void showError(Screen error);

    void showMessage(Screen message);

    /** Goes on to the screen after the current one, here the home menu. */
    void navigateNext();

    /** Starts the host over on its first screen. */
    void start();

    /** Closes the host. */
    void finish();

    /** Shows a dialog that a task built over the current screen. */
    void showDialog(Dialog dialog);

    /** Shows how far the running task has come, in percent, under the current screen. */
    void setProgress(int percent);
}
