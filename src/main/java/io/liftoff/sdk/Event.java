package io.liftoff.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This little class is sent to the worker as an action
 * to perform.
 *
 * Pass the first_session endpoint as a `uri` to create a first session event.
 */

class Event implements Serializable {

    public String uri;
    /**
     * Must stay a Serializable map, because the whole queue of events is written to disk with Java
     * serialization.
     */
    public Map<String, String> params;

    public Event(String uri) {
        // Gives an empty mutable map so later code can add a referrer without a null check.
        this(uri, new HashMap<String, String>());
    }

    public Event(String uri, Map<String, String> params) {
        this.uri = uri;
        this.params = params;
    }
}
