/*
 * Makes an account current before handing over to the subclass's proceedNext. execute shows the
 * profile selection screen only when several accounts are allowed, picking is enabled and more
 * than one profile exists. Otherwise it requires at least one profile and, in multi-account mode,
 * makes the first backup entry current. Events in host state 25 are profile picks; all other
 * events go to handleOther. Errors are shown on the host, and execute also leaves for the menu
 * unless the error carries one of three identifiers.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import platform.core.ui.flow.host.ControllerHost;

public abstract class SelectionController extends AbstractController
{
    protected abstract void proceedNext() throws ControllerException;

    protected abstract void handleNone() throws ControllerException;

    protected abstract void handleOther(int button);

    public SelectionController(ControllerHost host)
    {
        super(host);
    }

    private void selectProfile(int button) throws ControllerException
    {
        // Button 0 is the no-profile choice and is left to the subclass.
        if(button == 0)
        {
            handleNone();
        }
        else
        {
            // Profile buttons are numbered from 300 upwards
            AccountEntry currentEntry =
                    BackupManager.getInstance().getBackup().getEntries().get(button - 300);

            // Button 302 makes the backup entry at index 2 current before proceedNext runs.
            AppContext.getInstance().setCurrentAccount(currentEntry);

            proceedNext();
        }
    }

    @Override
    public void onEvent(int button)
    {
        try
        {
            // Only on the profile selection screen, state 25, are buttons read as profile picks.
            if(host.getState() == 25)
            {
                selectProfile(button);
            }
            else
            {
                handleOther(button);
            }
        }
        catch (ControllerException error)
        {
            host.showError(MessageFactory.fromException(error));
        }
    }

    /** The flows act on an account: with none stored, the catalog's message to choose one first. */
    protected static void requireAccount() throws ControllerException
    {
        // The same string table id serves as the error identifier and as the message key in the
        // catalog config.
        if(FeatureFlags.getProfileCount() == 0)
        {
            String id = StringTable.get(2188);
            throw new ControllerException(id, EncryptedResourceManager.getActiveCatalog().getConfigModel().getMessage(id).getText());
        }
    }

    @Override
    protected void execute()
    {
        try
        {
            // The account pick needs all three together: several accounts allowed, picking
            // enabled, and two accounts or more.
            if(FeatureFlags.isMultiAccountEnabled() && FeatureFlags.isProfileSelectionEnabled() && FeatureFlags.getProfileCount() > 1)
            {
                host.show(ScreenFactory.profileSelectionScreen());
            }
            else
            {
                // With a saved profile, the first backup entry becomes current: with none, the
                // flow ends with the app's message.
                requireAccount();
                if(FeatureFlags.isMultiAccountEnabled())
                {
                    AppContext.getInstance().setCurrentAccount(
                            BackupManager.getInstance().getBackup().getEntries().get(0));
                }

                proceedNext();
            }
        }
        catch (ControllerException error)
        {
            // The first of these identifiers is shown with the extra flag set; the next two are
            // shown plainly and keep the flow where it is, while any other error also returns to
            // the menu.
            if(StringTable.get(292).equals(error.getIdentifier()))
            {
                host.showError(MessageFactory.fromException(error, true));
            }
            else if(StringTable.get(293).equals(error.getIdentifier()))
            {
                host.showError(MessageFactory.fromException(error));
            }
            else if(StringTable.get(294).equals(error.getIdentifier()))
            {
                host.showError(MessageFactory.fromException(error));
            }
            else
            {
                host.showError(MessageFactory.fromException(error));
                exitToMenu();
            }
        }
    }
}
