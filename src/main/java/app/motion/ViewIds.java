/*
 * Records model ids on views. Buttons, fields and texts get theirs as an Integer tag, leaving the
 * view id alone. A label instead gets a real view id and is linked to its field with setLabelFor.
 */
package app.motion;

import android.widget.Button;
import android.widget.TextView;

/**
 * Ties the built views to the ids of their models: a button carries the code its tap sends, a
 * field the id the host reads it by, a label names the field it stands for.
 */
public final class ViewIds {
    /** Labels' ids: above the generated ids (at most 0x00FFFFFF) and below the resources'. */
    private static final int LABEL_IDS = 0x40000000;

    private ViewIds() {
    }

    public static void applyButtonId(Button button, int code) {
        button.setTag(code);
    }

    public static void applyEditTextId(TextView editText, int id) {
        editText.setTag(id);
    }

    public static void applyLabelId(TextView label, int fieldId) {
        // setLabelFor gives an id-less label a generated id (1, 2, ...), which the screen's own
        // field ids would meet (and setId(NO_ID) on a label generates one again): the label takes
        // an id out of the fields' range first, so a field is found by its id.
        label.setId(LABEL_IDS | fieldId);
        label.setLabelFor(fieldId);
    }

    public static void applyTextId(TextView text, int id) {
        text.setTag(id);
    }
}
