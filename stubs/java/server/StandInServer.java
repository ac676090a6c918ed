/*
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on this machine's
 * loopback, on a port that the system picks, for the README's start and the tests. It keeps what
 * the requests store (registered devices, queued transactions, each account's settings status)
 * and answers each request from that, in the reply formats that the app's parsers read, with the
 * hidden key names as their placeholders ("s" + N, see CONVENTIONS).
 *
 * A request names its kind and values as key=value pairs, in the query and in the body (form
 * pairs, or a JSON object when the body is JSON); the catalog's request templates carry them:
 *   op=register  account, device          registers the device for the account; answers s1308
 *   op=queue     account, title, data,    queues a transaction for the account (the bank's side):
 *                challenge (1..n, '|')    data is its signed data, or its challenges by index
 *   op=sync      account, device          the account's queued transactions, for its device
 *   op=confirm   account, id [, signature] takes the transaction off the queue, keeping the
 *                                         signature that approves it; answers its title
 *                                         and the number of transactions still queued
 *   op=notice    account                  answers how many transactions wait for the account
 *   op=message   account, text            keeps a secure-channel message for the account (the
 *                                         bank's side)
 *   op=channel   account, session,        answers the account's kept message for the session,
 *                challenge                keeping the challenge that it was fetched with
 *   op=answer    account, challenge,      keeps the signature that answers the account's message
 *                signature                fetched with this challenge (signature(account,
 *                                         challenge)); the message is answered then
 *   op=settings  account [, status]       stores the status when given; answers the stored one
 *   op=enrol     account, code, data      keeps activation data (hex) for the account under its
 *                                         activation code (the bank's side)
 *   op=provision account, code            the account's activation data for the app: a DSAPP
 *                                         message (return code 0, or the check value's error when
 *                                         the code does not match the data), its payload masked
 *                                         (XOR) with a random mask sent beside it, and the user id,
 *                                         always in XML (s1242: payload, mask, user id)
 *   op=activate  account (the serial)     the activation data enrolled with the serial, always in
 *                [or serial, key, nonce]  XML (s1231); with the app's DSAPP key, sealed under a
 *                                         session key shared with it over the client nonce (one
 *                                         of the server's when the app sends none) (s1211)
 *   op=verify    account (activation     the activation's confirmation: keeps the first code of
 *                data), signature         the enrolment with the data's serial; answers s3585
 *   op=exchange  account (the serial),    the DSAPP key exchange: the activation data enrolled
 *                session, nonce, key      with this serial, sealed under a session key shared with
 *                                         the app's public key (hex, X.509), always in XML (s1211)
 * A JSON request gets a JSON reply (return code, message, and the transactions' count); any
 * other gets XML, whose values an element s1242 carries in its attributes s1243, s1245 and
 * s1247 (the app reads them as s1244, s1246 and s1248). An unknown kind, an unknown account or a device that the account did not
 * register answers the return code of the failure with its message.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import dsapp.protocol.client.requests.DsappRequest;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import strings.StringTable;

public final class StandInServer {
    /** The return code of a failure: the app shows the server's message with it. */
    public static final String FAILED = "1";

    private final HttpServer http;
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, List<String[]>> transactions = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, String> messages = new HashMap<>();
    private final Map<String, String> enrolled = new HashMap<>();
    private final Map<String, String> signatures = new HashMap<>();
    private final Map<String, String> challenges = new HashMap<>();
    private int nextId = 1;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The signature that approved the account's transaction with this id (or answered its message with this challenge), or null. */
    public synchronized String signature(String account, String id) {
        return signatures.get(account + "/" + id);
    }

    /** The address that the app's server setting is pointed at. */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        boolean json = body.trim().startsWith("{");
        Map<String, String> request = new HashMap<>();
        pairs(exchange.getRequestURI().getRawQuery(), request);
        if (json) {
            try {
                JSONObject object = (JSONObject) new JSONParser().parse(body);
                for (Object key : object.keySet()) {
                    request.put(key.toString(), String.valueOf(object.get(key)));
                }
            } catch (Exception e) {
                request.put("op", "");
            }
        } else {
            pairs(body, request);
        }
        String reply;
        synchronized (this) {
            reply = answer(request, json);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "text/xml");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Map<String, String> request, boolean json) {
        String op = String.valueOf(request.get("op"));
        String account = request.get("account");
        if (account == null || account.isEmpty()) {
            return failure("no account in the request", json);
        }
        switch (op) {
            case "register":
                devices.put(account, request.get("device"));
                return success(json, 0, key(1308));
            case "queue": {
                String[] transaction = {Integer.toString(nextId++), request.getOrDefault("title", ""),
                        request.get("data"), request.get("challenge")};
                transactions.computeIfAbsent(account, k -> new ArrayList<>()).add(transaction);
                return success(json, transactions.get(account).size(), "");
            }
            case "sync": {
                if (!devices.containsKey(account)) {
                    return failure("account " + account + " has no registered device", json);
                }
                if (!devices.get(account).equals(request.get("device"))) {
                    return failure("device " + request.get("device") + " is not registered for account " + account, json);
                }
                List<String[]> queued = transactions.getOrDefault(account, new ArrayList<>());
                return json ? success(true, queued.size()) : list(queued);
            }
            case "confirm": {
                List<String[]> queued = transactions.getOrDefault(account, new ArrayList<>());
                for (String[] transaction : queued) {
                    if (transaction[0].equals(request.get("id"))) {
                        queued.remove(transaction);
                        if (request.get("signature") != null) {
                            signatures.put(account + "/" + transaction[0], request.get("signature"));
                        }
                        return success(json, queued.size(), transaction[1], Integer.toString(queued.size()));
                    }
                }
                return failure("no transaction " + request.get("id") + " for account " + account, json);
            }
            case "notice": {
                int waiting = transactions.getOrDefault(account, new ArrayList<>()).size();
                return success(json, waiting, waiting == 0 ? "" : waiting + " transactions wait for " + account);
            }
            case "message":
                messages.put(account, request.get("text"));
                return success(json, 0, "");
            case "channel":
                if (!messages.containsKey(account) || request.get("session") == null || request.get("challenge") == null) {
                    return failure("no secure message for account " + account, json);
                }
                challenges.put(account, request.get("challenge"));
                return success(json, 0, messages.get(account));
            case "answer":
                if (!messages.containsKey(account) || request.get("signature") == null
                        || !String.valueOf(challenges.get(account)).equals(request.get("challenge"))) {
                    return failure("no secure message for account " + account + " fetched with this challenge", json);
                }
                messages.remove(account);
                signatures.put(account + "/" + challenges.remove(account), request.get("signature"));
                return success(json, 0, "Answer of " + account + " kept");
            case "settings":
                if (request.get("status") != null) {
                    settings.put(account, request.get("status"));
                }
                return success(json, 0, settings.getOrDefault(account, ""));
            case "enrol":
                enrolled.put(account, request.get("data"));
                return success(json, 0, "");
            case "provision":
                return provision(account, request.get("code"), json);
            case "activate":
                return DsappRequest.fromHex(request.get("key")) == null ? activate(account, null, null)
                        : activate(request.get("serial"), DsappRequest.fromHex(request.get("nonce")) == null
                                ? HexUtils.toHex(HexUtils.random(32).getData()) : request.get("nonce"), request.get("key"));
            case "verify":
                return verify(account, request.get("signature"));
            case "exchange":
                return exchange(account, request.get("nonce"), request.get("key"));
            default:
                return failure("unknown request " + op, json);
        }
    }

    /** The provisioning reply: the masked DSAPP message, the mask and the user id. */
    private String provision(String account, String code, boolean json) {
        byte[] data = DsappRequest.fromHex(enrolled.get(account));
        if (data == null || code == null) {
            return failure("no activation enrolled for account " + account, json);
        }
        byte[] check = DsappRequest.record(data, 0x06);
        int returnCode;
        try {
            returnCode = check != null && MessageDigest.isEqual(check, DsappRequest.checkValue(code, data))
                    ? 0 : DsappRequest.CHECK_VALUE;
        } catch (GeneralSecurityException e) {
            return failure(e.toString(), json);
        }
        byte[] mask = new byte[data.length];
        new SecureRandom().nextBytes(mask);
        byte[] masked = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            masked[i] = (byte) (data[i] ^ mask[i]);
        }
        return success(false, 0, message(returnCode, returnCode == 0 ? masked : new byte[0]), HexUtils.toHex(mask), account);
    }

    /**
     * The activation data enrolled with this serial number, for the app's activation: in XML,
     * element s1231 with it (s1232) and the user id (s1213). With the app's DSAPP key (hex, X.509),
     * the DSAPP step instead: the data sealed (with its tag, and a server nonce).
     */
    private String activate(String serial, String nonce, String clientKey) {
        Map.Entry<String, String> enrolment = enrolment(serial.getBytes(StandardCharsets.US_ASCII));
        if (enrolment == null) {
            return failure("no activation enrolled for serial " + serial, false);
        }
        if (clientKey == null) {
            return root(key(1921), "") + "<" + key(1231) + " " + attribute(1232, enrolment.getValue())
                    + attribute(1213, enrolment.getKey()) + "/></" + key(1159) + ">";
        }
        return sealed(enrolment.getKey(), DsappRequest.fromHex(enrolment.getValue()), clientKey, nonce, false);
    }

    /** The enrolment whose activation data has this serial number, or null. */
    private Map.Entry<String, String> enrolment(byte[] serial) {
        for (Map.Entry<String, String> enrolment : enrolled.entrySet()) {
            byte[] data = DsappRequest.fromHex(enrolment.getValue());
            if (serial != null && data != null && java.util.Arrays.equals(DsappRequest.record(data, 0x01), serial)) {
                return enrolment;
            }
        }
        return null;
    }

    /**
     * A DSAPP reply, element s1211: the plain text sealed under a session key shared by ECDH
     * (version 2) between a key pair of the server's and the app's key, over the client nonce and
     * a registration code; sealed text and tag apart (s1214, s1216) or together with a server
     * nonce beside them, then the client nonce, the server's public key, the registration code and
     * the user id (s1218, s1220, s1222, s1213).
     */
    private static String sealed(String account, byte[] plain, String clientKey, String nonce, boolean tagApart) {
        try {
            java.security.KeyPair pair = dsapp.protocol.client.DsappClient.keyPair();
            String regCode = HexUtils.toHex(HexUtils.random(8).getData());
            String[] sealed = dsapp.protocol.client.DsappClient.seal(dsapp.protocol.client.DsappClient.sessionKey(pair.getPrivate(), clientKey, (byte) 2, nonce, regCode), plain);
            return root(key(1921), "") + "<" + key(1211) + " "
                    + attribute(1214, tagApart ? sealed[0] : sealed[0] + sealed[1])
                    + attribute(1216, tagApart ? sealed[1] : HexUtils.toHex(HexUtils.random(16).getData()))
                    + attribute(1218, nonce) + attribute(1220, HexUtils.toHex(pair.getPublic().getEncoded()))
                    + attribute(1222, regCode) + attribute(1213, account) + "/></" + key(1159) + ">";
        } catch (com.cyvevex.dsapp.client.exceptions.DSAPPException e) {
            return failure(e.toString(), false);
        }
    }

    /**
     * The activation's confirmation: the activated account's data (hex) names the enrolment by its
     * serial number; its first code is kept (signature(account, "activation")), and the answer is
     * s3585 (confirmed) with the account's name.
     */
    private String verify(String activationData, String signature) {
        byte[] data = DsappRequest.fromHex(activationData);
        Map.Entry<String, String> enrolment = enrolment(data == null ? null : DsappRequest.record(data, 0x01));
        if (enrolment == null) {
            return failure("no activation enrolled for this activation data", false);
        }
        signatures.put(enrolment.getKey() + "/activation", signature);
        return success(false, 0, key(3585), "Activation of " + enrolment.getKey() + " confirmed");
    }

    /** A DSAPP message: hex of the return code, the payload and their CRC32 (a push's form too). */
    public static String message(int returnCode, byte[] payload) {
        byte[] message = DsappRequest.concat(ByteBuffer.allocate(4).putInt(returnCode).array(), payload);
        CRC32 crc = new CRC32();
        crc.update(message);
        return HexUtils.toHex(DsappRequest.concat(message, ByteBuffer.allocate(4).putInt((int) crc.getValue()).array()));
    }

    /**
     * The DSAPP key exchange for the account with this serial number: its activation data, as a
     * DSAPP message, sealed (text and tag apart).
     */
    private String exchange(String serial, String nonce, String clientKey) {
        Map.Entry<String, String> enrolment = enrolment(serial.getBytes(StandardCharsets.US_ASCII));
        if (enrolment == null) {
            return failure("no activation enrolled for serial " + serial, false);
        }
        return sealed(enrolment.getKey(), message(0, DsappRequest.fromHex(enrolment.getValue())).getBytes(StandardCharsets.US_ASCII),
                clientKey, nonce, true);
    }

    /** A success: in JSON the count, in XML the values. */
    private static String success(boolean json, int count, String... values) {
        if (json) {
            return "{\"" + key(2374) + "\":{\"" + key(2376) + "\":\"" + key(1921) + "\"},\""
                    + key(2378) + "\":{\"" + key(2372) + "\":" + count + "}}";
        }
        StringBuilder xml = new StringBuilder(root(key(1921), "")).append('<').append(key(1242)).append(' ');
        for (int i = 0; i < values.length; i++) {
            xml.append(attribute(1243 + 2 * i, values[i]));
        }
        return xml.append("/></").append(key(1159)).append('>').toString();
    }

    private static String failure(String message, boolean json) {
        if (json) {
            return "{\"" + key(2374) + "\":{\"" + key(2376) + "\":\"" + FAILED + "\",\"" + key(2373)
                    + "\":\"" + message + "\"}}";
        }
        return root(FAILED, message) + "</" + key(1159) + ">";
    }

    /** The queued transactions: a group each, with the signed data or one item per challenge. */
    private static String list(List<String[]> queued) {
        StringBuilder xml = new StringBuilder(root(key(1921), "")).append('<').append(key(1249)).append('>');
        for (String[] transaction : queued) {
            xml.append('<').append(key(1254)).append(' ').append(attribute(1251, transaction[0]))
                    .append(attribute(1252, encode(transaction[1])));
            if (transaction[2] != null) {
                xml.append(attribute(1253, encode(transaction[2])));
            }
            xml.append('>');
            if (transaction[3] != null) {
                String[] challenges = transaction[3].split("\\|");
                for (int i = 0; i < challenges.length; i++) {
                    xml.append("<i ").append(attribute(1256, encode(challenges[i])))
                            .append(attribute(1257, Integer.toString(i + 1))).append(attribute(1258, key(1255)))
                            .append(attribute(1259, key(1260))).append("/>");
                }
            }
            xml.append("</").append(key(1254)).append('>');
        }
        return xml.append("</").append(key(1249)).append("></").append(key(1159)).append('>').toString();
    }

    /**
     * The XML reply's root: the marker by which the app knows XML, the return code and message,
     * and the server's time: the DSAPP stand-in's code clock, so that the app's sync keeps it.
     */
    private static String root(String code, String message) {
        return "<!--" + key(1974) + "--><" + key(1159) + " " + attribute(1201, code) + attribute(1203, message)
                + attribute(1205, Long.toString(DsappRequest.clock())) + ">";
    }

    private static String attribute(int name, String value) {
        return key(name) + "=\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\" ";
    }

    private static String key(int id) {
        return StringTable.get(id);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pairs(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                into.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[2048];
        for (int count = in.read(chunk); count != -1; count = in.read(chunk)) {
            buffer.write(chunk, 0, count);
        }
        return buffer.toString("UTF-8");
    }
}
