/*
 * Maps a view class to the ViewState subclass that tracks it, testing assignability so that
 * subclasses match as well.
 */
package com.allatra.ui.views.recycler.statekeeper;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.checkbox.CheckBox;
import com.allatra.ui.views.recycler.GestureRecyclerView;
import com.allatra.ui.views.scroll.MagnetScroll;
import com.allatra.ui.views.text.IEditText;

public class StateFactory {
    public static ViewState create(Class clazz) {
        // Order matters: a class assignable to several of these types gets the state for the first
        // one that matches.
        if (CheckBox.class.isAssignableFrom(clazz)) {
            return new CheckBoxState();
        }

        if (MagnetScroll.class.isAssignableFrom(clazz)) {
            return new ScrollState();
        }
        if (GestureRecyclerView.class.isAssignableFrom(clazz)) {
            return new ListState();
        }
        if (IEditText.class.isAssignableFrom(clazz)) {
            return new EditTextState();
        }
        // Unknown classes hit Assertions.fail; if that returns, the caller receives null.
        Assertions.fail("ViewState can not be created!");
        return null;
    }
}
