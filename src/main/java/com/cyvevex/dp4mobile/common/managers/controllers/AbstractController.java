package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import app.core.ui.controller.host.ControllerHost;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.GeolocationManager;
import com.cyvevex.dp4mobile.common.managers.controllers2.ConfirmTask;
import com.cyvevex.dp4mobile.common.managers.controllers2.PromptTask;
import com.cyvevex.dp4mobile.common.models.activation.text.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.helpers.ErrorScreenFactory;
import com.cyvevex.dp4mobile.common.models.helpers.FeatureFlags;

/**
 * Base for controllers bound to one ControllerHost. Subclasses provide execute and onEvent.
 */
public abstract class AbstractController
{
    protected ControllerHost host;

    public AbstractController( ControllerHost host )
    {
        this.host = host;
    }

    // Method calls
    // ************
    public void exitToMenu()
    {
        // Context data is cleared before the host is released, so no fields or responses carry
        // into the next flow.
        ContextDataManager.clear();
        AppContext.get().clearHost( host );
    }

    public void proceed()
    {
        this.execute();
    }

    public void cancel()
    {
        try {
            // With cancel disabled, cancel does nothing.
            if( !FeatureFlags.isCancelDisabled()) {
                this.exitToMenu();
                AppContext.get().endSession();
            }
        } catch (ControllerException exception) {
            this.host.showError(ErrorScreenFactory.fromException(exception));
        }
    }

    public ControllerHost getHost()
    {
        return host;
    }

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

    public void onProgress( int pos )
    {

    }

    /**
     * Status 0 shows a confirmation prompt with the config message. Any other status goes straight
     * to execute through continueFlow.
     */
    public void authenticate() {
        if(GeolocationManager.getInstance().getStatus() == 0) {
            PromptTask task = new ConfirmTask(this.host);
            ErrorMessages config = EncryptedResourceManager.getActiveCatalog().getConfig();
            String entryId = StringTable.get(208);
            String message = config.findLocal(entryId).getValue();
            task.run(ConfirmTask.class.getName(), message, entryId);
        } else {
            this.continueFlow();
        }

    }
}
