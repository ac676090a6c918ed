/*
 * Handles a launch that arrives through a URI. parseParams takes four values from the query,
 * decodes the three URLs and checks each against the configured allow list, then
 * startSelectedOperation opens a secure channel controller for the configured reader and hands it
 * the token. Results go back to the caller as requests built from the stored URLs: sendResultCode
 * and sendError add a numeric code to the base URL, sendCallback uses the callback URL, and
 * sendWithData fills a placeholder in the request URL. A failure while sending is shown on the
 * host rather than thrown.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.controllers.SecureChannelController;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import java.util.Hashtable;
import java.util.List;

import platform.core.ui.flow.host.ControllerHost;
import strings.StringTable;

public class UriLaunchManager {
    private static UriLaunchManager instance;
    /**
     * Set by parseParams and read by the send methods and startSelectedOperation, so those calls
     * rely on parseParams having run first on the single shared instance.
     */
    private String accessToken;
    private String baseUrl;
    private String callbackUrl;
    private String requestUrl;

    private String unescapeValue(String value) {
        String ret = StringUtils.urlDecode(value);
        // A second decode runs only when the once-decoded text still contains the string at 2200,
        // so a value encoded twice is restored; there are never more than two passes.
        if (ret.indexOf(StringTable.get(2200)) != -1) {
            ret = StringUtils.urlDecode(ret);
        }
        return ret;
    }

    private void sendRequest(RequestParams params) {
        try {
            AppController.getInstance().handleRequest(params);
        } catch (ControllerException ce) {
            AppController.getInstance().getHost().showError(MessageFactory.fromException(ce));
        }
    }

    private void sendUrl(String url) {
        RequestParams params = new RequestParams();
        params.setUrl(url);
        sendRequest(params);
    }

    /**
     * Maps a caller-facing error identifier to a numeric result code; two identifiers share 5, two
     * share 2, and any other identifier, null included, gives 1.
     */
    private int toErrorCode(String identifier) {
        if (StringTable.get(2201).equals(identifier)) {
            return 3;
        }
        if (StringTable.get(2202).equals(identifier)) {
            return 5;
        }
        if (StringTable.get(2203).equals(identifier)) {
            return 5;
        }
        if (StringTable.get(2204).equals(identifier)) {
            return 6;
        }
        if (StringTable.get(2205).equals(identifier)) {
            return 7;
        }
        if (StringTable.get(2206).equals(identifier)) {
            return 8;
        }
        if (StringTable.get(2207).equals(identifier)) {
            return 2;
        }
        if (StringTable.get(2208).equals(identifier)) {
            return 2;
        }
        return 1;
    }

    public static UriLaunchManager getInstance() {
        if (instance == null) {
            instance = new UriLaunchManager();
        }
        return instance;
    }

    private UriLaunchManager() {
    }

    /**
     * Prefix match against each configured URL, ending where the entry ends in '/' or where the
     * URL's path, query or fragment starts (so "http://host" does not allow "http://host.other").
     * One matching entry is enough, and an empty list allows nothing.
     */
    private boolean isAllowedUrl(String url) {
        boolean isAllowed = false;
        List<RequestParams> allowedUrls = SessionHolder.getModel().getConfigModel().getItems();
        for (int i = 0; i < allowedUrls.size(); i++) {
            String allowed = allowedUrls.get(i).getQuery();
            if (url.startsWith(allowed) && (url.length() == allowed.length() || allowed.endsWith("/") || "/?#".indexOf(url.charAt(allowed.length())) != -1)) {
                isAllowed = true;
            }
        }
        return isAllowed;
    }

    public void sendCallback() {
        sendUrl(this.callbackUrl);
    }

    public void sendResultCode(int resultCode) {
        StringBuffer url = new StringBuffer(this.baseUrl);
        // The separator depends on whether the base URL already contains the string at 2209: if
        // not, '?' starts the query, otherwise '&' adds to it. The key at 2210 and the code
        // follow, so code 4 gives base + '?' + key + '4'.
        if (this.baseUrl.indexOf(StringTable.get(2209)) == -1) {
            url.append('?');
        } else {
            url.append('&');
        }
        url.append(StringTable.get(2210)).append(resultCode);
        sendUrl(url.toString());
    }

    public void sendError(ControllerException ce) {
        sendResultCode(toErrorCode(ce.getIdentifier()));
    }

    public void sendWithData(String data) {
        RequestParams params = new RequestParams();
        // The placeholder stands in the caller's URL: it is filled there, carried as the query.
        params.setQuery(this.requestUrl);
        StringUtils.replaceInFields(params, StringTable.get(2211), data);
        params.setUrl(params.getQuery());
        sendRequest(params);
    }

    public void parseParams(Hashtable<String, String> params) {
        String errorId = StringTable.get(2212);
        try {
            // A missing or empty table, any missing value, or a URL outside the allow list all
            // raise the same error id. The catch below turns every exception, these included, into
            // a new ControllerException with that id.
            if (params == null || params.isEmpty()) {
                throw new ControllerException(errorId, SessionHolder.getModel().getConfigModel().getError(errorId).getMessage());
            }
            this.requestUrl = params.get(StringTable.get(2213));
            this.baseUrl = params.get(StringTable.get(2214));
            this.callbackUrl = params.get(StringTable.get(2215));
            this.accessToken = params.get(StringTable.get(2216));
            // The access token must be present but, unlike the three URLs, is neither decoded nor
            // checked against the allow list.
            if (HexUtils.isNullOrEmpty(this.requestUrl) || HexUtils.isNullOrEmpty(this.baseUrl) || (HexUtils.isNullOrEmpty(this.callbackUrl) || (HexUtils.isNullOrEmpty(this.accessToken)))) {
                throw new ControllerException(errorId, SessionHolder.getModel().getConfigModel().getError(errorId).getMessage());
            }
            this.requestUrl = unescapeValue(this.requestUrl);
            this.baseUrl = unescapeValue(this.baseUrl);
            this.callbackUrl = unescapeValue(this.callbackUrl);
            if (!isAllowedUrl(this.requestUrl) || !isAllowedUrl(this.baseUrl) || !isAllowedUrl(this.callbackUrl)) {
                throw new ControllerException(errorId, SessionHolder.getModel().getConfigModel().getError(errorId).getMessage());
            }
        } catch (Exception e) {
            // sneakyThrow lets this checked exception leave a method that declares none; handleUri
            // catches it as a ControllerException.
            throw sneakyThrow(new ControllerException(errorId, SessionHolder.getModel().getConfigModel().getError(errorId).getMessage()));
        }
    }

    public void startSelectedOperation() {
        if (!FeatureFlags.isLaunchAllowed()) {
            // Codes 2 and 4 go straight to the caller's base URL, and no controller is pushed.
            sendResultCode(2);
            return;
        }
        if (!FeatureFlags.isSecureChannelSupported()) {
            sendResultCode(4);
            return;
        }
        ControllerHost owner = AppController.getInstance().getHost();
        String readerName = SessionHolder.getModel().getConfigModel().getCaption();
        List<Object> items = SessionHolder.getModel().getAccountModel().getItems();
        TerminalConfig terminalConfig = null;
        int i = 0;
        // Scans every item without stopping, so when several TerminalConfig names match the reader
        // caption ignoring case, the last one wins; with none, null is passed to the controller.
        while (true) {
            if (i < items.size()) {
                Object item = items.get(i);
                if (item instanceof TerminalConfig) {
                    TerminalConfig candidate = (TerminalConfig) item;
                    if (candidate.getName().compareToIgnoreCase(readerName) == 0) {
                        terminalConfig = candidate;
                    }
                }
                i++;
            } else {
                break;
            }
        }
        SecureChannelController secureChannelController = new SecureChannelController(owner, terminalConfig);
        AppController.getInstance().pushController(secureChannelController);
        // The token is set after the controller is registered and before proceed().
        secureChannelController.setCredential(this.accessToken);
        secureChannelController.proceed();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so no throws clause is required.
        // The cast is erased at run time and the exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
