/*
 * Checks the Application's start under Robolectric. With the shipped assets the properties load
 * and no dialog appears. Without a properties file, an error dialog appears over the current
 * activity, or is held until an activity is set.
 */
package com.cyvevex.digipass.mobile.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.os.Looper;

import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DPMobileApplicationTest {

    @Test
    public void startLoadsTheShippedProperties() {
        assertEquals(DPMobileApplication.class, RuntimeEnvironment.getApplication().getClass());
        // Runs the work posted to the main looper, so any dialog the start queued would exist by
        // now.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("FFFFFF", AbstractStaticProperties.getProperty("s158"));
        assertNotNull(DPMobileApplication.getAssetManager());
    }

    /** The Application's start where the assets hold no properties file. */
    private static void startWithoutAssets() throws Exception {
        // An AssetManager made by reflection through its no-argument constructor, holding no app
        // assets.
        final AssetManager noAssets = AssetManager.class.getConstructor().newInstance();
        // onCreate is called by hand on an anonymous subclass whose getAssets returns the empty
        // manager.
        new DPMobileApplication() {
            @Override
            public AssetManager getAssets() {
                return noAssets;
            }
        }.onCreate();
    }

    @Test
    public void missingPropertiesAssetIsReported() throws Exception {
        // The error dialog needs an activity to attach to, so one is set first.
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        startWithoutAssets();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("s4241", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void startErrorBeforeAnyActivityIsShownByTheFirstActivity() throws Exception {
        DPMobileApplication.setCurrentActivity(null);
        startWithoutAssets();
        // With no activity the error is not shown yet; the dialog appears only once an activity is
        // set and the looper idles.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("s4241", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
