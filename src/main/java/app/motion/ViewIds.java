package app.motion;

import android.widget.Button;
import android.widget.TextView;

/**
 * Ties the built views to the ids of their models: a button carries the code its tap sends, a
 * field the id the host reads it by, a label names the field it stands for.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static void applyButtonId(Button button, int code) {
        button.setTag(code);
    }

    public static void applyEditTextId(TextView editText, int id) {
        editText.setTag(id);
    }

    public static void applyLabelId(TextView label, int fieldId) {
        label.setLabelFor(fieldId);
        // setLabelFor gives an id-less label a generated id (1, 2, ...), which the screen's own
        // field ids would meet: the label keeps none, so a field is found by its id.
        label.setId(android.view.View.NO_ID);
    }

    public static void applyTextId(TextView text, int id) {
        text.setTag(id);
    }
}
