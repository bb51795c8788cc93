/*
 * Server base address: the smartlock.server system property, or else a built-in default.
 */
package com.jx.smartlock.http;

public class Config {
    public static final String SERVER_ADDRESS = System.getProperty("smartlock.server", "https://203.0.113.10/v1");
}
