/*
 * Holds manifest permission names as string constants under a nested permission class, referenced
 * as Manifest.permission.
 */
package com.dravora.rentacycleusersapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.minaport.rentacycleusersapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="jp.minaport.rentacycleusersapp.MAPS_RECEIVE";
    }
}
