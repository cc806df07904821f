/*
 * Holds the app's custom permission name as a string constant.
 */
package com.quararen.smartdoor;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String smartdoor="getui.permission.GetuiService.com.quararen.smartdoor";
    }
}
