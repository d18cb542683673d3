package com.allatra.libui.commands;

import android.view.View;

import java.util.Map;

/**
 * This class represents any view interaction reactions. Concrete implementation implements this interface and we can
 * attach it to any view and any event that can be emitted in OnViewEvent method
 */
public interface Reaction extends Command {

    /**
     * Triggers when view that we attached our reaction emits some event
     *
     * @param view   what we attached our reaction to
     * @param event  name of the event that occurred
     * @param params  contains any other parameters that we want to pass from Java to JavaScript
     */
    void onViewEvent(View view, String event, Map<String, Object> params);

}
