/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.quaberix.flexcoder.activities;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quaberix.flexcoder.activities.permission.C2D_MESSAGE";
    }
}
