/*
 * On any view event, hands a batch of commands to the screen manager through the observer. The
 * batch comes from the named jsonFile when one is given, and from the inline commands list
 * otherwise.
 */
package com.allatra.libui.commands;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.LibUICore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExecuteCommandReaction extends AbsCallbackCommand implements Reaction {
    @SerializedName("jsonFile")
    public String jsonFile;

    @SerializedName("commands")
    public List<DirectCommand> commands;

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        // An empty or null jsonFile selects the inline list. The list is copied into a new
        // ArrayList, so commands must be non-null on that path.
        if (TextUtils.isEmpty(jsonFile))
            LibUICore.getScreenManagerObserver().addListener(screenManager -> {
                        screenManager.modifyWithData(new ArrayList<>(commands));
                    }
            );
        else
            LibUICore.getScreenManagerObserver().addListener(screenManager -> {
                        screenManager.modify(jsonFile);
                    }
            );
    }
}
