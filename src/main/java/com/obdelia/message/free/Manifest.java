/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.obdelia.message.free;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obdelia.message.free.permission.C2D_MESSAGE";
    }
}
