/*
 * Runs the whole app under Robolectric as one long JUnit test and prints what each scenario
 * produces, in a fixed order: a push token and notification, the fingerprint and camera, the
 * account store, the screens, codes and signing, server requests, the secure channel,
 * transactions, offline and online activation, links, start-up checks and opened pushes. The
 * scenarios share process-wide singletons, including BackupManager's backup, SessionHolder's
 * server messages, SecretCache and AppController, so each relies on or resets what earlier ones
 * left. Scenarios that start a StandInServer point the server URL at it and stop it in a finally
 * block. Asynchronous work is awaited by bounded loops that sleep, idle the main looper, then
 * print whatever state was reached.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.os.Vibrator;
import android.provider.Settings;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.MainActivityTest;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorFacade;
import com.cyvevex.digipass.sdk.utils.biometricsensor.PromptTexts;
import com.cyvevex.digipass.sdk.utils.biometricsensor.ResultCallback;
import com.cyvevex.digipass.sdk.utils.notification.client.NotificationHelper;
import com.cyvevex.digipass.sdk.utils.notification.client.NotificationIntentService;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKConstants;
import com.google.firebase.messaging.RemoteMessage;
import app.mobile.client.android.common.startup.StorageModule;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import com.cyvevex.dp4mobile.common.models.activation.AppModels;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.server.ServerMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import device.Camera;
import strings.StringTable;
import java.util.List;
import server.StandInServer;

/**
 * The README's start: Robolectric creates the Application that the manifest names and runs its
 * onCreate, as the Android host does; this prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() throws Exception {
        // Robolectric has already created the manifest's Application and run its onCreate before
        // the test body starts, so this returns that instance rather than creating one.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        System.out.println("properties: " + AbstractStaticProperties.getInstance());
        System.out.println("screen density: " + DPMobileApplication.getScreenDensity());

        // setup() drives create, start, resume and visible. The catalog read next can still be
        // null, and the print handles that by showing "none" instead of dereferencing it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppModels catalog = SessionHolder.getActiveCatalog();
        System.out.println("catalog: " + (catalog == null ? "none" : catalog.getItemGroup().getItems().size()
                + " item-group entries, " + catalog.getAccountModel().getItems().size() + " list items, "
                + catalog.getUiModel().getItems().size() + " session items, theme "
                + catalog.getConfigModel().getTheme().getLabel()));
        // Order matters here. For example, server() clears the stored accounts and sets
        // ANDROID_ID, and activation() resets AppController because the channel step before it
        // leaves a result screen open.
        push(app);
        device(app, main);
        accounts(app);
        screens();
        codes();
        server(app);
        channel(app);
        transactions();
        activation();
        // Each operation runs twice: first with whatever the DSAPP preference holds, then after it
        // is set below. This matters because provision() chooses the Activate form's activation
        // data from FeatureFlags.isDsappEnabled().
        provision("bob", "0099999999", "Provision");
        provision("dave", "0077777777", "Activate");
        // commit() writes synchronously, so the preference is stored before carol's run starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("isDsappEnabled", true).commit();
        provision("carol", "0088888888", "Provision");
        provision("erin", "0066666666", "Activate");
        // UriRouterTest.open returns the activity the link led to. The printed texts come from
        // that activity's content view.
        System.out.println("link s2179activation with a serial: " + Screens.texts(com.cyvevex.dp4mobile.common.managers.UriRouterTest.open("security:s2179activations2180s2192s217812345678").findViewById(android.R.id.content)));
        // This link has the same form but ends in a 41-character run of "x". Its outcome is read
        // from the latest alert dialog rather than from a screen.
        com.cyvevex.dp4mobile.common.managers.UriRouterTest.open("security:s2179activations2180s2194s2178" + "x".repeat(41)); System.out.println("link with a 41-character value: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        startUp();
        pushes(app);
    }

    /** Pushes opened: a transaction push lists its account's transactions, a secure-channel push shows the server's message, answered. */
    private static void pushes(Application app) throws Exception {
        // Each scenario starts its own server. The finally block below stops it even when a step
        // throws.
        StandInServer server = StandInServer.start();
        try {
            SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
            // The account activated here is the one the queued items name. The next line takes the
            // backup's first account as the one the channel push is sealed for.
            PushDevice.registeredStart(app, com.cyvevex.dp4mobile.common.managers.TestAccounts.activate("0022222222", "1234"));
            AccountEntry account = BackupManager.getInstance().getBackup().getAccounts().get(0);
            // The PIN is cached before the pushes are opened, as codes() and transactions() also
            // do before their flows.
            SecretCache.setSecret("1234");
            // There are three requests: two queued transactions whose challenges are
            // percent-encoded (1200%7C42 is "1200|42"), and one message whose text is a
            // secure-channel QR text for 0022222222 carrying a Payee field.
            for (String q : new String[] {"op=queue&account=s3808&title=Pay%20Bob&challenge=1200%7C42", "op=queue&account=s3808&title=Login&challenge=7",
                    "op=message&account=0022222222&text=" + com.cyvevex.dp4mobile.common.managers.controllers.SecureChannelControllerTest.qrText("0022222222", lib.core.messaging.secure.SecureMessageCodecTest.message(7, 0, 0, "Payee", "ACME Ltd"))}) {
                ServerRequestManager2.getInstance().request(query(q), SessionHolder.getInstance().getServerMessages());
            }
            // The first push is built by plain concatenation, "01" + "0022222222" + "01" +
            // "transaction" giving "01002222222201transaction". The null slot is filled inside the
            // loop.
            String[] pushes = {"01" + "0022222222" + "01" + "transaction", null};
            for (int p = 0; p < pushes.length; p++) {
                // The channel push is sealed under the account's channel as the first push's signing left it.
                pushes[p] = p == 0 ? pushes[p] : PushDevice.channelCode(account, "s639", "CH42");
                MainActivity main = PushDevice.open(app, pushes[p]);
                // Polls up to 1000 times with 10 ms sleeps, waiting for controller state 13 after
                // the first push and 46 after the second. On timeout it goes on and prints
                // whatever screen is showing.
                for (int i = 0; i < 1000 && com.cyvevex.dp4mobile.common.managers.AppController.getInstance().getState() != (p == 0 ? 13 : 46); i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
                System.out.println("push " + pushes[p] + " opened: " + Screens.texts(main.findViewById(android.R.id.content)));
                if (p == 1) {
                    ((EditText) main.findViewById(ScreenFactory.PIN)).setText("1234");
                    Screens.tappable(main.findViewById(android.R.id.content), "Send").performClick();
                    for (int i = 0; i < 1000 && server.signature("0022222222", "CH42") == null; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
                    System.out.println("  answered with the PIN, signature the server keeps: " + server.signature("0022222222", "CH42"));
                }
            }
        } finally {
            server.stop();
            // Resets the URL so later runs begin without pointing at this stopped server.
            SessionHolder.getInstance().getServerMessages().setServerUrl(null);
        }
    }

    /**
     * The start with a server set: the splash ends with the server's check of the device's setup
     * (ServerSettingsTask), and a completed setup brings the server's notice for the layout's panel
     * (NoticeTask), here the transactions that wait for this device.
     */
    private static void startUp() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
            // The queued account "run-device" is the same string server() wrote as ANDROID_ID.
            ServerRequestManager2.getInstance().request(query("op=queue&account=run-device&title=Pay%20Bob"), SessionHolder.getInstance().getServerMessages());
            // started() returns once a new dialog has appeared, so the notice printed next belongs
            // to this start.
            View root = started().findViewById(android.R.id.content);
            System.out.println("start with a server, no setup status: " + Screens.texts(root) + ", notice: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // The check names the device by its first valid account's id (s3486 when none).
            String account = BackupManager.getInstance().getBackup().getAccounts().stream().map(BackupManager::createCredential)
                    .filter(c -> c != null && c.isValid()).map(c -> c.getAccountId()).findFirst().orElse("s3486");
            // Sets the setup status for that id before the next start. The progress bar's value is
            // then read from the fresh activity's layout.
            ServerRequestManager2.getInstance().request(query("op=settings&account=" + account + "&status=pending"), SessionHolder.getInstance().getServerMessages());
            root = started().findViewById(android.R.id.content);
            System.out.println("start with setup status pending for " + account + ": progress " + ((android.widget.ProgressBar) root.findViewById(co.uk.cynergybank.authenticator.R.id.progress_bar)).getProgress()
                    + ", dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // Sets a second status for the same id. Only the dialog message that the following
            // start brings up is printed.
            ServerRequestManager2.getInstance().request(query("op=settings&account=" + account + "&status=s3491"), SessionHolder.getInstance().getServerMessages());
            started();
            System.out.println("start with setup status s3491 (refused): " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            server.stop();
        }
    }

    /** The main screen, once its start has brought up a message. */
    private static MainActivity started() throws InterruptedException {
        // The dialog showing before the build is remembered, so one left by earlier steps is not
        // mistaken for the new one. The comparison is by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 250 × 20 ms, about 5 s. It returns the activity even if no new dialog ever
        // appeared.
        for (int n = 0; n < 250 && ShadowAlertDialog.getLatestAlertDialog() == before; n++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        return main;
    }

    /**
     * Server requests: the app's HTTP client against the stand-in server that the run starts. An
     * account activated for the user alice is registered by the app's start, under that user.
     */
    private static void server(Application app) throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // Robolectric lets the test write Settings.Secure.ANDROID_ID, which gives the device a
            // known id, "run-device".
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "run-device");
            // Clearing the accounts means the Activate flow below stores alice's account alone.
            BackupManager.getInstance().getBackup().getAccounts().clear();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The signing part above leaves its result screen open: end it on the home menu.
            com.cyvevex.dp4mobile.common.managers.AppController.getInstance().reset();
            // The home menu's Activate opens the form. The form's own button has the same label
            // and is tapped once the fields are filled.
            Screens.tappable(main.findViewById(android.R.id.content), "Activate").performClick();
            int[] fields = {ScreenFactory.SERIAL_NUMBER, ScreenFactory.ACTIVATION_CODE, ScreenFactory.ACTIVATION_DATA, ScreenFactory.PIN, ScreenFactory.PIN_CONFIRMATION};
            // The five values line up by index with the five field ids above. Here activationData
            // takes a fourth argument, the user "alice", which the javadoc's registration under
            // alice depends on.
            String[] values = {"0033333333", "ABCDE12345", com.cyvevex.dp4mobile.common.managers.controllers.ActivationTest.activationData("ABCDE12345", "0033333333", "ALICE", "alice"), "1234", "1234"};
            for (int n = 0; n < fields.length; n++) {
                ((android.widget.TextView) main.findViewById(fields[n])).setText(values[n]);
            }
            Screens.tappable(main.findViewById(android.R.id.content), "Activate").performClick();
            // Answers the question the activation raises with its negative button, then idles so
            // the click's posted work finishes.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ServerMessages messages = SessionHolder.getInstance().getServerMessages();
            // The server URL is set only after activation, so activation itself makes no server
            // call. Registration then happens in registeredStart.
            messages.setServerUrl(server.url());
            PushDevice.registeredStart(app);
            ServerRequestManager2 manager = ServerRequestManager2.getInstance();
            manager.request(query("op=queue&account=alice&title=Pay%20Bob&data=AB01"), messages);
            manager.request(query("op=queue&account=alice&title=Login&challenge=1234%7C5678"), messages);
            // The sync result is indexed by a key, and the list under that key is counted. The two
            // queue requests just above are what it is expected to return.
            List<?> queued = (List<?>) manager.request(query("op=sync&account=alice&device=s1964"), messages).get("s1265");
            System.out.println("server " + server.url() + ": registered by the start under alice (the account's user), " + queued.size() + " transactions queued for alice's device");
            // bob has no registration on this server, so this request is expected to throw. A
            // ControllerException is printed with its identifier; if nothing throws, nothing is
            // printed.
            try {
                manager.request(query("op=sync&account=bob&device=s1964"), messages);
            } catch (ControllerException e) {
                System.out.println("server error " + e.getIdentifier() + ": " + e.getMessage());
            }
        } finally {
            server.stop();
            SessionHolder.getInstance().getServerMessages().setServerUrl(null);
        }
    }

    /**
     * Wraps a raw query string into RequestParams. Callers write values already percent-encoded,
     * for example Pay%20Bob for "Pay Bob".
     */
    private static RequestParams query(String query) {
        RequestParams params = new RequestParams();
        params.setQuery(query);
        return params;
    }

    /** Activation: the home menu's Activate, the form filled with activation data built for its code, the account stored. */
    private static void activation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The secure-channel part above leaves its result screen open: end it on the home menu.
        com.cyvevex.dp4mobile.common.managers.AppController.getInstance().reset();
        android.view.View root = main.findViewById(android.R.id.content);
        Screens.tappable(root, "Activate").performClick();
        // Builds activation data from the activation code, the serial and a third value, which
        // appear in the form below as the code, the serial and the data field.
        String data = com.cyvevex.dp4mobile.common.managers.controllers.ActivationTest.activationData("ABCDE12345", "0012345678", "ABCDE12345");
        int[] fields = {ScreenFactory.SERIAL_NUMBER, ScreenFactory.ACTIVATION_CODE, ScreenFactory.ACTIVATION_DATA, ScreenFactory.PIN, ScreenFactory.PIN_CONFIRMATION};
        String[] values = {"0012345678", "ABCDE12345", data, "1234", "1234"};
        for (int n = 0; n < fields.length; n++) {
            ((android.widget.TextView) main.findViewById(fields[n])).setText(values[n]);
        }
        System.out.println("activation form: " + Screens.texts(root));
        Screens.tappable(root, "Activate").performClick();
        // The latest dialog after the Activate tap is the question asked at the end of activation.
        // Its negative button is pressed as the "No" printed.
        android.app.AlertDialog question = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("asked: " + shadowOf(question).getMessage() + " -> No");
        question.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Iterates getEntries() rather than getAccounts() and prints only activated entries. The
        // data size shown is the static vector's length in bytes.
        for (AccountEntry account : BackupManager.getInstance().getBackup().getEntries()) {
            if (account.isActivated()) {
                System.out.println("activated account " + account.getName() + ", serial " + account.getSerialNumber()
                        + ", activation data " + account.getStaticVector().length + " bytes");
            }
        }
        System.out.println("back on: " + Screens.texts(root));
    }

    /** Online activation: Provision (the account's name), or Activate without activation data (the serial), asks the stand-in server for the account's activation data (under DSAPP sealed in a key exchange), activated under the code and PIN. */
    private static void provision(String name, String serial, String operation) throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // The data is built for the name upper-cased plus "01", so "bob" becomes "BOB01". The
            // loop at the end finds the activated account by that same name.
            String data = com.cyvevex.dp4mobile.common.managers.controllers.ActivationTest.activationData("1234567890", serial, name.toUpperCase() + "01");
            // Enrols the account on the server with a plain HTTP GET. The stream is opened only to
            // send the request, and its body is discarded.
            new java.net.URL(server.url() + "?op=enrol&account=" + name + "&code=1234567890&data=" + data).openStream().close();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The URL is set after the activity is built, so only the Activate tap below reaches
            // the server.
            SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
            android.view.View root = main.findViewById(android.R.id.content);
            Screens.tappable(root, operation).performClick();
            // Only "Activate" uses the five-field form keyed by serial. "Provision" uses four
            // fields keyed by the account name and has no data field.
            boolean form = "Activate".equals(operation);
            int[] fields = form ? new int[] {ScreenFactory.SERIAL_NUMBER, ScreenFactory.ACTIVATION_CODE, ScreenFactory.ACTIVATION_DATA, ScreenFactory.PIN, ScreenFactory.PIN_CONFIRMATION}
                    : new int[] {ScreenFactory.ACCOUNT, ScreenFactory.ACTIVATION_CODE, ScreenFactory.PIN, ScreenFactory.PIN_CONFIRMATION};
            // With the flag off, the data field is typed as an empty string, leaving the
            // activation data to come from the server.
            String[] values = form ? new String[] {serial, "1234567890", com.cyvevex.dp4mobile.common.models.features.FeatureFlags.isDsappEnabled() ? data : "", "1234", "1234"}
                    : new String[] {name, "1234567890", "1234", "1234"};
            for (int n = 0; n < fields.length; n++) {
                ((android.widget.TextView) main.findViewById(fields[n])).setText(values[n]);
            }
            System.out.println(operation + " form: " + Screens.texts(root));
            // The dialog showing before the tap is remembered, and the loop waits up to 200 × 20
            // ms for a different one.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Screens.tappable(root, "Activate").performClick();
            for (int n = 0; n < 200 && ShadowAlertDialog.getLatestAlertDialog() == before; n++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
            System.out.println("asked: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " -> No");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (AccountEntry account : BackupManager.getInstance().getBackup().getEntries()) {
                // Matches on AccountInfo's name and activation, so accounts from other runs with
                // other names are not printed.
                if (account.isActivated() && (name.toUpperCase() + "01").equals(new com.cyvevex.dp4mobile.common.utils.AccountInfo(account).getName())) {
                    System.out.println(operation + " from the server: " + name + ", serial " + account.getSerialNumber() + ", activation data " + account.getStaticVector().length
                            + " bytes, DSAPP session " + account.getSessionKey());
                }
            }
        } finally {
            server.stop();
            SessionHolder.getInstance().getServerMessages().setServerUrl(null);
        }
    }

    /** Transactions: the home menu's Transactions lists the two queued on the stand-in server; the first is approved. */
    private static void transactions() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
            // Activates SN123456 with PIN 1234 and starts as a registered device under it before
            // transactions are queued.
            PushDevice.registeredStart(RuntimeEnvironment.getApplication(), com.cyvevex.dp4mobile.common.managers.TestAccounts.activate("SN123456", "1234"));
            SecretCache.setSecret("1234");
            for (String q : new String[] {"op=queue&account=s3808&title=Pay%20Bob&challenge=1200%7C42", "op=queue&account=s3808&title=Login&challenge=7"}) {
                ServerRequestManager2.getInstance().request(query(q), SessionHolder.getInstance().getServerMessages());
            }
            com.cyvevex.dp4mobile.common.managers.AppController controller = com.cyvevex.dp4mobile.common.managers.AppController.getInstance();
            // Resets the controller to its start, then sends the TRANSACTIONS action directly
            // instead of tapping the menu.
            controller.reset();
            controller.handleAction(ScreenFactory.TRANSACTIONS);
            // Waits up to 300 × 10 ms for state 13. It prints the list size and state whether or
            // not that state was reached.
            for (int i = 0; i < 300 && controller.getState() != 13; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
            System.out.println("Transactions lists " + ((List<?>) com.cyvevex.dp4mobile.common.managers.ContextDataManager.get(com.cyvevex.dp4mobile.common.managers.ContextDataManager.Type.TRANSACTION_LIST)).size() + " transactions from the server, state " + controller.getState());
            // Sends two actions, 200 then 1, in that order. The only check that follows is the
            // server keeping a signature for transaction id "1".
            controller.handleAction(200);
            controller.handleAction(1);
            for (int i = 0; i < 300 && server.signature("s3808", "1") == null; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
            System.out.println("approved transaction 1, signature the server keeps: " + server.signature("s3808", "1"));
        } finally {
            server.stop();
            SessionHolder.getInstance().getServerMessages().setServerUrl(null);
        }
    }

    /** Device: a fingerprint unlock on Robolectric's sensor, and a scan of a QR frame handed to the camera stand-in. */
    private static void device(Application app, Activity activity) throws Exception {
        // These Device calls prepare the device for FingerprintManager before the facade queries
        // it.
        Device.serve(4267, FingerprintManager.class);
        Device.serve(4268, FingerprintManager.class);
        Device.serve(4269, FingerprintManager.class);
        Device.grant(712, 4266);
        // Shadow.extract returns Robolectric's shadow of the service. With hardware detected and
        // one enrolled fingerprint, isFingerprintReady has a sensor to report on.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        System.out.println("fingerprint ready: " + BiometricSensorFacade.isFingerprintReady(app));
        // Each callback path prints a distinct line, so the output shows which outcome the sensor
        // events below produced.
        BiometricSensorFacade.authenticate(new ResultCallback() {
            public void onSuccess() { System.out.println("fingerprint: accepted"); }
            public void onError(int code, String message) { System.out.println("fingerprint error: " + code); }
            public void onCanceled() { System.out.println("fingerprint: canceled"); }
            public void onUserCancelled() { System.out.println("fingerprint: cancelled by the user"); }
            public void onRecoverableError(int code, String message) { System.out.println("fingerprint: " + code + " " + message); }
        }, activity, new PromptTexts("Unlock", "Use PIN", null, "Not recognised", null, Color.WHITE, Color.BLACK, Color.RED));
        // Idles the looper so the prompt's posted work runs before the sensor reports anything.
        shadowOf(Looper.getMainLooper()).idle();
        // A failed attempt comes first, then a success, so the callback sees the failure before it
        // is accepted.
        sensor.authenticationFails();
        sensor.authenticationSucceeds();

        Device.grant(4);
        // Marks the system feature named by StringTable.get(5) as present, then serves the camera
        // and the vibrator before the scanner activity starts.
        shadowOf(app.getPackageManager()).setSystemFeature(StringTable.get(5), true);
        Device.serve(3, CameraManager.class);
        Device.serve(11, Vibrator.class);
        Activity scanner = Robolectric.buildActivity(QRCodeScannerSDKActivity.class).setup().get();
        // A 200 × 200 frame encoding "challenge 4711" goes to the camera. The scanner is expected
        // to finish with a result, which is read from its shadow.
        Camera.provideFrame(Device.qrFrame("challenge 4711", 200), 200, 200);
        System.out.println("scanner result " + shadowOf(scanner).getResultCode() + ": "
                + shadowOf(scanner).getResultIntent().getStringExtra(QRCodeScannerSDKConstants.OUTPUT_RESULT));
    }

    /** Accounts: the encrypted store at start, an account persisted and read back by a new process, the PIN cache. */
    private static void accounts(Application app) throws Exception {
        // The first restore shows what the store held at start, before the demo account is added.
        BackupManager.getInstance().restore();
        System.out.println("account store at start: " + BackupManager.getInstance().getBackup().getAccounts().size() + " account(s)");
        AccountEntry account = new AccountEntry();
        account.setSerialNumber("DEMO-0001");
        account.setAccountName("Demo account");
        BackupManager.getInstance().getBackup().addAccount(account);
        BackupManager.getInstance().persist();
        // Re-initialising the storage module and restoring again reads the account back from what
        // persist() wrote, as a new process would.
        StorageModule.initialize(app);
        BackupManager.getInstance().restore();
        for (AccountEntry a : BackupManager.getInstance().getBackup().getAccounts()) {
            System.out.println("account read back by a new process: " + a.getSerialNumber() + " / " + a.getAccountName());
        }
        SecretCache.setSecret("1234");
        System.out.println("PIN cache: " + (SecretCache.hasSecret() ? "holds the PIN, " + SecretCache.getSecret() : "off"));
        // Clears the cache so later steps start without a PIN until they set one.
        SecretCache.clearSecret();
    }

    /** Push: the token message, then a message delivered to the service as the push service would. */
    private static void push(Application app) {
        // The device is prepared before the token fetch. Idling afterwards lets the callback run,
        // since it may be posted to the main looper.
        PushDevice.prepare(app);
        NotificationHelper.fetchToken(app, new NotificationHelper.TokenCallback() {
            public void onToken(String encodedMessage) { System.out.println("push token message: " + encodedMessage); }
            public void onError(NotificationSDKClientException e) { System.out.println("push token error: " + e.getErrorCode()); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Bundle data = new Bundle();
        data.putString("s196", "Approve payment");
        data.putString("s197", "A payment waits for your approval");
        data.putString("s198", "approvals");
        data.putString("s199", "s200");
        // The service's onMessageReceived is called directly with a RemoteMessage built from the
        // bundle.
        Robolectric.setupService(NotificationIntentService.class).onMessageReceived(new RemoteMessage(data));
        // Lists every notification the shadow NotificationManager recorded. Nothing is printed if
        // the service posted none.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification posted: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " on channel " + n.getChannelId());
        }
    }

    /** The screens: home menu, then renaming one of two accounts (an empty name first), and back. */
    private static void screens() {
        try {
            // Stores exactly two activated accounts, Alice and Bob. A ControllerException is
            // printed, and the screens part then goes on with whatever was stored.
            BackupManager.getInstance().getBackup().getAccounts().clear();
            for (String name : new String[] { "Alice", "Bob" }) {
                BackupManager.getInstance().getBackup().addEntry(MainActivityTest.activated(name));
            }
            BackupManager.getInstance().persist();
        } catch (ControllerException e) {
            System.out.println("accounts not stored: " + e.getMessage());
        }
        // Only create() runs at first, so the splash views are checked before start, resume and
        // visible bring up the main screen.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = start.get();
        System.out.println("splash: image " + (main.findViewById(co.uk.cynergybank.authenticator.R.id.splash_screen_image) != null)
                + ", progress bar " + (main.findViewById(co.uk.cynergybank.authenticator.R.id.progress_bar) != null));
        start.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.findViewById(android.R.id.content);
        System.out.println("main screen: " + Screens.texts(screen));
        Screens.tappable(screen, "Help").performClick();
        System.out.println("the catalog's note Help: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The Help dialog is dismissed, so the loop's check for a showing dialog does not report
        // it again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Script: while view 13 exists, every entry other than "Save" is typed into it instead of
        // tapped, with no screen print. So "" tries an empty name first, and "Robert" is saved on
        // the second pass. "back" presses back between the two passes.
        for (String tap : new String[] { "Rename account", "Bob", "", "Save", "back", "Rename account", "Bob", "Robert", "Save" }) {
            if (tap.equals("back")) {
                main.onBackPressed();
            } else if (main.findViewById(13) != null && !tap.equals("Save")) {
                ((EditText) main.findViewById(13)).setText(tap);
                System.out.println("typed: '" + tap + "'");
                continue;
            } else {
                Screens.tappable(screen, tap).performClick();
            }
            System.out.println("after " + tap + ": " + Screens.texts(screen));
            // Any showing dialog is printed and dismissed after each step, so the empty-name
            // save's message does not carry over to the next step.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  message: " + shadowOf(dialog).getMessage());
                dialog.dismiss();
            }
        }
        try {
            // Re-initialising storage and restoring shows the names as they were persisted after
            // the rename.
            StorageModule.initialize(main.getApplication());
            BackupManager.getInstance().restore();
            System.out.println("stored accounts: " + BackupManager.getInstance().getBackup().getEntries().stream().map(AccountEntry::getName).toList());
        } catch (ControllerException e) {
            System.out.println("accounts not read: " + e.getMessage());
        }
    }

    /** One-time codes and signing: an activated account's response code and a slot's signature. */
    private static void codes() throws Exception {
        // The cached PIN lets Response code produce a code straight away. The AccountEntry
        // returned here is read again after the wrong PIN.
        AccountEntry account = com.cyvevex.dp4mobile.common.managers.TestAccounts.activate("RUN0000001", "1234");
        SecretCache.setSecret("1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.findViewById(android.R.id.content);
        Screens.tappable(screen, "Response code").performClick();
        System.out.println("response code from the PIN cache: " + Screens.texts(screen));
        ((EditText) main.findViewById(2)).setText("9999");
        Screens.tappable(screen, "Compute").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  wrong PIN: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
                + ", tries left " + account.getSalt()[0]);
        Screens.tappable(screen, "Close").performClick();
        // Each amount runs the sign flow from the menu and closes it, so both signatures start
        // from the same screen. The two amounts differ only by 0.01.
        for (String amount : new String[] { "100.00", "100.01" }) {
            Screens.tappable(screen, "Sign a transfer").performClick();
            ((EditText) main.findViewById(100)).setText("GB00BANK0001");
            ((EditText) main.findViewById(101)).setText(amount);
            ((EditText) main.findViewById(2)).setText("1234");
            Screens.tappable(screen, "Sign").performClick();
            System.out.println("signed GB00BANK0001 / " + amount + ": " + Screens.texts(screen));
            Screens.tappable(screen, "Close").performClick();
        }
    }

    /** Secure channel: a QR message scanned from the home menu, its fields, the PIN, its signature. */
    private static void channel(Application app) throws Exception {
        // Activates the SN123456 account, the same serial the QR text below names.
        com.cyvevex.dp4mobile.common.managers.TestAccounts.activate("SN123456", "1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.findViewById(android.R.id.content);
        Screens.tappable(screen, "Scan a secure message").performClick();
        // Captures the intent the tap launched for a result, so the scanner activity is built with
        // the app's own request.
        android.content.Intent launched = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(QRCodeScannerSDKActivity.class, launched).setup().get();
        String text = com.cyvevex.dp4mobile.common.managers.controllers.SecureChannelControllerTest.qrText("SN123456",
                lib.core.messaging.secure.SecureMessageCodecTest.message(7, 0, 0, "Payee", "ACME Ltd", "Amount", "120.00"));
        // This frame is 400 × 400, larger than the device step's, and carries the longer
        // secure-message text.
        Camera.provideFrame(Device.qrFrame(text, 400), 400, 400);
        System.out.println("secure message scanned: " + text);
        // Robolectric does not deliver the scanner's result on its own. receiveResult hands the
        // code and intent back to the main activity as if the scanner had finished.
        shadowOf(main).receiveResult(launched, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        System.out.println("secure message shown: " + Screens.texts(screen));
        ((EditText) main.findViewById(2)).setText("1234");
        Screens.tappable(screen, "Confirm").performClick();
        System.out.println("after the PIN: " + Screens.texts(screen));
    }
}
