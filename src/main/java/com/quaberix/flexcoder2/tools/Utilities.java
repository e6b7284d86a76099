/*
 * A single static flag, false until assigned.
 */
package com.quaberix.flexcoder2.tools;

public class Utilities {
    public static boolean isEncrypted;
}
