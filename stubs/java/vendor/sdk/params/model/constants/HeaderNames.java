/*
 * Stand-in for the DIGIPASS SDK's constants of request parameters, which cannot be had: the
 * placeholders of the eight header values that a request template may carry and that the app
 * leaves blank.
 */
package vendor.sdk.params.model.constants;

public final class HeaderNames {
    public static final String[] names = {"[header1]", "[header2]", "[header3]", "[header4]",
            "[header5]", "[header6]", "[header7]", "[header8]"};

    private HeaderNames() {
    }
}
