/*
 * Drawer panel view that turns a DrawerPojo into a view hierarchy. buildWith hands the pojo to
 * loadAndApply, which takes the views, actions, texts and images already in the pojo, or loads
 * them, and zips the four results. On success the results are written back into the same pojo, and
 * showDrawer registers them in the resource node, applies the side and builds the children into
 * the view registry before calling onShown.
 */
package com.allatra.ui.views.drawer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.commands.Reaction;
import com.allatra.ui.screen.DrawerPojo;
import com.allatra.ui.screen.ResourceNode;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.uibuilder.HierarchyBuilder;
import com.allatra.ui.utils.ImageRepository;
import com.allatra.ui.utils.LibUIParser;
import com.allatra.ui.utils.TextRepository;
import com.allatra.ui.views.view.ViewData;

import java.util.List;

import rx.Observable;
import rx.functions.Action0;

public class DrawerContainer extends PercentNavigationView implements Container, Screen {
    /**
     * Set only in showDrawer once loading succeeds, so while a build is in flight getDrawerId
     * still returns the previous id (null at first).
     */
    private String id;
    private @NonNull
    ViewRegistry viewRegistry = new ViewRegistry();
    private @NonNull
    ResourceNode resources = new ResourceNode();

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
    public DrawerPojo getLast() {
        return null;
    }

    @Gravity
    @Override
    public int getGravity() {
        // The side is read from DrawerLayout params, so this cast fails unless the view sits in a
        // DrawerLayout.
        return ((DrawerLayout.LayoutParams) getLayoutParams()).gravity;
    }


    @Override
    public void buildWith(DrawerPojo drawer, Action0 onShown) {
        loadAndApply(drawer, onShown);
    }

    @Override
    public void setOnBackCallback(List<Reaction> actionsData) {

    }

    @Override
    public @NonNull
    ViewRegistry getRegistry() {
        return viewRegistry;
    }

    @Override
    public @NonNull
    ResourceNode getResourceNode() {
        return resources;
    }

    /**
     * Maps the string side to Android gravity on the existing params; a value other than left or
     * right leaves the gravity unchanged.
     */
    private void setGravity(@Gravity String gravity) {
        final DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) getLayoutParams();

        switch (gravity) {
            case Gravity.GravityLeft: {
                lp.gravity = android.view.Gravity.LEFT;
                break;
            }

            case Gravity.GravityRight: {
                lp.gravity = android.view.Gravity.RIGHT;
                break;
            }
        }
    }

    /**
     * onShown runs only after all four sources emit and showDrawer finishes; on a load error
     * Assertions.fail gets the drawer id and message, and onShown is not called here.
     */
    private void loadAndApply(DrawerPojo input, Action0 onShown) {

        // Views and actions are loaded only when their data field is null, texts and images only
        // when their directory list is non-empty; otherwise the existing field, even if null,
        // passes through, and DrawerPojo's four-argument constructor combines the results.
        Observable
                .zip(input.drawerData == null
                                ? LibUIParser.parseOrLoadViewData(input.drawerStr)
                                : Observable.just(input.drawerData),

                        input.actionsData == null
                                ? LibUIParser.parseOrLoadActions(input.actionsStr)
                                : Observable.just(input.actionsData),

                        CollectionUtils.isEmpty(input.localeDirectories)
                                ? Observable.just(input.localesData)
                                : TextRepository.INSTANCE.loadTextResourcesRX(input.locale, input.localeDirectories),

                        CollectionUtils.isEmpty(input.imageDirectories)
                                ? Observable.just(input.imageData)
                                : ImageRepository.INSTANCE.mapImageResourcesRX(input.imageDirectories),
                        DrawerPojo::new)

                .subscribe(
                        output -> {
                            // Results go back into the caller's pojo, so a later build with the
                            // same object skips loading; QTDrawerLayout caches this same instance.
                            input.drawerData = output.drawerData;
                            input.actionsData = output.actionsData;
                            input.localesData = output.localesData;
                            input.imageData = output.imageData;
                            showDrawer(input, onShown);
                        }, error -> Assertions.fail("Can't load drawer %s! Err: %s.", input.drawerId, error.getMessage()));
    }

    private void showDrawer(DrawerPojo input, Action0 onShown) {
        id = input.drawerId;
        resources.actionsManager.addActions(input.actionsData);
        resources.imageProvider.addResources(input.imageData);
        resources.textProvider.addResources(input.localesData);

        // A wrapper ViewData carries the root background color and the loaded children, so this
        // view itself serves as the hierarchy's root.
        ViewData drawerData = new ViewData();
        drawerData.bgColor = input.rootColor;
        drawerData.childViews = input.drawerData;

        // With no gravity in the pojo, the side stays as set on the layout params.
        if (input.gravity != null) {
            setGravity(input.gravity);
        }

        HierarchyBuilder.buildView(this, drawerData, this, getRegistry());
        onShown.call();
    }
}
