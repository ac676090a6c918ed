/*
 * Sends one server request for an account and token, built from the active catalog's settings and
 * filled with a Digipass key fetched for that pair, and marks the token used when the reply
 * matches a table value. loadData does the key fetch, placeholder filling and request, and leaves
 * the reply's result entry in resultValue; applyData then reads it and persists the change. Any
 * failure sleeps for retryDelayMillis and starts a fresh instance with twice the delay, so a
 * starting 500 ms gives waits of 500, 1000, 2000 and so on, until an attempt succeeds or is
 * cancelled.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import strings.StringTable;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.card.CardModel;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import java.util.Hashtable;

public class RetryingRequestController extends RetryableTask {
  /**
   * Set only by loadData and read by applyData; it stays null when no key was fetched or the
   * server gave no reply, and then applyData does nothing.
   */
  private String resultValue;
  private AccountEntry account;
  private String token;
  /**
   * Wait before the next attempt; each new instance gets double this value.
   */
  private int retryDelayMillis;

  public RetryingRequestController(AccountEntry account, String token, int retryDelayMillis) {
    this.account = account;
    this.token = token;
    this.retryDelayMillis = retryDelayMillis;
  }

  @Override
  protected void loadData() throws ControllerException {
    // With no key the request is never sent at all, rather than being sent with empty
    // placeholders.
    DigipassMessage digipassKey = DigipassSessionHelper.fetchDigipassKey(this.account, this.token);
    if (digipassKey != null) {
      RequestParams request = EncryptedResourceManager.getActiveCatalog().getUiModel().getSettings().build();
      AccountInfo info = BackupManager.createCredential(this.account);

      // Each table token in the request's fields is replaced by the key, the account name and the
      // sequence; the user token by the account's own user, before the request fills it from the
      // current account.
      StringUtils.replaceInFields(request, StringTable.get(1960), info.getUserId());
      StringUtils.replaceInFields(request, StringTable.get(1301), digipassKey.data);
      StringUtils.replaceInFields(request, StringTable.get(1302), info.getAccountName());
      StringUtils.replaceInFields(request, StringTable.get(1303), String.valueOf(info.getIndex()));

      if (this.account.getDetails() != null) {
        // Only the first two parts are used: "a", "b" and "c" joined by the separator fill the two
        // placeholders with "a" and "b" and drop "c".
        String[] parts = this.account.getDetails().split(StringTable.get(1304));
        if (parts.length > 1) {
          StringUtils.replaceInFields(request, StringTable.get(1305), parts[0]);
          StringUtils.replaceInFields(request, StringTable.get(1306), parts[1]);
        } else {
          // Details without the separator go whole into the first placeholder, and the second is
          // left as it was.
          StringUtils.replaceInFields(request, StringTable.get(1305), parts[0]);
        }
      }

      CardModel requestData = EncryptedResourceManager.getActiveCatalog().getConfigModel();
      Hashtable<String, Object> responseData = ServerRequestManager2.getInstance().request(request, requestData);
      // A null reply leaves resultValue null, which applyData treats as a miss.
      this.resultValue = responseData != null ? (String) responseData.get(StringTable.get(1244)) : null;
    }
  }

  @Override
  protected void applyData() throws ControllerException {
    // Only an exact match with the table value counts, and persisting after markUsed is what keeps
    // the used token across restarts.
    if (this.resultValue != null && StringTable.get(1308).equals(this.resultValue)) {
      this.account.markUsed(this.token);
      BackupManager.getInstance().persist();
    }
  }

  @Override
  protected void handleFailure(Throwable exception) {
    // Every failure leads to a retry, whatever its cause.
    this.retryWithBackoff();
  }

  protected void retryWithBackoff() {
    try {
      // An interrupt is swallowed, so the wait just ends early and the cancel check below still
      // decides.
      Thread.sleep(retryDelayMillis);
    } catch (InterruptedException e) {
    }

    // Starts a new attempt with twice the delay unless this one was cancelled.
    if (!this.isCancelled()) {
      // A new instance is started rather than this one being rerun, and it carries the same
      // account and token.
      new RetryingRequestController(this.account, this.token, retryDelayMillis * 2).start(RetryingRequestController.class.getName(), null, null);
    }

  }
}
