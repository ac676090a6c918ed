/*
 * Sends a request to the session's server URL and turns the reply into a table of attributes.
 * Transport, HTTP status and server return-code failures raise ControllerException. request first
 * fills placeholders in the parameters with user, account, device and locale values and then with
 * defaults. It hands the sending to the subclass's sendRequest, reads the whole body and picks a
 * JSON, XML or plain pair parser. After the connection is released through reset, the attributes
 * feed the device binding config, then the server time, and last the return-code check.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.http.HttpResponse;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.StringUtils;
import dsapp.protocol.client.requests.DsappRequest;
import vendor.sdk.params.model.constants.HeaderNames;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

public abstract class ServerRequestManager2 {

    /**
     * Assigned by a subclass; getInstance throws IllegalStateException until then.
     */
    protected static ServerRequestManager2 instance;

    /**
     * Does nothing when returnCode is empty or equals the string-table value for no error. One
     * specific code maps to its own error id, with its text from messages. Any other code maps to
     * a general id; its text is returnMessage, or the messages template with the code filled in
     * when returnMessage is empty.
     */
    static void throwIfError(String returnCode, String returnMessage, ErrorMessages messages) throws ControllerException {
        if (!UtilitiesSDK.isEmpty(returnCode) && !returnCode.equals(StringTable.getString(1921))) {
            String id;
            String message = returnMessage;
            if (StringTable.getString(1922).equals(returnCode)) {
                id = StringTable.getString(1923);
                message = messages.getError(id).getText();
            } else {
                id = StringTable.getString(1924);
                if (UtilitiesSDK.isEmpty(returnMessage)) {
                    message = StringUtils.replaceAll(messages.getError(id).getText(),
                            StringTable.getString(1925), returnCode);
                }
            }
            throw new ControllerException(id, message);
        }
    }

    public static ServerRequestManager2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException(StringTable.getString(1926));
        }

        return instance;
    }

    /**
     * Parses a plain-text server response.
     *
     * @param response The response text.
     * @return The hash table of attributes and their respective value pairs.
     */
    private static Hashtable<String, Object> parseResponse(String response) {
        Hashtable<String, Object> attributes = new Hashtable<>();

        // Four sequences are rewritten to the same string-table value before the text is split
        // into pairs.
        response = response.trim();
        response = StringUtils.replaceAll(response, StringTable.getString(1927),
                StringTable.getString(1928));
        response = StringUtils.replaceAll(response, StringTable.getString(1929),
                StringTable.getString(1928));
        response = StringUtils.replaceAll(response, StringTable.getString(1930),
                StringTable.getString(1928));
        response = StringUtils.replaceAll(response, StringTable.getString(1931),
                StringTable.getString(1928));

        String[] pairs = StringUtils.split(response, StringTable.getString(1932));
        for (int i = 0; i < pairs.length; i++) {
            String[] keyValue = StringUtils.split(pairs[i], StringTable.getString(1933));
            // Pieces that don't split into exactly two parts are dropped.
            if ((keyValue == null) || (keyValue.length != 2)) {
                continue;
            }

            String key = (keyValue[0] == null) ? StringTable.getString(1928) : keyValue[0].trim();
            String value = ((keyValue[1] == null) ? StringTable.getString(1928) : keyValue[1].trim());

            // Field names configured in the session are mapped to fixed internal keys, which
            // request and applyServerTime read back. Every unrecognized key collapses into one
            // shared key, so among those only the last value survives.
            if (key.equals(SessionHolder.getInstance().getServerMessages().getResponseFields().getPrimaryKeyName())) {
                key = StringTable.getString(1975);
            }
            else if (key.equals(SessionHolder.getInstance().getServerMessages().getResponseFields().getSecondaryKeyName())) {
                key = StringTable.getString(1976);
            }
            else if (key.equals(SessionHolder.getInstance().getServerMessages().getResponseFields().getTertiaryKeyName())) {
                key = StringTable.getString(1938);
            }
            else if (key.equals(SessionHolder.getInstance().getServerMessages().getResponseFields().getQuaternaryKeyName())) {
                key = StringTable.getString(1937);
            }
            else {
                key = StringTable.getString(1928);
            }

            attributes.put(key, value);
        }
        return attributes;
    }

    /**
     * Applies the server time carried in the response, if there is one.
     *
     * @param response The parsed response attributes.
     */
    private static void applyServerTime(Hashtable<String, Object> response) throws ControllerException {
        // Reads the internal key that parseResponse assigns to the tertiary field. The cast
        // requires each parser to store this value as a String.
        String timestampObject = (String) response.get(StringTable.getString(1938));
        if (UtilitiesSDK.isEmpty(timestampObject)) {
            return;
        }

        // A non-alphanumeric value is flagged by putting a marker entry into the response table,
        // not by throwing. The server time stays as it was.
        if (!UtilitiesSDK.isAlphanumeric(timestampObject)) {
            response.put(StringTable.getString(1939), StringTable.getString(1940));
            return;
        }

        // persist follows setServerTime so that the new time is saved with the backup.
        long timestampValue = Long.parseLong(timestampObject);
        long timestamp = DsappRequest.toTimestamp(timestampValue);
        AppController.getInstance().setServerTime(timestamp);
        BackupManager.getInstance().persist();
    }

    /**
     * Replaces a fixed set of placeholders, plus the first eight header names, with one common
     * replacement value in the request fields. addDeviceParams calls this last, after the
     * device-specific values are filled in.
     */
    public static void addDefaultParams(RequestParams params) {
        String placeholder = StringTable.getString(1941);
        String replacement = StringTable.getString(1942);
        StringUtils.replaceInFields(params, placeholder, replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1943), replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1944), replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1945), replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1946), replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1947), replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1948), replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1949), replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1950), replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1951), replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1952), replacement);
        StringUtils
                .replaceInFields(params, StringTable.getString(1953), replacement);

        // HeaderNames.names must hold at least eight entries.
        for (int i = 0; i < 8; ++i) {
            StringUtils.replaceInFields(params, HeaderNames.names[i], replacement);
        }

        StringUtils.replaceInFields(params, StringTable.getString(1954), replacement);
        StringUtils.replaceInFields(params, StringTable.getString(1955), replacement);
        StringUtils.replaceInFields(params, StringTable.getString(1956), replacement);
        StringUtils.replaceInFields(params, StringTable.getString(1957), replacement);
        StringUtils.replaceInFields(params, StringTable.getString(1958), replacement);
        StringUtils.replaceInFields(params, StringTable.getString(1959), replacement);
    }

    /**
     * Fills the user, account, credential, device, state and locale placeholders in the request
     * fields. Account and credential values are skipped when there is no current account or
     * credential. The credential index is filled only for a non-default credential.
     */
    public static void addDeviceParams(RequestParams params) throws ControllerException {
        AppController controller = AppController.getInstance();
        DeviceIdentityManager identityManager = DeviceIdentityManager.getInstance();

        String userId = controller.getUserId();
        StringUtils.replaceInFields(params, StringTable.getString(1960), userId);

        AccountEntry activeAccount = AppContext.getInstance().getCurrentAccount();
        if (activeAccount != null) {
            String accountName = activeAccount.getAccountName();
            StringUtils.replaceInFields(params, StringTable.getString(1961), accountName);
        }

        AccountInfo activeAccountInfo = BackupManager.getCurrentCredential();
        if (activeAccountInfo != null) {
            String serial = activeAccountInfo.getSerialNumber();
            StringUtils.replaceInFields(params, StringTable.getString(1962), serial);

            if (!activeAccountInfo.isDefault()) {
                String value = Integer.toString(activeAccountInfo.getIndex());
                StringUtils.replaceInFields(params, StringTable.getString(1963), value);
            }
        }
        String id = identityManager.getDeviceId();
        StringUtils.replaceInFields(params, StringTable.getString(1964), id);

        String statePlaceholder = StringTable.getString(1965);
        // The state placeholder is replaced only when present. State 2 selects one string-table
        // value, and every other state selects the other.
        if (StringUtils.fieldsContain(params, statePlaceholder)) {
            String value = controller.getState() == 2 ? StringTable.getString(1966)
                    : StringTable.getString(1967);
            StringUtils.replaceInFields(params, statePlaceholder, value);
        }

        String locale = controller.getLocale();
        StringUtils.replaceInFields(params, StringTable.getString(1968), locale);
        ServerRequestManager2.addDefaultParams(params);
    }

    /**
     * Returns the parsed attributes of a successful reply. A 2xx reply whose return code is not
     * the no-error value still throws, but only after the device binding config and server time
     * from that reply are applied.
     */
    public Hashtable<String, Object> request(RequestParams params, ErrorMessages messages) throws ControllerException {
        Hashtable<String, Object> attributes;
        ByteArrayOutputStream buffer = null;

        String statusErrorId = StringTable.getString(1969);
        String unknownHostErrorId = StringTable.getString(1970);
        String failureDetail = StringTable.getString(1971);
        String placeholder = StringTable.getString(1972);
        String requestErrorId = StringTable.getString(1973);

        try {
            try {
                addDeviceParams(params);
                HttpResponse response = sendRequest(params,
                        SessionHolder.getInstance().getServerMessages().getServerUrl());
                int statusCode = response.getStatusCode();

                // Example: status 404 fails this range check, and 404 is filled into the status
                // error text from messages; status 204 passes.
                if ((statusCode < 200) || (statusCode >= 300)) {
                    throw new ControllerException(statusErrorId,
                            StringUtils.replaceAll(messages.getError(statusErrorId).getText(), placeholder,
                                    Integer.toString(statusCode)));
                }
                byte[] bytes = new byte[2048];
                buffer = new ByteArrayOutputStream();
                InputStream inStream = response.getInputStream();

                // Reads the body in chunks of 2048 bytes until read returns -1. The bytes are then
                // decoded with the platform default charset.
                for (int count = inStream.read(bytes); count != -1; count = inStream.read(bytes)) {
                    buffer.write(bytes, 0, count);
                }

                String strMsg = new String(buffer.toByteArray());

                // Content type 2 uses the JSON parser. Otherwise, a body containing the
                // string-table marker goes to the XML parser and anything else to parseResponse.
                if (response.getContentType() == 2) {
                    attributes = JsonResponseParser.parseResponse(strMsg);
                    if (attributes == null) {
                        // A JSON reply of another shape fails as the request does.
                        throw new IOException(strMsg);
                    }
                } else {
                    if (!(strMsg.indexOf(StringTable.getString(1974)) == -1)) {
                        attributes = XmlResponseParser.parseXml(strMsg);
                    } else {
                        attributes = parseResponse(strMsg);
                    }
                }
            } catch (ControllerException e) {
                // A ControllerException, such as the status error, passes through unchanged
                // instead of being wrapped by the general catch below.
                throw e;
            } catch (UnknownHostException e) {
                // An unknown host and a timeout get their own texts from the session's server
                // messages. Every other exception becomes the general request error, including the
                // IOException for a JSON reply that doesn't parse.
                throw new ControllerException(unknownHostErrorId,
                        SessionHolder.getInstance().getServerMessages().getError(unknownHostErrorId).getText(), e);
            } catch (SocketTimeoutException ex) {
                throw new ControllerException(requestErrorId,
                        StringUtils.replaceAll(SessionHolder.getInstance().getServerMessages().getError(requestErrorId)
                                .getText(), placeholder, StringTable.getString(1977)), ex);
            } catch (Exception ex) {
                throw new ControllerException(requestErrorId,
                        StringUtils.replaceAll(SessionHolder.getInstance().getServerMessages().getError(requestErrorId)
                                .getText(), placeholder, failureDetail), ex);
            }
        } catch (Throwable failure) {
            // On failure, release the connection and the buffer before passing the error on
            try {
                // This cleanup runs for any failure. If reset or close fails here, its
                // ControllerException replaces the original error.
                reset();
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception ex) {
                throw new ControllerException(requestErrorId,
                        StringUtils.replaceAll(SessionHolder.getInstance().getServerMessages().getError(requestErrorId)
                                .getText(), placeholder, failureDetail), ex);
            }
            throw failure;
        }

        // On success, the connection is reset and the buffer is closed before the attributes are
        // used. buffer is non-null here because the body was read.
        try {
            reset();
            buffer.close();
        } catch (Exception ex) {
            throw new ControllerException(requestErrorId,
                    StringUtils.replaceAll(SessionHolder.getInstance().getServerMessages().getError(requestErrorId)
                            .getText(), placeholder, failureDetail), ex);
        }

        // Both calls run before throwIfError, so a reply carrying an error code still updates the
        // binding config and the server time.
        DeviceBindingManager.applyConfig(attributes);
        applyServerTime(attributes);

        // These are the internal keys that parseResponse maps the primary and secondary response
        // fields to.
        String returnCode = (String) attributes.get(StringTable.getString(1975));
        String returnMessage = (String) attributes.get(StringTable.getString(1976));
        throwIfError(returnCode, returnMessage, messages);
        return attributes;
    }

    /**
     * Supplied by the subclass. request passes in the URL from the session's server messages and
     * wraps any exception from here as a ControllerException.
     */
    protected abstract HttpResponse sendRequest(RequestParams params, String url)
            throws IOException, KeyManagementException, NoSuchAlgorithmException;

    /**
     * request calls this on both the success path and the failure path to release the connection.
     */
    protected abstract void reset() throws ControllerException;
}
