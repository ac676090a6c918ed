/*
 * Asks the server for a reader's pending transaction requests, by a device request or by a pairing
 * request chosen by which constructor built the task, and routes the reply. loadData raises
 * TransactionController2.blocked and sends the request; applyData lowers it first, then rejects a
 * selected reader whose reply lacks a required entry, validates the returned list and picks a
 * screen. With no notices the list is stored and shown, or the home screen is shown when it is
 * empty. With notices a combined message is shown, the list is still stored, and pendingRefresh is
 * set.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.OperationRequestHelper;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.controllers.TransactionController2;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.results.ListResult;
import com.cyvevex.dp4mobile.common.models.results.MessageResult;

import platform.core.ui.flow.host.ControllerHost;

import java.util.Hashtable;
import java.util.List;

public class TransactionListController extends AbstractTask {
  private Hashtable<String, Object> responseData;
  private String requestId;
  private ReaderConfig reader;
  /**
   * True from the three-argument constructor and false from the four-argument one, which also sets
   * pairingCode.
   */
  private boolean useDevice;
  private String pairingCode;

  public TransactionListController(ReaderConfig reader, ControllerHost host, String requestId) {
    this.host = host;
    this.requestId = requestId;
    this.reader = reader;
    useDevice = true;
  }

  @Override
  protected void loadData() throws ControllerException {
    // Raised before the request and lowered only at the start of applyData.
    TransactionController2.blocked = true;
    try {
      RequestParams request;
      if (useDevice) {
        request = OperationRequestHelper.createDeviceRequest(reader,
            this.requestId);
      } else {
        request = OperationRequestHelper.createPairingRequest(reader,
            this.pairingCode, this.requestId);
      }
      this.responseData = ServerRequestManager2.getInstance().request(request, reader);
    } catch (ControllerException e) {
      // Only a failure with this one identifier clears the notification before rethrowing; other
      // failures keep it.
      if (e.getIdentifier().equals(StringTable.get(1291))) {
        NotificationManager2.clearNotification();
      }
      throw e;
    }
  }

  @Override
  protected void applyData() throws ControllerException {
    // Lowered before any check below, so it is already false even when applyData throws.
    TransactionController2.blocked = false;
    // A selected reader whose reply entry makes UtilitiesSDK.isEmpty true is rejected with the catalog message
    // for the table identifier.
    if (reader.isSelected() && UtilitiesSDK.isEmpty((String) this.responseData.get(StringTable.get(1292)))) {
      NotificationManager2.clearNotification();
      ErrorMessages messages = EncryptedResourceManager.getActiveCatalog().getConfigModel();
      String identifier = StringTable.get(1293);
      String message = messages.getMessage(identifier).getText();
      throw new ControllerException(identifier, message);
    }

    // May be null; it is passed to validation as it is.
    List requests = (List) this.responseData.get(StringTable.get(1265));
    try {
      OperationRequestHelper.validateRequests(reader, false, requests);
    } catch (ControllerException e) {
      // A validation error clears the notification and then propagates unchanged.
      NotificationManager2.clearNotification();
      throw e;
    }

    String pendingNotice = (String) this.responseData.get(StringTable.get(1295));
    String removalNotice = (String) this.responseData.get(StringTable.get(1296));
    // When UtilitiesSDK.isEmpty is true for both notices, a non-empty list is stored and delivered. An empty or
    // absent list instead clears the notification and shows the done screen.
    if (UtilitiesSDK.isEmpty(pendingNotice) && UtilitiesSDK.isEmpty(removalNotice)) {
      if (requests != null && !requests.isEmpty()) {
        ContextDataManager.store(requests, ContextDataManager.Type.TRANSACTION_LIST, ContextDataManager.Origin.SERVER);
        this.host.show(ListResult.of(this.reader, requests));
      } else {
        NotificationManager2.clearNotification();
        AppContext.getInstance().navigate(this.host);
        AppContext.getInstance().showHome();
      }
    } else {
      // With pending "A" and removal "B" the text is "A", a newline, the reader's table text and
      // "B"; with only "A" it is just "A"; with only "B" it is the reader's text followed by "B".
      StringBuffer buffer = new StringBuffer();
      if (!UtilitiesSDK.isEmpty(pendingNotice)) {
        buffer.append(pendingNotice);
      }

      if (!UtilitiesSDK.isEmpty(removalNotice)) {
        if (!UtilitiesSDK.isEmpty(pendingNotice)) {
          buffer.append('\n');
        }

        buffer.append(this.reader.getTextEntry(StringTable.get(1297)).getText());
        buffer.append(removalNotice);
      }

      // The list is stored even though only the notices are shown; an empty or absent list clears
      // the notification instead.
      if (requests != null && !requests.isEmpty()) {
        ContextDataManager.store(requests, ContextDataManager.Type.TRANSACTION_LIST, ContextDataManager.Origin.SERVER);
      } else {
        NotificationManager2.clearNotification();
      }

      this.host.showMessage(MessageResult.of(buffer.toString()));
      // Set only on this notice path, not when the list or home screen is shown.
      TransactionController2.pendingRefresh = true;
    }
  }

  /**
   * Pairing variant: the request is built from pairingCode instead of the device.
   */
  public TransactionListController(ReaderConfig reader, ControllerHost host, String pairingCode,
      String requestId) {
    this.host = host;
    this.pairingCode = pairingCode;
    this.requestId = requestId;
    this.reader = reader;
    useDevice = false;
  }
}
