/*
 * Sends a prepared request together with the extended config of the item selected in the current
 * DataEntryController, then acts on the reply. An auth entry matching a table value marks the
 * session authenticated, persists, submits the controller, and then either shows the reply's
 * result text or returns to the main menu. Any other reply shows the result text, or raises a
 * ControllerException when there is none. Both phases cast the current controller to
 * DataEntryController, so it must be one; applyData reads the selected item's config again rather
 * than keeping the one used for the request.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.controllers.DataEntryController;
import com.cyvevex.dp4mobile.common.models.activation.data.ExtendedConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.results.MessageResult;

import platform.core.ui.flow.host.ControllerHost;

import java.util.Hashtable;

public class ServerResponseController extends AbstractTask {
  /**
   * Filled by loadData and may be null; applyData treats a null reply like one with neither entry.
   */
  private Hashtable<String, Object> responseData;
  private RequestParams request;

  public ServerResponseController(ControllerHost host, RequestParams request) {
    this.host = host;
    this.request = request;
  }

  @Override
  protected void loadData() throws ControllerException {
    // Throws ClassCastException if the current controller is some other kind.
    DataEntryController controller = ((DataEntryController) AppController.getInstance().getCurrentController());
    ExtendedConfig requestData = controller.selectedItem.getExtendedConfig();

    this.responseData = ServerRequestManager2.getInstance().request(this.request, requestData);

    if (this.isCancelled()) {
      return;
    }
  }

  @Override
  protected void applyData() throws ControllerException {
    DataEntryController controller = ((DataEntryController) AppController.getInstance().getCurrentController());
    ExtendedConfig config = controller.selectedItem.getExtendedConfig();

    // When responseData is null both entries are null, which leads to the error branch below.
    String authValue = this.responseData != null ? (String) this.responseData.get(StringTable.get(1244)) : null;
    String resultData = this.responseData != null ? (String) this.responseData.get(StringTable.get(1246)) : null;
    if (authValue != null && StringTable.get(3585).equals(authValue)) {
      AppContext.getInstance().getSession().setAuthenticated(true);
      BackupManager.getInstance().persist();

      // Submitting comes before the result is shown or the menu is reached.
      controller.submit();

      boolean displayOnly = config.getDetailBlock().isEnabled();
      // The result text is shown and the controller marked verified only when the detail block is
      // enabled and UtilitiesSDK.isEmpty is false for the text. Otherwise the flow goes back to the main menu.
      if (!UtilitiesSDK.isEmpty(resultData) && displayOnly) {
        this.host.showMessage(MessageResult.of(resultData));
        controller.verified = true;
      } else {
        AppContext.getInstance().navigate(this.host);
        AppContext.getInstance().goToMainMenu();
      }
    } else {
      if (resultData == null) {
        String sorry = StringTable.get(3586);
        // The table entry serves both as the exception identifier and as the key for the config's
        // own error message.
        String message = config.getErrorMessage(sorry).getText();
        throw new ControllerException(sorry, message);
      } else {
        // A failed auth that still carries result text shows that text without authenticating or
        // raising an error.
        this.host.showMessage(MessageResult.of(resultData));
      }
    }
  }
}
