/*
 * Holds the four results that loadAndShow zips together: view data list, action map, text map and
 * image map. Its constructor takes them in the same order and serves as the zip combiner.
 */
package com.allatra.ui.screenmanager;

import com.allatra.ui.actions.Action;
import com.allatra.ui.views.view.ViewData;

import java.util.List;
import java.util.Map;

public class ScreenDataPojo {
    public List<ViewData> viewData;
    public Map<String, Action> actionMap;
    public Map<String, String> localeMap;
    public Map<String, String> imageMap;

    public ScreenDataPojo(List<ViewData> viewData, Map<String, Action> actionMap, Map<String, String> localeMap, Map<String, String> imageMap) {
        this.viewData = viewData;
        this.actionMap = actionMap;
        this.localeMap = localeMap;
        this.imageMap = imageMap;
    }
}
