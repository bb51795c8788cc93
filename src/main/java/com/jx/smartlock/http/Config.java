package com.jx.smartlock.http;

public class Config {
    public static final String SERVER_ADDRESS = "https://203.0.113.10/v1";
}
