/*
 * Synchronises the transactions for a reader. loadData clears TransactionController2.forceReset
 * and sends a sync request built from the reader and the OTP. applyData checks the response,
 * validates the transaction list and stores it in the context data. It then hands a single
 * transaction to the current controller or shows the list. On the failure paths the notification
 * is cleared and, when a host is set, the failure screen is shown before the exception is thrown.
 * In loadData this happens only for one identifier.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.OperationRequestHelper;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.managers.controllers.TransactionController2;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedGroup;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import platform.core.ui.flow.host.ControllerHost;

import java.util.Hashtable;
import java.util.List;

public class TransactionListTask extends AbstractTask
{
	private ReaderConfig reader;
	private String otp;
	private Hashtable<String, Object> responseMap;

	public TransactionListTask(ReaderConfig reader, ControllerHost host, String otp)
	{
	    this.host = host;
	    this.otp = otp;
	    this.reader = reader;
	}

    @Override
    protected void loadData() throws ControllerException
    {
		// The flag is cleared before the request is sent, so it stays false even when the request
		// fails.
		TransactionController2.forceReset = false;
        try
        {
        	RequestParams requestParams = OperationRequestHelper.createSyncRequest(this.reader, this.otp);
            this.responseMap = ServerRequestManager2.getInstance().request(requestParams, this.reader);
        }
        catch (ControllerException ce)
        {
            if (ce.getIdentifier().equals(StringTable.lookup(3702)))
            {
                NotificationManager2.clearNotification();
                if (this.host != null)
                {
                    this.host.show(ScreenFactory.createFailure());
                }
            }
            throw ce;
        }
    }

    @Override
    protected void applyData() throws ControllerException
    {
        // For a selected reader the response must carry an updated service value; if it is empty,
        // the task aborts with a localized error taken from the current view.
        if (this.reader.isSelected())
        {
            String updatedService = (String) this.responseMap.get(StringTable.lookup(3703));
            if (com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(updatedService))
            {
                NotificationManager2.clearNotification();
                if (this.host != null)
                {
                    this.host.show(ScreenFactory.createFailure());
                }
                String message = SessionHolder.getSession().getCurrentView()
                    .getErrorText(StringTable.lookup(3704)).getValue();
                throw new ControllerException(StringTable.lookup(3704), message);
            }
        }
        
        // The cast expects the server manager to have stored a List of ParsedGroup under this key.
        List<ParsedGroup> transactionList = (List<ParsedGroup>) this.responseMap.get(StringTable.lookup(1265));

        try
        {
            // Validation runs with the flag true. On failure the exception is rethrown after the
            // failure screen, so the list is never stored.
            OperationRequestHelper.validateRequests(this.reader, true, transactionList);
        }
        catch (ControllerException ce)
        {
            NotificationManager2.clearNotification();
            if (this.host != null)
            {
                this.host.show(ScreenFactory.createFailure());
            }
            throw ce;
        }

        // The whole list is stored before the size check, so TRANSACTION_LIST holds it in both
        // branches.
        ContextDataManager.store(transactionList, ContextDataManager.Type.TRANSACTION_LIST, ContextDataManager.Origin.SERVER);

        // Exactly one transaction replaces SELECTED_TRANSACTION and goes to the current
        // controller, which must be a TransactionController2. Zero or several transactions show
        // the list on the host, when there is one.
        if (transactionList.size() == 1)
        {
        	ParsedGroup transaction = transactionList.get(0);
        	ContextDataManager.Type selectedTransaction = ContextDataManager.Type.SELECTED_TRANSACTION;
            ContextDataManager.remove(selectedTransaction);
            ContextDataManager.store(transaction, selectedTransaction);

            TransactionController2 controller = (TransactionController2) AppController.getInstance()
                .getCurrentController();
            // handleTransaction runs only after the context holds the new selection.
            controller.handleTransaction(transaction);
        }
        else if (this.host != null)
        {
            // Without a host, a list of zero or several transactions is stored but not shown.
            this.host.show(ScreenFactory.transactionListScreen(this.reader, transactionList));
        }
    }
}
