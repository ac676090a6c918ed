/*
 * Tests the server transaction list. Transactions are queued on a server from StandInServer
 * through send, the app fetches them as a list, one is picked and approved with the cached PIN,
 * and the server is checked for the signed answer. Each test fixes the ANDROID_ID, starts the
 * server, points the session's server messages at it and registers accounts through PushDevice
 * before queuing. Because results arrive off the test thread, settle polls the app state while
 * idling the main looper, and stopServer ends the server after every test.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.managers.TestAccounts;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import run.PushDevice;
import server.StandInServer;

import java.util.List;

/** The server's transactions, opened from the home menu against the stand-in server, and one approved. */
@RunWith(RobolectricTestRunner.class)
public class TransactionController2Test {
    /**
     * Every test assigns this field, because stopServer calls stop on it without a check.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sends one query through the same ServerRequestManager2 and server messages the app uses, so
     * it goes to the URL the test set.
     */
    private static void send(String query) throws Exception {
        RequestParams params = new RequestParams();
        params.setQuery(query);
        ServerRequestManager2.getInstance().request(params, SessionHolder.getInstance().getServerMessages());
    }

    /** Lets the tasks' worker threads end and their results come in on the UI thread. */
    private static void settle(int state) throws InterruptedException {
        // Waits at most 1000 rounds of 10 ms and returns quietly on timeout, leaving callers to
        // assert the state or its effects. For example, settle(13) returns as soon as the state is
        // 13, after which the list is in ContextDataManager.
        for (int i = 0; i < 1000 && AppController.getInstance().getState() != state; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theServersTransactionsAreListedAndOneIsApproved() throws Exception {
        // The ANDROID_ID is set first, before the server starts and the account registers.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        server = StandInServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The URL is set after the activity is built and before registration, so the registration
        // that follows goes to this server.
        SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
        // The app's start registers the account with the server.
        PushDevice.registeredStart(RuntimeEnvironment.getApplication(), TestAccounts.activate("SN123456", "1234"));
        // The PIN is cached, so the approval later goes through without a typed PIN.
        SecretCache.setSecret("1234");
        // The account carries no user id: requests name it with the default text (placeholder s3808).
        String user = BackupManager.getCurrentCredential().getUserId() == null ? "s3808" : BackupManager.getCurrentCredential().getUserId();
        // Two transactions are queued for the same account name; the list assertion below counts
        // both.
        send("op=queue&account=" + user + "&title=Pay%20Bob&challenge=1200%7C42");
        send("op=queue&account=" + user + "&title=Login&challenge=7");

        // The TRANSACTIONS action starts the fetch, and settle waits for state 13.
        AppController.getInstance().handleAction(ScreenFactory.TRANSACTIONS);
        settle(13);
        assertEquals(13, AppController.getInstance().getState());
        assertEquals(2, ((List<?>) ContextDataManager.get(ContextDataManager.Type.TRANSACTION_LIST)).size());

        // Action 200 moves the app to state 8 at once, without settling. Action 1 then approves,
        // and the flow ends on HOME.
        AppController.getInstance().handleAction(200);
        assertEquals(8, AppController.getInstance().getState());
        AppController.getInstance().handleAction(1);
        settle(ScreenFactory.HOME);
        // The server holds a signature for the account under the key "1".
        assertNotNull(server.signature(user, "1"));
    }

    @Test
    public void aTransactionPushOpensTheListForItsAccountAndOneIsApproved() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        server = StandInServer.start();
        SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
        AccountEntry first = TestAccounts.activate("0011111111", "1234");
        PushDevice.registeredStart(RuntimeEnvironment.getApplication(), first, TestAccounts.activate("0022222222", "1234"));
        // The second account is read back from the backup's list at index 1. The current account
        // is set to index 0, so the push has to switch it.
        AccountEntry second = BackupManager.getInstance().getBackup().getAccounts().get(1);
        AppContext.getInstance().setCurrentAccount(BackupManager.getInstance().getBackup().getAccounts().get(0));
        SecretCache.setSecret("1234");
        send("op=queue&account=s3808&title=Pay%20Bob&challenge=1200%7C42");
        send("op=queue&account=s3808&title=Login&challenge=7");

        // The push names the second account and the catalog's reader by its (tds) action.
        PushDevice.open(RuntimeEnvironment.getApplication(), "01" + "0022222222" + "01" + "transaction");
        settle(13);
        assertEquals(2, ((List<?>) ContextDataManager.get(ContextDataManager.Type.TRANSACTION_LIST)).size());
        // The push has changed the current account to the second one.
        assertEquals(second, AppContext.getInstance().getCurrentAccount());
        AppController.getInstance().handleAction(200);
        AppController.getInstance().handleAction(1);
        settle(ScreenFactory.HOME);
        assertNotNull(server.signature("s3808", "1"));
    }

    /** A wrong PIN on a transaction's confirmation is told; back then returns to the server's list. */
    @Test
    public void backAfterAWrongPinOnTheConfirmationReturnsToTheList() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        server = StandInServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
        MainActivity main = PushDevice.registeredStart(RuntimeEnvironment.getApplication(), TestAccounts.activate("SN123456", "1234"));
        SecretCache.setSecret("1234");
        send("op=queue&account=s3808&title=Pay%20Bob&challenge=1200%7C42");
        send("op=queue&account=s3808&title=Login&challenge=7");
        AppController.getInstance().handleAction(ScreenFactory.TRANSACTIONS);
        settle(13);
        AppController.getInstance().handleAction(200);
        ((TextView) main.findViewById(ScreenFactory.PIN)).setText("9999");
        // With 9999 in the PIN field, action 1 reports the wrong PIN at once with the tries left,
        // so the dialog is read without settling.
        AppController.getInstance().handleAction(1);
        assertEquals("Wrong PIN: 2 tries left.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Back from the confirmation returns to state 13, not to HOME.
        main.onBackPressed();
        assertEquals(13, AppController.getInstance().getState());
    }
}
