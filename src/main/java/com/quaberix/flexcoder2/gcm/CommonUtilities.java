/*
 * Process-wide settings held in static fields, null or false until assigned.
 */
package com.quaberix.flexcoder2.gcm;

public class CommonUtilities {
    public static String DISPLAY_MESSAGE_ACTION;
    public static String projectDeviceType;
    public static String mode;
    public static boolean pdfLibraryEnable;
}
