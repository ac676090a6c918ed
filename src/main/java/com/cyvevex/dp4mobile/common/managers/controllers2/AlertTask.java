/*
 * Fetches an alert from the server using the given request and message set. It then either shows
 * the alert or, when there is nothing to show, leaves the current controller and closes the
 * dialog. loadData keeps the header and body fields of the result. applyData depends on them and
 * joins them into one message.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;

import platform.core.ui.flow.host.ControllerHost;

import java.util.Hashtable;

public class AlertTask extends AbstractTask {
    private RequestParams request;
    private ErrorMessages messages;
    private String header;
    private String body;

    public AlertTask(ControllerHost host, ErrorMessages messages, RequestParams request) {
        this.host = host;
        this.messages = messages;
        this.request = request;
    }

    @Override
    protected void loadData() throws ControllerException {
        Hashtable<String, Object> result = ServerRequestManager2.getInstance().request(request,
                messages);
        // A null result leaves header and body null, which applyData treats as empty, so the
        // dialog is closed.
        if (result != null) {
            header = (String) result.get(StringTable.lookup(1244));
            body = (String) result.get(StringTable.lookup(1246));
        }
    }

    @Override
    protected void applyData() throws ControllerException {
        StringBuffer sb = new StringBuffer();

        if (!com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(header)) {
            sb.append(header);
        }

        // The body gets a localized prefix and, when a header comes before it, a newline. For
        // example, header "A" and body "B" give "A", a newline, the prefix, then "B".
        if (!com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(body)) {
            if (!com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(header)) {
                sb.append('\n');
            }
            sb.append(messages.getMessage(StringTable.lookup(3699)).getValue())
                    .append(body);
        }

        // sb is empty only when both header and body are empty; that case exits to the menu
        // instead of showing a blank message.
        if (!com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(sb.toString())) {
            host.showMessage(MessageFactory.createMessage(sb.toString()));
        } else {
            AppController.getInstance().getCurrentController().exitToMenu();
            AppController.getInstance().closeDialog();
        }
    }
}
