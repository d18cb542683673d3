package com.allatra.libui.commands;

/**
 * This class is used for default and predefined command parameters
 */
public interface Param {

    /**
     * Keys into the params map that views pass to Reaction.onViewEvent.
     */
    String DIRECTION = "DIRECTION";
    String CHECKED = "CHECKED";
    String SELECTION = "SELECTION";
    String ID = "ID";
    String TEXT = "TEXT";
    String DATE = "DATE";
    String POSITION = "POSITION";

}
