/*
 * Holds the dialog settings that FingerprintSession.startWithDialog receives, unchanged. Every
 * value is fixed in the constructor and read back through getters, and two derived flags tell
 * whether the cancel button and the icon are shown.
 */
package com.cyvevex.digipass.sdk.utils.biometricsensor;

/**
 * The texts, colours and icon of the fingerprint dialog. The icon is a drawable named by
 * iconName; a null iconName shows none, and a null cancelButtonText shows no cancel button.
 */
public class PromptTexts {

    private final CharSequence title;
    private final CharSequence dismissButtonText;
    private final CharSequence cancelButtonText;
    private final String failureMessage;
    private final String iconName;
    private final int backgroundColor;
    private final int textColor;
    private final int messageTextColor;

    public PromptTexts(CharSequence title, CharSequence dismissButtonText, CharSequence cancelButtonText,
            String failureMessage, String iconName, int backgroundColor, int textColor, int messageTextColor) {
        // Arguments are stored as given, without copies, so if a caller later changes a mutable
        // CharSequence such as a StringBuilder, the getters return the changed text.
        this.title = title;
        this.dismissButtonText = dismissButtonText;
        this.cancelButtonText = cancelButtonText;
        this.failureMessage = failureMessage;
        this.iconName = iconName;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.messageTextColor = messageTextColor;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDismissButtonText() {
        return dismissButtonText;
    }

    /**
     * Only null disables the button, so an empty string still enables it, just with no text.
     */
    public boolean isCancelButtonEnabled() {
        return cancelButtonText != null;
    }

    public CharSequence getCancelButtonText() {
        return cancelButtonText;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    /**
     * Likewise only null disables the icon; any other name, even an empty one, counts as enabled.
     */
    public boolean isIconEnabled() {
        return iconName != null;
    }

    public String getIconName() {
        return iconName;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getMessageTextColor() {
        return messageTextColor;
    }
}
