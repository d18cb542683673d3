/*
 * Names the flow events LibUIFlow accepts; only the status bar setup event exists, and lint checks
 * it through StringDef.
 */
package com.allatra.libui.flow;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        FlowEventType.FlowEventOnSetupStatusBar
})
@Retention(RetentionPolicy.SOURCE)
public @interface FlowEventType {
    String FlowEventOnSetupStatusBar = "OnSetupStatusBar";
}
