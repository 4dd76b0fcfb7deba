/*
 * Stand-in for the New Relic Android agent, which can't be had: only the members the app uses.
 * Each wrapper hands on to the call it wraps.
 */
package com.newrelic.agent.android.instrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public final class HttpInstrumentation {

    private HttpInstrumentation() {
    }

    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request)
            throws IOException, ClientProtocolException {
        return httpClient.execute(request);
    }
}
