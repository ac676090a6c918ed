/*
 * Answers EntryFactory's asks in two rounds, using the typed field. A first ask shows a
 * number-only password dialog and returns code 2 with no value. Confirming the dialog stores the
 * PIN in typed and has ServerRequestManager answer the captured step with 3, so that step's
 * repeated ask finds typed set.
 */
package app.mobile.client.android.common.registry;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import co.uk.cynergybank.authenticator.R;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.EntryFactory;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager;

import java.util.AbstractMap;
import java.util.Map;

/**
 * The typed PIN prompt: a dialog over the screen. The flow that asks stops for now (2); the PIN
 * typed and confirmed takes the step that asked again, whose second ask is answered with it (0)
 * (and its ask before, ServerRequestManager's, with typed entry).
 */
public class AndroidEntryFactory extends EntryFactory {
    private String typed;

    public static void install() {
        instance = new AndroidEntryFactory();
    }

    @Override
    public Map.Entry<Integer, String> buildEntry(String title, String label, String hint, String serialNumber) {
        // A pending PIN answers exactly one ask: it is read and cleared before returning, so the
        // next ask shows a dialog again.
        if (typed != null) {
            String value = typed;
            typed = null;
            return new AbstractMap.SimpleEntry<>(0, value);
        }
        // Read when the dialog opens and kept by the button's listener, so confirming answers the
        // step that asked.
        Runnable step = AppController.getInstance().askingStep();
        Activity activity = DPMobileApplication.getCurrentActivity();
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        field.setHint(hint);
        new AlertDialog.Builder(activity).setTitle(title).setMessage(label).setView(field)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    typed = field.getText().toString();
                    ServerRequestManager.getInstance().answer(step, 3);
                    // Cleared again in case the answered step did not ask, so a leftover PIN never
                    // answers a later prompt.
                    typed = null;
                }).show();
        return new AbstractMap.SimpleEntry<>(2, null);
    }
}
