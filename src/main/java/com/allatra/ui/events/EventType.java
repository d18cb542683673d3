/*
 * Defines the string names of the UI events that views and reactions exchange, as constants on an
 * annotation. Because the annotation has source retention, it leaves nothing in class files, while
 * its String constants stay usable anywhere. ViewDataFragment passes the back event name to its
 * reactions in this way.
 */
package com.allatra.ui.events;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EventType {

    String EventTypeUndefined = "";
    String EventTypeAnimationEnd = "onAnimationEnd";
    /**
     * The value for this constant is onAnimationLoaded, so code that compares raw event strings
     * must use that spelling.
     */
    String EventTypeAnimationReady = "onAnimationLoaded";
    String EventTypeAnimationStart = "onAnimationStart";
    String EventTypeBack = "onBack";
    String EventTypeClick = "onClick";
    String EventTypeLongClick = "onLongClick";
    String EventTypeTextChanged = "onTextChanged";
    String EventTypeCallFunc = "onCallFunc";
    String EventTypeVideoLoaded = "onVideoLoaded";
    String EventTypeVideoEnd = "onVideoEnd";
    String EventTypeVideoProgressChanged = "onVideoProgressChanged";
    String EventTypeDatePicked = "onDatePicked";
    String EventTypeScrollEnd = "onScrollEnd";
    String EventTypeScrollStart = "onScrollStart";
    String EventTypeListItemClick = "onListItemClick";
    String EventTypeSelected = "onSelected";
    String EventTypeLinkClick = "onLinkClick";
    /**
     * The value is onCheckChanged, which is longer than the constant's name.
     */
    String EventTypeCheck = "onCheckChanged";
    String EventTypeSwipe = "onSwipe";
    String EventTypeFocused = "onFocused";
    String EventTypeKeyPressed = "onKeyPressed";
    String EventTypeKeyboardClosed = "onKeyboardClosed";
    String EventTypeOnDone = "onDone";
}
