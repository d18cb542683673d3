/*
 * Holds a permission name as a constant for other code to reference.
 */
package com.allatra;

public final class Manifest {
    public static final class permission {
        public static final String qoocotalk1001 = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.allatra.qoocotalk1001";
    }
}
