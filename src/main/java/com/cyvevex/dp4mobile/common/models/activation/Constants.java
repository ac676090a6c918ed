/*
 * Four int constants, 1 to 4, with no other behaviour; the private constructor keeps the class
 * from being instantiated.
 */
package com.cyvevex.dp4mobile.common.models.activation;

/** The four choice values that terminal configs register under their keys. */
public final class Constants {
    public static final int firstChoice = 1;
    public static final int secondChoice = 2;
    public static final int thirdChoice = 3;
    public static final int fourthChoice = 4;

    private Constants() {
    }
}
