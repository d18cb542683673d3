/*
 * Lists the event names a view can react to as string constants, and StringDef lets lint limit
 * annotated parameters to these values at compile time.
 */
package com.allatra.libui.events;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        EventType.EventTypeClick,
        EventType.EventTypeBack,
        EventType.EventTypeUndefined,
        EventType.EventTypeCheck,
        EventType.EventTypeDatePicked,
        EventType.EventTypeSelected,
        EventType.EventTypeListItemClick,
        EventType.EventTypeSwipe,
        EventType.EventTypeFocused,
        EventType.EventTypeTextChanged,
        EventType.EventTypeCallFunc,
        EventType.EventTypeLongClick,

})
@Retention(RetentionPolicy.SOURCE)
public @interface EventType {
    // EventCore handles every name here except EventTypeBack, EventTypeCallFunc and
    // EventTypeUndefined, which reach its failure branch.
    String EventTypeClick = "onClick";
    String EventTypeBack = "onBack";
    String EventTypeCheck = "onCheckChanged";
    String EventTypeDatePicked = "onDatePicked";
    String EventTypeSelected = "onSelected";
    String EventTypeListItemClick = "onListItemClick";
    String EventTypeSwipe = "onSwipe";
    String EventTypeFocused = "onFocused";
    String EventTypeTextChanged = "onTextChanged";
    String EventTypeCallFunc = "onCallFunc";
    String EventTypeLongClick = "onLongClick";
    String EventTypeUndefined = "";
}
