/*
 * Navigation panel inside a DrawerLayout that builds its own content from a DrawerPojo. buildWith
 * gets four inputs through Observable.zip and writes the results back into the same DrawerPojo.
 * showDrawer then registers actions, images and texts in the ResourceNode, sets the side, builds
 * the child views and calls onComplete. As a Screen it exposes that registry and that resource
 * node for the views built here. Reading or setting gravity assumes the layout params are
 * DrawerLayout.LayoutParams.
 */
package com.allatra.libui.views.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.screen.DrawerPojo;
import com.allatra.libui.screen.ResourceNode;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.uibuilder.HierarchyBuilder;
import com.allatra.libui.utils.LibUIParser;
import com.allatra.libui.views.view.ViewData;

import rx.Observable;
import rx.functions.Action0;

public class DrawerContainer extends PercentNavigationView implements Container, Screen {
    private String id;
    /**
     * Filled by HierarchyBuilder during showDrawer and returned through getRegistry.
     */
    private ViewRegistry viewRegistry = new ViewRegistry();
    /**
     * Receives actions, images and texts from each drawer built in this container.
     */
    private ResourceNode resources = new ResourceNode();

    public DrawerContainer(Context context) {
        super(context);
    }

    public DrawerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getDrawerId() {
        return id;
    }

    @Override
    public int getGravity() {
        // The unchecked cast throws ClassCastException unless this view is a direct child of a
        // DrawerLayout.
        return ((DrawerLayout.LayoutParams) getLayoutParams()).gravity;
    }

    @Override
    public void buildWith(DrawerPojo args, Action0 onComplete) {
        loadAndApply(args, onComplete);
    }

    @Override
    public DrawerPojo getLast() {
        // Keeps no history; QTDrawerLayout keeps the built DrawerPojo objects in its own map.
        return null;
    }

    @Override
    public ViewRegistry getRegistry() {
        return viewRegistry;
    }

    @Override
    public ResourceNode getResourceNode() {
        return resources;
    }

    /**
     * Maps the two Gravity string values to platform LEFT or RIGHT on the existing params.
     */
    @SuppressLint("RtlHardcoded")
    private void setGravity(@Gravity String gravity) {
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) getLayoutParams();
        switch (gravity) {
            case Gravity.GravityLeft:
                params.gravity = android.view.Gravity.LEFT;
                break;
            case Gravity.GravityRight:
                params.gravity = android.view.Gravity.RIGHT;
                break;
            // Any other string leaves the current gravity unchanged.
            default:
                break;
        }
    }

    private void loadAndApply(DrawerPojo data, Action0 onComplete) {
        // Each input is either taken from data or loaded. View data and actions are parsed or
        // loaded from their strings only when the parsed field is null. Texts and images are
        // loaded only when their directory lists are non-empty, and otherwise the existing value
        // passes through. zip waits for all four and joins them with the four-argument DrawerPojo
        // constructor. On an error only Assertions.fail is called with the drawer id, so
        // showDrawer and onComplete do not run.
        Observable.zip(data.drawerData == null ?
                        LibUIParser.parseOrLoadViewData(data.drawerStr) :
                        Observable.just(data.drawerData),

                data.actionsData == null ?
                        LibUIParser.parseOrLoadActions(data.actionsStr) :
                        Observable.just(data.actionsData),

                CollectionUtils.isEmpty(data.localeDirectories) ?
                        Observable.just(data.localesData) :
                        LibUIParser.loadTextResources(data.locale, data.localeDirectories),

                CollectionUtils.isEmpty(data.imageDirectories) ?
                        Observable.just(data.imageData) :
                        LibUIParser.mapImageResources(data.imageDirectories),

                DrawerPojo::new)
                .subscribe(d -> {
                            // Copying back into the caller's object means that a later build with
                            // the same DrawerPojo finds drawerData and actionsData set and does
                            // not parse them again.
                            data.drawerData = d.drawerData;
                            data.actionsData = d.actionsData;
                            data.localesData = d.localesData;
                            data.imageData = d.imageData;

                            // Reached only after all four sources have emitted.
                            showDrawer(data, onComplete);
                        },
                        e -> Assertions.fail("Can't load drawer %s! Err: %s.", data.drawerId, e.getMessage()));
    }

    private void showDrawer(DrawerPojo drawerObject, Action0 onComplete) {
        // The id is set only after loading succeeded; until then getDrawerId still returns the
        // previous id, or null.
        id = drawerObject.drawerId;

        // Resources are registered before the hierarchy is built below, which receives this
        // container as its Screen.
        resources.actionsManager.addActions(drawerObject.actionsData);
        resources.imageProvider.addResources(drawerObject.imageData);
        resources.textProvider.addResources(drawerObject.localesData);

        // A root ViewData is created in code to hold the drawer's views and use rootColor as its
        // background.
        ViewData data = new ViewData();
        data.bgColor = drawerObject.rootColor;
        data.childViews = drawerObject.drawerData;
        // A null gravity is never passed on, since switching on a null String throws
        // NullPointerException; the side set in the layout then stays.
        if (drawerObject.gravity != null) {
            setGravity(drawerObject.gravity);
        }
        // This container is passed both as the target view and as the screen, together with its
        // own registry.
        HierarchyBuilder.buildView(this, data, this, getRegistry());
        // Runs synchronously after the views are built.
        onComplete.call();
    }
}
