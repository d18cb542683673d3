/*
 * Groups the type strings for UI commands and reactions as constants on an annotation with source
 * retention. The annotation itself is dropped at compile time, while the string constants stay
 * usable from other code.
 */
package com.allatra.ui.commands;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CommandType {
    /**
     * Several wire strings differ from their constant names, such as getCurrentText, showSnackBar,
     * pickDate and pickTime, so search by the string value when tracing a type.
     */
    String CommandTypeUndefined = "";
    String CommandTypeAdd = "add";
    String CommandTypeRemove = "remove";
    String CommandTypeGetText = "getCurrentText";
    String CommandTypeShowScreen = "showScreen";
    String CommandTypeCloseScreen = "closeScreen";
    String CommandTypeShowLoader = "showLoader";
    String CommandTypeHideLoader = "hideLoader";
    String CommandTypeCreateDrawer = "createDrawer";
    String CommandTypeOpenDrawer = "openDrawer";
    String CommandTypeUnlockDrawer = "unlockDrawer";
    String CommandTypeCloseDrawer = "closeDrawer";
    String CommandTypeLockDrawer = "lockDrawer";
    String CommandTypeShowKeyboard = "showKeyboard";
    String CommandTypeHideKeyboard = "hideKeyboard";
    String CommandTypeSnackBar = "showSnackBar";
    String CommandTypeAddToList = "addToList";
    String CommandTypeAddActions = "addActions";
    String CommandTypeStopActions = "stopActions";
    String CommandTypeClearActionsInList = "clearActionsInList";
    String CommandTypeClearChildren = "clearChildren";
    String CommandTypeDatePicker = "pickDate";
    String CommandTypeTimePicker = "pickTime";
    String CommandTypeEnableBack = "enableBack";
    String CommandTypeDisableBack = "disableBack";
    String CommandTypeSetupBack = "setupBack";
    String CommandTypeModify = "modify";
    String CommandTypeRemoveFromList = "removeFromList";
    String CommandTypeModifyInList = "modifyInList";

    /**
     * The constants from here on name reaction types, kept in the same namespace as the command
     * types.
     */
    String ReactionTypeSimple = "simple";
    String ReactionTypeExecuteCommand = "executeCommand";
    String ReactionTypeDelegate = "delegate";
    String ReactionTypeDebug = "debug";
    String ReactionTypeDateToView = "dateToView";
    String ReactionTypeSelectionToView = "selectionToView";
    String ReactionTypeSelectionToJS = "selectionToJS";
    String ReactionTypeDateToJS = "dateToJS";
    String ReactionTypePredicate = "predicate";
    String ReactionTypeShowPassword = "showPassword";
    String ReactionTypeNavigate = "navigate";
    String ReactionTypeBack = "back";
    String ReactionTypeTimeToView = "timeToView";
    String ReactionTypeClearText = "clearText";
}
