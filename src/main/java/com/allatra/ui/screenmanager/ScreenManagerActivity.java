/*
 * An abstract AppCompatActivity that hosts the screen stack. Every ScreenManager call is handed on
 * to one FragmentScreenManagerHelper, built with this activity as its host. Subclasses must supply
 * getDrawer and getRoot, which the helper uses to build drawers and hide the keyboard. onResume
 * and onPause forward to the helper after the superclass call, so the activity is registered with
 * UICore and the restart listener only while it is resumed.
 */
package com.allatra.ui.screenmanager;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.allatra.lifecycle.FragmentedActivityHelper;
import com.allatra.ui.commands.DirectCommand;
import com.allatra.ui.screen.ResourceNode;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ScreenPojo;

import java.util.List;

import rx.functions.Action0;

public abstract class ScreenManagerActivity extends AppCompatActivity implements FragmentScreenManager {

    private FragmentedActivityHelper    fragmentedActivityHelper;

    private FragmentScreenManagerHelper helper;

    /**
     * Both helpers are built at construction time, before the activity has a context. The shown
     * helper constructor only stores the reference, and the activity is first used when a
     * lifecycle or screen call arrives.
     */
    public ScreenManagerActivity() {
        fragmentedActivityHelper = new FragmentedActivityHelper(this);
        helper = new FragmentScreenManagerHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onPause();
    }

    /**
     * The system back goes only to the helper and super is never called. An empty stack, or back
     * disabled, therefore leaves the activity open and does nothing.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void modify(String modificationId) {
        helper.modify(modificationId);
    }

    @Override
    public void modify(String modificationId, String callbackId) {
        helper.modify(modificationId, callbackId);
    }

    @Override
    public void modifyWithData(List<DirectCommand> commands) {
        helper.modifyWithData(commands);
    }

    @Override
    public void modifyWithData(List<DirectCommand> commands, String callbackId) {
        helper.modifyWithData(commands, callbackId);
    }

    @Override
    public void show(ScreenPojo dataPojo) {
        helper.show(dataPojo);
    }

    @Override
    public void close(String screenId, String leaveTransition, Action0 onComplete) {
        helper.close(screenId, leaveTransition, onComplete);
    }

    @Override
    public void back() {
        helper.back();
    }

    @Override
    public Screen getScreen(String screenId) {
        return helper.getScreen(screenId);
    }

    @Override
    public ResourceNode getResourceNode() {
        return helper.getResourceNode();
    }

    @Override
    public void notifyResourcesUpdated() {
        helper.notifyResourcesUpdated();
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        helper.setBackEnabled(enabled);
    }

    /**
     * The helper pushes and pops every screen fragment through this one instance.
     */
    @Override
    public FragmentedActivityHelper getFragmentedActivityHelper() {
        return fragmentedActivityHelper;
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }
}
