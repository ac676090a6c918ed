/*
 * Starts the app's server tasks against a local StandInServer and reads their outcome from the
 * screen, from ContextDataManager or from the current controller. Each test gets a fresh server
 * whose URL is set on the session's ServerMessages before the app starts, so the startup tasks
 * reach it. send seeds the server's state with a query. run starts a task on a uniquely named
 * thread, and await polls until a thread of that name is gone and then drains the main looper, so
 * results posted to the UI thread are applied before assertions. The startup path waits on
 * ServerSettingsTask and NoticeTask by their class names.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.TestAccounts;
import com.cyvevex.dp4mobile.common.managers.controllers.SecureChannelController;
import com.cyvevex.dp4mobile.common.managers.controllers.SecureChannelControllerTest;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.server.ServerMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import lib.core.messaging.secure.SecureMessageCodecTest;

import run.PushDevice;

import server.StandInServer;

import java.util.List;

/**
 * The server tasks, started as their callers start them, from the main screen against the
 * stand-in server; what they show is read back from the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {
    private StandInServer server;
    private ServerMessages messages;

    @Before
    public void startOnTheMainScreen() throws Exception {
        // The device identifier is set to "dev42", the account that
        // noticeTaskShowsHowManyTransactionsWait queues for and expects in the notice text.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        // Started before the URL is set and before startApp, because the app's startup tasks
        // contact this server at once.
        server = StandInServer.start();
        messages = SessionHolder.getInstance().getServerMessages();
        messages.setServerUrl(server.url());
        startApp();
    }

    /**
     * Starts the app as a user does: with a server set, the splash ends with the server's check of
     * the setup, and a completed setup with the server's notice.
     */
    private static void startApp() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits on the thread named after the task class, which is how these startup tasks name
        // their threads; the settings task is awaited before the notice task.
        await(ServerSettingsTask.class.getName());
        await(NoticeTask.class.getName());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Posts a query to the server through ServerRequestManager2, with the session's messages, to
     * set up queued entries or settings before a task reads them.
     */
    private void send(String query) throws Exception {
        RequestParams params = new RequestParams();
        params.setQuery(query);
        ServerRequestManager2.getInstance().request(params, messages);
    }

    /** Starts the task and waits for its result on the UI thread. */
    private static void run(BaseTask task) throws InterruptedException {
        // System.nanoTime makes the thread name unique, so await cannot mistake another live
        // thread of the same task class, such as a startup one, for this run.
        String name = task.getClass().getName() + System.nanoTime();
        task.start(name, null, null);
        await(name);
    }

    /** Waits until the task's thread of that name has ended, then for its result on the UI thread. */
    private static void await(String name) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about five seconds; if no thread of that name
        // is alive, the loop ends at once, and after the limit the test goes on and its assertions
        // decide.
        for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name)); i++) {
            Thread.sleep(10);
        }
        // Delivers the result that the finished task posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void serverSettingsTaskAppliesTheStatusThatTheServerHolds() throws Exception {
        // The server is told to hold a refusing status for the account; a restart is needed
        // because ServerSettingsTask runs only as part of startApp.
        send("op=settings&account=s3486&status=s3491");
        startApp();
        assertEquals("The server refused this device's setup.", shownMessage());
        // With the status "pending", the next start shows the app's setup_pending string instead
        // of the refusal.
        send("op=settings&account=s3486&status=pending");
        startApp();
        assertEquals(RuntimeEnvironment.getApplication().getString(co.uk.cynergybank.authenticator.R.string.setup_pending), shownMessage());
    }

    @Test
    public void alertTaskShowsWhatTheServerAnswersToAConfirmation() throws Exception {
        send("op=queue&account=alice&title=Pay%20Bob");
        send("op=queue&account=alice&title=Login");
        // The dialog joins the queued entry's title with the text registered under s3699, followed
        // by the server's value, giving "Pay Bob\nstill waiting: 1".
        ErrorMessages texts = new ErrorMessages();
        texts.addEntry("s3699", "still waiting: ");
        RequestParams confirm = new RequestParams();
        confirm.setQuery("op=confirm&account=alice&id=1");
        run(new AlertTask(AppController.getInstance().getHost(), texts, confirm));
        assertEquals("Pay Bob\nstill waiting: 1", shownMessage());
    }

    @Test
    public void secureChannelTaskHandsTheServersMessageToTheSecureChannel() throws Exception {
        TestAccounts.activate("SN123456", "1234");
        TerminalConfig terminal = null;
        // Takes the first TerminalConfig of the active account; the test expects the activated
        // account to have one, and a null here would fail at the next line.
        for (Object item : EncryptedResourceManager.getActiveCatalog().getAccountModel().getItems()) {
            if (terminal == null && item instanceof TerminalConfig) {
                terminal = (TerminalConfig) item;
            }
        }
        // Points the terminal's primary target at the server's channel operation, so the task's
        // request is answered with the queued message.
        terminal.getPrimaryTarget().setQuery("op=channel&account=alice&session=s3780&challenge=s3781");
        // The message body comes from SecureMessageCodecTest.message and is wrapped by qrText for
        // serial SN123456; the server then holds it for alice.
        String message = SecureChannelControllerTest.qrText("SN123456",
                SecureMessageCodecTest.message(7, 0, 0, "Payee", "ACME Ltd", "Amount", "120.00"));
        send("op=message&account=alice&text=" + message);
        // After the task, the message and the challenge key "c1" must be stored with SERVER
        // origin, and control must have passed to SecureChannelController.
        run(new SecureChannelTask(AppController.getInstance().getHost(), terminal, "key1", "c1"));
        assertEquals(message, ContextDataManager.get(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.SERVER));
        assertEquals("c1", ContextDataManager.get(ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.SERVER));
        assertTrue(AppController.getInstance().getCurrentController() instanceof SecureChannelController);
    }

    @Test
    public void noticeTaskShowsHowManyTransactionsWait() throws Exception {
        // Queued for dev42, the device identifier set in startOnTheMainScreen, so the notice
        // counts exactly these two entries.
        send("op=queue&account=dev42&title=Pay");
        send("op=queue&account=dev42&title=Login");
        startApp();
        assertEquals("2 transactions wait for dev42", shownMessage());
    }

    /** A task's error under the identifier s3495 shows in the flagged form: the identifier heads it. */
    @Test
    public void aTasksErrorUnderTheFlaggedIdentifierShowsItsIdentifier() throws Exception {
        // The instance initializer sets the inherited host field, so the error dialog has a host
        // to show on; loadData throws at once with the identifier s3495.
        run(new AbstractTask() {
            {
                host = AppController.getInstance().getHost();
            }

            @Override
            protected void loadData() throws ControllerException {
                throw new ControllerException("s3495", "failed");
            }

            @Override
            protected void applyData() {
            }
        });
        // The identifier appears as the dialog's custom title view, not in its message.
        assertEquals("s3495", ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView()).getText().toString());
    }

    /** Without a host, the transactions task keeps the server's list, as it keeps it for the list screen. */
    @Test
    public void transactionListTaskWithoutAHostKeepsTheServersTransactions() throws Exception {
        // Registers the push device with the activation's result, so the queue entries for s3808
        // belong to this device.
        PushDevice.registeredStart(RuntimeEnvironment.getApplication(), TestAccounts.activate("SN123456", "1234"));
        send("op=queue&account=s3808&title=Pay%20Bob&challenge=1200%7C42");
        send("op=queue&account=s3808&title=Login&challenge=7");
        ReaderConfig reader = null;
        for (Object item : EncryptedResourceManager.getActiveCatalog().getAccountModel().getItems()) {
            if (reader == null && item instanceof ReaderConfig) {
                reader = (ReaderConfig) item;
            }
        }
        // A null host means no screen is shown; the task must still store the server's two entries
        // as the TRANSACTION_LIST context data.
        run(new TransactionListTask(reader, null, "otp"));
        assertEquals(2, ((List<?>) ContextDataManager.get(ContextDataManager.Type.TRANSACTION_LIST)).size());
    }
}
