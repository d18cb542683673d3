/*
 * Holds the four results that loadAndShow zips together (view data, actions, locale texts and
 * images) so they can be copied back into the screen request in one step; the constructor takes
 * locales before images.
 */
package com.allatra.libui.screenmanager;

import com.allatra.libui.actions.Action;
import com.allatra.libui.views.view.ViewData;

import java.util.List;
import java.util.Map;

public class ScreenDataPojo {
    public List<ViewData> viewData;
    public Map<String, Action> actionMap;
    public Map<String, String> imageMap;
    public Map<String, String> localeMap;

    public ScreenDataPojo(List<ViewData> viewData, Map<String, Action> actionMap, Map<String, String> localeMap, Map<String, String> imageMap) {
        this.viewData = viewData;
        this.actionMap = actionMap;
        this.localeMap = localeMap;
        this.imageMap = imageMap;
    }
}
