/*
 * Lets a view switch its event reporting off and back on.
 */
package com.allatra.ui.events;

public interface EventTumbler {

    void disableReporting();

    void enableReporting();
}
