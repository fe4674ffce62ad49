/*
 * Holds a permission name string as a compile-time constant that other code can reference.
 */
package com.lanmenix.FarmUp;

/* Wrapper class for AndroidManifest.xml */
public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.lanmenix.FarmUp.permission.C2D_MESSAGE";
    }
}
