/*
 * Permission name constants as strings: a custom push-message permission in this package and the
 * system animation-scale permission.
 */
package com.example.elecarsandroid;

public final class Manifest {
    public static final class permission {
        /**
         *  此应用程序可以监听来自极光平台的消息
         */
        public static final java.lang.String JPUSH_MESSAGE="com.example.elecarsandroid.permission.JPUSH_MESSAGE";
        /**
         * Allows an application to modify the global animation scaling factor.
         */
        public static final String SET_ANIMATION_SCALE = "android.permission.SET_ANIMATION_SCALE";
    }
}
