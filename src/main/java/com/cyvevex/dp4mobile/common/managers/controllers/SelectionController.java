package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.flow.FeatureFlags;
import com.cyvevex.dp4mobile.common.models.flow.ResponseMessages;
import com.cyvevex.dp4mobile.common.models.flow.Screens;
import app.core.ui.base.host.ControllerHost;

public abstract class SelectionController extends AbstractController
{
    protected abstract void proceedNext() throws ControllerException;

    protected abstract void handleNone() throws ControllerException;

    protected abstract void handleOther(int button);

    public SelectionController(ControllerHost host)
    {
        super(host);
    }

    /**
     * Button 0 means no profile; any other button indexes the saved entries from 300, so 302 picks
     * the third. Buttons 1 to 299 give a negative index.
     */
    private void selectProfile(int button) throws ControllerException
    {
        if(button == 0)
        {
            handleNone();
        }
        else
        {
            // Profile buttons are numbered from 300 upwards
            AccountEntry currentEntry =
                    (AccountEntry) BackupManager.getInstance().getBackup().getEntries().get(button - 300);

            AppContext.getInstance().setCurrentEntry(currentEntry);

            proceedNext();
        }
    }

    @Override
    public void onEvent(int button)
    {
        try
        {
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
            host.showError(ResponseMessages.fromException(error));
        }
    }

    @Override
    protected void execute()
    {
        try
        {
            // The retry screen needs all three flags together; an attempt count of 2 or more
            // counts.
            if(FeatureFlags.isSavedProfile() && FeatureFlags.isLimited() && FeatureFlags.getAttemptCount() > 1)
            {
                host.sendResponse(Screens.createRetry());
            }
            else
            {
                // With a saved profile, the first backup entry becomes current, so the backup must
                // hold at least one.
                if(FeatureFlags.isSavedProfile())
                {
                    AppContext.getInstance().setCurrentEntry(
                            (AccountEntry) BackupManager.getInstance().getBackup().getEntries().get(0));
                }

                proceedNext();
            }
        }
        catch (ControllerException error)
        {
            // Only the last branch leaves to the menu; the three named identifiers keep the
            // current screen, and only the first shows the flagged variant.
            if(error.getIdentifier() == StringTable.get(292))
            {
                host.showError(ResponseMessages.fromExceptionFlagged(error, true));
            }
            else if(error.getIdentifier() == StringTable.get(293))
            {
                host.showError(ResponseMessages.fromException(error));
            }
            else if(error.getIdentifier() == StringTable.get(294))
            {
                host.showError(ResponseMessages.fromException(error));
            }
            else
            {
                host.showError(ResponseMessages.fromException(error));
                exitToMenu();
            }
        }
    }
}
