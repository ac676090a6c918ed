/*
 * Produces a response code for the user's account and shows it on the host, or shows a default
 * screen in demo or test mode. When a PIN is required and no secret is cached, proceedNext gets
 * one through sendRequest: the result key chooses between a rejection, a silent exit, a typed
 * entry through buildEntry, or the value stored for the account. The PIN and a null challenge then
 * go to computeResponse. Once the response screen is shown, handleOther recomputes the code from
 * values the host holds, or ends the flow. Rejections travel as ControllerException and
 * FakeException, which the catch blocks turn into a menu exit.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.EntryFactory;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;

import platform.core.ui.flow.host.ControllerHost;

import java.util.Map;

public class ApprovalFlow extends SelectionController
{
	public ApprovalFlow(ControllerHost pHost)
	{
		super(pHost);
	}

	@Override
	protected void proceedNext() throws ControllerException
	{
		// failedCheck and policyErrorKey are declared outside the try so the catch block can
		// compare exception identifiers against them; labelKey names the label passed to both
		// prompts.
		String labelKey = StringTable.lookup(383);
		String failedCheck = StringTable.lookup(384);
		String policyErrorKey = StringTable.lookup(385);
		
		try
		{
			String pin = null;
			if (!FeatureFlags.isDemoMode() && !FeatureFlags.isTestMode())
			{
				ErrorMessages messages = SessionHolder.getSession().getContext().getMessages();
				AccountInfo credential = BackupManager.getCurrentCredential();
				// The prompt runs only when a PIN is required and no secret is cached. Otherwise
				// pin stays null and is passed to computeResponse as null.
				if (FeatureFlags.isPinRequired() && !SecretCache.hasSecret())
				{
					String message, hint, errorText;
					// Policy 0 reads its hint, message and error text from one set of keys, with
					// the error text under policyErrorKey; any other policy value uses the set
					// whose error text is under failedCheck. The chosen errorText is the fallback
					// text that throwRejection uses.
					if (FeatureFlags.getPinPolicy() == 0)
					{
						hint = messages.getMessage(StringTable.lookup(386)).getValue();
						message = messages.getMessage(StringTable.lookup(387)).getValue();
						errorText = messages.getErrorText(policyErrorKey).getValue();
					}
					else
					{
						hint = messages.getMessage(StringTable.lookup(388)).getValue();
						message = messages.getMessage(StringTable.lookup(389)).getValue();
						errorText = messages.getErrorText(failedCheck).getValue();
					}

					String val = messages.getLabel(StringTable.lookup(390)).getValue();
					// Biometric entry is offered only when the current view is ready and a
					// non-empty stored value exists for the account.
					boolean biometricAvailable = SessionHolder.getSession().getCurrentView().isReady() && 
							ServerRequestManager.getInstance().getStoredValue(credential.getAccountId()) != null && 
							!ServerRequestManager.getInstance().getStoredValue(credential.getAccountId())
							.isEmpty();
					// The response key picks the outcome. 1 throws a rejection carrying the
					// response value, or errorText when that value is empty. 2 throws
					// FakeException, so the catch below only exits to the menu. 3 asks buildEntry
					// for a PIN, and its key is checked the same way. Any other key uses the
					// account's stored value as the PIN.
					Map.Entry<Integer, String> response = ServerRequestManager.getInstance()
							.sendRequest(hint, FeatureFlags.getPinPolicy(), messages.getLabel(labelKey)
									.getValue(), errorText, val, biometricAvailable);
					if (response.getKey() == 1) throwRejection(errorText, response);
					else if (response.getKey() == 2) throw new FakeException();
					else if (response.getKey() == 3)
					{
						Map.Entry<Integer, String> entry = EntryFactory.getInstance().buildEntry(message, 
								messages.getLabel(labelKey).getValue(), 
								messages.getLabel(StringTable.lookup(391)).getValue(), 
								credential.getSerialNumber());
						if (entry.getKey() == 1) throwRejection(errorText, entry);
						else if (entry.getKey() == 2) throw new FakeException();
						// Reached for any entry key other than 1 or 2; the entry's value becomes
						// the PIN.
						pin = entry.getValue();
					}
					else pin = ServerRequestManager.getInstance().getStoredValue(credential.getAccountId());
				}
				
				// The challenge is null on this first pass; handleOutcome later passes a challenge
				// read from the host.
				String responseCode = DigipassSessionHelper.computeResponse(pin, null);
				this.host.show(ScreenFactory.create(responseCode));
			}
			else this.host.show(ScreenFactory.createDefault());
		} 
		catch (ControllerException controllerException)
		{
			// Only these two identifiers are shown as a message and followed by exitToMenu; every
			// other ControllerException propagates out of proceedNext.
			if (policyErrorKey.equals(controllerException.getIdentifier()) || failedCheck.equals(controllerException.getIdentifier()))
			{
				this.host.showMessage(MessageFactory.fromException(controllerException));
				exitToMenu();
			}
			else throw controllerException;
		} 
		catch (FakeException stopAtChoice)
		{
			exitToMenu();
		}
	}

	@Override
	protected void handleNone()
	{
		// Choosing nothing ends the flow the same way finish does: it leaves for the menu, then
		// opens home.
		finish();
	}

	@Override
	public void onProgress(int iprogress)
	{
	}

	@Override
	public void handleOther(int iChoice)
	{
		try
		{
			// The host's state decides the dispatch. The response-code screen goes to
			// handleOutcome, state 24 ends the flow, and any other state is ignored. A failure
			// while recomputing the code is shown as a message instead of propagating.
			int currentState = this.host.getState();
			switch (currentState)
			{
				case ScreenFactory.RESPONSE_CODE:
					handleOutcome(iChoice);
				break;
				case 24:
					retry();
				break;
			}
		}
		catch (ControllerException e)
		{
			this.host.showMessage(MessageFactory.fromException(e));
		}
	}

	private void retry()
	{
		finish();
	}

	private void handleOutcome(int iChoice) throws ControllerException
	{
		// Choice 0 ends the flow. Any other choice recomputes the code from the host's strings 2
		// and 11, used as PIN and challenge, and shows a new response screen.
		if (iChoice == 0)
		{
			finish();
		}
		else
		{
			String pin = this.host.getString(2);
			String challenge = this.host.getString(11);

			String responseCode = DigipassSessionHelper.computeResponse(pin, challenge);
			this.host.show(ScreenFactory.create(responseCode));
		}
	}

	private void finish()
	{
		exitToMenu();
		AppController.getInstance().openHome();
	}

	// Always throws; falls back to the given text when the entry carries none
	private void throwRejection(String str, Map.Entry<Integer, String> entry) throws ControllerException
	{
		if (com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(entry.getValue()))
		{
			throw new ControllerException(StringTable.lookup(382), str);
		}
		throw new ControllerException(StringTable.lookup(382), entry.getValue());
	}
}
