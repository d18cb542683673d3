/*
 * Base activity for cocos-hosted screens that hands all screen navigation to a
 * FragmentScreenManagerHelper and permission requests to a PermissionActivityHelper, keeping both
 * in step with its own lifecycle. The screen helper gets resume, pause and configuration events.
 * The activity serves as the permissions core's checker only between onResume and onPause. Back
 * presses go to the helper while it can take them, and otherwise finish the activity. Orientation
 * is locked once in onCreate from the ForceLandscape intent extra.
 */
package com.allatra;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.permissions.PermissionActivityHelper;
import com.allatra.commons.utils.permissions.PermissionChecker;
import com.allatra.lifecycle.FragmentedActivityHelper;
import com.allatra.libqoocotalk.R;
import com.allatra.ui.commands.DirectCommand;
import com.allatra.ui.screen.ResourceNode;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ScreenPojo;
import com.allatra.ui.screenmanager.FragmentScreenManager;
import com.allatra.ui.screenmanager.FragmentScreenManagerHelper;
import com.allatra.ui.views.drawer.Drawer;

import java.util.List;

import org.cocos2dx.lib.allatra.AllatraCocosActivity;

import rx.functions.Action0;
import rx.functions.Action1;

public abstract class AllatraActivity extends AllatraCocosActivity implements FragmentScreenManager, PermissionChecker {
    /**
     * Built during field setup, with this activity as its host, before onCreate runs; it is fed
     * lifecycle events from the overrides below.
     */
    private FragmentScreenManagerHelper screenManagerHelper = new FragmentScreenManagerHelper(this);
    private PermissionActivityHelper permissionHelper = new PermissionActivityHelper(this);
    private boolean mForceLandscape = false;
    private final FragmentedActivityHelper fragmentedActivityHelper = new FragmentedActivityHelper(this);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra means portrait. Unlike AllatraActivityNoCocos, no screen-size check is
        // made here.
        mForceLandscape = getIntent().getBooleanExtra("ForceLandscape", false); 
        detectAndSetOrientation();
    }

    @Override protected void onResume() {
        super.onResume();
        screenManagerHelper.onResume();
        // Paired with the argument-free unregister in onPause, so the checker is registered only
        // while this activity is in the foreground.
        LibCommonsCore.getPermissionsCore().registerPermissionChecker(this);
    }

    @Override protected void onPause() {
        super.onPause();
        screenManagerHelper.onPause();
        LibCommonsCore.getPermissionsCore().unregisterPermissionChecker();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenManagerHelper.onConfigurationChanged(newConfig);
    }

    @Override public void onBackPressed() {
        // The system back key follows the same path as a programmatic back call.
        back();
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to the helper that issued the request.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override public void requestPermissions(int requestCode, @NonNull String permission, Action1<Boolean> resultHandler) {
        permissionHelper.requestPermissions(requestCode, permission, resultHandler);
    }

    /**
     * This and the following navigation methods pass their arguments straight to the screen
     * helper.
     */
    @Override public void modify(String screenId) {
        screenManagerHelper.modify(screenId);
    }

    @Override public void modify(String screenId, String graphId) {
        screenManagerHelper.modify(screenId, graphId);
    }

    @Override public void modifyWithData(List<DirectCommand> directCommands) {
        screenManagerHelper.modifyWithData(directCommands);
    }

    @Override public void modifyWithData(List<DirectCommand> directCommands, String entityId) {
        screenManagerHelper.modifyWithData(directCommands, entityId);
    }

    @Override public void show(ScreenPojo screenPojo) {
        screenManagerHelper.show(screenPojo);
    }

    @Override public void close(String screenId, String entityId, Action0 dataCallback) {
        screenManagerHelper.close(screenId, entityId, dataCallback);
    }

    @Override public void back() {
        // When the helper reports it cannot handle back, the activity finishes instead.
        if(screenManagerHelper.canHandleBack()) {
            screenManagerHelper.back();
        } else {
            finish();
        }
    }

    @Nullable
    @Override public Screen getScreen(@Nullable String screenId) {
        return screenManagerHelper.getScreen(screenId);
    }

    @Override public Drawer getDrawer() {
        // Null when the current layout has no drawerLayout view, since findViewById then returns
        // null.
        return (Drawer) findViewById(R.id.drawerLayout);
    }

    /** The layout's root view, or the window's content frame for a layout that names none. */
    @Override public ViewGroup getRoot() {
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        return root != null ? root : (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * Returns 0, which is never a valid resource id.
     */
    @Override public int getFragmentRootId() {
        return 0;
    }

    @Override public Activity getActivityContext() {
        return this;
    }

    @Override public ResourceNode getResourceNode() {
        return screenManagerHelper.getResourceNode();
    }

    @Override public FragmentedActivityHelper getFragmentedActivityHelper() {
        return fragmentedActivityHelper;
    }

    @Override public void notifyResourcesUpdated() {
        screenManagerHelper.notifyResourcesUpdated();
    }

    @Override public void setBackEnabled(boolean enabled) {
        screenManagerHelper.setBackEnabled(enabled);
    }

    /**
     * The same check that back uses, exposed to subclasses.
     */
    protected boolean canHandleBack() {
        return screenManagerHelper.canHandleBack();
    }

    /**
     * Reports only the intent flag; the NoCocos base also counts a detected large screen.
     */
    public boolean isLandscape() {
        return mForceLandscape;
    }

    protected void detectAndSetOrientation() {
        // Called from onCreate after the flag is read; a subclass may override it, and calling it
        // again reapplies the current flag.
        setRequestedOrientation(mForceLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.i("Allatra", "AllatraActivity orientation=" + (mForceLandscape ? "Landscape" : "Portrait"));
    }
}
