/*
 * Renames the current account. handleOther acts only while the host shows the rename screen and
 * passes the event code to saveName. Code 0 closes the screen without saving. Any other code reads
 * the trimmed text from host string 13, rejects it if empty, and checks it against the other
 * accounts' names and against a reserved name. It then stores the name and persists the backup.
 * Each rejection is raised as a ControllerException and shown on the host, and the screen stays
 * open because closeScreen is not reached.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import platform.core.ui.flow.host.ControllerHost;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import java.util.List;

public class NameChangeController extends SelectionController
{
    public NameChangeController( ControllerHost host )
    {
        super( host );
    }

    /**
     * The name is rejected if it exactly matches the name of any other entry in the backup.
     */
    private void validateName( String name ) throws ControllerException
    {
        List<AccountEntry> entries = BackupManager.getInstance().getBackup().getEntries();
        // The current account's own position is skipped, so it can keep its own name; if it is not
        // in the list, indexOf gives -1 and no position is skipped.
        int entryPosition = entries.indexOf( AppContext.getInstance().getCurrentAccount() );

        for( int i = 0; i < entries.size(); i++ )
        {
            if( i == entryPosition ) continue;

            AccountEntry entry = entries.get( i );
            String existing = entry.getName();

            // compareTo returns 0 only for identical strings, so a name that differs only in
            // letter case is accepted.
            if( existing.compareTo( name ) == 0 )
            {
                String entryId = StringTable.get( 205 );

                ErrorMessages errors = EncryptedResourceManager.getActiveCatalog().getConfigModel();
                String message = errors.findText( entryId ).getValue();

                throw new ControllerException( entryId, message );
            }
        }

        // Only a non-default account is barred from the reserved name in table entry 206; the
        // default account may use it. This case raises the same error id, 205, as a duplicate
        // name.
        if( !AppContext.getInstance().getCurrentAccount().isDefaultEntry() && StringTable.get( 206 ).compareTo( name ) == 0 )
        {
            String entryId = StringTable.get( 205 );

            ErrorMessages errors = EncryptedResourceManager.getActiveCatalog().getConfigModel();
            String message = errors.findText( entryId ).getValue();

            throw new ControllerException( entryId, message );
        }
    }

    /**
     * Example: code 1 with host text "  Work " stores "Work"; code 0 skips straight to closing.
     */
    private void saveName( int via ) throws ControllerException {
        if (via != 0) {
            String text = this.host.getString(13).trim();
            if (!com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(text)) {
                this.validateName(text);
                // The name is set only after validation succeeds, so rejected input leaves the
                // account unchanged; persist then writes the change to the backup.
                AppContext.getInstance().getCurrentAccount().setName(text);
                BackupManager.getInstance().persist();
            } else {
                ErrorMessages errors = EncryptedResourceManager.getActiveCatalog().getConfigModel();
                String entryId = StringTable.get(207);
                String message = errors.findText(entryId).getValue();
                throw new ControllerException(entryId, message);
            }
        }

        // Reached only when nothing was thrown, so a rejected name keeps the rename screen open
        // for another try.
        this.closeScreen();
    }

    private void closeScreen() {
        this.exitToMenu();
        AppContext.getInstance().closeFlow();
    }

    @Override
    protected void handleNone() {
        this.closeScreen();
    }

    @Override
    public void handleOther(int via) {
        try {
            // Events that arrive while the host is in any other state are ignored.
            if(this.host.getState() == ScreenFactory.RENAME_ACCOUNT) {
                this.saveName(via);
            }
        } catch (ControllerException exception) {
            this.host.showError(MessageFactory.fromException(exception));
        }

    }

    @Override
    protected void proceedNext() {
        this.host.show(ScreenFactory.closingScreen());
    }
}
