/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.samsung.overmob.mygalaxy;

/**
 * Global definition of permissions
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.samsung.overmob.mygalaxy.permission.C2D_MESSAGE";
    }
}
