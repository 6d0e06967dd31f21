/*
 * Exposes a single permission name as a constant in a nested class.
 */
package com.DalviNia.dialer;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.DalviNia.dialer.permission.C2D_MESSAGE";
    }
}
