/*
 * String keys used in the data maps passed with view events. The selection reactions read VALUE
 * and INDEX.
 */
package com.allatra.ui.commands;

public interface Param {
    String VALUE = "value";
    String POSITION = "position";
    String INDEX = "index";
    String CHECKED = "checked";
    String VIEW_SIZE = "viewSize";
    String CONTENT_SIZE = "contentSize";
    String OFFSET = "contentOffset";
    String FIRST_VISIBLE = "firstVisible";
    String LAST_VISIBLE = "lastVisible";
    String KEY = "key";
    String TEXT = "text";
    String TIME = "time";
    String DATE = "date";
    String LINK = "link";
    String TOTAL = "total";
    String DIRECTION = "direction";
}
