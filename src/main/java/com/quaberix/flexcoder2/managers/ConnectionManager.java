/*
 * A single static string field, null until assigned.
 */
package com.quaberix.flexcoder2.managers;

public class ConnectionManager {
    public static String fxVersion;
}
