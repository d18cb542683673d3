/*
 * Source-only annotation holding integer result codes: zero for success, minus one for cancel, one
 * for error and two for timeout.
 */
package com.allatra.social;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ResponseCode {
    int ResponseCodeSuccess = 0;
    int ResponseCodeCancel = -1;
    int ResponseCodeError = 1;
    int ResponseCodeTimeout = 2;
}
