package com.cyvevex.dp4mobile.common.exceptions;

/** The user stopped a prompt: the flow leaves quietly, with no message. */
public class FakeException extends Exception {
}
