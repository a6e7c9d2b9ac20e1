/*
 * Holds one permission name as a string constant inside a nested permission class.
 */
package org.android.agoo.xiaomi;

public final class Manifest {
    public static final class permission {
        public static final String dollar_openBracket_applicationId_closeBracket = "dollar_openBracket_applicationId_closeBracket";
    }
}
