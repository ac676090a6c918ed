/*
 * Drives signing of one transaction, the catalog item at the index given to the constructor. Field
 * values come from auto-launch context, from scanned data parsed in host state 17, or are built
 * per slot from host input and account data. submitRequest checks their lengths and may fetch a
 * secret through a server request or a fallback builder. It then signs with the counter and either
 * shows a response screen or sends the result on. handleOther dispatches on host states 6, 17 and
 * 18 and on the event code. cancel chooses its path from the busy flag, the host state and the
 * inSubFlow and failed flags.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import platform.core.ui.flow.host.ControllerHost;

import vendor.dsapp.core.wrapper.result.DsappCounterTable;
import vendor.dsapp.core.wrapper.result.DsappTransaction;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.EntryFactory;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager;
import com.cyvevex.dp4mobile.common.managers.XmlResponseParser;
import com.cyvevex.dp4mobile.common.managers.controllers2.AlertTask;
import com.cyvevex.dp4mobile.common.managers.controllers2.BaseTask;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.reader.Slot;
import com.cyvevex.dp4mobile.common.models.activation.reader.SlotModel;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.ActivationCalc;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import java.util.Hashtable;
import java.util.Map;

public class TransactionController extends SelectionController {
   /**
    * Position of the transaction in the account model's items, as given to the constructor;
    * getIndex returns it.
    */
   private int index;
   private SlotModel transaction;
   /**
    * Set only when sendResponse starts the alert task; after that, cancel goes back to the menu
    * instead of taking its per-state paths.
    */
   private boolean inSubFlow = false;
   /**
    * Set when submitRequest catches FakeException; cancel in host state 0 then calls
    * finishFlow(false).
    */
   private boolean failed = false;

   public TransactionController(ControllerHost host, int index) {
      super(host);
      this.setup(host, index);
   }

   /**
    * Maps the named keys to positions 0 to 7. When the key in entry 228 is present, it alone fills
    * position 0 and all other keys are ignored. Example: only the keys in entries 229 and 231 are
    * present, so positions 0 and 2 are filled and fieldCount becomes 3.
    */
   private void validateFields(Hashtable<String, String> fields) throws ControllerException {
      Hashtable fieldValues = new Hashtable();
      // Highest filled position plus one
      int fieldCount = 0;
      byte slotCount;
      if(fields.containsKey(StringTable.get(228))) {
         fieldValues.put(new Integer(0), fields.get(StringTable.get(228)));
         fieldCount = 1;
      } else {
         if(fields.containsKey(StringTable.get(229))) {
            fieldValues.put(new Integer(0), fields.get(StringTable.get(229)));
            fieldCount = 1;
         }

         if(fields.containsKey(StringTable.get(230))) {
            fieldValues.put(new Integer(1), fields.get(StringTable.get(230)));
            fieldCount = 2;
         }

         if(fields.containsKey(StringTable.get(231))) {
            fieldValues.put(new Integer(2), fields.get(StringTable.get(231)));
            fieldCount = 3;
         }

         if(fields.containsKey(StringTable.get(232))) {
            fieldValues.put(new Integer(3), fields.get(StringTable.get(232)));
            fieldCount = 4;
         }

         if(fields.containsKey(StringTable.get(233))) {
            fieldValues.put(new Integer(4), fields.get(StringTable.get(233)));
            fieldCount = 5;
         }

         if(fields.containsKey(StringTable.get(234))) {
            fieldValues.put(new Integer(5), fields.get(StringTable.get(234)));
            fieldCount = 6;
         }

         if(fields.containsKey(StringTable.get(235))) {
            fieldValues.put(new Integer(6), fields.get(StringTable.get(235)));
            fieldCount = 7;
         }

         if(fields.containsKey(StringTable.get(236))) {
            fieldValues.put(new Integer(7), fields.get(StringTable.get(236)));
            fieldCount = 8;
         }
      }

      AccountInfo credential = BackupManager.getCurrentCredential();
      slotCount = credential.getLayout(this.transaction.getLayoutId()).getCount();
      // Example: fieldCount 3 against a layout of 2 slots raises error 237 before any slot is
      // checked.
      if (fieldCount > slotCount) {
         throw new ControllerException(StringTable.get(237), this.transaction.findText(StringTable.get(237)).getValue());
      } else {
         Slot[] slotMap = this.transaction.getSlotInfos();

         for(int i = 0; i < slotCount; ++i) {
            // Passes only when presence matches the slot type: a type-1 slot must have a value and
            // a slot of any other type must have none; any mismatch throws.
            if((slotMap[i].getType() == 1 || !fieldValues.containsKey(new Integer(i))) && (slotMap[i].getType() != 1 || fieldValues.containsKey(new Integer(i)))) {
               if(fieldValues.containsKey(new Integer(i))) {
                  String value = (String)fieldValues.get(new Integer(i));
                  // A true result from validateSlotValue means the value is rejected.
                  if(ActivationCalc.validateSlotValue(this.transaction, credential, i, value)) {
                     throw new ControllerException(StringTable.get(237), this.transaction.findText(StringTable.get(237)).getValue());
                  }
               }
            } else {
               throw new ControllerException(StringTable.get(237), this.transaction.findText(StringTable.get(237)).getValue());
            }
         }

      }
   }

   /**
    * True when the request body contains the single fragment from entry 238.
    */
   protected static boolean hasMarkerText(RequestParams request) {
      String[] fragments = new String[]{StringTable.get(238)};

      for(int i = 0; i < fragments.length; ++i) {
         if(request.getBody().indexOf(fragments[i]) != -1) {
            return true;
         }
      }

      return false;
   }

   /**
    * Code 0 either moves to the next screen, when the flags allow auto-launch, or returns to the
    * menu. Code 9 closes the flow. Any other code submits. The passed value is kept only if
    * submitRequest does not replace it while fetching a secret.
    */
   private void handleStepSix(int via) throws ControllerException {
      if(via == 0) {
         if(!FeatureFlags.isStandaloneMode() && !FeatureFlags.isHidden(this.transaction) && FeatureFlags.isAutoLaunch()) {
            this.host.navigateNext();
         } else {
            this.exitToMenu();
            AppContext.get().goToMenu();
         }
      } else if(via == 9) {
         this.exitToMenu();
         AppContext.get().closeFlow();
      } else if(FeatureFlags.isScannerEnabled()) {
         this.submitRequest(StringTable.get(239));
      } else {
         this.submitRequest(this.host.getString(2));
      }

   }

   private void handleStepSeventeen(int via) throws ControllerException {
      if(via == 0) {
         this.exitToMenu();
         AppContext.get().goToMenu();
      } else {
         String dataString = this.host.getString(12);
         // The charset comes from host string 15 when it is set and defaults to 2 otherwise.
         int charset = this.host.getString(15) != null ? Integer.parseInt(this.host.getString(15)) : 2;
         AccountInfo credential = BackupManager.getCurrentCredential();
         byte slots = credential.getLayout(this.transaction.getLayoutId()).getCount();
         // The last argument tells the parser whether the layout has more than one slot.
         Hashtable dataValues = XmlResponseParser.parseFields(dataString, charset, this.transaction, slots > 1);
         this.validateFields(dataValues);
         String[] values = new String[slots];
         // A single value under entry 240 fills position 0 only. Otherwise the keys are the entry
         // 241 text plus a 1-based number; with 3 slots, suffixes 1, 2 and 3 fill values[0] to
         // values[2].
         if(dataValues.containsKey(StringTable.get(240))) {
            values[0] = (String)dataValues.get(StringTable.get(240));
         } else {
            for(int i = 0; i < slots; ++i) {
               values[i] = (String)dataValues.get(StringTable.get(241) + (i + 1));
            }
         }

         // Stored with SCANNER origin; submitRequest reads these back when there are no
         // auto-launch values.
         ContextDataManager.store(values, ContextDataManager.Type.DATA_FIELDS, ContextDataManager.Origin.SCANNER);
         // If any review condition holds, the fields screen is shown for the user to check instead
         // of submitting directly.
         if(FeatureFlags.isConfirmNeeded() || this.transaction.isReviewRequired() || FeatureFlags.isSecured(this.transaction)) {
            AppContext.get().startProcessing();
            this.host.show(ScreenFactory.fieldsScreen(this.transaction, values, false));
            return;
         }

         this.submitRequest(null);
      }

   }

   /**
    * Code 10 re-sends the response and fields that submitRequest stored for a persisted
    * interactive transaction. Code 9 closes the flow and code 29 finishes it as unsuccessful. Any
    * other code goes to the next screen only under that exact flag combination, and otherwise to
    * the menu.
    */
   private void handleStepEighteen(int via) throws ControllerException {
      if(via == 10) {
         DsappTransaction response = (DsappTransaction)ContextDataManager.get(ContextDataManager.Type.RESPONSE);
         String[] values = (String[])ContextDataManager.get(ContextDataManager.Type.DATA_FIELDS);
         this.sendResponse(response.getPayload(), values);
      } else if(via == 9) {
         this.exitToMenu();
         AppContext.get().closeFlow();
      } else if(via == 29) {
         this.exitToMenu();
         AppContext.get().finishFlow(false);
      } else if(FeatureFlags.isBiometric() && FeatureFlags.isAutoLaunch() && !FeatureFlags.isUpdatable() && !FeatureFlags.isRetryAllowed()) {
         this.host.navigateNext();
      } else {
         this.exitToMenu();
         AppContext.get().goToMenu();
      }

   }

   /**
    * Auto-launch values take precedence. Otherwise the slot values are built here, then every
    * slot's length is checked, then a secret may be fetched, and finally the transaction is
    * signed.
    */
   private void submitRequest(String digipass) throws ControllerException {
      String requestKey = StringTable.get(242);
      try {
         AccountInfo credential = BackupManager.getCurrentCredential();
         byte slots = credential.getLayout(this.transaction.getLayoutId()).getCount();
         String[] params = (String[])ContextDataManager.get(ContextDataManager.Type.DATA_FIELDS, ContextDataManager.Origin.AUTOLAUNCH);
         String[] fieldValues = null;
         // With a layout of 0 slots, fieldValues stays null and no length check runs.
         if(slots > 0) {
            String[] slotValues = new String[slots];
            String prefix = StringTable.get(243);
            if(params == null) {
               String[] scanned = (String[])ContextDataManager.get(ContextDataManager.Type.DATA_FIELDS, ContextDataManager.Origin.SCANNER);
               Slot[] map = this.transaction.getSlotInfos();

               for(int i = 0; i < slots; ++i) {
                  // Type 1 takes the scanned value and type 0 takes host string 100 plus the slot
                  // index, so slot 2 reads 102. Other types use their source: 0, 2, 3 or 1. Any
                  // other source leaves the slot null.
                  if(map[i].getType() == 1) {
                     slotValues[i] = scanned[i];
                  } else if(map[i].getType() == 0) {
                     slotValues[i] = this.host.getString(100 + i);
                  } else if(map[i].getSource() == 0) {
                     slotValues[i] = StringUtils.replaceAll(AppContext.get().getTemplate(), StringTable.get(244), prefix);
                  } else if(map[i].getSource() == 2) {
                     // Drops the first three characters of the account id.
                     slotValues[i] = credential.getAccountId().substring(3);
                  } else if(map[i].getSource() == 3) {
                     // The timestamp is cast to int and then joined with the prefix as a string.
                     slotValues[i] = (int)credential.getTimestamp() + prefix;
                  } else if(map[i].getSource() == 1) {
                     slotValues[i] = AppContext.get().getMode() == 2?StringTable.get(245):StringTable.get(246);
                  }
               }

               params = slotValues;
            }

            for(int i = 0; i < slots; ++i) {
               int minLength = ActivationCalc.getMinLength(this.transaction, credential, i);
               int maxLength = ActivationCalc.getMaxLength(this.transaction, credential, i);
               // A null value counts as length 0, so an empty slot fails any minimum above 0.
               int length = params[i] == null?0:params[i].length();
               if(length < minLength) {
                  // The error id carries the 1-based slot number and the message carries the
                  // minimum; for i = 1, the placeholder becomes the prefix followed by 2.
                  String errorId = StringTable.get(248).replace(StringTable.get(249), prefix + (i + 1));
                  String message = this.transaction.findText(errorId).getValue().replace(StringTable.get(250), prefix + minLength);
                  throw new ControllerException(errorId, message);
               }

               if(length > maxLength) {
                  // Too-long values use one fixed error id with no slot number.
                  String errorId = StringTable.get(247);
                  String message = this.transaction.findText(errorId).getValue();
                  throw new ControllerException(errorId, message);
               }
            }

            fieldValues = params;
         }

         // A secret is fetched only when the scanner is enabled and none is cached; otherwise the
         // digipass argument is used as given.
         if(FeatureFlags.isScannerEnabled() && !SecretCache.hasSecret()) {
            String primaryTarget;
            String fallbackTarget;
            String errorMessage;
            // Mode 0 selects one set of targets and messages, and any other mode selects the
            // second set.
            if(FeatureFlags.getMode() == 0) {
               primaryTarget = this.transaction.findLocal(StringTable.get(251)).getValue();
               fallbackTarget = this.transaction.findLocal(StringTable.get(252)).getValue();
               errorMessage = this.transaction.findText(StringTable.get(253)).getValue();
            } else {
               primaryTarget = this.transaction.findLocal(StringTable.get(254)).getValue();
               fallbackTarget = this.transaction.findLocal(StringTable.get(255)).getValue();
               errorMessage = this.transaction.findText(StringTable.get(256)).getValue();
            }

            String requestOption = this.transaction.findValue(StringTable.get(257)).getValue();
            // True only when biometrics are enabled in the catalog configuration and a non-empty
            // value is stored for this account.
            boolean hasStoredValue = EncryptedResourceManager.getActiveCatalog().getConfiguration().isBiometricEnabled() && ServerRequestManager.getInstance().getStoredValue(credential.getAccountId()) != null && !ServerRequestManager.getInstance().getStoredValue(credential.getAccountId()).isEmpty();
            Map.Entry<Integer, String> requestEntry = ServerRequestManager.getInstance().sendRequest(primaryTarget, FeatureFlags.getMode(), this.transaction.findValue(requestKey).getValue(), errorMessage, requestOption, hasStoredValue);
            // Key 1 goes to throwFromEntry, which always throws, so the return is never reached.
            // Key 2 raises FakeException, which is caught below. Key 3 falls back to EntryFactory.
            // Any other key uses the stored value and caches it, so later calls skip this block.
            if(requestEntry.getKey().intValue() == 1) {
               throwFromEntry(errorMessage, requestEntry);
               return;
            }

            if(requestEntry.getKey().intValue() == 2) {
               throw new FakeException();
            }

            if(requestEntry.getKey().intValue() == 3) {
               Map.Entry<Integer, String> entry = EntryFactory.getInstance().buildEntry(fallbackTarget, this.transaction.findValue(requestKey).getValue(), this.transaction.findValue(StringTable.get(258)).getValue(), credential.getSerialNumber());
               if(entry.getKey().intValue() == 1) {
                  throwFromEntry(errorMessage, entry);
               } else if(entry.getKey().intValue() == 2) {
                  throw new FakeException();
               }

               digipass = entry.getValue();
            } else {
               digipass = ServerRequestManager.getInstance().getStoredValue(credential.getAccountId());
               SecretCache.setSecret(digipass);
            }
         }

         DsappTransaction response = DigipassSessionHelper.signTransactionsWithCounter(this.transaction, this.transaction.getLayoutId(), digipass, fieldValues, this.transaction.isEnabled());
         // For an interactive transaction, the response screen is shown and nothing is sent here;
         // the response and fields are stored only when persisted, for the code-10 path of state
         // 18.
         if(this.transaction.getDefaults().isInteractive()) {
            if(this.transaction.getDefaults().isPersisted()) {
               ContextDataManager.store(response, ContextDataManager.Type.RESPONSE);
               if(fieldValues != null && fieldValues.length > 0) {
                  ContextDataManager.store(fieldValues, ContextDataManager.Type.DATA_FIELDS);
               }
            }

            if(this.host != null) {
               this.host.show(ScreenFactory.responseScreen(this.transaction, response));
            }

            return;
         }

         this.sendResponse(response.getPayload(), fieldValues);
      } catch (FakeException fakeException) {
         this.failed = true;
         this.cancel();
      }

   }

   /**
    * A multi-step transaction hands the request to an alert task and sets inSubFlow; otherwise the
    * request is shown at once and the controller exits to the menu.
    */
   private void sendResponse(String request, String[] fields) throws ControllerException {
      RequestParams digipassData = DigipassSessionHelper.buildRequestParams(this.transaction, request, fields);
      if(this.transaction.getDefaults().isMultiStep()) {
         this.inSubFlow = true;
         BaseTask alertTask = new AlertTask(this.host, this.transaction, digipassData);
         String key = StringTable.get(259);
         String message = this.transaction.findLocal(key).getValue();
         alertTask.start(AlertTask.class.getName(), message, key);
      } else {
         AppContext.get().showRequest(digipassData);
         this.exitToMenu();
      }

   }

   private void setup(ControllerHost host, int position) {
      this.index = position;
      // The position must be a valid index into the items, and that item must be a SlotModel.
      this.transaction = (SlotModel)EncryptedResourceManager.getActiveCatalog().getAccountModel().getItems().get(position);
   }

   /**
    * Always throws: an empty entry value gives the fixed id 260 with the caller's message, and
    * otherwise the entry value itself becomes the exception argument.
    */
   private void throwFromEntry(String message, Map.Entry<Integer, String> entry) throws ControllerException {
      if(com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(entry.getValue())) {
         throw new ControllerException(StringTable.get(260), message);
      } else {
         throw new ControllerException(entry.getValue());
      }
   }

   @Override
   public void proceed() {
      // Authentication runs only when both the global flag and the transaction allow it;
      // authenticate comes back through continueFlow to execute.
      if(FeatureFlags.isAuthenticationEnabled() && this.transaction.isEnabled()) {
         this.authenticate();
      } else {
         this.execute();
      }

   }

   @Override
   public void cancel() {
      // While the application context is busy, cancel does nothing.
      if(!AppContext.get().busy) {
         // In state 17, or once inSubFlow is set, cancel returns to the menu. Otherwise state 1
         // only exits, state 0 exits and finishes the flow, and any other state falls back to the
         // base cancel, which may end the session.
         if(this.host.getState() != 17 && !this.inSubFlow) {
            if(this.host.getState() == 1) {
               this.exitToMenu();
            } else if(this.host.getState() == 0) {
               this.exitToMenu();

               try {
                  AppContext.get().finishFlow(!this.failed);
               } catch (ControllerException exception) {
                  this.host.showError(MessageFactory.fromException(exception));
               }
            } else {
               super.cancel();
            }
         } else {
            this.exitToMenu();

            try {
               AppContext.get().goToMenu();
            } catch (ControllerException exception) {
               this.host.showError(MessageFactory.fromException(exception));
            }
         }
      }

   }

   @Override
   protected void execute() {
      try {
         // Input is needed when the transaction has input fields or the user profile body contains
         // the marker text. Fields already stored for the signature-backup step reopen the fields
         // screen; without them, the superclass's execute runs.
         if(this.transaction.hasInputFields() || hasMarkerText(DigipassSessionHelper.getUserProfile(this.transaction))) {
            String[] values = (String[])ContextDataManager.get(ContextDataManager.Type.DATA_FIELDS, ContextDataManager.Origin.UNDEFINED, ContextDataManager.FlowStep.SIGNATURE_BACKUP);
            if(values != null) {
               this.host.show(ScreenFactory.fieldsScreen(this.transaction, values, false));
            } else {
               super.execute();
            }
         } else {
            // With no input needed, the request is shown directly without signing here.
            this.exitToMenu();
            AppContext.get().showRequest(DigipassSessionHelper.getUserProfile(this.transaction));
         }
      } catch (ControllerException exception) {
         this.host.showError(MessageFactory.fromException(exception));
         this.exitToMenu();
      }

   }

   @Override
   protected void handleNone() throws ControllerException {
      this.exitToMenu();
      AppContext.get().goToMenu();
   }

   @Override
   public void handleOther(int via) {
      try {
         // Events in any other host state are ignored.
         switch(this.host.getState()) {
         case 6:
            this.handleStepSix(via);
            break;
         case 17:
            this.handleStepSeventeen(via);
            break;
         case 18:
            this.handleStepEighteen(via);
         }
      } catch (ControllerException exception) {
         // Exceptions with id 261 are shown with the extra flag set to true.
         if(StringTable.get(261).equals(exception.getIdentifier())) {
            this.host.showError(MessageFactory.fromException(exception, true));
         } else {
            this.host.showError(MessageFactory.fromException(exception));
         }
      }

   }

   @Override
   protected void proceedNext() throws ControllerException {
      // A hidden transaction gets the confirm screen. With no confirmation or securing needed, the
      // request is submitted at once. Otherwise the fields screen opens, prefilled with any
      // auto-launch values, and the last argument is true only when values exist.
      if(this.transaction.hasInputFields()) {
         if(FeatureFlags.isHidden(this.transaction)) {
            this.host.show(ScreenFactory.confirmScreen(this.transaction));
         } else if(!FeatureFlags.isConfirmNeeded() && !FeatureFlags.isSecured(this.transaction)) {
            this.submitRequest(null);
         } else {
            AppContext.get().startProcessing();
            String[] params = (String[])ContextDataManager.get(ContextDataManager.Type.DATA_FIELDS, ContextDataManager.Origin.AUTOLAUNCH);
            this.host.show(ScreenFactory.fieldsScreen(this.transaction, params, params != null));
         }
      } else {
         this.exitToMenu();
         AppContext.get().showRequest(DigipassSessionHelper.getUserProfile(this.transaction));
      }

   }

   public int getIndex() {
      return this.index;
   }

   /**
    * Gives one name per layout slot, read from host string 100 plus the index, the same numbering
    * submitRequest uses for type-0 slots.
    */
   public String[] getFieldNames() {
      AccountInfo credential = BackupManager.getCurrentCredential();
      DsappCounterTable.Entry layout = credential.getLayout(this.transaction.getLayoutId());
      String[] names = new String[layout.getCount()];

      for(int i = 0; i < layout.getCount(); ++i) {
         names[i] = this.host.getString(100 + i);
      }

      return names;
   }

   /**
    * Input is required only when the layout has at least one slot and the transaction is neither
    * hidden nor read-only.
    */
   public boolean isInputRequired() {
      return BackupManager.getCurrentCredential().getLayout(this.transaction.getLayoutId()).getCount() > 0 && !FeatureFlags.isHidden(this.transaction) && !FeatureFlags.isReadOnly(this.transaction);
   }
}
