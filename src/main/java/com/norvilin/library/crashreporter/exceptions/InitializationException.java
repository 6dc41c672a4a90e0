package com.norvilin.library.crashreporter.exceptions;

/**
 * Thrown when the crash reporter is used before it was initialized.
 */
public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
