/*
 * A ViewModel that holds one screen's state: its name, view data, its own ResourceNode, drawer
 * setup, transition names, shown and back callbacks, and creation time. The fields are
 * package-private, so only code in this package reads or writes them.
 */
package com.allatra.ui.screen;

import androidx.lifecycle.ViewModel;

import com.allatra.ui.views.view.ViewData;

import rx.functions.Action0;

public class ViewDataModel extends ViewModel {
    String                      name;
    ViewData                    viewData;
    ResourceNode                resources         = new ResourceNode();
    DrawerPojo                  drawerPojo;
    String                      entranceTransition;
    String                      leaveTransition;
    Action0                     onShown;
    Action0                     onBack;
    long                        creationTime;
}
