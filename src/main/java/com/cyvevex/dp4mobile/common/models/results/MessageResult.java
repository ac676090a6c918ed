package com.cyvevex.dp4mobile.common.models.results;

import com.cyvevex.dp4mobile.common.models.f.f.k;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;

/** A text that a task hands back to its host: shown as a message. */
public final class MessageResult {
    private MessageResult() {
    }

    public static k of(String text) {
        return MessageFactory.createMessage(text);
    }
}
