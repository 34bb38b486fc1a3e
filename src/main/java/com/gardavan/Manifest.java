/*
 * Holds the app's custom permission name for C2DM push message delivery.
 */
package com.gardavan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.gardavan.permission.C2D_MESSAGE";
    }
}
