/*
 * Applies more commands to the current screen when a view event arrives. The commands come either
 * from a JSON file named by jsonFile or from the inline commands list, and the screen manager
 * observer's listener does the work.
 */
package com.allatra.ui.commands;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.UICore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExecuteCommandReaction extends AbsCallbackCommand implements Reaction {
    @SerializedName("jsonFile")
    public String jsonFile;

    @SerializedName("commands")
    public List<DirectCommand> commands;

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        // TextUtils.isEmpty treats both null and "" as empty, so only a non-empty jsonFile is
        // used; otherwise commands is passed as a new list holding the same elements.
        if (TextUtils.isEmpty(jsonFile)) {
            UICore.INSTANCE.getScreenManagerObserver().addListener(screenManager -> screenManager.modifyWithData(new ArrayList<>(commands)));
        } else {
            UICore.INSTANCE.getScreenManagerObserver().addListener(screenManager -> screenManager.modify(jsonFile));
        }
    }
}
