/*
 * Exposes one permission name string as a compile-time constant.
 */
package com.green.tomato;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
