/*
 * Holds the custom push-message permission name as a constant.
 */
package com.exam.cloudeducation;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.exam.cloudeducation.permission.JPUSH_MESSAGE";
    }
}
