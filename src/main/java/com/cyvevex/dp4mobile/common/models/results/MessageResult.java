/*
 * Turns a task's plain text into a message screen through MessageFactory.createMessage, which
 * titles it with the app name.
 */
package com.cyvevex.dp4mobile.common.models.results;

import com.cyvevex.dp4mobile.common.models.screen.Screen;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;

/** A text that a task hands back to its host: shown as a message. */
public final class MessageResult {
    private MessageResult() {
    }

    public static Screen of(String text) {
        return MessageFactory.createMessage(text);
    }
}
