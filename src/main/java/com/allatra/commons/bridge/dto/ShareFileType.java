package com.allatra.commons.bridge.dto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the type of a shared file. Source retention only, so at runtime the type is a plain string.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ShareFileType {
}
