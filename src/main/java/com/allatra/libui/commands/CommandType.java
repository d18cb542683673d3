/*
 * Holds string constants for the type values that name commands and reactions in JSON. Because the
 * annotation uses source retention, it leaves nothing at runtime and serves only to hold these
 * constants.
 */
package com.allatra.libui.commands;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CommandType {
    String CommandTypeUndefined = "";
    String CommandTypeShowScreen = "showScreen";
    String CommandTypeCloseScreen = "closeScreen";
    String CommandTypeAdd = "add";
    String CommandTypeRemove = "remove";
    String CommandTypeModify = "modify";
    String CommandTypeAddActions = "addActions";
    String CommandTypeStopActions = "stopActions";
    String CommandTypeClearChildren = "clearChildren";

    /**
     * Group of view-event reaction types, mixed with the picker, loader and snackbar command
     * types.
     */
    String ReactionTypeNavigate = "navigate";
    String ReactionTypeBack = "back";
    String CommandTypeDatePicker = "pickDate";
    String CommandTypeTimePicker = "pickTime";
    String CommandTypeShowLoader = "showLoader";
    String CommandTypeHideLoader = "hideLoader";
    String CommandTypeSnackBar = "showSnackBar";
    String ReactionTypeDateToJS = "dateToJS";
    String ReactionTypeDateToView = "dateToView";
    String ReactionTypeSelectionToJS = "selectionToJS";
    String ReactionTypeSelectionToView = "selectionToView";
    String ReactionTypeClearText = "clearText";
    String ReactionTypeSimple = "simple";
    String ReactionTypeDelegate = "delegate";
    String ReactionTypeShowPassword = "showPassword";
    String ReactionTypeDebug = "debug";
    String ReactionTypeExecuteCommand = "executeCommand";

    /**
     * Types that create the drawer, open and close it, and lock or unlock it.
     */
    String CommandTypeCreateDrawer = "createDrawer";
    String CommandTypeOpenDrawer = "openDrawer";
    String CommandTypeCloseDrawer = "closeDrawer";
    String CommandTypeLockDrawer = "lockDrawer";
    String CommandTypeUnlockDrawer = "unlockDrawer";
}
