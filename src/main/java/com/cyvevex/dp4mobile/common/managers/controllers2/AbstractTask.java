/*
 * Shared base for the server tasks in this package. It starts the app controller on start, resets
 * it on resetSession, and shows reported errors as host messages. A pending-error flag makes the
 * next clearErrorState refresh the app controller once. handleFailure shows a ControllerException
 * directly; it wraps any other Throwable in a ControllerException whose identifier ends with the
 * thrown class name.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;

public abstract class AbstractTask extends BaseTask {
    /**
     * Set by reportError and cleared by clearErrorState, so several reports before a clear still
     * cause only one refresh.
     */
    private boolean errorPending = false;

    @Override
    protected void onStart() {
        AppController.getInstance().start();
    }

    // Refreshes once after an error was reported, with refreshing flagged as suppressed meanwhile
    @Override
    protected void clearErrorState() {
    	if (errorPending) {
    		AppController.getInstance().suppressRefresh = true;
    		AppController.getInstance().refresh();
    		AppController.getInstance().suppressRefresh = false;
    		errorPending = false;
    	}
    }

    @Override
    protected void reportError(String id, String message) {
        host.showMessage(MessageFactory.createError(id, message));
        errorPending = true;
    }

    @Override
    protected void resetSession() {
        AppController.getInstance().reset();
    }

    @Override
    protected void handleFailure(Throwable thrown) {
        if (thrown instanceof ControllerException) {
            ControllerException ce = (ControllerException) thrown;
            
            // The second argument true goes to fromException for the first identifier only while
            // the status view is disabled, and for the second identifier always. A wrapped
            // non-controller failure below also gets true.
            if ((StringTable.lookup(3494).equals(ce.getIdentifier()) && !SessionHolder.getSession().getCurrentView().getStatusView().isEnabled()) || StringTable.lookup(3495).equals(ce.getIdentifier()))
            {
				host.showMessage(MessageFactory.fromException(ce, true));
            }
            else
			{
				host.showMessage(MessageFactory.fromException(ce));
			}
		} 
        else
        {
			ControllerException wrapper = new ControllerException(StringTable.lookup(3496) +
                    thrown.getClass().getName(), thrown);
			host.showMessage(MessageFactory.fromException(wrapper, true));
		}
    }
}
