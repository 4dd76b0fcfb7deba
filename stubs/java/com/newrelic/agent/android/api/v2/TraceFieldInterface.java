/*
 * Stand-in for the New Relic Android agent, which can't be had: only the members the app uses.
 * The agent's marker interface for classes that carry a trace field; it declares nothing here.
 */
package com.newrelic.agent.android.api.v2;

public interface TraceFieldInterface {
}
