/*
 * Checks that starting the app leaves the shipped catalog installed and reachable, and that a
 * broken catalog at start ends in an error dialog. The first test reads the catalog already in
 * place when its body begins. It checks that every static accessor on EncryptedResourceManager and
 * SessionHolder returns that one instance, then samples the catalog's tree at fixed positions. The
 * second test builds its own asset archive and runs a fresh DPMobileApplication start over it,
 * with an activity set as current. It drains the main looper before looking for the dialog.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.os.Looper;

import app.mobile.client.android.common.startup.ResourceModule;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.models.activation.AppModels;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultGroup;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.reader.SlotModel;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CatalogStartTest {
    @Test
    public void startInstallsTheShippedCatalogForTheAccessors() {
        AppModels catalog = EncryptedResourceManager.getActiveCatalog();
        assertNotNull(catalog);
        // assertSame rather than assertEquals: each accessor must hand back the one object, so a
        // copy or a second load fails here.
        assertSame(catalog, SessionHolder.getActiveCatalog());
        assertSame(catalog, SessionHolder.getModel());
        assertSame(catalog, SessionHolder.getInstance());
        assertSame(catalog, EncryptedResourceManager.getInstance());
        assertSame(catalog, SessionHolder.getSession());

        // The samples walk fixed positions in the shipped catalog, so reordering its entries
        // breaks these indexes; for example the account model must hold SlotModel, ReaderConfig
        // and TerminalConfig at positions 0, 1 and 2.
        assertEquals("operations", catalog.getItemGroup().getCode());
        assertTrue(catalog.getItemGroup().getItems().get(0) instanceof DefaultGroup);
        assertTrue(catalog.getItemGroup().getItems().get(1) instanceof CompositeConfig);
        assertTrue(catalog.getAccountModel().getItems().get(0) instanceof SlotModel);
        assertTrue(catalog.getAccountModel().getItems().get(1) instanceof ReaderConfig);
        assertTrue(catalog.getAccountModel().getItems().get(2) instanceof TerminalConfig);
        assertEquals("secure-channel", ((TerminalConfig) catalog.getUiModel().getItems().get(1)).getTitle());
        assertEquals(248, catalog.getSecureForm().getOptions().getColor().getRed());
        assertEquals("op=settings&account=s3487", catalog.getConfigModel().getStatusView().getHeader().getQuery());
    }

    @Test
    public void malformedCatalogAtStartIsReported() throws Exception {
        // The archive needs two entries. The s1855 asset is copied unchanged from src/main/assets,
        // so only the catalog differs from the shipped files. The catalog entry's XML opens tags
        // and never closes them.
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/s1855"));
            zip.write(Files.readAllBytes(Paths.get("src/main/assets/s1855")));
            zip.putNextEntry(new ZipEntry("assets/" + ResourceModule.CATALOG));
            zip.write("<s2915><h/><s2909 s3005=\"s2833\"><s3010><s3020><s3043>".getBytes("UTF-8"));
        }
        // AssetManager is built through reflection and pointed at the temporary archive with
        // addAssetPath; the anonymous application below returns it from getAssets, so onCreate
        // reads these assets instead of the test's own.
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        assets.addAssetPath(apk.getPath());
        // A current activity is set first, since the failure is shown as an AlertDialog, which
        // needs an activity to attach to.
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        new DPMobileApplication() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }.onCreate();
        // The dialog is looked up only after idling the main looper, so work that the start posted
        // to it has run.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Only the start of the message is checked, so any text after s2916 may vary.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("s2916"));
        apk.delete();
    }
}
