package com.allatra.libui.commands;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class is used for default and predefined command parameters types
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ParamType {
    /**
     * Values for SelectionToViewReaction.paramType; any other value falls back to position.
     */
    String ParamTypeName = "name";
    String ParamTypePosition = "position";
}
