package com.zentafen.android.matchcore.exceptions;

/**
 * An exception to denote an error with the connection or communication with the server.
 *
 */
public class MatchCommException extends MatchException {

    private static final long serialVersionUID = 7595828199679472306L;

    /**
     * Network and communication failures arrive as this type and carry no error number, so
     * getNumber returns 0.
     */
    public MatchCommException() {
        super();
    }

    public MatchCommException(String detailMessage) {
        super(detailMessage);
    }

    public MatchCommException(Throwable throwable) {
        super(throwable);
    }

    public MatchCommException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
