package com.zentafen.android.matchcore.restmethod;

/**
 * Keys of the response JSON; the capitalised set and the lower-case API_ set are separate keys,
 * not aliases.
 */
public class JsonConstants {
    /** Key for the {@code "Payload"} value within the JSON response object */
    public static final String JSON_PAYLOAD = "Payload";

    /** Key for the {@code "Details"} value within the JSON response object */
    public static final String JSON_DETAILS = "Details";

    /** Key for the {@code "Message"} value within the JSON response object */
    public static final String JSON_MESSAGE = "Message";

    /** Key for the {@code "MessageEN"} value within the JSON response object */
    public static final String JSON_MESSAGE_EN = "MessageEN";

    /** Key for the {@code "Error"} value within the JSON response object */
    public static final String JSON_ERROR = "Error";

    /** Key for the {@code "Number"} value within the JSON response object */
    public static final String JSON_NUMBER = "Number";
    
    /** Key for the {@code "error"} value within the JSON response object */
    public static final String API_JSON_ERROR = "error";

    /** Key for the {@code "message"} value within the JSON response object */
    public static final String API_JSON_MESSAGE = "message";

    /** Key for the {@code "messageEN"} value within the JSON response object */
    public static final String API_JSON_MESSAGE_EN = "messageEN";

    /** Key for the {@code "details"} value within the JSON response object */
    public static final String API_JSON_DETAILS = "details";

    /**
     * Holds constants only, so it is never instantiated.
     */
    private JsonConstants()
    {
    }
}
