/*
 * Source-retained marker annotation whose constants are the one-letter log channel codes for
 * debug, info and warn.
 */
package com.allatra.commons.bridge.dto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChannelType {

    String ChannelTypeDebug = "d";
    String ChannelTypeInfo = "i";
    String ChannelTypeWarn = "w";

}
