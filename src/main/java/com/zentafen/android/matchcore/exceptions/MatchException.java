package com.zentafen.android.matchcore.exceptions;

/**
 * The default exception for Match exceptions
 *
 */
public class MatchException extends Exception {
    private static final long serialVersionUID = 3134760279604033315L;

    /**
     * The same as in {@link MatchError}
     */
    private int mNumber;
    /**
     * The same as in {@link MatchError}
     */
    private String mDetails;
    /**
     * The same as in {@link MatchError}
     */
    private String mMessage;
    /**
     * The English version of the message
     */
    private String mMessageEn;

    /**
     * Creates a MatchException with no detailed message.
     */
    public MatchException() {
    }

    /**
     * Constructs a new {@code MatchException} with the current stack trace, the specified detail message and the
     * specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public MatchException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Creates a MatchException with the given detailed message.
     *
     * @param detailMessage the detailed message for this error.
     */
    public MatchException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code MatchException} with the current stack trace and the specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public MatchException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Creates a MatchException with the given error values.
     *
     * @param number  the number to use for errors
     * @param details the details to use for errors
     * @param message the message to use for errors
     */
    public MatchException(int number, String details, String message) {
        // The superclass message stays unset here, so Throwable-level output relies on this
        // override of getMessage.
        mNumber = number;
        mDetails = details;
        mMessage = message;
    }

    /**
     * Creates a MatchException with the given error values and English message.
     *
     * @param number    the number to use for errors
     * @param details   the details to use for error
     * @param message   the message to use for error
     * @param messageEn the English message to use for error
     */
    public MatchException(int number, String details, String message, String messageEn) {
        mNumber = number;
        mDetails = details;
        mMessage = message;
        mMessageEn = messageEn;
    }

    /**
     * The number of the exception
     *
     * @return the number
     */
    public int getNumber() {
        // Zero when the exception was built without an error number.
        return mNumber;
    }

    /**
     * A description of the cause of the exception (if applicable)
     *
     * @return the details
     */
    public String getDetails() {
        return mDetails;
    }

    /**
     * A message describing the error.
     *
     * @return the message string
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    /**
     * The English message describing the error.
     *
     * @return the message string
     */
    public String getMessageEn() {
        // Null unless the four-argument constructor was used.
        return mMessageEn;
    }


    /**
     * Get a String representation of this object
     *
     * @return the String
     */
    @Override
    public String toString() {
        // Always labelled MatchServerException, even for MatchCommException or a plain
        // MatchException.
        return MatchServerException.class.getSimpleName() + ": Number=" + mNumber + " Details=" + mDetails + " Message=" + mMessage;
    }
}
