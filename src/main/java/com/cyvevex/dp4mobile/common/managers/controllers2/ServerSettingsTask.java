/*
 * Asks the server for the setup status and acts on the answer. loadData builds the request from
 * the current view's status header and fills one placeholder. It uses the account id of the first
 * stored account with a valid credential, or a fixed fallback. A failed request becomes a
 * localized error when the status view is visible; otherwise it leaves an empty settings table.
 * applyData sets progress to 45. It completes the setup for an empty status or one specific value.
 * Otherwise it shows a dialog or throws a localized error, depending on the view's enabled flag
 * and the status.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import strings.StringTable;

import android.app.Dialog;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.card.StatusView;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import platform.core.ui.flow.host.ControllerHost;

import java.util.Hashtable;
import java.util.List;

public class ServerSettingsTask extends AbstractTask {
    public ServerSettingsTask(ControllerHost host) {
        this.host = host;
    }

    private Hashtable<String, Object> settings;

    @Override
    protected void loadData() throws ControllerException {
        StatusView status = SessionHolder.getSession().getCurrentView().getStatusView();
        RequestParams request = status.getHeader().build();
        String value = null;
        boolean found = false;

        List<AccountEntry> accounts = BackupManager.getInstance().getBackup().getAccounts();
        // The loop stops at the first account whose credential is non-null and valid; with no
        // accounts, or none valid, found stays false.
        for (int i = 0; i < accounts.size(); i++) {
            AccountInfo credential = BackupManager.createCredential(accounts.get(i));
            if (credential != null && credential.isValid()) {
            	value = credential.getAccountId();
            	found = true;
                break;
            }
        }
        // Fallback when no account holds a valid credential
        if (!found) value = StringTable.lookup(3486);
        StringUtils.replaceInFields(request, StringTable.lookup(3487), value);
        try {
            settings = ServerRequestManager2.getInstance().request(request, status);
		} 
        catch (ControllerException e)
        {
			// When the status view is visible, the original error is replaced by a fixed
			// identifier with its localized text. Otherwise the empty settings make applyData read
			// a null status and complete the setup.
			if (SessionHolder.getSession().getCurrentView().getStatusView().isVisible())
            {
				ErrorMessages messages = SessionHolder.getSession().getCurrentView().getStatusView();
				String key = StringTable.lookup(3488);
                String message = messages.getErrorText(key).getValue();
                throw new ControllerException(key, message);
            }
            settings = new Hashtable<String, Object>();
        }
    }

    @Override
    protected void applyData() throws ControllerException {
        String status = (String) settings.get(StringTable.lookup(1244));

        AppController controller = AppController.getInstance();

        StatusView view = SessionHolder.getSession().getCurrentView().getStatusView();

        host.setProgress(45);

        // An empty status, which includes the swallowed-error case, or the first matching value
        // completes the setup; every branch below has a non-empty status.
        if (com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(status) || status.compareTo(StringTable.lookup(3490)) == 0)
        {
			controller.completeSetup();
        }
        else if (view.isEnabled())
        {
			// With the view enabled, one status value raises its localized error and any other
			// value shows a dialog.
			if (status.compareTo(StringTable.lookup(3491))==0)
			{
				String message = SessionHolder.getSession().getCurrentView().getStatusView()
					.getErrorText(StringTable.lookup(3492)).getValue();
				throw new ControllerException(StringTable.lookup(3492), message);
			}
			else
			{
				Dialog dialog = MessageFactory.createDialog();
				host.showDialog(dialog);
			}
        }
		else if (status.compareTo(StringTable.lookup(3491))==0)
		{
			// With the view disabled, the same status value raises the same error, and any other
			// value raises a second localized error.
			String message = SessionHolder.getSession().getCurrentView().getStatusView()
				.getErrorText(StringTable.lookup(3492)).getValue();
			throw new ControllerException(StringTable.lookup(3492), message);
		}
        else 
        {
			String message = SessionHolder.getSession().getCurrentView().getStatusView()
                .getErrorText(StringTable.lookup(3493)).getValue();
            throw new ControllerException(StringTable.lookup(3493), message);
        }
    }
}
