/*
 * Reads the shipped catalog asset, parses it with XmlModelParser, and makes the result the active
 * catalog that ThemeModule later reads.
 */
package app.mobile.client.android.common.startup;

import android.content.Context;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.models.activation.XmlModelParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate with the Application:
 * parses the catalog that the app ships and installs it where the managers read it.
 */
public final class ResourceModule {
    /** The catalog asset (src/main/assets). */
    public static final String CATALOG = "catalog.xml";

    private ResourceModule() {
    }

    public static void initialize(Context context) throws IOException, ControllerException {
        // A missing asset throws IOException here, before anything is installed. A parse failure
        // throws before setActiveCatalog runs, so the active catalog stays as it was.
        InputStream input = context.getAssets().open(CATALOG);
        try {
            EncryptedResourceManager.setActiveCatalog(XmlModelParser.parseModel(input));
        } finally {
            // Closed in finally, so the asset stream is released whether parsing succeeds or
            // throws.
            input.close();
        }
    }
}
