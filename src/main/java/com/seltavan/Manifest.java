/*
 * Holds a single permission name as a string constant in a nested permission class.
 */
package com.seltavan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.seltavan.permission.C2D_MESSAGE";
    }
}
