/*
 * Marks an error with a server error number, details and message, plus an optional English
 * message; both constructors only pass their values to MatchException.
 */
package com.zentafen.android.matchcore.exceptions;

/**
 * An Exception from the server
 *
 */
public class MatchServerException extends MatchException {
    private static final long serialVersionUID = -1259493441636256243L;

    public MatchServerException(int number, String details, String message) {
        super(number, details, message);
    }

    public MatchServerException(int number, String details, String message, String messageEn) {
        super(number, details, message, messageEn);
    }
}
