/*
 * Stand-in for the DSAPP utilities' names of the data-field placeholders in a request template
 * (vendor library, not served by any registry): the i-th signed field fills NAMES[i].
 */
package vendor.dsapp.util.request.fields;

public final class FieldNames {
    public static final String[] NAMES = {"{field1}", "{field2}", "{field3}", "{field4}",
            "{field5}", "{field6}", "{field7}", "{field8}"};

    private FieldNames() {
    }
}
