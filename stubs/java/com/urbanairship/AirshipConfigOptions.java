/*
 * Stand-in for the Urban Airship push SDK, which can't be had: only the members the app uses.
 * The options the app hands to UAirship.takeOff.
 */
package com.urbanairship;

public class AirshipConfigOptions {

    /** Development app key. */
    public String a;
    /** Development app secret. */
    public String b;
    /** Production app key. */
    public String c;
    /** Production app secret. */
    public String d;
    /** Sender id of the push service. */
    public String h;
    /** True to use the production key and secret. */
    public boolean l_2;

    /**
     * @return the app key in force: the production one when l_2 is set, else the development one
     */
    String getAppKey() {
        return l_2 ? c : a;
    }
}
