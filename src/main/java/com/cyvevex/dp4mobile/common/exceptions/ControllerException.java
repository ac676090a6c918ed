/*
 * Carries a flow error's message for the user and an optional identifier. All constructors lead to
 * the three-argument one, and the ErrorInfo forms take the identifier from getCode and the message
 * from getText.
 */
package com.cyvevex.dp4mobile.common.exceptions;

import com.cyvevex.dp4mobile.common.models.error.ErrorInfo;

/**
 * An error of the app's flows: an identifier (the catalog's error key, when there is one) and the
 * text shown to the user.
 */
public class ControllerException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String identifier;

    public ControllerException(String message) {
        this(null, message, null);
    }

    public ControllerException(String message, Throwable cause) {
        this(null, message, cause);
    }

    /**
     * A literal null second argument matches both (String, String) and (String, Throwable), so it
     * does not compile without a cast.
     */
    public ControllerException(String identifier, String message) {
        this(identifier, message, null);
    }

    public ControllerException(String identifier, String message, Throwable cause) {
        super(message, cause);
        this.identifier = identifier;
    }

    public ControllerException(ErrorInfo error) {
        this(error, null);
    }

    public ControllerException(ErrorInfo error, Throwable cause) {
        this(error.getCode(), error.getText(), cause);
    }

    public String getIdentifier() {
        return identifier;
    }
}
