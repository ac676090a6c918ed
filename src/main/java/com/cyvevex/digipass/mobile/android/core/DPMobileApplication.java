/*
 * Sets up the application's shared static state at process start: a bootstrap step runs when the
 * class loads, and onCreate records the asset manager, installs and loads the static properties,
 * then initialises the managers and startup modules in a fixed sequence. The current activity and
 * screen density are static fields filled in by callers, and the device lookups read through
 * whichever activity is current. Any exception during startup is printed and handed to
 * ErrorReporter, or held until an activity exists so that the dialog has a window to attach to.
 */
package com.cyvevex.digipass.mobile.android.core;

import android.app.Activity;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import guard.Bootstrap;
import strings.StringTable;
import guard.BaseApplication;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import app.mobile.client.android.common.startup.ServiceModule;
import com.cyvevex.dp4mobile.common.managers.AppController;
import app.mobile.client.android.common.startup.StorageModule;
import app.mobile.client.android.common.startup.FoundationModule;
import app.mobile.client.android.common.startup.RegistryModule;
import app.mobile.client.android.common.startup.DeviceModule;
import app.mobile.client.android.common.startup.ThemeModule;
import app.mobile.client.android.common.startup.LocaleModule;
import app.mobile.client.android.common.startup.ResourceModule;
import app.mobile.client.android.common.startup.PreferenceModule;
import ui.view.style.LayoutStyles;

public class DPMobileApplication extends BaseApplication {
    /**
     * Set by callers through setCurrentActivity; getSecureSetting, getDeviceId2 and
     * ErrorReporter.showError all dereference it, so they fail while it is null.
     */
    private static Activity currentActivity;
    private static AssetManager assetManager;
    /**
     * Stays -1 until updateScreenDensity has run, so callers can tell that no display has been
     * measured yet.
     */
    private static int screenDensity = -1;
    /**
     * An error of the start that came before any activity was set; the first activity set shows it.
     */
    private static Throwable startError;

    static {
        // Runs once, when the class is first loaded, which is before onCreate executes.
        Bootstrap.start();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Reads a secure setting through the current activity's content resolver, so an activity must
     * already be set.
     */
    public static String getSecureSetting() {
        return Settings.Secure.getString(getCurrentActivity().getContentResolver(), StringTable.get(377));
    }

    public static AssetManager getAssetManager() {
        return assetManager;
    }

    /**
     * Looks up a system service through the current activity, casts it to TelephonyManager and
     * returns its device id.
     */
    public static String getDeviceId2() {
        return ((TelephonyManager) getCurrentActivity().getSystemService(StringTable.get(378))).getDeviceId();
    }

    public static int getScreenDensity() {
        return screenDensity;
    }

    public static void updateScreenDensity(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the fresh metrics object from the given display; only its densityDpi is kept.
        display.getMetrics(metrics);
        screenDensity = metrics.densityDpi;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        // A null activity clears the reference but leaves any held start error waiting for the
        // next activity.
        if (activity != null && startError != null) {
            ErrorReporter.showError(startError);
            startError = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Must come before the property loading below, because StaticProperties.openStream
            // reads its file through getAssetManager.
            assetManager = getAssets();
            // Installs the concrete instance first, so the getInstance call on the next line
            // returns it when loading.
            StaticProperties.install();
            AbstractStaticProperties.getInstance().loadProperties();
            // The modules are initialised in this fixed order, and a failure in any step skips all
            // the steps after it.
            FoundationModule.initialize();
            ContextDataManager.initialize();
            ResourceModule.initialize(this);
            PreferenceModule.initialize(this);
            RegistryModule.initialize();
            AppController.initialize();
            ServiceModule.initialize(this);
            StorageModule.initialize(this);
            LocaleModule.initialize();
            SessionHolder.initialize();
            LayoutStyles.initialize(this);
            ThemeModule.initialize();
            DeviceModule.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
            // fillInStackTrace returns e itself, with its trace reset to this point after it has
            // been printed. Before any activity is set, the first one set shows it.
            if (currentActivity == null) {
                startError = e.fillInStackTrace();
            } else {
                ErrorReporter.showError(e.fillInStackTrace());
            }
        }
    }
}
