/*
 * Runs ServerRequestManager2 requests against a local HTTP server started for each test, and
 * against a subclass that returns a canned HttpResponse. Setup fixes the device id, points the
 * shared ServerMessages at the server's URL and adds the message entries that the error tests read
 * back. Success ends in a reply table. A server error code, a refused connection, a bad status and
 * an unusable reply type each end in a ControllerException that carries an identifier and a
 * message.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.Settings;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.server.ServerMessages;
import com.cyvevex.dp4mobile.common.models.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.net.ConnectException;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Requests from the app's start through its HTTP client to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestManager2Test {
    private StandInServer server;
    private ServerMessages messages;

    @Before
    public void pointTheAppAtTheStandInServer() throws Exception {
        // Fixes the secure ANDROID_ID for this run, so every request comes from the same device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        // A fresh server per test, stopped in stopServer; the refused-connection test stops it
        // early.
        server = StandInServer.start();
        messages = SessionHolder.getInstance().getServerMessages();
        messages.setServerUrl(server.url());
        // Adds message entries under these identifiers to the same ServerMessages the requests
        // use; the failure tests assert these identifiers and texts.
        messages.addEntry("s1973", "no answer: s1972");
        messages.addEntry("s1969", "status s1972");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a request that carries only a query string; the format and body stay at the
     * RequestParams defaults.
     */
    static RequestParams request(String query) {
        RequestParams params = new RequestParams();
        params.setQuery(query);
        return params;
    }

    @Test
    public void deviceIsFilledInAndTheRegisteredDeviceGetsItsQueue() throws Exception {
        ServerRequestManager2 manager = ServerRequestManager2.getInstance();
        // Registering, then queueing for alice, must come before the sync, which returns the list
        // queued for that device: one item here.
        manager.request(request("op=register&account=alice&device=s1964"), messages);
        manager.request(request("op=queue&account=alice&title=Pay&data=AB01"), messages);
        Hashtable<String, Object> reply = manager.request(request("op=sync&account=alice&device=s1964"), messages);
        assertEquals(1, ((List<?>) reply.get("s1265")).size());
        // The sync also sets the AppController's server time, which must come out above this
        // millisecond bound.
        assertTrue(AppController.getInstance().getServerTime() > 1600000000000L);

        RequestParams json = request("");
        // Format 2 sends the JSON body instead of the empty query; the reply's value under this
        // key is the Long 2.
        json.setFormat(2);
        json.setBody("{\"op\":\"queue\",\"account\":\"alice\",\"title\":\"Login\"}");
        assertEquals(2L, manager.request(json, messages).get("s2379"));
    }

    @Test
    public void errorReturnCodeEndsInItsExceptionWithTheServersMessage() {
        try {
            // bob has no registered device, so the server answers with an error code, and the
            // manager throws with that code's identifier and the server's own text.
            ServerRequestManager2.getInstance().request(request("op=sync&account=bob&device=s1964"), messages);
            fail();
        } catch (ControllerException e) {
            assertEquals("s1924", e.getIdentifier());
            assertEquals("account bob has no registered device", e.getMessage());
        }
    }

    @Test
    public void refusedConnectionEndsInTheTransportError() {
        // With the server stopped, the connection is refused; the exception keeps the
        // ConnectException as its cause.
        server.stop();
        try {
            ServerRequestManager2.getInstance().request(request("op=sync&account=bob"), messages);
            fail();
        } catch (ControllerException e) {
            assertEquals("s1973", e.getIdentifier());
            assertEquals("no answer: s1971", e.getMessage());
            assertTrue(e.getCause() instanceof ConnectException);
        }
    }

    /** The plain-text reply, through request() with a transport that gives the body. */
    @Test
    public void plainTextReplyGivesTheNamedFields() throws Exception {
        // The body below names its fields with these key names, and the asserts read them under
        // the reply's keys.
        messages.getResponseFields().setKeyNames("rc", "text", "time", "extra");
        long hourAhead = System.currentTimeMillis() / 1000 + 3600;
        Hashtable<String, Object> reply = answering(200, 0, " rcs1933s1921s1932texts1933fines1932others1933xs1932times1933" + hourAhead + " ")
                .request(request(""), messages);
        // The server's time moves the codes' clock.
        assertEquals(hourAhead, dsapp.protocol.client.requests.DsappRequest.clock(), 2);
        assertEquals("s1921", reply.get("s1975"));
        assertEquals("fine", reply.get("s1976"));
        assertEquals("x", reply.get("s1928"));
        try {
            // Status 200 with response type 2 and a body of [] is not accepted as a reply and ends
            // in the error identifier added in setup.
            answering(200, 2, "[]").request(request(""), messages);
            fail();
        } catch (ControllerException e) {
            assertEquals("s1973", e.getIdentifier());
        }
        try {
            // A 503 status ends in the entry added under s1969, with the status number in its
            // text.
            answering(503, 0, "").request(request(""), messages);
            fail();
        } catch (ControllerException e) {
            assertEquals("status 503", e.getMessage());
        }
    }

    /**
     * Returns a manager whose sendRequest never opens a connection: each call gives the given
     * status, type and body as a fresh stream. reset is overridden to do nothing.
     */
    private static ServerRequestManager2 answering(final int status, final int type, final String body) {
        return new ServerRequestManager2() {
            @Override
            protected HttpResponse sendRequest(RequestParams params, String url) {
                return new HttpResponse(status, type, new ByteArrayInputStream(body.getBytes()));
            }

            @Override
            protected void reset() {
            }
        };
    }
}
