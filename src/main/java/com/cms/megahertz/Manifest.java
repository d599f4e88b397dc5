/*
 * Holds the cloud-message permission name as a string constant.
 */
package com.cms.megahertz;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cms.megahertz.permission.C2D_MESSAGE";
    }
}
