/*
 * Base class for screen-flow controllers that share a ControllerHost. Both proceed and
 * continueFlow run the subclass's execute. cancel clears the stored context data and releases the
 * host, then ends the session unless a feature flag disables cancelling. authenticate either
 * starts a confirmation task or, when no confirmation is needed, goes straight on through
 * continueFlow.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import platform.core.ui.flow.host.ControllerHost;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.SessionProvider;
import com.cyvevex.dp4mobile.common.managers.controllers2.ConfirmTask;
import com.cyvevex.dp4mobile.common.managers.controllers2.BaseTask;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;

public abstract class AbstractController
{
    /**
     * Used to show errors and handed to the tasks that are started; setHost can replace it after
     * construction.
     */
    protected ControllerHost host;

    public AbstractController( ControllerHost host )
    {
        this.host = host;
    }

    // Method calls
    // ************
    public void exitToMenu()
    {
        // Context data is cleared before the host is released from the application context.
        ContextDataManager.clear();
        AppContext.getInstance().clearHost( host );
    }

    public void proceed()
    {
        // Subclasses may override proceed, for example to run authenticate first.
        this.execute();
    }

    public void cancel()
    {
        try {
            // When the flag is set, cancel does nothing at all and the session stays open.
            if( !FeatureFlags.isCancelDisabled()) {
                this.exitToMenu();
                AppContext.getInstance().endSession();
            }
        } catch (ControllerException exception) {
            // A failure from exitToMenu or endSession is shown on the host instead of being
            // propagated.
            this.host.showError(MessageFactory.fromException(exception));
        }
    }

    public ControllerHost getHost()
    {
        return host;
    }

    /**
     * authenticate resumes through continueFlow, not proceed, so an overridden proceed that calls
     * authenticate is not entered again in a loop.
     */
    public void continueFlow()
    {
        this.execute();
    }

    // Virtual methods
    // ***************
    protected abstract void execute();
    public abstract void onEvent( int event );

    // Setters / Hooks
    // ***************

    public void setHost( ControllerHost host )
    {
        this.host = host;
    }

    /**
     * Empty hook, so subclasses can override it only when they react to progress.
     */
    public void onProgress( int pos )
    {

    }

    public void authenticate() {
        // Status 0 starts a confirmation task; any other status continues the flow at once.
        if(SessionProvider.getInstance().getStatus() == 0) {
            BaseTask task = new ConfirmTask(this.host);
            ErrorMessages config = EncryptedResourceManager.getActiveCatalog().getConfigModel();
            // The same string-table id is used both to look up the message and as the key passed
            // to the task.
            String entryId = StringTable.get(208);
            String message = config.getMessage(entryId).getValue();
            task.start(ConfirmTask.class.getName(), message, entryId);
        } else {
            this.continueFlow();
        }

    }
}
