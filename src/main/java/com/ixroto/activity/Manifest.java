/*
 * Holds package-scoped permission names as string constants, so code can refer to them instead of
 * repeating the literals.
 */
package com.ixroto.activity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixroto.activity.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.ixroto.activity.permission.JPUSH_MESSAGE";
        public static final String MESSAGE = "com.ixroto.activity.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.ixroto.activity.permission.MIPUSH_RECEIVE";
        public static final String XGPUSH_RECEIVE = "com.ixroto.activity.permission.XGPUSH_RECEIVE";
    }
}
